// Stand-in of the host platform: the one in-memory store of saved rows, by entity name and id (preset rows from the classpath).
package kd.bos.orm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.id.ID;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static final Map<String, LinkedHashMap<String, DynamicObject>> DATA = new HashMap<>();
    private static final Map<String, String> ENTITY_OF_ID = new HashMap<>();
    private static final Map<String, DynamicObjectType> TYPES = new HashMap<>();
    private static boolean loaded;

    private Store() {
    }

    /** Live stored rows of an entity, in insert order (a new list; the rows themselves are not copies). */
    public static synchronized List<DynamicObject> rows(String entity) {
        ensure();
        LinkedHashMap<String, DynamicObject> t = DATA.get(entity);
        return t == null ? new ArrayList<>() : new ArrayList<>(t.values());
    }

    /** Live stored row of an entity by id, or null. */
    public static synchronized DynamicObject get(String entity, Object id) {
        ensure();
        LinkedHashMap<String, DynamicObject> t = DATA.get(entity);
        String k = key(id);
        return t == null || k == null ? null : t.get(k);
    }

    /** Live stored row with this id in any entity, or null. */
    public static synchronized DynamicObject findById(Object id) {
        ensure();
        String k = key(id);
        String entity = k == null ? null : ENTITY_OF_ID.get(k);
        return entity == null ? null : get(entity, k);
    }

    /** Plain type for rows of an entity that nobody typed better. */
    public static synchronized DynamicObjectType type(String entity) {
        DynamicObjectType t = TYPES.get(entity);
        if (t == null) {
            t = new DynamicObjectType(entity);
            TYPES.put(entity, t);
        }
        return t;
    }

    /**
     * Inserts or merges a row: a missing id gets ID.genLongId() (also set on obj and its entry rows),
     * references are kept as ids, and only the properties present on obj overwrite a stored row.
     */
    public static DynamicObject save(DynamicObject obj) {
        return save(obj.getDataEntityType().getName(), obj);
    }

    /** Saves obj as a row of the given entity (whatever its type's name). */
    public static synchronized DynamicObject save(String entity, DynamicObject obj) {
        ensure();
        if (entity == null || entity.isEmpty()) {
            throw new IllegalArgumentException("cannot save a row without an entity name");
        }
        if (isEmptyId(obj.getPkValue())) {
            obj.set("id", ID.genLongId());
        }
        DynamicObjectType type = entity.equals(obj.getDataEntityType().getName()) ? obj.getDataEntityType() : type(entity);
        DynamicObject stored = toStored(obj, type);
        String k = key(obj.getPkValue());
        LinkedHashMap<String, DynamicObject> t = DATA.computeIfAbsent(entity, e -> new LinkedHashMap<>());
        DynamicObject existing = t.get(k);
        journal(entity, k, existing);
        if (existing == null) {
            t.put(k, stored);
        } else {
            existing.getValues().putAll(stored.getValues());
        }
        ENTITY_OF_ID.put(k, entity);
        return copy(t.get(k));
    }

    public static synchronized void delete(String entity, Object id) {
        ensure();
        LinkedHashMap<String, DynamicObject> t = DATA.get(entity);
        String k = key(id);
        if (t == null || k == null || !t.containsKey(k)) {
            return;
        }
        journal(entity, k, t.get(k));
        t.remove(k);
        if (entity.equals(ENTITY_OF_ID.get(k))) {
            ENTITY_OF_ID.remove(k);
        }
    }

    /**
     * Loaded objects (as a form loads them): copies of the matching rows, sorted, holding the
     * top-level properties that the field list names (all when it is empty or "*") and the id.
     */
    public static synchronized List<DynamicObject> load(String entity, String fields, QFilter[] filters, String orderBy) {
        List<DynamicObject> matched = match(entity, filters, orderBy);
        Set<String> names = topNames(fields);
        List<DynamicObject> out = new ArrayList<>(matched.size());
        for (DynamicObject row : matched) {
            DynamicObject c = copy(row);
            if (names != null) {
                c.getValues().keySet().removeIf(k -> !"id".equals(k) && !names.contains(k));
            }
            out.add(c);
        }
        return out;
    }

    /**
     * Plain query rows (as a query returns them): keys are the selected field texts ("a.b" kept,
     * "a.b as c" named c), references give ids, and a field inside an entry gives one row per entry row.
     */
    public static synchronized DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy) {
        DynamicObjectType type = type(entity);
        DynamicObjectCollection out = new DynamicObjectCollection(type, null);
        List<String[]> sel = new ArrayList<>();
        for (String f : fields == null ? new String[0] : fields.split(",")) {
            String t = f.trim();
            if (t.isEmpty()) {
                continue;
            }
            String[] parts = t.split("(?i)\\s+as\\s+");
            sel.add(new String[] {parts[0].trim(), parts.length > 1 ? parts[1].trim() : parts[0].trim()});
        }
        for (DynamicObject row : match(entity, filters, orderBy)) {
            String entry = null;
            for (String[] s : sel) {
                String first = s[0].split("\\.")[0];
                if (s[0].contains(".") && row.getValues().get(first) instanceof DynamicObjectCollection) {
                    entry = first;
                    break;
                }
            }
            List<DynamicObject> entryRows = new ArrayList<>();
            if (entry != null) {
                entryRows.addAll((DynamicObjectCollection) row.getValues().get(entry));
            }
            if (entryRows.isEmpty()) {
                entryRows.add(null);
            }
            for (DynamicObject er : entryRows) {
                DynamicObject q = new DynamicObject(type);
                for (String[] s : sel) {
                    Object v;
                    if (entry != null && s[0].startsWith(entry + ".")) {
                        v = er == null ? null : first(er.getPathValues(s[0].substring(entry.length() + 1)));
                    } else {
                        v = first(row.getPathValues(s[0]));
                    }
                    if (v instanceof DynamicObject) {
                        v = ((DynamicObject) v).getPkValue();
                    } else if (v instanceof DynamicObjectCollection) {
                        v = null;
                    }
                    q.set(s[1], v);
                }
                out.add(q);
            }
        }
        return out;
    }

    /** Live rows matching every filter, sorted by the order-by text. */
    private static List<DynamicObject> match(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject row : rows(entity)) {
            if (QFilter.testAll(filters, row)) {
                out.add(row);
            }
        }
        QFilter.sort(out, orderBy);
        return out;
    }

    private static Object first(List<Object> values) {
        return values.isEmpty() ? null : values.get(0);
    }

    private static Set<String> topNames(String fields) {
        if (fields == null || fields.trim().isEmpty()) {
            return null;
        }
        Set<String> names = new HashSet<>();
        for (String f : fields.split(",")) {
            String t = f.trim().split("\\s+")[0];
            if ("*".equals(t)) {
                return null;
            }
            names.add(t.split("\\.")[0]);
        }
        return names;
    }

    /** Empties the store and the saved metadata, and loads the preset rows again. */
    public static synchronized void reset() {
        MetadataDao.reset();
        DATA.clear();
        ENTITY_OF_ID.clear();
        loaded = true;
        loadPreset();
    }

    /** Deep copy: entry collections copied row by row, other values shared (dates cloned). */
    public static DynamicObject copy(DynamicObject src) {
        if (src == null) {
            return null;
        }
        DynamicObject out = new DynamicObject(src.getDataEntityType());
        for (Map.Entry<String, Object> e : src.getValues().entrySet()) {
            out.getValues().put(e.getKey(), copyValue(e.getValue(), out));
        }
        return out;
    }

    private static Object copyValue(Object v, DynamicObject parent) {
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection src = (DynamicObjectCollection) v;
            DynamicObjectCollection col = new DynamicObjectCollection(src.getDynamicObjectType(), parent);
            for (DynamicObject row : src) {
                col.add(copy(row));
            }
            return col;
        }
        if (v instanceof Date) {
            return ((Date) v).clone();
        }
        return v;
    }

    /** Canonical key of an id: numbers and numeric strings meet, a DynamicObject gives its pk. */
    public static String key(Object id) {
        if (id instanceof DynamicObject) {
            id = ((DynamicObject) id).getPkValue();
        }
        if (isEmptyId(id)) {
            return null;
        }
        if (id instanceof BigDecimal) {
            return ((BigDecimal) id).stripTrailingZeros().toPlainString();
        }
        if (id instanceof Number) {
            return Long.toString(((Number) id).longValue());
        }
        return id.toString().trim();
    }

    public static boolean isEmptyId(Object id) {
        if (id == null) {
            return true;
        }
        if (id instanceof Number) {
            return ((Number) id).doubleValue() == 0;
        }
        String s = id.toString().trim();
        return s.isEmpty() || "0".equals(s);
    }

    private static void journal(String entity, String k, DynamicObject before) {
        TXHandle h = TX.current();
        if (h == null) {
            return;
        }
        DynamicObject snapshot = before == null ? null : copy(before);
        h.addUndo(() -> restore(entity, k, snapshot));
    }

    private static synchronized void restore(String entity, String k, DynamicObject snapshot) {
        LinkedHashMap<String, DynamicObject> t = DATA.computeIfAbsent(entity, e -> new LinkedHashMap<>());
        if (snapshot == null) {
            t.remove(k);
            if (entity.equals(ENTITY_OF_ID.get(k))) {
                ENTITY_OF_ID.remove(k);
            }
        } else {
            t.put(k, snapshot);
            ENTITY_OF_ID.put(k, entity);
        }
    }

    private static DynamicObject toStored(DynamicObject src, DynamicObjectType type) {
        DynamicObject out = new DynamicObject(type);
        for (Map.Entry<String, Object> e : src.getValues().entrySet()) {
            String name = e.getKey();
            Object v = e.getValue();
            if (name.indexOf('.') >= 0) {
                continue;
            }
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection col = (DynamicObjectCollection) v;
                if (col.isAutoCreated()) {
                    continue;
                }
                DynamicObjectType itemType = col.getDynamicObjectType() != null
                        ? col.getDynamicObjectType() : type.getEntryType(name);
                DynamicObjectCollection stored = new DynamicObjectCollection(itemType, out);
                for (DynamicObject row : col) {
                    if (isEmptyId(row.getPkValue())) {
                        row.set("id", ID.genLongId());
                    }
                    stored.add(toStored(row, row.getDataEntityType()));
                }
                v = stored;
            } else if (v instanceof DynamicObject) {
                v = ((DynamicObject) v).getPkValue();
            } else if (v instanceof Date) {
                v = ((Date) v).clone();
            }
            out.getValues().put(name, v);
        }
        return out;
    }

    private static void ensure() {
        if (!loaded) {
            loaded = true;
            loadPreset();
        }
    }

    private static void loadPreset() {
        loadPresetMeta();
        String index = read("preset/index.txt");
        if (index == null) {
            return;
        }
        for (String line : index.split("\\r?\\n")) {
            String entity = line.trim();
            if (entity.isEmpty() || entity.startsWith("#")) {
                continue;
            }
            String text = read("preset/" + entity + ".json");
            if (text == null) {
                continue;
            }
            JSONArray arr = JSON.parseArray(text);
            LinkedHashMap<String, DynamicObject> t = DATA.computeIfAbsent(entity, e -> new LinkedHashMap<>());
            for (Object o : arr) {
                DynamicObject row = fromJson((JSONObject) o, type(entity));
                String k = key(row.getPkValue());
                t.put(k, row);
                ENTITY_OF_ID.put(k, entity);
            }
        }
    }

    /** The app's own entity metadata, saved as the platform deploys it: preset/entitymeta.json, [{Id, Number, Name, Isv, Items: [design maps]}]. */
    private static void loadPresetMeta() {
        String text = read("preset/entitymeta.json");
        if (text == null) {
            return;
        }
        for (Object o : JSON.parseArray(text)) {
            JSONObject m = (JSONObject) o;
            EntityMetadata em = new EntityMetadata();
            em.setId(m.getString("Id"));
            em.setKey(m.getString("Number"));
            em.setName(new LocaleString(m.getString("Name")));
            em.setIsv(m.getString("Isv"));
            for (Object item : m.getJSONArray("Items")) {
                em.getItems().add(EntityItem.fromDesignMap((JSONObject) item));
            }
            MetadataDao.save(em);
        }
    }

    private static DynamicObject fromJson(JSONObject json, DynamicObjectType type) {
        DynamicObject row = new DynamicObject(type);
        for (Map.Entry<String, Object> e : json.entrySet()) {
            Object v = e.getValue();
            if (v instanceof JSONArray && allObjects((JSONArray) v)) {
                DynamicObjectType itemType = type.getEntryType(e.getKey());
                DynamicObjectCollection col = new DynamicObjectCollection(itemType, row);
                for (Object o : (JSONArray) v) {
                    col.add(fromJson((JSONObject) o, itemType));
                }
                v = col;
            } else if (v instanceof JSONObject || v instanceof JSONArray) {
                v = JSON.toJSONString(v);
            } else if (v instanceof Integer || v instanceof Short || v instanceof java.math.BigInteger) {
                v = ((Number) v).longValue();
            }
            row.set(e.getKey(), v);
        }
        if (isEmptyId(row.getPkValue())) {
            row.set("id", ID.genLongId());
        }
        return row;
    }

    private static boolean allObjects(JSONArray arr) {
        for (Object o : arr) {
            if (!(o instanceof JSONObject)) {
                return false;
            }
        }
        return true;
    }

    private static String read(String resource) {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) {
            cl = Store.class.getClassLoader();
        }
        try (InputStream in = cl.getResourceAsStream(resource)) {
            if (in == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            char[] buf = new char[4096];
            int n;
            while ((n = r.read(buf)) > 0) {
                sb.append(buf, 0, n);
            }
            return sb.toString();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
    }
}
