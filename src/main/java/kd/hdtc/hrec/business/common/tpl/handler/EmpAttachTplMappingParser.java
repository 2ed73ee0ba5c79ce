/*
 * Matches a template entry's mapping rule against a new-page record on three fields at once:
 * attachment type, timeline flag and multi-line flag.
 */
package kd.hdtc.hrec.business.common.tpl.handler;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.util.StringUtils;

/**
 * 自定义的匹配规则处理类，可放置特殊的匹配逻辑
 */
public class EmpAttachTplMappingParser implements ITplMappingRuleParser {

	private static final long EMP_ATTACH_CONFIG_ID = 1010L;

	@Override
	public boolean parseMappingRule(String mappingRule, DynamicObject newPageDy) {
		if (StringUtils.isEmpty(mappingRule)) {
			return true;
		}
		JSONObject mappingRuleJson = SerializationUtils.fromJsonString(mappingRule, JSONObject.class);
		String attachType = newPageDy.getString("attachtype");
		Boolean timeLine = newPageDy.getBoolean("timeline");
		Boolean mulLine  = newPageDy.getBoolean("mulline");
		// All three must agree, for example rule attachtype A, timeline true, mulline false
		// matches only such a page; the rule JSON must contain attachtype, because equals is
		// called on its value.
		return mappingRuleJson.getString("attachtype").equals(attachType)
				&& timeLine.equals(mappingRuleJson.getBoolean("timeline"))
				&& mulLine.equals(mappingRuleJson.getBoolean("mulline"));
	}
}
