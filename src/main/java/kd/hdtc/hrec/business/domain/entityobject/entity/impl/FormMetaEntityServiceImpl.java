/*
 * Entity service bound to hrec_formmeta, used to query form metadata rows; every operation is
 * inherited from the base class set up with that entity number.
 */
package kd.hdtc.hrec.business.domain.entityobject.entity.impl;

import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrec.business.domain.entityobject.entity.IFormMetaEntityService;

/**
 * @desc 动态表单元数据实体服务实现类
 */
public class FormMetaEntityServiceImpl extends AbstractBaseEntityService implements IFormMetaEntityService {

    private static final String ENTITY_HREC_FORMMETA = "hrec_formmeta";

    public FormMetaEntityServiceImpl() {
        super(ENTITY_HREC_FORMMETA);
    }
}
