// Stand-in of the host platform: data access for one entity over the in-memory store.
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;

/**
 * Reads rows from the in-memory Store, not from the database that the platform helper queries.
 */
public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject loadOne(QFilter[] filters) {
        List<DynamicObject> rows = Store.load(entityName, null, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return Store.load(entityName, null, filters, null).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        return Store.load(entityName, fields, filters, orderBy).toArray(new DynamicObject[0]);
    }
}
