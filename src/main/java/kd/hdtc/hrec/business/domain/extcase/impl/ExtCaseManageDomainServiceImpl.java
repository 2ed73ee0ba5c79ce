/*
 * Puts an extension case into effect. It parses the case id and confirms the case record exists.
 * It then asks the case rule handler chosen for that case to build a run parameter string, records
 * a task holding that string and the handler's class name, and runs the task. The entity and task
 * services are fetched from ServiceFactory once per instance and shared by every call.
 */
package kd.hdtc.hrec.business.domain.extcase.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrec.business.common.ServiceFactory;
import kd.hdtc.hrec.business.domain.extcase.IExtCaseManageDomainService;
import kd.hdtc.hrec.business.domain.extcase.bo.ExtCaseParamBo;
import kd.hdtc.hrec.business.domain.extcase.caserule.CaseRuleHandleFactory;
import kd.hdtc.hrec.business.domain.extcase.caserule.handle.ICaseRuleHandle;
import kd.hdtc.hrec.business.domain.extcase.entity.IExtCaseEntityService;
import kd.hdtc.hrec.business.domain.taskoperate.ITaskRecordDomainService;

/**
 * 扩展案例管理域服务实现类
 * 负责扩展案例相关的管理功能，包括案例生效等操作
 * 集成了案例规则处理、任务记录生成和执行等核心业务流程
 */
public class ExtCaseManageDomainServiceImpl implements IExtCaseManageDomainService {
    /**
     * 日志记录器
     */
    private static final Log LOG = LogFactory.getLog(ExtCaseManageDomainServiceImpl.class);

    /**
     * 扩展案例实体服务
     * 用于获取扩展案例的基本信息
     */
    private final IExtCaseEntityService extCaseEntityService = ServiceFactory.getService(IExtCaseEntityService.class);

    /**
     * 任务记录域服务
     * 用于管理任务的生成、执行和重试
     */
    private final ITaskRecordDomainService taskRecordDomainService = ServiceFactory.getService(ITaskRecordDomainService.class);

    /**
     * 生效扩展案例
     * 执行完整的案例生效流程，包括规则处理、任务生成和执行
     * @param extCaseParamBo 扩展案例参数业务对象
     * @return 是否生效成功
     */
    @Override
    public boolean effect(ExtCaseParamBo extCaseParamBo) {
        // Long.parseLong throws NumberFormatException when the id string is null or not a plain
        // decimal number, before anything is queried.
        long extCaseId = Long.parseLong(extCaseParamBo.getExtCaseId());
        LOG.info("ExtCaseManageDomainServiceImpl.effect start, extCaseId:{}", extCaseId);
        
        // 查询扩展案例信息
        DynamicObject extCaseDy = extCaseEntityService.queryById(extCaseId);
        // A missing case stops the flow with a business exception, so no handler is looked up and
        // no task record is written.
        if (extCaseDy == null) {
            throw new HRDBSBizException("can not find extCase by extCaseId: " + extCaseId);
        }
        
        // 获取案例规则处理器
        ICaseRuleHandle caseRuleHandle = CaseRuleHandleFactory.getCaseRuleHandleByCaseId(extCaseId);
        
        // 生成运行参数字符串
        String runParamStr = caseRuleHandle.generateRunParamStr(extCaseParamBo);
        LOG.info("ExtCaseManageDomainServiceImpl.effect generateRunParamStr, runParamStr:{}", runParamStr);
        
        // 生成任务记录
        long taskId = taskRecordDomainService.generateTaskRecord(extCaseId, runParamStr, caseRuleHandle.getClass().getName());
        LOG.info("ExtCaseManageDomainServiceImpl.effect generateTaskRecord success, taskId:{}", taskId);
        
        // 执行任务
        return taskRecordDomainService.runTask(taskId);
    }
}
