/*
 * Loads front-end page column configuration from hrec_pagestepconfig, choosing the row whose
 * config type and source type equal those carried in the show parameter.
 */
package kd.hdtc.hrec.business.domain.entityobject.entity.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrec.business.domain.entityobject.entity.IPageStepConfigEntityService;
import kd.hdtc.hrec.common.constants.bizentity.PageStepConfigConstants;
import kd.hdtc.hrec.common.pojo.entityobject.EntityObjectShowParam;

/**
 * @desc 前端页面分列配置实体服务实现类
 */
public class PageStepConfigEntityServiceImpl extends AbstractBaseEntityService implements IPageStepConfigEntityService, PageStepConfigConstants {

    public PageStepConfigEntityServiceImpl() {
        super("hrec_pagestepconfig");
    }

    /**
     * Only rows with enable 1 and status C qualify; when several match, the first returned is
     * used, and none gives null. The parameter must not be null because its getters are called
     * directly.
     */
    @Override
    public DynamicObject queryPageStepConfig(EntityObjectShowParam entityObjectShowParam) {
        // 查询分列配置
        DynamicObject[] result = this.loadDynamicObjectArray(new QFilter("enable", "=", "1")
                .and("status", "=", "C")
                .and("configtype", "=", entityObjectShowParam.getConfigType())
                .and("sourcetype", "=", entityObjectShowParam.getSourceType())
                .toArray());
        return result.length == 0 ? null : result[0];
    }
}
