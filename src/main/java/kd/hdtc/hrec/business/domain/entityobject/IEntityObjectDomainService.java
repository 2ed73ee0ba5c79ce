package kd.hdtc.hrec.business.domain.entityobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.entity.EntityMetadata;
import kd.hdtc.hrdbs.common.pojo.metadata.TimeLineConfigParam;
import kd.hdtc.hrec.common.pojo.entityobject.EntityObjectShowParam;

/**
 * 实体服务层接口
 */
public interface IEntityObjectDomainService {

    /**
     * 获取实体定义
     *
     * @param entityNumber 实体编码
     * @return 实体定义
     */
    EntityMetadata getEntityStruct(String entityNumber);

    /**
     * 查询分列配置
     *
     * @param entityObjectShowParam
     * @return 配置
     */
    DynamicObject getPageStepConfigs(EntityObjectShowParam entityObjectShowParam);

    /**
     * 获取页面配置信息
     *
     * @param pageConfigId 页面配置id
     * @return 页面配置定义
     */
    DynamicObject getPageConfig(long pageConfigId);

    /**
     * 根据实体编码获取对象模板类型
     *
     * @param entityNumber 实体编码
     * @return 模板类型
     */
    String getEntityConfigType(String entityNumber);

    /**
     * 获取时间轴配置信息
     *
     * @param entityNumber 实体编码
     * @param sourceType   来源类型
     * @return 时间轴配置信息
     */
    TimeLineConfigParam getTimeLineConfigByTemplateId(String entityNumber, String sourceType);

}
