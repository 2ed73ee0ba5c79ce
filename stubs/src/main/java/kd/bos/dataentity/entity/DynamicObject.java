// Stand-in of the host platform: in-memory DynamicObject (property values by name, typed getters, dotted reads).
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.Store;

public class DynamicObject {
    private DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject() {
        this(null);
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type == null ? new DynamicObjectType("") : type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    /** Names and values set on this object, in set order (live map). */
    public Map<String, Object> getValues() {
        return values;
    }

    /**
     * This stub reads the value named id, while the platform reads the type's primary key
     * property, whatever its name.
     */
    public Object getPkValue() {
        return values.get("id");
    }

    /**
     * Any name is accepted in this stub, unlike the platform, which throws when the type has no
     * property of that name.
     */
    public void set(String name, Object value) {
        values.put(name, value);
    }

    public Object get(String name) {
        // A name with no value and no dot gives null in this stub, unlike the platform, which
        // throws when the type has no such property.
        if (values.containsKey(name) || name == null || name.indexOf('.') < 0) {
            return values.get(name);
        }
        List<Object> all = getPathValues(name);
        return all.isEmpty() ? null : all.get(0);
    }

    /** Every value a dotted path reaches: through references (raw ids resolved in the Store) and entry rows. */
    public List<Object> getPathValues(String path) {
        List<Object> out = new ArrayList<>();
        if (values.containsKey(path)) {
            out.add(values.get(path));
            return out;
        }
        collect(this, path.split("\\."), 0, out);
        return out;
    }

    private static void collect(DynamicObject obj, String[] segs, int i, List<Object> out) {
        Object v = obj.values.get(segs[i]);
        if (i == segs.length - 1) {
            out.add(v);
            return;
        }
        if (v instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) v) {
                collect(row, segs, i + 1, out);
            }
        } else if (v instanceof DynamicObject) {
            collect((DynamicObject) v, segs, i + 1, out);
        } else if (isEmptyId(v)) {
            out.add(null);
        } else if (i + 1 == segs.length - 1 && "id".equals(segs[i + 1])) {
            out.add(v);
        } else {
            DynamicObject ref = Store.findById(v);
            if (ref == null) {
                out.add(null);
            } else {
                collect(ref, segs, i + 1, out);
            }
        }
    }

    private static boolean isEmptyId(Object v) {
        return Store.isEmptyId(v);
    }

    public String getString(String name) {
        Object v = get(name);
        if (v == null) {
            return null;
        }
        if (v instanceof DynamicObject) {
            Object pk = ((DynamicObject) v).getPkValue();
            return pk == null ? null : pk.toString();
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        if (v instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
        }
        return v.toString();
    }

    public long getLong(String name) {
        return toLong(get(name));
    }

    public int getInt(String name) {
        return (int) toLong(get(name));
    }

    public boolean getBoolean(String name) {
        return toBoolean(get(name));
    }

    public Date getDate(String name) {
        return toDate(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            return (DynamicObject) v;
        }
        if (isEmptyId(v)) {
            return null;
        }
        DynamicObject ref = Store.findById(v);
        if (ref == null) {
            return null;
        }
        ref = Store.copy(ref);
        if (values.containsKey(name)) {
            values.put(name, ref);
        }
        return ref;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection col = new DynamicObjectCollection(type.getEntryType(name), this);
        if (v instanceof Collection) {
            for (Object o : (Collection<?>) v) {
                if (o instanceof DynamicObject) {
                    col.add((DynamicObject) o);
                }
            }
        } else {
            col.autoCreated = true;
        }
        if (name.indexOf('.') < 0) {
            values.put(name, col);
        }
        return col;
    }

    public static long toLong(Object v) {
        if (v == null) {
            return 0L;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1L : 0L;
        }
        if (v instanceof DynamicObject) {
            return toLong(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return 0L;
        }
        return new BigDecimal(s).longValue();
    }

    public static boolean toBoolean(Object v) {
        if (v == null) {
            return false;
        }
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        String s = v.toString().trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    public static Date toDate(Object v) {
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        for (String f : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(f).parse(s);
            } catch (ParseException e) {
                // try the next form
            }
        }
        if (s.matches("-?\\d+")) {
            return new Date(Long.parseLong(s));
        }
        throw new IllegalArgumentException("not a date: " + s);
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
