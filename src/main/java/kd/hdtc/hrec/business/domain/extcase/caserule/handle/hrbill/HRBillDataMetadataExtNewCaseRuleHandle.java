/*
 * Builds the JSON run-parameter string for HR bill extension metadata with no mirror-control
 * handling. The inherited metadata parameters go under "data", with their app id, entity name and
 * field list repeated at top level. These sit beside the generate_isv_entity mapping rule and the
 * case's menuCfg.
 */
package kd.hdtc.hrec.business.domain.extcase.caserule.handle.hrbill;

import java.util.Map;

import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrec.business.domain.extcase.bo.ExtCaseParamBo;
import kd.hdtc.hrec.business.domain.extcase.caserule.handle.AbstractMetadataCaseRuleHandle;

/**
 * HR单据扩展元数据
 *
 */
public class HRBillDataMetadataExtNewCaseRuleHandle extends AbstractMetadataCaseRuleHandle {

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

    @Override
    protected MetadataGenTypeEnum getMetadataGenTypeEnum() {
        return MetadataGenTypeEnum.EXTEND_METADATA;
    }
}
