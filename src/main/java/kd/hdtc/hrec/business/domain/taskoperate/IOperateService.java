package kd.hdtc.hrec.business.domain.taskoperate;

import java.util.Map;

import kd.hdtc.hrec.business.domain.taskoperate.bo.OperateResultBo;

/**
 * 操作服务接口
 * 定义操作服务的基本功能，包括操作执行和回滚
 */
public interface IOperateService {

    /**
     * 执行操作
     * 根据运行参数执行具体的操作业务逻辑
     * @param runParamMap 运行参数映射
     * @return 操作结果
     */
    OperateResultBo operate(Map<String, Object> runParamMap);

    /**
     * 回滚操作
     * 根据运行参数回滚已执行的操作
     * @param runParamStr 运行参数字符串
     * @return 操作结果
     */
    OperateResultBo rollback(String runParamStr);
}
