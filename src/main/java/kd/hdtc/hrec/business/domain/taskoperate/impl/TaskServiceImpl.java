/*
 * Runs one step of a task and records its outcome on that step's detail row. run finds the step's
 * operation through TaskRunContext, passes the run parameters to the operate service that
 * TaskOperateServiceFactory picks, and writes status, result or error text, timestamps and audit
 * info back to the detail. The detail is then saved through saveInTrans. On success it also merges
 * the result into the business entity record when the run parameters contain bizEntityNumber. One
 * instance is built per detail and holds that detail's state.
 */
package kd.hdtc.hrec.business.domain.taskoperate.impl;

import java.util.Date;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;
import kd.hdtc.hrec.business.common.ServiceFactory;
import kd.hdtc.hrec.business.domain.taskoperate.IBizEntityRecordDomainService;
import kd.hdtc.hrec.business.domain.taskoperate.ITaskService;
import kd.hdtc.hrec.business.domain.taskoperate.TaskOperateServiceFactory;
import kd.hdtc.hrec.business.domain.taskoperate.bo.OperateBo;
import kd.hdtc.hrec.business.domain.taskoperate.bo.OperateResultBo;
import kd.hdtc.hrec.business.domain.taskoperate.context.TaskRunContext;
import kd.hdtc.hrec.business.domain.taskoperate.entity.ITaskDetailEntityService;

public class TaskServiceImpl implements ITaskService {

    private final static Log LOG = LogFactory.getLog(TaskServiceImpl.class);

    private static final ITaskDetailEntityService taskDetailEntityService =
            ServiceFactory.getService(ITaskDetailEntityService.class);

    private static final IBizEntityRecordDomainService bizEntityRecordDomainService =
            ServiceFactory.getService(IBizEntityRecordDomainService.class);

    private long taskDetailId;
    private DynamicObject taskDetailDy;
    /**
     * Captured at construction: "1" marks a finished step and "2" a failed one; later changes made
     * by run do not update this field.
     */
    private String execStatus;

    public TaskServiceImpl(DynamicObject taskDetailDy) {
        this.taskDetailDy = taskDetailDy;
        this.taskDetailId = taskDetailDy.getLong("id");
        this.execStatus = taskDetailDy.getString("execstatus");
    }

    @Override
    public boolean run() {
        // A finished step returns true without touching or saving its row.
        if ("1".equals(execStatus)) {
            return true;
        }
        taskDetailDy.set("starttime", new Date());
        // Throws if the detail has no operate, or if TaskRunContext has no operation with that
        // number, because Optional.map yields empty on null; this is outside the try, so run ends
        // without saving the row.
        DynamicObject operateDy = Optional.ofNullable(taskDetailDy.getDynamicObject("operate"))
                .map(operate -> TaskRunContext.get().getOperateDyByNumber(operate.getString("number")))
                .orElseThrow(() -> new HRDBSBizException("Operate is empty"));
        OperateBo operateBo = new OperateBo(operateDy);
        boolean success = true;
        try {
            OperateResultBo operateResultBo = TaskOperateServiceFactory.getOperateService(operateBo).operate(TaskRunContext.get().getRunParamMap());
            // When the result is not a success, status "2" and the message list are stored and
            // false is returned, which stops runTask's loop.
            if (operateResultBo.isSuccess()) {
                taskDetailDy.set("execstatus", "1");
                taskDetailDy.set("result", operateResultBo.getDataResultBo().resultDataBoToJson());
                taskDetailDy.set("endtime", new Date());
                // Clears error text that an earlier failed attempt may have left.
                DynamicObjectUtils.clearBigText(taskDetailDy, "errormsg");
                // 保存业务实体到hrec_bizentityrecord表
                String bizEntityNumber = (String) TaskRunContext.get().getRunParamByKey("bizEntityNumber");
                if (bizEntityNumber != null) {
                    bizEntityRecordDomainService.saveBizEntityRecord(bizEntityNumber, operateResultBo.getDataResultBo());
                }

            } else {
                taskDetailDy.set("execstatus", "2");
                DynamicObjectUtils.setBigText(taskDetailDy, "errormsg", JsonUtils.toStr(operateResultBo.getMessageList()));
                success = false;
            }
        } catch (Exception ex) {
            // Any exception, including one from saveBizEntityRecord, marks the step failed with
            // the root cause's trace text and returns false, which stops runTask's loop.
            LOG.error(ex);
            taskDetailDy.set("execstatus", "2");
            DynamicObjectUtils.setBigText(taskDetailDy, "errormsg", getStackTraceString(ex));
            success = false;
        }

        DynamicObjectUtils.addModifyAuditInfo(taskDetailDy);

		// The row is saved on every path that reaches here, success or failure.
		taskDetailEntityService.saveInTrans(taskDetailDy);

        return success;

    }

    /**
     * Recurses to the deepest cause, then writes trace id, message and frames. The length check
     * runs before each frame is added, so output stops at the first check after 4000 characters
     * and can go somewhat past that length.
     */
    private static String getStackTraceString(Throwable throwable) {
        if (throwable.getCause() != null) {
            return getStackTraceString(throwable.getCause());
        }

        StringBuilder sb = new StringBuilder();
        sb.append("traceId:").append(RequestContext.get().getTraceId()).append('\n');
        sb.append("message:").append(throwable.getMessage()).append('\n'); // 添加异常信息
        sb.append("stackTrace:");
        for (StackTraceElement stackTraceElement : throwable.getStackTrace()) {
            if (sb.length() > 4000) {
                return sb.toString();
            }

            sb.append(stackTraceElement).append('\n');
        }
        return sb.toString();
    }
}
