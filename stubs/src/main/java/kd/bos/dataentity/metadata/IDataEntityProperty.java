// Stand-in of the host platform: a property of an entity type.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {
    String getName();

    LocaleString getDisplayName();

    /** Column name; null when none. */
    default String getAlias() {
        return null;
    }

    /** True when the property is not stored. */
    default boolean isDbIgnore() {
        return false;
    }
}
