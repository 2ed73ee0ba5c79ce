/*
 * Turns an extension case into the JSON run parameters for generating a standard person base-data
 * entity as new metadata. It builds the generation parameters through the inherited builder and
 * attaches a permission dimension to them. It then copies the app id, metadata name and field list
 * into the result map. The case rule's menu, multi-line, timeline and attachment settings are
 * added alongside them.
 */
package kd.hdtc.hrec.business.domain.extcase.caserule.handle.person;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrec.business.domain.extcase.bo.ExtCaseParamBo;
import kd.hdtc.hrec.business.domain.extcase.caserule.handle.AbstractMetadataCaseRuleHandle;

/**
 * 人员标准基础数据
 */
public class PersonBaseCaseRuleHandle extends AbstractMetadataCaseRuleHandle {
    private static final String IS_PERSON = "isPerson";

    @Override
    public String generateRunParamStr(ExtCaseParamBo extCaseParamBo) {
        MetadataGenParam metadataGenParam = buildMetadataGenParam(extCaseParamBo);
        // Must run before serialization, because the same metadataGenParam object is stored under
        // data and carries the permission dimension into the JSON.
        addPermission(metadataGenParam);
        Map<String, Object> result = initResultMap(extCaseParamBo.getBizEntityDy());
        result.put("data", metadataGenParam);
        result.put("mappingRule", "generate_isv_entity");
        result.put("appId", metadataGenParam.getBaseParam().getAppId());
        result.put("bizEntityName", metadataGenParam.getBaseParam().getMetadataName());
        result.put("fieldList", metadataGenParam.getFieldParamList());
        result.put("menuCfg", extCaseParamBo.getCaseDataRule().get("menuCfg"));
        Map<String, Object> caseRuleMap = extCaseParamBo.getCaseDataRule();
        result.put("mulline", caseRuleMap.get("mulline"));
        result.put("timeline", caseRuleMap.get("timeline"));
        // The rule's attachtype value is published under the key classify.
        result.put("classify", caseRuleMap.get("attachtype"));
        result.put(IS_PERSON,Boolean.TRUE);
        // The same app string appears here and in the PublishApps permission dimension, so the two
        // must change together.
        result.put("permPublicBizApp","1WXBPN7+OHJZ");
        return JsonUtils.toStr(result);
    }

    private void addPermission(MetadataGenParam metadataGenParam) {
        Map<String,Object> permissionDimension = Maps.newHashMapWithExpectedSize(16);
        // The value is a JSON array written as a string, not a Java list.
        permissionDimension.put("PublishApps",
                "[\"1WXBPN7+OHJZ\"]");
        metadataGenParam.setPermissionDimension(permissionDimension);
    }

    @Override
    protected MetadataGenTypeEnum getMetadataGenTypeEnum() {
        return MetadataGenTypeEnum.NORMAL_METADATA;
    }
}
