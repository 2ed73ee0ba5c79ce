/*
 * Contract for deciding whether the mirror analysis entry is shown for a given entity.
 */
package kd.hdtc.hrec.business.domain.entityobject;

import kd.hdtc.hrec.common.pojo.entityobject.EntityObjectShowParam;

/**
 * 单据对象镜像业务服务接口
 *
 */
public interface IBillEntityMirrorService {

    boolean isMirrorAdvVisible(String entityNumber, EntityObjectShowParam entityObjectShowParam);
}
