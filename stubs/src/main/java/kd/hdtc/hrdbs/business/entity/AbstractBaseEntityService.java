// Replacement of the shared HR module: one entity's rows in the in-memory store.
package kd.hdtc.hrdbs.business.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;

public abstract class AbstractBaseEntityService implements IBaseEntityService {
    private final String entityName;

    protected AbstractBaseEntityService(String entityName) {
        this.entityName = entityName;
    }

    @Override
    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(Store.type(entityName));
    }

    /** The row with this id holding the listed fields, or null. */
    @Override
    public DynamicObject query(String fields, Object pk) {
        return queryOne(fields, pk);
    }

    @Override
    public DynamicObject[] query(String fields, QFilter[] filters) {
        return query(fields, filters, null);
    }

    @Override
    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        return Store.load(entityName, fields, filters, orderBy).toArray(new DynamicObject[0]);
    }

    @Override
    public DynamicObject queryOne(String fields, Object pk) {
        if (Store.isEmptyId(pk)) {
            return null;
        }
        return queryOne(fields, new QFilter("id", "=", pk).toArray());
    }

    @Override
    public DynamicObject queryOne(String fields, QFilter[] filters) {
        List<DynamicObject> rows = Store.load(entityName, fields, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Plain query rows (keys are the field texts, references as ids). */
    @Override
    public List<DynamicObject> queryOriginalList(String fields, QFilter[] filters) {
        return new ArrayList<>(Store.query(entityName, fields, filters, null));
    }

    @Override
    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return Store.load(entityName, null, filters, null).toArray(new DynamicObject[0]);
    }

    /** Rows by id, in store order. */
    @Override
    public Map<Object, DynamicObject> getMapFromCache(String fields, QFilter[] filters) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject row : Store.load(entityName, fields, filters, null)) {
            map.put(row.getPkValue(), row);
        }
        return map;
    }

    @Override
    public boolean isExists(QFilter filter) {
        return !Store.load(entityName, "id", filter == null ? null : filter.toArray(), null).isEmpty();
    }

    /** Saves each object as a row of this entity; returns the saved rows. */
    @Override
    public Object[] save(DynamicObject... objs) {
        Object[] out = new Object[objs == null ? 0 : objs.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = Store.save(entityName, objs[i]);
        }
        return out;
    }
}
