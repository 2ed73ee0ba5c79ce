package kd.hdtc.hrec.business.domain.entityobject.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * @desc 动态表单元数据实体服务接口
 */
public interface IFormMetaEntityService extends IBaseEntityService {
}
