/*
 * Holds the per-thread state for generating one task: the task id, the run parameter string, the
 * ext case id and that case's operate entries keyed by operate number. create builds an instance,
 * loads the operate map through IExtCaseEntityService and binds it to the current thread. From
 * then on, get returns it anywhere on that thread until remove clears it. Call create before get,
 * which otherwise returns null, and call remove when done so a reused thread does not see a stale
 * context.
 */
package kd.hdtc.hrec.business.domain.taskoperate.context;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrec.business.common.ServiceFactory;
import kd.hdtc.hrec.business.domain.extcase.entity.IExtCaseEntityService;

public class TaskGenContext {
    private static final IExtCaseEntityService extCaseEntityService = ServiceFactory.getService(IExtCaseEntityService.class);
    /**
     * 任务Id
     */
    private long taskId;
    /**
     * 方案Id
     */
    private long extCaseId;

    /**
     * 运行参数
     */
    private String runParamStr;

    /**
     * 方案操作单map
     * key：操作单编码
     * value：操作单单据体动态对象
     */
    private Map<String, DynamicObject> extOperateMap = null;

    /**
     * One context per thread; a second create on the same thread replaces the first.
     */
    private static final ThreadLocal<TaskGenContext> TASK_GEN_CONTEXT_THREAD_LOCAL = new ThreadLocal<>();

    private TaskGenContext(long taskId) {
        this.taskId = taskId;
    }

    public static TaskGenContext get() {
        return TASK_GEN_CONTEXT_THREAD_LOCAL.get();
    }

    /**
     * 创建generator上下文
     */
    public static TaskGenContext create(long taskId, String runParamStr, long extCaseId) {
        TaskGenContext taskGenContext = new TaskGenContext(taskId);
        taskGenContext.runParamStr = runParamStr;
        taskGenContext.extCaseId = extCaseId;
        taskGenContext.extOperateMap = extCaseEntityService.getOpDynamicObjectMap(extCaseId);
        TASK_GEN_CONTEXT_THREAD_LOCAL.set(taskGenContext);
        return get();
    }

    public List<DynamicObject> getOpDynamicObjectList() {
        // Drops the map keys and sorts the entries ascending by their int index field, e.g.
        // indexes 3, 1, 2 come back as 1, 2, 3.
        return extOperateMap.entrySet()
                .stream()
                .map(it -> it.getValue())
                .sorted(Comparator.comparingInt(dy -> dy.getInt("index")))
                .collect(Collectors.toList());
    }

    /**
     * 移除上下文
     */
    public static void remove() {
        TASK_GEN_CONTEXT_THREAD_LOCAL.remove();
    }


    /**
     * 任务Id
     */
    public long getTaskId() {
        return this.taskId;
    }

    /**
     * 方案Id
     */
    public long getExtCaseId() {
        return this.extCaseId;
    }

    /**
     * 运行参数
     */
    public String getRunParamStr() {
        return this.runParamStr;
    }
}
