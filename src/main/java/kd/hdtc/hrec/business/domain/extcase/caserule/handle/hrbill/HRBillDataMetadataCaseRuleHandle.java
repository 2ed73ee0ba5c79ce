/*
 * Builds the JSON run-parameter string for normal HR bill metadata from a case parameter object.
 * The inherited builder supplies the metadata parameters. The result map holds them under "data",
 * plus top-level copies of the app id, entity name and field list, the generate_isv_entity mapping
 * rule and the menuCfg value from the case data rule.
 */
package kd.hdtc.hrec.business.domain.extcase.caserule.handle.hrbill;

import java.util.Map;

import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrec.business.domain.extcase.bo.ExtCaseParamBo;
import kd.hdtc.hrec.business.domain.extcase.caserule.handle.AbstractMetadataCaseRuleHandle;

/**
 * HR单据元数据用例规则处理器
 */
public class HRBillDataMetadataCaseRuleHandle extends AbstractMetadataCaseRuleHandle {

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
     * Returns NORMAL_METADATA, the only point where this handler differs from the HR bill
     * extension-new handler.
     */
    @Override
    protected MetadataGenTypeEnum getMetadataGenTypeEnum() {
        return MetadataGenTypeEnum.NORMAL_METADATA;
    }
}
