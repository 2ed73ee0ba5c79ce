/*
 * Builds the JSON run-parameter string for base-data extension metadata, in the same shape as the
 * normal base-data handler. The inherited metadata parameters go under "data", with their app id,
 * entity name and field list repeated at top level. The result also carries the
 * generate_isv_entity mapping rule and the case's menuCfg, which is null when the rule lacks that
 * key.
 */
package kd.hdtc.hrec.business.domain.extcase.caserule.handle.common;

import java.util.Map;

import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrec.business.domain.extcase.bo.ExtCaseParamBo;
import kd.hdtc.hrec.business.domain.extcase.caserule.handle.AbstractMetadataCaseRuleHandle;

/**
 * 基础资料扩展元数据用例规则处理器
 */
public class BaseDataMetadataExtCaseRuleHandle extends AbstractMetadataCaseRuleHandle {

    @Override
    public String generateRunParamStr(ExtCaseParamBo extCaseParamBo) {
        MetadataGenParam metadataGenParam = buildMetadataGenParam(extCaseParamBo);
        Map<String, Object> result = initResultMap(extCaseParamBo.getBizEntityDy());
        result.put("data", metadataGenParam);
        result.put("mappingRule", "generate_isv_entity");
        result.put("appId", metadataGenParam.getBaseParam().getAppId());
        result.put("bizEntityName", metadataGenParam.getBaseParam().getMetadataName());
        result.put("fieldList", metadataGenParam.getFieldParamList());
        result.put("menuCfg", extCaseParamBo.getCaseDataRule().get("menuCfg"));
        return JsonUtils.toStr(result);
    }

    /**
     * EXTEND_METADATA is the only difference from the normal base-data handler.
     */
    @Override
    protected MetadataGenTypeEnum getMetadataGenTypeEnum() {
        return MetadataGenTypeEnum.EXTEND_METADATA;
    }
}
