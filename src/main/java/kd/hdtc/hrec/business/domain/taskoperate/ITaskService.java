package kd.hdtc.hrec.business.domain.taskoperate;

/**
 * 任务服务接口
 * 定义任务执行的基本功能
 */
public interface ITaskService {
    /**
     * 执行任务
     * 执行具体的任务业务逻辑
     * @return 任务执行是否成功
     */
    boolean run();
}
