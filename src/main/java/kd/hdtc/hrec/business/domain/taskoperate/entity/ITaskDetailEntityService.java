package kd.hdtc.hrec.business.domain.taskoperate.entity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 执行详情单服务接口
 *
 */
public interface ITaskDetailEntityService extends IBaseEntityService {
    /**
     * 查询当前执行任务的执行详情单列表
     */
    List<DynamicObject> queryTaskDetailList(long taskId);

    /**
     * 根据Id查询执行详情单
     */
    DynamicObject queryTaskDetail(long taskDetailId);

    /**
     * 在新事务中保存执行详情单
     */
    void saveInTrans(DynamicObject taskDetailDynamicObject);

}
