/*
 * Matches a template entry's mapping rule against a new-page record by its controlentity flag
 * alone.
 */
package kd.hdtc.hrec.business.common.tpl.handler;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.util.StringUtils;

public class BaseEntityTplMappingParser implements ITplMappingRuleParser {

	private static final long EMP_ATTACH_CONFIG_ID = 1010L;

	@Override
	public boolean parseMappingRule(String mappingRule, DynamicObject newPageDy) {
		if (StringUtils.isEmpty(mappingRule)) {
			return true;
		}
		JSONObject mappingRuleJson = SerializationUtils.fromJsonString(mappingRule, JSONObject.class);
		Boolean controlEntity = newPageDy.getBoolean("controlentity");
		// Matches only when the page's controlentity equals the rule's, for example true with
		// true; a rule lacking the key yields null and fails the match.
		return controlEntity.equals(mappingRuleJson.getBoolean("controlentity"));
	}
}
