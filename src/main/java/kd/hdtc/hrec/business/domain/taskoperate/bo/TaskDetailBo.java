/*
 * Creates the execution detail records of a task. It takes the task's operation records from
 * TaskGenContext and keeps those whose mapping rule matches the task's run parameters. Each kept
 * operation becomes a detail record, and all of them are saved in one batch.
 */
package kd.hdtc.hrec.business.domain.taskoperate.bo;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;
import kd.hdtc.hrec.business.common.ServiceFactory;
import kd.hdtc.hrec.business.domain.taskoperate.context.TaskGenContext;
import kd.hdtc.hrec.business.domain.taskoperate.entity.ITaskDetailEntityService;

/**
 * 任务执行明细领域对象
 *
 */
public class TaskDetailBo {
    private static final Log LOG = LogFactory.getLog(TaskDetailBo.class);
    private ITaskDetailEntityService taskDetailEntityService = ServiceFactory.getService(ITaskDetailEntityService.class);
    /**
     * Task id and run parameters are read from the context when the object is built, so it must be
     * created while the context for the intended task is set; later context changes are not seen.
     */
    private long taskId = TaskGenContext.get().getTaskId();
    private String runParamStr = TaskGenContext.get().getRunParamStr();

    public void createTaskDetail() {
        List<OperateGenerateBo> operateGenerateBoList = this.getNeedRunOpList();
        List<DynamicObject> taskDetailDyList = operateGenerateBoList.stream().map((it) -> {
            return this.createTaskDetailDy(it);
        }).collect(Collectors.toList());
        // A single save call covers all details; when no operation matches, an empty array is
        // passed.
        this.taskDetailEntityService.save(taskDetailDyList.toArray(new DynamicObject[0]));
    }

    private List<OperateGenerateBo> getNeedRunOpList() {
        List<OperateGenerateBo> operateGenerateBoList = Lists.newArrayList();
        // Each operation is matched without the ignore flag, so its mapping rule is checked unless
        // empty, and operations whose rule fails contribute nothing.
        for (DynamicObject opDy : TaskGenContext.get().getOpDynamicObjectList()) {
            operateGenerateBoList.addAll((new OperateGenerateBo(opDy, this.runParamStr)).match());
        }

        return operateGenerateBoList;
    }

    private DynamicObject createTaskDetailDy(OperateGenerateBo operateGenerateBo) {
        DynamicObject taskDetailDynamicObject = this.taskDetailEntityService.generateEmptyDynamicObject();
        DynamicObject operateDy = operateGenerateBo.getOperateDynamicObject();
        taskDetailDynamicObject.set("number", operateDy.getString("number"));
        taskDetailDynamicObject.set("name", operateDy.getString("name"));
        taskDetailDynamicObject.set("task", this.taskId);
        taskDetailDynamicObject.set("operate", operateDy);
        // Enable, status and execution status start at fixed values, and index is copied from the
        // operation so the detail order follows the operation order.
        taskDetailDynamicObject.set("enable", "1");
        taskDetailDynamicObject.set("status", "C");
        taskDetailDynamicObject.set("index", operateDy.getInt("index"));
        taskDetailDynamicObject.set("execstatus", "0");
        DynamicObjectUtils.addAuditInfo(taskDetailDynamicObject);
        return taskDetailDynamicObject;
    }
}
