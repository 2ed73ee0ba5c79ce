/*
 * Declares the lookup returning every operate record in the system, keyed by its operate number.
 */
package kd.hdtc.hrec.business.domain.taskoperate.entity;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public interface IOperateEntityService extends IBaseEntityService {

    /**
     * 查询系统中所有操作单map
     * key：操作单编码
     * value：操作单动态对象
     */
    Map<String, DynamicObject> getAllOpDynamicObjectMap();
}
