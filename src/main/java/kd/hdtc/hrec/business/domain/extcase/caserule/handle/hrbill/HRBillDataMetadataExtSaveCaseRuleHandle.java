/*
 * Reuses the mirror-enhanced HR bill extension run parameters unchanged but switches the
 * generation type to NORMAL_METADATA.
 */
package kd.hdtc.hrec.business.domain.extcase.caserule.handle.hrbill;

import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrec.business.domain.extcase.bo.ExtCaseParamBo;

public class HRBillDataMetadataExtSaveCaseRuleHandle extends HRBillDataMetadataExtCaseRuleHandle{

    /**
     * Delegates entirely; only the type hook below differs from the parent.
     */
    @Override
    public String generateRunParamStr(ExtCaseParamBo extCaseParamBo) {
        return super.generateRunParamStr(extCaseParamBo);
    }

    @Override
    protected MetadataGenTypeEnum getMetadataGenTypeEnum() {
        return MetadataGenTypeEnum.NORMAL_METADATA;
    }
}
