// Stand-in of the host platform: keeps form and entity metadata in memory by id and number; saving also writes
// the bos_formmeta / bos_entityobject rows; runtime reads merge inherited, own and extension items.
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.id.ID;
import kd.bos.isv.ISVService;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.MetaItem;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.Store;

public final class MetadataDao {
    private static final Map<String, FormMetadata> FORMS = new LinkedHashMap<>();
    private static final Map<String, EntityMetadata> ENTITIES = new LinkedHashMap<>();

    private MetadataDao() {
    }

    /** Id of the metadata with this number, or null. */
    public static synchronized String getIdByNumber(String number, MetaCategory category) {
        if (number == null) {
            return null;
        }
        for (AbstractMetadata m : store(category).values()) {
            if (number.equals(m.getKey())) {
                return m.getId();
            }
        }
        return null;
    }

    /** Ids of the metadata with these numbers, in the numbers' order; unknown numbers are left out. */
    public static synchronized List<String> getIdsByNumbers(Collection<String> numbers, MetaCategory category) {
        List<String> ids = new ArrayList<>();
        if (numbers != null) {
            for (String n : numbers) {
                String id = getIdByNumber(n, category);
                if (id != null) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    /** A copy of the saved design metadata (own items only), or null. */
    public static synchronized AbstractMetadata readMeta(String id, MetaCategory category) {
        AbstractMetadata m = id == null ? null : store(category).get(id);
        return m == null ? null : m.copy();
    }

    /**
     * The runtime view, or null: the parent's runtime items (its root re-pointed to this metadata), then the
     * own items, then the items of every extension of it (same id or key replaces; properties are merged).
     * An extension's runtime view is its master's, with the extension's own head.
     */
    public static synchronized AbstractMetadata readRuntimeMeta(String id, MetaCategory category) {
        if (id == null) {
            return null;
        }
        AbstractMetadata m = runtime(id, category, new HashSet<>());
        if (m instanceof EntityMetadata) {
            ((EntityMetadata) m).linkItems();
        }
        return m;
    }

    /** Saves a copy (missing ids, and a missing ISV = the current one, are set also on the bean passed) and writes its row; returns the id. */
    public static synchronized String save(AbstractMetadata meta) {
        boolean form = meta instanceof FormMetadata;
        Map<String, ? extends AbstractMetadata> own = form ? FORMS : ENTITIES;
        Map<String, ? extends AbstractMetadata> other = form ? ENTITIES : FORMS;
        if (isBlank(meta.getId())) {
            String id = idOf(own, meta.getKey());
            if (id == null) {
                String sameNumber = idOf(other, meta.getKey());
                id = sameNumber != null && !own.containsKey(sameNumber) ? sameNumber : ID.genStringId();
            }
            meta.setId(id);
        }
        if (isBlank(meta.getIsv())) {
            meta.setIsv(ISVService.getISVInfo().getId());
        }
        AbstractMetadata parent = isBlank(meta.getParentId()) ? null : own.get(meta.getParentId());
        if (parent != null) {
            meta.setInheritPath(parent.getInheritPath().isEmpty() ? parent.getId() : parent.getInheritPath() + "," + parent.getId());
        } else if (meta.getInheritPath().isEmpty() && !isBlank(meta.getParentId())) {
            meta.setInheritPath(meta.getParentId());
        }
        if (form) {
            FormMetadata fm = (FormMetadata) meta;
            if (isBlank(fm.getEntityId())) {
                String eid = idOf(ENTITIES, fm.getKey());
                fm.setEntityId(eid != null ? eid : fm.getId());
            }
            for (ControlAp<?> ap : fm.getItems()) {
                giveId(ap, fm.getIsv());
            }
            FORMS.put(fm.getId(), fm.copy());
        } else {
            EntityMetadata em = (EntityMetadata) meta;
            for (EntityItem<?> item : em.getItems()) {
                giveId(item, em.getIsv());
            }
            ENTITIES.put(em.getId(), em.copy());
        }
        writeRow(meta);
        return meta.getId();
    }

    /** Forgets all metadata (the store's rows are Store's to reset). */
    public static synchronized void reset() {
        FORMS.clear();
        ENTITIES.clear();
    }

    private static Map<String, ? extends AbstractMetadata> store(MetaCategory category) {
        return category == MetaCategory.Entity ? ENTITIES : FORMS;
    }

    private static String idOf(Map<String, ? extends AbstractMetadata> map, String number) {
        if (number == null) {
            return null;
        }
        for (AbstractMetadata m : map.values()) {
            if (number.equals(m.getKey())) {
                return m.getId();
            }
        }
        return null;
    }

    private static void giveId(MetaItem item, String isv) {
        if (isBlank(item.getId())) {
            item.setId(ID.genStringId());
        }
        if (isBlank(item.getIsv())) {
            item.setIsv(isv);
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static AbstractMetadata runtime(String id, MetaCategory category, Set<String> seen) {
        AbstractMetadata own = store(category).get(id);
        if (own == null || !seen.add(id)) {
            return null;
        }
        if (own.isExtension()) {
            AbstractMetadata base = runtime(own.getMasterId(), category, seen);
            AbstractMetadata r = own.copy();
            if (base != null) {
                List<MetaItem> items = items(r);
                items.clear();
                items.addAll(items(base));
                if (r.getModelType() == null) {
                    r.setModelType(base.getModelType());
                }
                r.setInheritPath(base.getInheritPath());
                if (r instanceof FormMetadata && ((FormMetadata) base).getEntityId() != null) {
                    ((FormMetadata) r).setEntityId(((FormMetadata) base).getEntityId());
                }
            }
            return r;
        }
        AbstractMetadata r = own.copy();
        List<MetaItem> result = new ArrayList<>();
        if (!isBlank(own.getParentId())) {
            AbstractMetadata parent = runtime(own.getParentId(), category, seen);
            if (parent != null) {
                String from = rootId(parent);
                for (MetaItem item : items(parent)) {
                    result.add(repoint(repoint(item, parent.getId(), own), from, own));
                }
            }
        }
        String ownRoot = rootId(r);
        for (MetaItem item : items(r)) {
            merge(result, repoint(item, ownRoot, own));
        }
        for (AbstractMetadata ext : store(category).values()) {
            if (id.equals(ext.getMasterId())) {
                AbstractMetadata e = ext.copy();
                String from = rootId(e);
                for (MetaItem item : items(e)) {
                    merge(result, repoint(repoint(item, ext.getId(), own), from, own));
                }
            }
        }
        List<MetaItem> items = items(r);
        items.clear();
        items.addAll(result);
        return r;
    }

    /** Id of the main entity item of entity metadata (null for forms: their root is the item with the form id). */
    private static String rootId(AbstractMetadata m) {
        return m instanceof EntityMetadata ? EntityMetadata.rootIdOf(((EntityMetadata) m).getItems(), m.getId()) : null;
    }

    @SuppressWarnings("unchecked")
    private static List<MetaItem> items(AbstractMetadata m) {
        return m instanceof FormMetadata ? (List<MetaItem>) (List<?>) ((FormMetadata) m).getItems()
            : (List<MetaItem>) (List<?>) ((EntityMetadata) m).getItems();
    }

    private static MetaItem repoint(MetaItem item, String fromId, AbstractMetadata to) {
        if (fromId != null && fromId.equals(item.getId())) {
            item.setId(to.getId());
            if (to.getKey() != null) {
                item.setKey(to.getKey());
            }
            if (to.getName() != null) {
                item.setName(new LocaleString(to.getName().getLocaleValue()));
            }
        }
        if (fromId != null && fromId.equals(item.getParentId())) {
            item.setParentId(to.getId());
        }
        return item;
    }

    /** Adds the item, or lets it replace the one with its id (else its key), keeping what it leaves unset. */
    private static void merge(List<MetaItem> list, MetaItem item) {
        int at = -1;
        for (int i = 0; i < list.size() && at < 0; i++) {
            if (item.getId() != null && item.getId().equals(list.get(i).getId())) {
                at = i;
            }
        }
        for (int i = 0; i < list.size() && at < 0; i++) {
            if (item.getKey() != null && item.getKey().equals(list.get(i).getKey())) {
                at = i;
                item.setId(list.get(i).getId());
            }
        }
        if (at < 0) {
            list.add(item);
            return;
        }
        MetaItem old = list.get(at);
        Map<String, Object> props = new LinkedHashMap<>(old.getProps());
        props.putAll(item.getProps());
        item.getProps().clear();
        item.getProps().putAll(props);
        if (isBlank(item.getParentId())) {
            item.setParentId(old.getParentId());
        }
        if (item.getName() == null) {
            item.setName(old.getName());
        }
        if (item.getIsv() == null) {
            item.setIsv(old.getIsv());
        }
        list.set(at, item);
    }

    private static void writeRow(AbstractMetadata m) {
        boolean form = m instanceof FormMetadata;
        DynamicObject row = new DynamicObject(Store.type(form ? "bos_formmeta" : "bos_entityobject"));
        row.set("id", m.getId());
        row.set("number", m.getKey());
        row.set("name", m.getName() == null ? null : m.getName().getLocaleValue());
        row.set("modeltype", m.getModelType());
        row.set("bizappid", m.getBizappId());
        row.set("isv", m.getIsv());
        row.set("parentid", m.getParentId());
        row.set("masterid", m.getMasterId());
        row.set("inheritpath", m.getInheritPath());
        row.set("type", m.getDevType());
        row.set("isinherit", !m.isExtension() && !isBlank(m.getParentId()));
        row.set("istemplate", m.isTemplate());
        row.set("enabled", Boolean.TRUE);
        row.set("modifydate", new Date());
        if (form) {
            row.set("entityid", ((FormMetadata) m).getEntityId());
        } else {
            row.set("tablename", ((EntityMetadata) m).getRootEntity().getTableName());
        }
        Store.save(row);
        if (m.isExtension() && Store.get(form ? "bos_formmeta" : "bos_entityobject", m.getMasterId()) != null) {
            DynamicObject master = new DynamicObject(Store.type(form ? "bos_formmeta" : "bos_entityobject"));
            master.set("id", m.getMasterId());
            master.set("isextended", Boolean.TRUE);
            Store.save(master);
        }
    }
}
