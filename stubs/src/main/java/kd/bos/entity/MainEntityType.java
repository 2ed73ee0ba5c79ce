// Stand-in of the host platform: runtime type of a main entity, built from saved entity metadata (see EntityMetadataCache).
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends DynamicObjectType {
    private String appId;

    public MainEntityType() {
    }

    public MainEntityType(String name) {
        super(name);
    }

    /** Id of the entity's app. */
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /** Fields of the entity and of its entries (entries themselves left out), by name. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> map = new LinkedHashMap<>();
        collect(this, map);
        return map;
    }

    /** A property of the entity, else of one of its entries, or null. */
    public IDataEntityProperty findProperty(String name) {
        IDataEntityProperty p = getProperties().get(name);
        return p != null ? p : find(this, name);
    }

    @Override
    public synchronized DynamicObjectType getEntryType(String entryName) {
        IDataEntityProperty p = findProperty(entryName);
        if (p instanceof EntryProp && ((EntryProp) p).getDynamicCollectionItemPropertyType() != null) {
            return ((EntryProp) p).getDynamicCollectionItemPropertyType();
        }
        return super.getEntryType(entryName);
    }

    private static void collect(IDataEntityType type, Map<String, IDataEntityProperty> map) {
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                if (((EntryProp) p).getDynamicCollectionItemPropertyType() != null) {
                    collect(((EntryProp) p).getDynamicCollectionItemPropertyType(), map);
                }
            } else {
                map.put(p.getName(), p);
            }
        }
    }

    private static IDataEntityProperty find(IDataEntityType type, String name) {
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp && ((EntryProp) p).getDynamicCollectionItemPropertyType() != null) {
                IDataEntityType it = ((EntryProp) p).getDynamicCollectionItemPropertyType();
                IDataEntityProperty q = it.getProperties().get(name);
                if (q == null) {
                    q = find(it, name);
                }
                if (q != null) {
                    return q;
                }
            }
        }
        return null;
    }
}
