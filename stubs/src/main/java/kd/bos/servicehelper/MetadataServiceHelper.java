// Stand-in of the host platform: runtime entity types by number; a bare type with the name when none is saved.
package kd.bos.servicehelper;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public final class MetadataServiceHelper {
    private MetadataServiceHelper() {
    }

    public static MainEntityType getDataEntityType(String number) {
        MainEntityType t = EntityMetadataCache.getDataEntityType(number);
        return t != null ? t : new MainEntityType(number);
    }
}
