/*
 * Produces the run-parameter string for an app-menu case by serializing the case data rule map
 * straight to JSON, without building any metadata.
 */
package kd.hdtc.hrec.business.domain.extcase.caserule.handle.common;

import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrec.business.domain.extcase.bo.ExtCaseParamBo;
import kd.hdtc.hrec.business.domain.extcase.caserule.handle.ICaseRuleHandle;

public class AppMenuCaseRuleHandle implements ICaseRuleHandle {

    @Override
    public String generateRunParamStr(ExtCaseParamBo extCaseParamBo) {
        return JsonUtils.toStr(extCaseParamBo.getCaseDataRule());
    }
}
