// Stand-in of the host platform: common part of design metadata items (controls and entity items).
package kd.bos.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public abstract class MetaItem {
    private String id;
    private String key;
    private LocaleString name;
    private String parentId;
    private String isv;
    private int index;
    private String typeName;
    private final Map<String, Object> props = new LinkedHashMap<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getIsv() {
        return isv;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** Design type name ("_Type_"): the class's simple name unless set (plain items of other types). */
    public String getTypeName() {
        return typeName != null ? typeName : getClass().getSimpleName();
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /** Other design properties by their design key (e.g. MustInput, ShowParam, TableName). */
    public Map<String, Object> getProps() {
        return props;
    }

    public Object getProp(String name) {
        return props.get(name);
    }

    public void setProp(String name, Object value) {
        if (value == null) {
            props.remove(name);
        } else {
            props.put(name, value);
        }
    }

    protected String getStringProp(String name) {
        Object v = props.get(name);
        return v == null ? null : v.toString();
    }

    protected int getIntProp(String name, int def) {
        Object v = props.get(name);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        if (v != null && !v.toString().trim().isEmpty()) {
            try {
                return Integer.parseInt(v.toString().trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    protected boolean getBoolProp(String name) {
        Object v = props.get(name);
        return v instanceof Boolean ? (Boolean) v : v != null && "true".equalsIgnoreCase(v.toString());
    }

    /** The item as a designer map: _Type_, Id, Key, ParentId, Name, Index, Isv and the other properties. */
    public Map<String, Object> toDesignMap() {
        HashMap<String, Object> m = new HashMap<>();
        for (Map.Entry<String, Object> e : props.entrySet()) {
            m.put(e.getKey(), deepCopy(e.getValue()));
        }
        m.put("_Type_", getTypeName());
        m.put("Id", id);
        m.put("Key", key);
        if (parentId != null) {
            m.put("ParentId", parentId);
        }
        if (name != null) {
            m.put("Name", name.getLocaleValue());
        }
        m.put("Index", index);
        if (isv != null) {
            m.put("Isv", isv);
        }
        return m;
    }

    /** Fills this item from a designer map (the inverse of toDesignMap). */
    public void fillFromDesignMap(Map<String, Object> m) {
        for (Map.Entry<String, Object> e : m.entrySet()) {
            String k = e.getKey();
            Object v = e.getValue();
            if ("_Type_".equals(k)) {
                if (v != null && !v.toString().equals(getClass().getSimpleName())) {
                    typeName = v.toString();
                }
            } else if ("Id".equals(k)) {
                id = v == null ? null : v.toString();
            } else if ("Key".equals(k)) {
                key = v == null ? null : v.toString();
            } else if ("ParentId".equals(k)) {
                parentId = v == null ? null : v.toString();
            } else if ("Name".equals(k)) {
                name = toLocaleString(v);
            } else if ("Index".equals(k)) {
                index = v instanceof Number ? ((Number) v).intValue() : v == null ? 0 : Integer.parseInt(v.toString());
            } else if ("Isv".equals(k)) {
                isv = v == null ? null : v.toString();
            } else if (v != null) {
                props.put(k, deepCopy(v));
            }
        }
    }

    /** A deep copy made through the designer map. */
    @SuppressWarnings("unchecked")
    public <T extends MetaItem> T copy() {
        try {
            MetaItem c = getClass().newInstance();
            c.fillFromDesignMap(toDesignMap());
            return (T) c;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static LocaleString toLocaleString(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof LocaleString) {
            return new LocaleString(((LocaleString) v).getLocaleValue());
        }
        if (v instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) v;
            Object s = m.containsKey("zh_CN") ? m.get("zh_CN") : m.isEmpty() ? null : m.values().iterator().next();
            return new LocaleString(s == null ? null : s.toString());
        }
        return new LocaleString(v.toString());
    }

    /** Copies maps into HashMaps and lists into ArrayLists, all the way down. */
    @SuppressWarnings("unchecked")
    public static Object deepCopy(Object v) {
        if (v instanceof Map) {
            HashMap<String, Object> m = new HashMap<>();
            for (Map.Entry<Object, Object> e : ((Map<Object, Object>) v).entrySet()) {
                m.put(String.valueOf(e.getKey()), deepCopy(e.getValue()));
            }
            return m;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : (List<Object>) v) {
                l.add(deepCopy(o));
            }
            return l;
        }
        if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        }
        return v;
    }

    @Override
    public String toString() {
        return getTypeName() + ":" + key;
    }
}
