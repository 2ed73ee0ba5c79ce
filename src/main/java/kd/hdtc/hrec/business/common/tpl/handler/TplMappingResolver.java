/*
 * Decides, for a new page record and a configuration record, whether to extend an existing bill or
 * inherit from a matched template entry. It instantiates the parser class named in the
 * configuration, lets its custom hook answer first, and stops there when the hook returns EXTEND.
 * Otherwise it marks the result INHERIT and stores the first template entry whose mapping rule the
 * parser accepts.
 */
package kd.hdtc.hrec.business.common.tpl.handler;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;

/**
 * 根据规则解析生成继承单或扩展单
 */
public class TplMappingResolver {
	public static final String PARSE_TYPE = "parseType";
	public static final String TPL_ENTRY = "tplEntry";
	public static final String SOURCE_DY = "sourceDy";
	public static final String EXT_CASE_ID = "extCaseId";
	private static final Log     LOG = LogFactory.getLog(TplMappingResolver.class);
	protected final      DynamicObject newPageDy;
	protected final      DynamicObject configDy;

	/**
	 * @param newPageDy 新增界面标识
	 * @param configDy  配置中心标识
	 */
	public TplMappingResolver(DynamicObject newPageDy, DynamicObject configDy) {
		this.newPageDy = newPageDy;
		this.configDy = configDy;
	}

	/**
	 * @see TplMappingResolver#PARSE_TYPE 返回 EXTEND或者INHERIT
	 * @see TplMappingResolver#SOURCE_DY 当需要扩展模式时，当前指向的是哪个单据
	 * @see TplMappingResolver#EXT_CASE_ID 扩展方案id
	 * @see TplMappingResolver#TPL_ENTRY 不需要扩展时匹配到的模板分录
	 */
	public Map<String, Object> parse() {
		Map<String, Object> result = new HashMap<>();
		// Either record missing yields an empty map with no parse type at all.
		if (configDy == null || newPageDy == null) {
			return result;
		}
		DynamicObjectCollection tplEntries = configDy.getDynamicObjectCollection("entryentity");
		String registrationClass = configDy.getString("registrationclass");
		// A new parser is created by reflection on every parse call; a missing or unloadable class
		// is logged and becomes an HRDBSBizException.
		ITplMappingRuleParser parser = generateParserBean(registrationClass);

		// 是否匹配上一个扩展的单据（使用了例外处理，例如特殊单据、子单据类型）
		Map<String, Object> param = new HashMap<>();
		param.put("newPageDy", newPageDy);
		param.put("configDy", configDy);
		Map<String, Object> customTplMappingRes = parser.customTplMapping(param);
		result.putAll(customTplMappingRes);

		// 扩展模式获取到单据就不用走匹配规则逻辑了
		boolean extend = ITplMappingRuleParser.EXTEND.equals(customTplMappingRes.get(PARSE_TYPE));
		if (extend) {
			return result;
		}

		// 自定义校验
		result.put(PARSE_TYPE, ITplMappingRuleParser.INHERIT);
		for (DynamicObject tplEntry : tplEntries) {
			String mappingRule = tplEntry.getString("mappingrule");
			if (!parser.parseMappingRule(mappingRule, newPageDy)) {
				continue;
			}
			result.put(TPL_ENTRY, tplEntry);
			break;
		}
		return result;
	}

	private ITplMappingRuleParser generateParserBean(String registrationClass) {
		ITplMappingRuleParser bean;
		try {
			// The class needs a public no-argument constructor, since newInstance calls it.
			bean = (ITplMappingRuleParser)Class.forName(registrationClass).newInstance();
		} catch (Exception e) {
			LOG.error("create bean error", e);
			throw new HRDBSBizException(ResManager.loadKDString("", "TplMappingResolver_1", "hdtc-hrec-business"));
		}
		return bean;
	}

}
