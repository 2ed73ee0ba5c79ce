package kd.hdtc.hrec.business.domain.entityobject.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrec.common.pojo.entityobject.EntityObjectShowParam;

/**
 * @desc 前端页面分列配置实体服务接口
 */
public interface IPageStepConfigEntityService extends IBaseEntityService {

    /**
     * 查询分列配置
     *
     * @param entityObjectShowParam 条件
     * @return 结果
     */
    DynamicObject queryPageStepConfig(EntityObjectShowParam entityObjectShowParam);
}
