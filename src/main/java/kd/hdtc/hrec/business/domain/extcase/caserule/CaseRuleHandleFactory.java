/*
 * Resolves the rule handler for an extension case. It loads the case record by id, reads its
 * serviceclass field and instantiates that class name through TypesContainer, casting the result
 * to ICaseRuleHandle. The entity service is a static field shared by all callers.
 */
package kd.hdtc.hrec.business.domain.extcase.caserule;

import java.util.Optional;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrec.business.common.ServiceFactory;
import kd.hdtc.hrec.business.domain.extcase.caserule.handle.ICaseRuleHandle;
import kd.hdtc.hrec.business.domain.extcase.entity.IExtCaseEntityService;

public class CaseRuleHandleFactory {

    private static final IExtCaseEntityService extCaseEntityService = ServiceFactory.getService(IExtCaseEntityService.class);

    public static ICaseRuleHandle getCaseRuleHandleByCaseId(Long caseId) {
        DynamicObject extCase = extCaseEntityService.queryById(caseId);
        // A missing record and a null serviceclass both end in the same HRDBSBizException, because
        // Optional.map yields an empty Optional for a null result.
        String serviceClass = Optional.ofNullable(extCase)
                .map(it -> it.getString("serviceclass"))
                .orElseThrow(() -> new HRDBSBizException("can not find service class"));
        return getCaseRuleHandle(serviceClass);
    }

    public static ICaseRuleHandle getCaseRuleHandle(String serviceClass) {
        // Throws ClassCastException if the named class does not implement ICaseRuleHandle.
        return (ICaseRuleHandle) TypesContainer.createInstance(serviceClass);
    }

}
