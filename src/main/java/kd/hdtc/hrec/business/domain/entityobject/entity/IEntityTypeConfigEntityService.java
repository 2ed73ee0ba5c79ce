package kd.hdtc.hrec.business.domain.entityobject.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * @desc 实体类型配置表实体服务接口
 */
public interface IEntityTypeConfigEntityService extends IBaseEntityService {

    /**
     * 筛选出一条数据
     *
     * @param qFilters 筛选条件
     * @return 第一条数据，无数据时为null
     */
    DynamicObject loadOne(QFilter[] qFilters);
}
