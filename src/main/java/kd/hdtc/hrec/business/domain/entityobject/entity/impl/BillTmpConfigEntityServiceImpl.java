/*
 * Entity service bound to hrec_billtmpconfig, the enabled bill template configs read by the mirror
 * check; all query behaviour comes from the base class via the entity number given to its
 * constructor.
 */
package kd.hdtc.hrec.business.domain.entityobject.entity.impl;

import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrec.business.domain.entityobject.entity.IBillTmpConfigEntityService;

/**
 * @desc 单据模板配置表实体服务实现类
 */
public class BillTmpConfigEntityServiceImpl extends AbstractBaseEntityService implements IBillTmpConfigEntityService {

    private static final String ENTITY_HREC_BILLTMPCONFIG = "hrec_billtmpconfig";

    public BillTmpConfigEntityServiceImpl() {
        super(ENTITY_HREC_BILLTMPCONFIG);
    }
}
