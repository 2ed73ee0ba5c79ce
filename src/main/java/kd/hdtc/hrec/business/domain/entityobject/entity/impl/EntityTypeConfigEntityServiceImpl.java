/*
 * Entity service bound to hrec_pagetypeconfig that adds a single-row lookup on top of the base
 * class's array query.
 */
package kd.hdtc.hrec.business.domain.entityobject.entity.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrec.business.domain.entityobject.entity.IEntityTypeConfigEntityService;

/**
 * @desc 实体类型配置表实体服务实现类
 */
public class EntityTypeConfigEntityServiceImpl extends AbstractBaseEntityService implements IEntityTypeConfigEntityService {

    public EntityTypeConfigEntityServiceImpl() {
        super("hrec_pagetypeconfig");
    }

    @Override
    public DynamicObject loadOne(QFilter[] qFilters) {
        // Keeps only the first row in the order the base load returns them; extra matches are
        // ignored, and an empty result gives null.
        DynamicObject[] dynamicObjects = this.loadDynamicObjectArray(qFilters);
        if (dynamicObjects.length > 0) {
            return dynamicObjects[0];
        }
        return null;
    }
}
