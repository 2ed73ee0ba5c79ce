// Stand-in of the host platform: entity design metadata: head and items (entities and fields, parentId = owner entity).
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.AbstractMetadata;

public class EntityMetadata extends AbstractMetadata {
    private List<EntityItem<?>> items = new ArrayList<>();
    private String queryMainEntity;
    private List<String> queryJoinEntities = new ArrayList<>();

    /** All items, flat: the main entity, entries and the fields of each. */
    public List<EntityItem<?>> getItems() {
        return items;
    }

    public EntityItem<?> getItem(String key) {
        for (EntityItem<?> item : items) {
            if (key != null && key.equals(item.getKey())) {
                return item;
            }
        }
        return null;
    }

    /** The main entity: the item with this metadata's id, else the first non-entry entity without a parent, else a new one. */
    public BaseEntity getRootEntity() {
        String rid = rootIdOf(items, getId());
        for (EntityItem<?> item : items) {
            if (item instanceof BaseEntity && rid != null && rid.equals(item.getId())) {
                return (BaseEntity) item;
            }
        }
        BaseEntity root = new BaseEntity();
        root.setId(getId());
        root.setKey(getKey());
        root.setName(getName());
        return root;
    }

    /** Id of the main entity item among items: the one with the metadata id, else the first non-entry entity without a parent. */
    public static String rootIdOf(List<? extends EntityItem<?>> items, String metaId) {
        for (EntityItem<?> item : items) {
            if (item instanceof BaseEntity && metaId != null && metaId.equals(item.getId())) {
                return metaId;
            }
        }
        for (EntityItem<?> item : items) {
            if (item instanceof BaseEntity && !(item instanceof EntryEntity)
                && (item.getParentId() == null || item.getParentId().isEmpty())) {
                return item.getId();
            }
        }
        return null;
    }

    /** For a query entity: number of its main entity (null for other entities). */
    public String getQueryMainEntity() {
        return queryMainEntity;
    }

    public void setQueryMainEntity(String queryMainEntity) {
        this.queryMainEntity = queryMainEntity;
    }

    /** For a query entity: numbers of the joined entities. */
    public List<String> getQueryJoinEntities() {
        return queryJoinEntities;
    }

    /** Fills each BaseEntity's child list from the parent ids. */
    public void linkItems() {
        String rootId = getRootEntity().getId();
        for (EntityItem<?> item : items) {
            if (item instanceof BaseEntity) {
                ((BaseEntity) item).setItems(new ArrayList<>());
            }
        }
        for (EntityItem<?> item : items) {
            String pid = item.getParentId();
            if (pid == null || pid.isEmpty()) {
                if (item.getId() != null && item.getId().equals(rootId)) {
                    continue;
                }
                pid = rootId;
            }
            if (pid == null) {
                continue;
            }
            for (EntityItem<?> owner : items) {
                if (owner instanceof BaseEntity && pid.equals(owner.getId())) {
                    ((BaseEntity) owner).getItems().add(item);
                    break;
                }
            }
        }
    }

    @Override
    public EntityMetadata copy() {
        EntityMetadata m = new EntityMetadata();
        copyHeadTo(m);
        m.queryMainEntity = queryMainEntity;
        m.queryJoinEntities = new ArrayList<>(queryJoinEntities);
        for (EntityItem<?> item : items) {
            m.items.add(item.copy());
        }
        m.linkItems();
        return m;
    }
}
