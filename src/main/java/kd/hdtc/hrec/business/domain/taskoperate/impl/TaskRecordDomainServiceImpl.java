/*
 * Creates tasks and runs them. generateTaskRecord allocates a task id, sets up TaskGenContext and
 * saves the task record and its details in one new transaction. runTask sets up TaskRunContext,
 * runs one TaskServiceImpl per detail in the order the detail query returns them, stops at the
 * first step that returns false, and marks the record successful only if every step returned true.
 * Both contexts are removed in finally blocks on success and on failure.
 */
package kd.hdtc.hrec.business.domain.taskoperate.impl;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrec.business.common.ServiceFactory;
import kd.hdtc.hrec.business.domain.taskoperate.ITaskRecordDomainService;
import kd.hdtc.hrec.business.domain.taskoperate.ITaskService;
import kd.hdtc.hrec.business.domain.taskoperate.bo.TaskDetailBo;
import kd.hdtc.hrec.business.domain.taskoperate.context.TaskGenContext;
import kd.hdtc.hrec.business.domain.taskoperate.context.TaskRunContext;
import kd.hdtc.hrec.business.domain.taskoperate.entity.ITaskDetailEntityService;
import kd.hdtc.hrec.business.domain.taskoperate.entity.ITaskRecordEntityService;

public class TaskRecordDomainServiceImpl implements ITaskRecordDomainService {

    private static final Log LOG = LogFactory.getLog(TaskRecordDomainServiceImpl.class);

    private final ITaskRecordEntityService taskRecordEntityService =
            ServiceFactory.getService(ITaskRecordEntityService.class);
    private final ITaskDetailEntityService taskDetailEntityService =
            ServiceFactory.getService(ITaskDetailEntityService.class);

    @Override
    public long generateTaskRecord(long extCaseId, String runParamStr, String callBackServiceName) {
		TXHandle txHandle = null;
        // The id is made before any work so the same value becomes the record id and the return
        // value.
        long taskId = ID.genLongId();
        LOG.info("TaskRecordDomainServiceImpl.generateTaskRecord params extCaseId:{},runParamStr:{}", extCaseId, runParamStr);
        try {
            txHandle = TX.requiresNew();
            // 初始化TaskGenContext（提供给后续方法使用）
            TaskGenContext.create(taskId, runParamStr, extCaseId);

            // 生成任务，保存任务记录和任务明细
            taskRecordEntityService.createNewTaskRecord(taskId, extCaseId, runParamStr, callBackServiceName);
            TaskDetailBo taskDetailBo = new TaskDetailBo();
            taskDetailBo.createTaskDetail();

        } catch (Exception ex) {
            // On any failure the new transaction is marked for rollback and the exception
            // rethrown, so no task id is returned.
            if (txHandle != null) {
                txHandle.markRollback();
            }
            throw ex;
        } finally {
			// The handle is closed and TaskGenContext removed whether or not the saves succeeded.
			if (txHandle != null) {
				txHandle.close();
			}
            TaskGenContext.remove();
        }

        return taskId;
    }

    @Override
    public boolean runTask(long taskId) {
        boolean result = true;
        // Fails at once when no record with this id exists, before any context is created.
        if (!taskRecordEntityService.isExists(new QFilter("id", "=", taskId))) {
            throw new HRDBSBizException("task is not exist, taskId : " + taskId);
        }

        try {
            TaskRunContext.create(taskId).init();

            List<ITaskService> taskServiceList = buildTaskServiceList();
            for (ITaskService taskService : taskServiceList) {
                // A step whose execstatus was already "1" returns true without running, so a
                // second run skips finished steps and resumes at the first unfinished one.
                result = taskService.run();
                if (!result) {
                    break;
                }
            }

        } catch (Exception ex) {
            // An exception propagates after the context is removed, and successTaskRecord is not
            // reached.
            throw ex;
        } finally {
            TaskRunContext.remove();
        }

        // Only when every step returned true is the record marked successful; a false result
        // leaves it unchanged.
        if (result) {
            taskRecordEntityService.successTaskRecord(taskId);
        }

        return result;
    }

    @Override
    public void retry(long taskId) {
        // A retry is a plain rerun; steps that already succeeded are skipped by
        // TaskServiceImpl.run.
        runTask(taskId);
    }

    private List<ITaskService> buildTaskServiceList() {
        // Needs TaskRunContext to be created first, since the task id is read from it.
        List<DynamicObject> taskDetailList = taskDetailEntityService.queryTaskDetailList(TaskRunContext.get().getTaskId());
        return taskDetailList.stream().map(taskDetail -> new TaskServiceImpl(taskDetail)).collect(Collectors.toList());
    }
}
