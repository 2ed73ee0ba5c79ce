/*
 * Declares lookups over business applications: the extension applications tied to given source
 * applications for an ISV, and the source application number behind an application.
 */
package kd.hdtc.hrec.business.external.entity;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;

public interface IBosBizAppEntityService {

    /**
     * 根据源应用标识查 关联扩展应用
     * @param bizAppIdList
     * @return
     */
    DynamicObject[] queryRelExtAppData(Collection<String> bizAppIdList,String currentIsv);

    /**
     * 根据扩展应用 查源应用number
     * @param appId
     * @return
     */
    String queryOriAppNumber(String appId);

}
