/*
 * Base for preset operations that write rows to the hrcs_entityforbid entity. Subclasses turn
 * EntityForbidBo values into unsaved objects through getDataEntityList. The parent doOperate then
 * looks up stored rows through existDyMap and matches them with uniqueKey. Saving goes through
 * entityService.save because callOpFlag returns false.
 */
package kd.hdtc.hrec.business.domain.taskoperate.operate.common;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrec.business.domain.taskoperate.bo.EntityForbidBo;

/**
 * <strong>Note:</strong></br>
 * implement for EntityForbid
 */
public abstract class CommonEntityForbidServiceImpl extends PresetDataOperateServiceImpl {

    private static final String ENTITY_NAME = "hrcs_entityforbid";

    @Override
    protected String entityNumber() {
        return ENTITY_NAME;
    }

    /**
     * Builds one unsaved object per bo, in input order, and sets only the four forbid fields.
     * entityService must already have been bound by the parent doOperate before this is called.
     */
    protected List<DynamicObject> getDataEntityList(List<EntityForbidBo> entityForbidList) {
        List<DynamicObject> entityForbidDynList = Lists.newArrayListWithExpectedSize(entityForbidList.size());
        entityForbidList.forEach(entityForbid -> {
            DynamicObject entityForbidDyn = entityService.generateEmptyDynamicObject();
            entityForbidDyn.set("entitytypeid", entityForbid.getEntityTypeId());
            entityForbidDyn.set("app", entityForbid.getApp());
            entityForbidDyn.set("permitem", entityForbid.getPermItem());
            entityForbidDyn.set("forbidtype", entityForbid.getForbidType());
            entityForbidDynList.add(entityForbidDyn);
        });
        return entityForbidDynList;
    }

    @Override
    protected Map<String, DynamicObject> existDyMap(List<DynamicObject> dyList) {
        // Queries broadly by entity type id only; the exact match on all four fields happens
        // through uniqueKey when the map is built.
        QFilter qFilter = new QFilter("entitytypeid", "in",
                dyList.stream().map(dy -> dy.getString("entitytypeid")).collect(Collectors.toSet()));
        List<DynamicObject> existList = entityService.queryOriginalList(
                "id,entitytypeid,permitem,forbidtype,app", qFilter.toArray());
        // When two stored rows share a key, the first one returned is kept.
        return existList.stream()
                .collect(Collectors.toMap(this::uniqueKey, dy -> dy, (k1, k2) -> k1));
    }

    @Override
    protected String uniqueKey(DynamicObject dy) {
        // Joins entity type id, app, perm item and forbid type with commas, e.g. "E1,A1,P1,1", so
        // a row counts as existing only if all four agree.
        return dy.getString("entitytypeid")
                + "," + dy.getString("app")
                + "," + dy.getString("permitem")
                + "," + dy.getString("forbidtype");
    }

    @Override
    protected boolean callOpFlag() {
        return false;
    }
}
