/*
 * Template mapping for bills: a rule matches when its bill classification and business cloud
 * number both equal the new page's, and a custom step may instead find a preset bill to extend.
 * That step reads the template config for the page's cloud and classification, lists the bills
 * inherited from its number, and if one qualifies returns it with the config's extension case id
 * and the EXTEND parse type, which makes TplMappingResolver skip rule matching.
 */
package kd.hdtc.hrec.business.common.tpl.handler;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.domain.metadata.impl.util.MetadataUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrec.business.common.ServiceFactory;
import kd.hdtc.hrec.business.domain.entityobject.IBillTemplateRelService;
import kd.hdtc.hrec.business.domain.entityobject.entity.IBillTmpConfigEntityService;

import org.apache.commons.lang.ObjectUtils;

/**
 * 单据解析器
 */
public class BillTplMappingParser implements ITplMappingRuleParser {

	private static final Log LOG = LogFactory.getLog(BillTplMappingParser.class);
	private final IBillTmpConfigEntityService billTmpConfigEntityService = ServiceFactory.getService(IBillTmpConfigEntityService.class);

	private final IBillTemplateRelService billTemplateRelService = ServiceFactory.getService(IBillTemplateRelService.class);


	@Override
	public boolean parseMappingRule(String mappingRule, DynamicObject newPageDy) {

		// An empty rule matches any page.
		if (StringUtils.isEmpty(mappingRule)) {
			return true;
		}

		JSONObject mappingRuleJson = SerializationUtils.fromJsonString(mappingRule, JSONObject.class);
		// Both fields must agree; a rule with classification A and cloud number X matches only a
		// page with A and X, and ObjectUtils.equals treats two missing numbers as equal.
		return StringUtils.equals(mappingRuleJson.getString("billclassifyradio"), newPageDy.getString("billclassifyradio"))
				&& ObjectUtils
				.equals(mappingRuleJson.getString("bizcloud.number"), newPageDy.getString("bizcloud.number"));
	}

	/**
	 * 自定义匹配逻辑 需要适用于 子单据类型、特殊单据
	 */
	@Override
	public Map<String, Object> customTplMapping(Map<String, Object> param) {
		Map<String, Object> res = Maps.newHashMapWithExpectedSize(4);
		DynamicObject newPageDy = (DynamicObject)param.get("newPageDy");
		DynamicObject hrCloud = newPageDy.getDynamicObject("bizcloud");
		String billClassify = newPageDy.getString("billclassifyradio");

		// Without a cloud or a classification there is nothing to look up, so an empty map is
		// returned and the caller falls back to rule matching.
		if (hrCloud == null || StringUtils.isEmpty(billClassify)) {
			LOG.info("hrCloud is null or billClassify is empty, hrCloud:{}, billClassify:{}", hrCloud, billClassify);
			return res;
		}

		QFilter[] qFilter = new QFilter("bizcloud.id", "=", hrCloud.getString("id"))
				.and("billclasstype", "=", billClassify).toArray();
		DynamicObject billTmpConfig = billTmpConfigEntityService
				.queryOne("id,number,name,extcase", qFilter);
		// No config for this cloud and classification also leaves the map empty.
		if (billTmpConfig == null) {
			LOG.info("billTmpConfig is null, hrCloud:{}, billClassify:{}", hrCloud, billClassify);
			return res;
		}

		DynamicObjectCollection presetBills = billTemplateRelService.queryInheritedBill(billTmpConfig.getString("number"));
		//不是扩展的就是需要继承空白的
		Optional<DynamicObject> notExtendMeta = presetBills.stream().filter(formMetaDy -> {
			//判断基础单据是否已经被开发者客开占用：isv为kingdee 并且 number和原生单据同名
			boolean defaultIsv = formMetaDy.getString("isv").equals("kingdee");
			if (!defaultIsv) {
				return false;
			}
			String extMetaNumber = MetadataUtils.getExtMetaNumber(formMetaDy.getString("number"), true);
			return StringUtils.equals(formMetaDy.getString("number"), extMetaNumber);
		}).findFirst();
		// The first qualifying bill in query order wins; if none qualifies the map stays empty and
		// the caller runs rule matching.
		if (notExtendMeta.isPresent()) {
			DynamicObject notExtendMetaDy = notExtendMeta.get();
			res.put(TplMappingResolver.SOURCE_DY, notExtendMetaDy.getString("number"));
			// These three keys are what TplMappingResolver.parse merges and checks to stop early
			// with an extension result.
			res.put(TplMappingResolver.EXT_CASE_ID, billTmpConfig.getLong("extcase.id"));
			res.put(TplMappingResolver.PARSE_TYPE, ITplMappingRuleParser.EXTEND);
		}
		return res;
	}
}
