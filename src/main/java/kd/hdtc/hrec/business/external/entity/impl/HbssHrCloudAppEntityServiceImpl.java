/*
 * Reads rows of the hbss_cloud_app mapping entity, each linking an application to a cloud with a
 * sort index and the linked application's visible flag.
 */
package kd.hdtc.hrec.business.external.entity.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrec.business.external.entity.IHbssHrCloudAppEntityService;

public class HbssHrCloudAppEntityServiceImpl extends AbstractBaseEntityService implements IHbssHrCloudAppEntityService {


    public HbssHrCloudAppEntityServiceImpl() {
        super("hbss_cloud_app");
    }

    private static final String SELECT_FIELDS = "id,number,app,cloud,index,appname,app.visible";

    @Override
    public DynamicObject[] queryAllHrCloud() {
        // No filters, so every mapping row comes back sorted by index ascending; callers take tree
        // order from this.
        return query(SELECT_FIELDS, new QFilter[0], "index asc");
    }

    @Override
    public DynamicObject[] queryHrCloudByCondition(QFilter cloudFilter, QFilter appFilter) {
        return query(SELECT_FIELDS, new QFilter[]{cloudFilter, appFilter});
    }
}
