// Replacement of the shared HR module: read and write one entity's rows.
package kd.hdtc.hrdbs.business.entity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IBaseEntityService {
    DynamicObject generateEmptyDynamicObject();

    DynamicObject query(String fields, Object pk);

    DynamicObject[] query(String fields, QFilter[] filters);

    DynamicObject[] query(String fields, QFilter[] filters, String orderBy);

    DynamicObject queryOne(String fields, Object pk);

    DynamicObject queryOne(String fields, QFilter[] filters);

    List<DynamicObject> queryOriginalList(String fields, QFilter[] filters);

    DynamicObject[] loadDynamicObjectArray(QFilter[] filters);

    Map<Object, DynamicObject> getMapFromCache(String fields, QFilter[] filters);

    boolean isExists(QFilter filter);

    Object[] save(DynamicObject... objs);
}
