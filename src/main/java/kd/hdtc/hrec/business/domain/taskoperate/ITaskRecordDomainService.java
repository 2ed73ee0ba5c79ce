package kd.hdtc.hrec.business.domain.taskoperate;

/**
 * 任务记录域服务接口
 * 提供任务记录的创建、执行和重试功能
 */
public interface ITaskRecordDomainService {
    /**
     * 生成任务记录
     * 根据扩展案例ID和运行参数创建新的任务记录
     * @param extCaseId 扩展案例ID
     * @param runParamStr 运行参数字符串
     * @param handleClassName 处理类名
     * @return 创建的任务记录ID
     */
    long generateTaskRecord(long extCaseId, String runParamStr, String handleClassName);
    
    /**
     * 执行任务
     * 执行指定的任务
     * @param taskId 任务ID
     * @return 任务执行是否成功
     */
    boolean runTask(long taskId);

    /**
     * 重试任务
     * 重新执行指定的任务
     * @param taskId 任务ID
     */
    void retry(long taskId);
    
}
