/*
 * Keeps the state of one running task per thread, loaded from its task record. That state is the
 * run parameters and execution context parsed from JSON, the ext case id, the case's operate
 * entries and all operate entries in the system. create only binds an empty instance to the
 * thread; init must run before the lookup methods, since the maps stay null until then.
 * addContextValue merges new values into the context and writes the whole context back to the
 * record in a new transaction, so later steps read what earlier steps added. remove unbinds the
 * instance from the thread.
 */
package kd.hdtc.hrec.business.domain.taskoperate.context;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrec.business.common.ServiceFactory;
import kd.hdtc.hrec.business.domain.extcase.entity.IExtCaseEntityService;
import kd.hdtc.hrec.business.domain.taskoperate.entity.IOperateEntityService;
import kd.hdtc.hrec.business.domain.taskoperate.entity.ITaskRecordEntityService;

/**
 * 运行单据线程
 *
 */
public class TaskRunContext {
    private static final ITaskRecordEntityService TASK_RECORD_ENTITY_SERVICE = ServiceFactory.getService(ITaskRecordEntityService.class);
    private static final IOperateEntityService OPERATE_ENTITY_SERVICE = ServiceFactory.getService(IOperateEntityService.class);
    private static final IExtCaseEntityService EXT_CASE_ENTITY_SERVICE = ServiceFactory.getService(IExtCaseEntityService.class);
    private long taskId;
    private String runParamStr;

    private Map<String, Object> runParamMap;
    private String context;
    private Map<String, Object> runContextMap;
    private DynamicObject taskRecordDynamicObject;

    /**
     * 方案操作单map
     * key：操作单编码
     * value：操作单单据体动态对象
     */
    private Map<String, DynamicObject> extOperateMap;
    /**
     * 所有操作单map
     * key：操作单编码
     * value：操作单单据体动态对象
     */
    private Map<String, DynamicObject> allOperateMap;
    private long extCaseId;

    private TaskRunContext(long taskId) {
        this.taskId = taskId;
    }

    private static final ThreadLocal<TaskRunContext> TASK_RUN_CONTEXT_THREAD_LOCAL = new ThreadLocal<>();

    public static TaskRunContext create(long taskId) {
        TaskRunContext taskRunContext = new TaskRunContext(taskId);
        TASK_RUN_CONTEXT_THREAD_LOCAL.set(taskRunContext);
        return TASK_RUN_CONTEXT_THREAD_LOCAL.get();
    }

    public void init() {
        // 查询任务记录单
        this.taskRecordDynamicObject = TASK_RECORD_ENTITY_SERVICE.queryTaskRecord(taskId);
        // 执行参数
        this.runParamStr = taskRecordDynamicObject.getString("execparam");
        // 执行上下文
        this.context = taskRecordDynamicObject.getString("execctx");
        // 执行上下文
        this.runContextMap = StringUtils.isEmpty(context) ? Maps.newLinkedHashMap() : (Map<String, Object>) JsonUtils.castType(context, Map.class);
        // 方案id
        this.extCaseId = Optional.ofNullable(taskRecordDynamicObject)
                .map(it -> it.getDynamicObject("extcase"))
                .map(it -> it.getLong("id"))
                .orElseGet(() -> 0L);
        // 查询当前方案下所有操作单
        this.extOperateMap = EXT_CASE_ENTITY_SERVICE.getOpDynamicObjectMap(extCaseId);
        // 查询系统中所有操作单，并按操作单Number分组
        this.allOperateMap = OPERATE_ENTITY_SERVICE.getAllOpDynamicObjectMap();
        // 运行参数
        this.runParamMap = StringUtils.isEmpty(runParamStr) ? Maps.newLinkedHashMap() : (Map<String, Object>) JsonUtils.castType(runParamStr, Map.class);
    }

    /**
     * 根据操作单Number获取操作单动态对象
     * 查询顺序：先从当前方案下全部操作单中查询，如果未查询到，则从全部操作单中查询。
     */
    public DynamicObject getOperateDyByNumber(String refOpNumber) {
        // Case-specific entries take precedence: if a number exists in both maps, the case's entry
        // is returned; null comes back if neither map has it.
        DynamicObject operateDy = extOperateMap.get(refOpNumber);
        if (operateDy != null) {
            return operateDy;
        }
        return allOperateMap.get(refOpNumber);
    }


    public <T> T getContextValue(String ctxKey) {
        // The cast is unchecked, so a wrong T surfaces as a ClassCastException at the caller's
        // assignment, not here.
        return (T) runContextMap.get(ctxKey);
    }

    /**
     * 向上下文中放入键值对
     */
    public void addContextValue(Map<String, Object> paramMap) {
        // A null or empty map returns without touching the record or the database.
        if (CollectionUtils.isEmpty(paramMap)) {
            return;
        }
        // Incoming keys overwrite existing ones, e.g. context {a:1} plus {a:2, b:3} becomes {a:2,
        // b:3}, and that whole map is serialized into execctx before the save.
        this.runContextMap.putAll(paramMap);
        this.taskRecordDynamicObject.set("execctx", JsonUtils.toStr(this.runContextMap));

        TASK_RECORD_ENTITY_SERVICE.saveContextInTrans(taskRecordDynamicObject);
    }

    /**
     * 移除上下文
     */
    public static void remove() {
        TASK_RUN_CONTEXT_THREAD_LOCAL.remove();
    }

    /**
     * 获取任务记录单运行上下文
     */
    public static TaskRunContext get() {
        return TASK_RUN_CONTEXT_THREAD_LOCAL.get();
    }


    public long getTaskId() {
        return taskId;
    }

    public String getRunParamStr() {
        return this.runParamStr;
    }

    public Map<String, Object> getRunParamMap() {
        // Returns a copy, so changes through the returned map cannot alter the stored parameters.
        return Collections.unmodifiableMap(Maps.newLinkedHashMap(this.runParamMap));
    }

    public Object getRunParamByKey(String key) {
        // Guarded so it returns null instead of failing when called before init.
        return runParamMap == null ? null : runParamMap.get(key);
    }

    public Map<String, Object> getRunContextMap() {
        // A snapshot: values added later through addContextValue do not appear in a copy returned
        // earlier.
        return Collections.unmodifiableMap(Maps.newLinkedHashMap(this.runContextMap));
    }

    public Map<String, DynamicObject> getExtOperateMap() {
        return extOperateMap;
    }

    public Map<String, DynamicObject> getAllOperateMap() {
        return allOperateMap;
    }

    public long getExtCaseId() {
        return extCaseId;
    }
}
