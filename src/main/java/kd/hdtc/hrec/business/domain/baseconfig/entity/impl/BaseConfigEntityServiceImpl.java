/*
 * Binds the generic entity service to the hrec_baseconfig entity, so every query made through it
 * reads base configuration rows.
 */
package kd.hdtc.hrec.business.domain.baseconfig.entity.impl;

import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrec.business.domain.baseconfig.entity.IBaseConfigEntityService;

/**
 * description: 基础配置
 *
 */
public class BaseConfigEntityServiceImpl extends AbstractBaseEntityService implements IBaseConfigEntityService {

    public BaseConfigEntityServiceImpl() {
        super("hrec_baseconfig");
    }

}
