/*
 * Turns a case parameter object into the JSON run-parameter string for generating normal base-data
 * metadata. The inherited builder produces the metadata parameters. These go whole under "data",
 * and their app id, entity name and field list are repeated at top level as appId, bizEntityName
 * and fieldList. Beside them sit the fixed mapping rule and the menu configuration taken from the
 * case data rule.
 */
package kd.hdtc.hrec.business.domain.extcase.caserule.handle.common;

import java.util.Map;

import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrec.business.domain.extcase.bo.ExtCaseParamBo;
import kd.hdtc.hrec.business.domain.extcase.caserule.handle.AbstractMetadataCaseRuleHandle;

/**
 * 基础资料元数据用例规则处理器
 */
public class BaseDataMetadataCaseRuleHandle extends AbstractMetadataCaseRuleHandle {

    @Override
    public String generateRunParamStr(ExtCaseParamBo extCaseParamBo) {
        MetadataGenParam metadataGenParam = buildMetadataGenParam(extCaseParamBo);
        Map<String, Object> result = initResultMap(extCaseParamBo.getBizEntityDy());
        result.put("data", metadataGenParam);
        result.put("mappingRule", "generate_isv_entity");
        result.put("appId", metadataGenParam.getBaseParam().getAppId());
        result.put("bizEntityName", metadataGenParam.getBaseParam().getMetadataName());
        result.put("fieldList", metadataGenParam.getFieldParamList());
        // menuCfg is passed through as stored, and is null when the case data rule has no such
        // key.
        result.put("menuCfg", extCaseParamBo.getCaseDataRule().get("menuCfg"));
        return JsonUtils.toStr(result);
    }

    /**
     * Returning NORMAL_METADATA is the only thing that sets this handler apart from the base-data
     * extension handler.
     */
    @Override
    protected MetadataGenTypeEnum getMetadataGenTypeEnum() {
        return MetadataGenTypeEnum.NORMAL_METADATA;
    }
}
