package kd.hdtc.hrec.business.domain.entityobject.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * @desc 单据模板配置表实体服务接口
 */
public interface IBillTmpConfigEntityService extends IBaseEntityService {
}
