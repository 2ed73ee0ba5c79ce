/*
 * Creates an operation service from the class name held in the OperateBo and binds it to that
 * OperateBo.
 */
package kd.hdtc.hrec.business.domain.taskoperate;

import kd.bos.dataentity.TypesContainer;
import kd.hdtc.hrec.business.domain.taskoperate.bo.OperateBo;

/**
 * 任务操作服务工厂类
 * 负责根据操作业务对象创建对应的操作服务实例
 * 支持动态加载和初始化操作服务
 */
public class TaskOperateServiceFactory {

    /**
     * 根据操作业务对象获取对应的操作服务
     * 动态创建操作服务实例，并完成初始化
     * @param operateBo 操作业务对象
     * @return 配置好的操作服务实例
     */
    public static IOperateService getOperateService(OperateBo operateBo) {
        String operateService = operateBo.getOperateService();
        //动态加载
        AbstractOperateService abstractOperateService = (AbstractOperateService)TypesContainer.createInstance(operateService);
        abstractOperateService.init(operateBo);
        return abstractOperateService;
    }
}
