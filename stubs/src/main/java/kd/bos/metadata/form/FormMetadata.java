// Stand-in of the host platform: form design metadata: head (id, number, entity id, app...) and controls.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.MetaItem;
import kd.bos.orm.Store;

public class FormMetadata extends AbstractMetadata {
    private String entityId;
    private String bizappNumber;
    private List<ControlAp<?>> items = new ArrayList<>();

    /** Id of the entity metadata the form shows (for a business object its own id). */
    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    /** Number of the form's app: as set, else read from the app row (bos_devportal_bizapp). */
    public String getBizappNumber() {
        if (bizappNumber == null && getBizappId() != null) {
            DynamicObject app = Store.get("bos_devportal_bizapp", getBizappId());
            return app == null ? null : app.getString("number");
        }
        return bizappNumber;
    }

    public List<ControlAp<?>> getItems() {
        return items;
    }

    public ControlAp<?> getItem(String key) {
        for (ControlAp<?> ap : items) {
            if (key != null && key.equals(ap.getKey())) {
                return ap;
            }
        }
        return null;
    }

    /** The form's root control: the item with the form's id, else a plain "FormAp" keyed by the number. */
    public ControlAp<?> getRootAp() {
        for (ControlAp<?> ap : items) {
            if (getId() != null && getId().equals(ap.getId())) {
                return ap;
            }
        }
        ControlAp<?> root = ControlAp.create("FormAp");
        root.setId(getId());
        root.setKey(getKey());
        root.setName(getName());
        return root;
    }

    /**
     * The designer map: {"formmeta": {Id, Number, Key, Name, ModelType, BizappId, Isv, ParentId, MasterId, DevType,
     * EntityId, InheritPath, Items: [HashMap of each control, with _Type_ and Key]}}.
     */
    public Map<String, Object> buildDesignMeta(String locale) {
        HashMap<String, Object> f = new HashMap<>();
        f.put("Id", getId());
        f.put("Number", getKey());
        f.put("Key", getKey());
        f.put("Name", getName() == null ? null : getName().getLocaleValue());
        f.put("ModelType", getModelType());
        f.put("BizappId", getBizappId());
        f.put("Isv", getIsv());
        f.put("ParentId", getParentId());
        f.put("MasterId", getMasterId());
        f.put("DevType", getDevType());
        f.put("EntityId", entityId);
        f.put("InheritPath", getInheritPath());
        f.put("Template", isTemplate());
        List<Object> list = new ArrayList<>();
        for (ControlAp<?> ap : items) {
            list.add(ap.toDesignMap());
        }
        f.put("Items", list);
        HashMap<String, Object> m = new HashMap<>();
        m.put("formmeta", f);
        return m;
    }

    /** Reads a map made by buildDesignMeta (the "formmeta" part, or the part itself). */
    @SuppressWarnings("unchecked")
    public static FormMetadata fromDesignMeta(Map<String, Object> designMeta) {
        Map<String, Object> f = designMeta.get("formmeta") instanceof Map ? (Map<String, Object>) designMeta.get("formmeta") : designMeta;
        FormMetadata fm = new FormMetadata();
        fm.setId(str(f.get("Id")));
        fm.setKey(str(f.get("Number") != null ? f.get("Number") : f.get("Key")));
        fm.setName(MetaItem.toLocaleString(f.get("Name")));
        fm.setModelType(str(f.get("ModelType")));
        fm.setBizappId(str(f.get("BizappId")));
        fm.setIsv(str(f.get("Isv")));
        fm.setParentId(str(f.get("ParentId")));
        fm.setMasterId(str(f.get("MasterId")));
        fm.setDevType(str(f.get("DevType")));
        fm.setEntityId(str(f.get("EntityId")));
        fm.setInheritPath(str(f.get("InheritPath")));
        fm.setTemplate(Boolean.TRUE.equals(f.get("Template")) || "true".equals(str(f.get("Template"))));
        Object its = f.get("Items");
        if (its instanceof List) {
            for (Object o : (List<Object>) its) {
                if (o instanceof Map) {
                    fm.items.add(ControlAp.fromDesignMap((Map<String, Object>) o));
                }
            }
        }
        return fm;
    }

    private static String str(Object o) {
        return o == null ? null : o.toString();
    }

    @Override
    public FormMetadata copy() {
        FormMetadata m = new FormMetadata();
        copyHeadTo(m);
        m.entityId = entityId;
        m.bizappNumber = bizappNumber;
        for (ControlAp<?> ap : items) {
            m.items.add(ap.copy());
        }
        return m;
    }
}
