/*
 * Binds the generic base entity service to the hrec_bizentityrecord entity, adding no behavior
 * beyond what the base class provides.
 */
package kd.hdtc.hrec.business.domain.taskoperate.entity.impl;

import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrec.business.domain.taskoperate.entity.IBizEntityRecordEntityService;

/**
 * 实体元数据动态对象读取服务类
 *
 */
public class BizEntityRecordEntityServiceImpl extends AbstractBaseEntityService implements IBizEntityRecordEntityService {

    public BizEntityRecordEntityServiceImpl() {
        super("hrec_bizentityrecord");
    }
}
