/*
 * Reads and saves hrec_taskdetail records, loading each detail's status, result and error fields
 * plus the linked operate's rollback, service class and exist-rule fields.
 */
package kd.hdtc.hrec.business.domain.taskoperate.entity.impl;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrec.business.domain.taskoperate.entity.ITaskDetailEntityService;

public class TaskDetailEntityServiceImpl extends AbstractBaseEntityService implements ITaskDetailEntityService {
    private static final String TASK_DETAIL_PROPERTIES = "execstatus,result,operate,operate.allowrollback,operate.serviceclass," +
            "operate.existrule,task,errormsg,errormsg_tag,modifier,modifytime,starttime,endtime";

    public TaskDetailEntityServiceImpl() {
        super("hrec_taskdetail");
    }

    @Override
    public List<DynamicObject> queryTaskDetailList(long taskId) {
        QFilter qFilter = new QFilter("task", "=", taskId);
        // A task's details come back ordered by their index field.
        DynamicObject[] taskDetailDynamicObjectArray = this.query(TASK_DETAIL_PROPERTIES, qFilter.toArray(), "index");
        return Lists.newArrayList(taskDetailDynamicObjectArray);
    }

    @Override
    public DynamicObject queryTaskDetail(long taskDetailId) {
        return this.query(TASK_DETAIL_PROPERTIES, Long.valueOf(taskDetailId));
    }

    @Override
    public void saveInTrans(DynamicObject taskDetailDynamicObject) {

        // The save runs in a transaction of its own. If it throws, that transaction is marked for
        // rollback and the exception is not rethrown, so the caller sees no error.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                super.save(taskDetailDynamicObject);
            } catch (Exception exception) {
                txHandle.markRollback();
            }
        }
    }
}
