// Replacement of the shared HR module: runtime metadata lookups by number.
package kd.hdtc.hrdbs.common.util.platform;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;

public class MetadataUtils {

    /** True when a form or entity of that number is saved. */
    public static boolean isExist(String number) {
        return MetadataDao.getIdByNumber(number, MetaCategory.Form) != null
            || MetadataDao.getIdByNumber(number, MetaCategory.Entity) != null;
    }

    /** The runtime form of that number; fails when there is none. */
    public static FormMetadata getMetadataByNumber(String number) {
        FormMetadata form = getFormMetadataByNumber(number);
        if (form == null) {
            throw new KDException(new ErrorCode("hrdbs.metadataNotFound", "metadata %s not found"), number);
        }
        return form;
    }

    /** The runtime form of that number (extensions merged in), or null. */
    public static FormMetadata getFormMetadataByNumber(String number) {
        String id = MetadataDao.getIdByNumber(number, MetaCategory.Form);
        return id == null ? null : (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
    }

    /** The runtime entity type of that number, or null. */
    public static MainEntityType getMainEntityType(String number) {
        return number == null ? null : EntityMetadataCache.getDataEntityType(number);
    }

    /** All runtime entity items (entities and fields, extensions merged in) of that number; empty when none. */
    public static List<EntityItem<?>> getAllEntityItems(String number) {
        String id = MetadataDao.getIdByNumber(number, MetaCategory.Entity);
        EntityMetadata em = id == null ? null : (EntityMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Entity);
        return em == null ? new ArrayList<EntityItem<?>>() : em.getItems();
    }
}
