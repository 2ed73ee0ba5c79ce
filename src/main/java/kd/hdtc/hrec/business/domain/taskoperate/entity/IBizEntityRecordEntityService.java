package kd.hdtc.hrec.business.domain.taskoperate.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 实体元数据动态对象读取服务接口
 *
 */
public interface IBizEntityRecordEntityService extends IBaseEntityService {
}
