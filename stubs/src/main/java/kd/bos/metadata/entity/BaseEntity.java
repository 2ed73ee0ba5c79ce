// Stand-in of the host platform: an entity item (main entity or entry); TableName design property is its table.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

public class BaseEntity extends EntityItem<BaseEntity> {
    private transient List<EntityItem<?>> items = new ArrayList<>();

    public String getTableName() {
        return getStringProp("TableName");
    }

    public void setTableName(String tableName) {
        setProp("TableName", tableName);
    }

    /** Direct child items (filled on metadata reads; not part of the design map). */
    public List<EntityItem<?>> getItems() {
        return items;
    }

    public void setItems(List<EntityItem<?>> items) {
        this.items = items;
    }
}
