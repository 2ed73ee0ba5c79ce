// Stand-in of the host platform: runtime entity types built from the saved entity metadata (runtime view of MetadataDao).
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.Field;

public final class EntityMetadataCache {
    /** Runtime property class by design field type. */
    private static final Map<String, Class<? extends FieldProp>> PROPS = new HashMap<>();

    static {
        for (String t : new String[] {"TextField", "TelephoneField", "EmailField", "TextAreaField", "BillNoField", "I18nNameField"}) {
            PROPS.put(t, TextProp.class);
        }
        for (String t : new String[] {"BasedataField", "UserField", "CurrencyField", "CityField", "AssistantField", "CreaterField",
            "ModifierField", "HisModelBasedataField", "PersonField", "EmployeeField", "HRPositionField", "HRAdminOrgField"}) {
            PROPS.put(t, BasedataProp.class);
        }
        for (String t : new String[] {"MulBasedataField", "MulPersonField", "MulEmployeeField", "HRMulPositionField",
            "HRMulAdminOrgField", "MulHisModelBasedataField"}) {
            PROPS.put(t, MulBasedataProp.class);
        }
        PROPS.put("MuliLangTextField", MuliLangTextProp.class);
        PROPS.put("LargeTextField", LargeTextProp.class);
        PROPS.put("OrgField", OrgProp.class);
        PROPS.put("ItemClassField", ItemClassProp.class);
        PROPS.put("DateField", DateProp.class);
        PROPS.put("DateTimeField", DateTimeProp.class);
        PROPS.put("CreateDateField", DateTimeProp.class);
        PROPS.put("ModifyDateField", DateTimeProp.class);
        PROPS.put("TimeField", TimeProp.class);
        PROPS.put("ComboField", ComboProp.class);
        PROPS.put("RadioGroupField", ComboProp.class);
        PROPS.put("MulComboField", MulComboProp.class);
        PROPS.put("BillStatusField", BillStatusProp.class);
        PROPS.put("CheckBoxField", BooleanProp.class);
        PROPS.put("IntegerField", IntegerProp.class);
        PROPS.put("BigIntField", BigIntProp.class);
        PROPS.put("MasterIdField", BigIntProp.class);
        PROPS.put("DecimalField", DecimalProp.class);
        PROPS.put("AmountField", AmountProp.class);
        PROPS.put("PictureField", PictureProp.class);
    }

    private EntityMetadataCache() {
    }

    /** The runtime type of the entity with this number, or null when no entity metadata is saved. */
    public static MainEntityType getDataEntityType(String number) {
        return getDataEntityTypeById(MetadataDao.getIdByNumber(number, MetaCategory.Entity));
    }

    /** The runtime type of the entity metadata with this id, or null. */
    public static MainEntityType getDataEntityTypeById(String id) {
        // This stub builds a new type on every call, while the platform reads the runtime type
        // from its metadata cache.
        EntityMetadata em = id == null ? null : (EntityMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Entity);
        return em == null ? null : build(em);
    }

    /**
     * One property per field (TextProp for TextField, ...; a plain FieldProp for other types), an EntryProp
     * per entry whose item type holds the entry's fields; name, display name, alias (table) and app id.
     */
    public static MainEntityType build(EntityMetadata em) {
        MainEntityType t;
        if (em.getQueryMainEntity() != null && !em.getQueryMainEntity().isEmpty()) {
            QueryEntityType q = new QueryEntityType(em.getKey());
            MainEntityType main = getDataEntityType(em.getQueryMainEntity());
            q.setMainEntityType(main != null ? main : new MainEntityType(em.getQueryMainEntity()));
            for (String join : em.getQueryJoinEntities()) {
                q.getJoinEntitys().add(new JoinEntity(join));
            }
            t = q;
        } else {
            t = new MainEntityType(em.getKey());
        }
        BaseEntity root = em.getRootEntity();
        t.setDisplayName(em.getName() == null ? null : new LocaleString(em.getName().getLocaleValue()));
        t.setAlias(root.getTableName());
        t.setAppId(em.getBizappId());
        fill(t, root.getId(), em, true);
        return t;
    }

    private static void fill(DynamicObjectType type, String ownerId, EntityMetadata em, boolean root) {
        for (EntityItem<?> item : em.getItems()) {
            String pid = item.getParentId();
            boolean mine = ownerId != null && ownerId.equals(pid)
                || root && (pid == null || pid.isEmpty());
            if (!mine || ownerId != null && ownerId.equals(item.getId())) {
                continue;
            }
            FieldProp p;
            if (item instanceof BaseEntity) {
                DynamicObjectType it = new DynamicObjectType(item.getKey());
                it.setAlias(((BaseEntity) item).getTableName());
                it.setDisplayName(item.getName());
                fill(it, item.getId(), em, false);
                p = new EntryProp(item.getKey(), it);
            } else {
                p = prop(item);
                if (item instanceof Field) {
                    p.setAlias(((Field<?>) item).getFieldName());
                    p.setMustInput(((Field<?>) item).isMustInput());
                }
            }
            p.setName(item.getKey());
            p.setDisplayName(item.getName());
            type.getProperties().add(p);
        }
    }

    private static FieldProp prop(EntityItem<?> item) {
        String type = item.getTypeName();
        Class<? extends FieldProp> c = PROPS.get(type);
        if (c == null && type != null && type.toLowerCase().endsWith("entry")) {
            c = PROPS.get(type.substring(0, type.length() - 5));
        }
        FieldProp p;
        try {
            p = c == null ? new FieldProp() : c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Object baseEntityId = item.getProp("BaseEntityId");
        String ref = baseEntityId == null ? null : baseEntityId.toString();
        if (p instanceof BasedataProp) {
            ((BasedataProp) p).setBaseEntityId(ref);
        } else if (p instanceof MulBasedataProp) {
            ((MulBasedataProp) p).setBaseEntityId(ref);
        } else if (p instanceof ItemClassProp) {
            ((ItemClassProp) p).setBaseEntityId(ref);
        }
        if (item instanceof ComboField) {
            for (ComboItem ci : ((ComboField) item).getItems()) {
                ValueMapItem v = new ValueMapItem(ci.getValue(), ci.getCaption());
                if (p instanceof ComboProp) {
                    ((ComboProp) p).getComboItems().add(v);
                } else if (p instanceof MulComboProp) {
                    ((MulComboProp) p).getComboItems().add(v);
                } else if (p instanceof BillStatusProp) {
                    ((BillStatusProp) p).getComboItems().add(v);
                }
            }
        }
        return p;
    }
}
