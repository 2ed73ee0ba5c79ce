// Stand-in of the host platform: an item of entity metadata (an entity or a field); parentId names its entity.
package kd.bos.metadata.entity;

import java.util.Map;

import kd.bos.metadata.MetaItem;
import kd.bos.metadata.entity.commonfield.Field;

public class EntityItem<T> extends MetaItem {
    private static final String[] PACKAGES = {"kd.bos.metadata.entity.", "kd.bos.metadata.entity.commonfield.",
        "kd.bos.metadata.entity.businessfield.", "kd.bos.ext.hr.metadata.field."};

    /**
     * An item of a design type: the field or entity class of that simple name (an entry variant such as
     * "TextFieldentry" gives the head class); unknown "...Entity" types give a BaseEntity, others a plain Field.
     */
    public static EntityItem<?> create(String type) {
        Class<?> c = find(type);
        if (c == null && type != null && type.toLowerCase().endsWith("entry") && type.length() > 5) {
            c = find(type.substring(0, type.length() - 5));
        }
        if (c != null) {
            try {
                return (EntityItem<?>) c.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        EntityItem<?> item = type != null && type.endsWith("Entity") ? new BaseEntity() : new Field<>();
        item.setTypeName(type);
        return item;
    }

    public static EntityItem<?> fromDesignMap(Map<String, Object> m) {
        Object type = m.get("_Type_");
        EntityItem<?> item = create(type == null ? "Field" : type.toString());
        item.fillFromDesignMap(m);
        return item;
    }

    private static Class<?> find(String type) {
        if (type == null || type.isEmpty()) {
            return null;
        }
        for (String p : PACKAGES) {
            try {
                Class<?> c = Class.forName(p + type);
                if (EntityItem.class.isAssignableFrom(c) && !java.lang.reflect.Modifier.isAbstract(c.getModifiers())) {
                    return c;
                }
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        return null;
    }
}
