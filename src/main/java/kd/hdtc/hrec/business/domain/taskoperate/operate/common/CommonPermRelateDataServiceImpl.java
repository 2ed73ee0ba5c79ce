/*
 * Base for preset operations that write hrcs_permrelat rows. Each row links a main permission item
 * on an entity type to related entity permission items held in the "entryentity" collection.
 * getDataEntityList turns PermRelateBo values into unsaved objects, and existDyMap loads stored
 * rows for the same entity types. uniqueKey pairs entity type with main perm item, which lets the
 * parent doOperate decide which rows already exist. callOpFlag is not overridden, so saving uses
 * MetaFieldTypeUtils.save.
 */
package kd.hdtc.hrec.business.domain.taskoperate.operate.common;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrec.business.common.util.MetaFieldTypeUtils;
import kd.hdtc.hrec.business.domain.taskoperate.bo.PermRelateBo;

/**
 * <strong>Note:</strong></br>
 * implement for PermRelate
 */
public abstract class CommonPermRelateDataServiceImpl extends PresetDataOperateServiceImpl {

    private static final String ENTITY_NAME = "hrcs_permrelat";

    private static final String ENTITY_TYPE_ID = "entitytype.id";

    @Override
    protected String entityNumber() {
        return ENTITY_NAME;
    }

    protected List<DynamicObject> getDataEntityList(List<PermRelateBo> permRelateBoList) {

        List<DynamicObject> permRelateDyList = Lists.newArrayListWithCapacity(permRelateBoList.size());

        for (PermRelateBo relateBo : permRelateBoList) {
            DynamicObject permRelateEntityDy = entityService.generateEmptyDynamicObject();
            // Reference fields are filled with objects that MetaFieldTypeUtils.buildDy builds from
            // the referenced entity name and id. The app id also goes into the plain appcombo
            // field.
            permRelateEntityDy.set("entitytype", MetaFieldTypeUtils.buildDy("bos_entityobject", relateBo.getEntityObjectId()));
            permRelateEntityDy.set("bizapp", MetaFieldTypeUtils.buildDy("bos_devportal_bizapp", relateBo.getAppId()));
            permRelateEntityDy.set("appcombo", relateBo.getAppId());
            permRelateEntityDy.set("mainpermitem", relateBo.getMainPermItemId());
            DynamicObjectCollection dynamicObjectCollection = permRelateEntityDy.getDynamicObjectCollection("entryentity");
            // Each related entry gets its own new row. The perm item id is written to both
            // permitemid and permitem, and every entry is marked as not system-preset.
            relateBo.getRelateEntryList().forEach(relateEntry -> {
                DynamicObject entry = dynamicObjectCollection.addNew();
                entry.set("entitytypeid", MetaFieldTypeUtils.buildDy("bos_entityobject", relateEntry.getEntityObjectId()));
                entry.set("app", MetaFieldTypeUtils.buildDy("bos_devportal_bizapp", relateEntry.getAppId()));
                entry.set("permitemid", relateEntry.getPermItemId());
                entry.set("permitem", relateEntry.getPermItemId());
                entry.set("issyspreset", Boolean.FALSE);
            });

            permRelateDyList.add(permRelateEntityDy);
        }
        return permRelateDyList;
    }

    @Override
    protected Map<String, DynamicObject> existDyMap(List<DynamicObject> dyList) {
        // find exist data
        if (CollectionUtils.isEmpty(dyList)) return Maps.newHashMapWithExpectedSize(0);
        // An empty or null input returns an empty map before this query runs.
        QFilter qFilter = new QFilter("entitytype", "in",
                dyList.stream().map(dy -> dy.getString(ENTITY_TYPE_ID)).collect(Collectors.toSet()));
        List<DynamicObject> existList = entityService.queryOriginalList(
                "id," + ENTITY_TYPE_ID + ",mainpermitem", qFilter.toArray());
        // This toMap has no merge function, so two stored rows with the same entity type and main
        // perm item make it throw IllegalStateException.
        return existList.stream()
                .collect(Collectors.toMap(this::uniqueKey, dy -> dy));
    }

    @Override
    protected String uniqueKey(DynamicObject dy) {
        // For example, entity type id 100 and main perm item 200 give the key "100,200".
        return dy.getString(ENTITY_TYPE_ID) + "," + dy.getString("mainpermitem");
    }
}
