// Stand-in of the host platform: an entry collection (list of DynamicObject rows of one item type).
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;

    private DynamicObjectType itemType;
    /** Made by a read of an entry that was never set: a save leaves stored entries alone while it stays empty. */
    transient boolean autoCreated;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(DynamicObjectType itemType, DynamicObject parent) {
        this.itemType = itemType;
    }

    public DynamicObjectType getDynamicObjectType() {
        return itemType;
    }

    public DynamicObject addNew() {
        if (itemType == null) {
            itemType = new DynamicObjectType("entry");
        }
        DynamicObject row = new DynamicObject(itemType);
        add(row);
        return row;
    }

    public boolean isAutoCreated() {
        return autoCreated && isEmpty();
    }
}
