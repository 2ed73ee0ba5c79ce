/*
 * Base for operation services. init binds an instance once to an OperateBo; operate then stores
 * the run parameters as both a map and JSON and runs the subclass's doOperate in a new
 * transaction. Subclasses read the parameters through the getters and fill the shared
 * OperateResultBo, which operate and rollback both return. Because this state lives in fields, one
 * instance serves a single operation.
 */
package kd.hdtc.hrec.business.domain.taskoperate;

import java.util.Map;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrec.business.domain.taskoperate.bo.OperateBo;
import kd.hdtc.hrec.business.domain.taskoperate.bo.OperateResultBo;

/**
 * 抽象操作服务类
 * 提供操作服务的通用实现，包括事务管理、参数解析和结果处理
 * 子类需要实现具体的操作业务逻辑
 */
public abstract class AbstractOperateService implements IOperateService {

    /**
     * 日志记录器
     */
    private static final Log LOG = LogFactory.getLog(AbstractOperateService.class);

    /**
     * 操作业务对象
     * 包含操作的基本信息
     */
    private OperateBo operateBo;

    /**
     * 运行参数字符串
     * JSON格式的运行参数
     */
    private String runParamStr;

    /**
     * 运行参数映射
     * 解析后的运行参数键值对
     */
    private Map<String, Object> runParamMap;

    /**
     * 操作结果
     */
    private OperateResultBo operateResultBo = new OperateResultBo();

    /**
     * 初始化操作服务
     * @param operateBo 操作业务对象
     */
    public void init(OperateBo operateBo) {
        // A second init throws, so an instance is never rebound to another OperateBo.
        if (this.operateBo != null) {
            throw new HRDBSBizException("already inited");
        }
        this.operateBo = operateBo;
    }

    /**
     * 执行操作
     * 在新事务中执行具体的操作逻辑，确保操作的原子性
     * @param runParamMap 运行参数映射
     * @return 操作结果
     */
    @Override
    public OperateResultBo operate(Map<String, Object> runParamMap) {
        LOG.info("do operate start, runParamStr: {}", runParamMap);
        // 保存运行参数
        this.runParamMap = runParamMap;
        // The parameters are stored before the transaction opens, so doOperate and
        // getRunParamStrByKey can read them.
        this.runParamStr = JsonUtils.toStr(runParamMap);
        // 使用新事务执行操作，确保事务隔离
        try (TXHandle txHandle = TX.requiresNew()) {
            // 子类实现具体的操作业务逻辑
            try {
                doOperate();
            } catch (Exception ex) {
                // 标记事务回滚
                txHandle.markRollback();
                throw ex;
            }
        }
        return operateResultBo;
    }

    /**
     * 执行具体操作
     * 由子类实现具体的业务逻辑
     */
    protected abstract void doOperate();

    /**
     * 回滚操作
     * 默认不做处理，直接返回操作结果
     * @param runParamStr 运行参数字符串
     * @return 操作结果
     */
    @Override
    public OperateResultBo rollback(String runParamStr) {
        // The default undoes nothing and ignores runParamStr, returning the same result object
        // that operate filled.
        return operateResultBo;
    }

    /**
     * 根据键获取运行参数字符串值
     * @param key 参数键
     * @return 参数值
     */
    public String getRunParamStrByKey(String key) {
        // Valid only after operate has stored the map. A missing key or a null value yields the
        // text "null", and other types go through String.valueOf: Integer 5 gives "5".
        Object value = runParamMap.get(key);
        return value instanceof String ? (String) value : String.valueOf(value);
    }

    /**
     * 获取操作业务对象
     * @return 操作业务对象
     */
    public OperateBo getOperateBo() {
        return operateBo;
    }

    /**
     * 获取运行参数字符串
     * @return 运行参数字符串
     */
    public String getRunParamStr() {
        return runParamStr;
    }

    /**
     * 获取运行参数映射
     * @return 运行参数映射
     */
    public Map<String, Object> getRunParamMap() {
        return runParamMap;
    }

    /**
     * 获取操作结果
     * @return 操作结果
     */
    public OperateResultBo getOperateResultBo() {
        return operateResultBo;
    }
}
