/*
 * Contract for the per-configuration parsers that TplMappingResolver loads by class name.
 */
package kd.hdtc.hrec.business.common.tpl.handler;

import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 自定义的规则处理类，可放置特殊的匹配逻辑，以及其他自定义逻辑
 */
public interface ITplMappingRuleParser {

	String INHERIT = "INHERIT";
	String EXTEND = "EXTEND";

	/**
	 * 校验规则是否匹配
	 */
	boolean parseMappingRule(String mappingRule, DynamicObject newPageDy);


	/**
	 * 匹配
	 *
	 * @see TplMappingResolver#SOURCE_DY
	 * @see TplMappingResolver#TPL_ENTRY
	 * @see TplMappingResolver#EXT_CASE_ID
	 */
	default Map<String, Object> customTplMapping(Map<String, Object> param) {
		// An empty map means no custom result, so the resolver goes on to rule matching.
		return Collections.emptyMap();
	}
}
