package kd.hdtc.hrec.business.domain.baseconfig.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * description: 基础配置entity层接口
 *
 */
public interface IBaseConfigEntityService extends IBaseEntityService {
}
