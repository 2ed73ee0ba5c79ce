/*
 * Declares the task record operations: creating a record for a task, loading it by task id, saving
 * its context in a new transaction, and marking it successful.
 */
package kd.hdtc.hrec.business.domain.taskoperate.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public interface ITaskRecordEntityService extends IBaseEntityService {
    /**
     * 创建新的任务记录
     */
    void createNewTaskRecord(long taskId, long extCaseId, String runParamStr, String callbackServiceName);

    /**
     * 查询任务记录单
     */
    DynamicObject queryTaskRecord(long taskId);

    /**
     * 新事务中保存任务记录单
     */
    void saveContextInTrans(DynamicObject taskRecordDynamicObject);

    /**
     * 修改任务记录执行成功
     */
    void successTaskRecord(long taskId);
}
