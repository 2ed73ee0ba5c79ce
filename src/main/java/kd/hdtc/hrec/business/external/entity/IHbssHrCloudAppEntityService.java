package kd.hdtc.hrec.business.external.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 外部调用hrcloud与app映射关系服务
 */
public interface IHbssHrCloudAppEntityService {

    /**
     * 查询所有关联关联应用
     * @return
     */
    DynamicObject[] queryAllHrCloud();

    /**
     * 按条件查询关联应用
     * @return
     */
    DynamicObject[] queryHrCloudByCondition(QFilter cloudFilter, QFilter appFilter);

}
