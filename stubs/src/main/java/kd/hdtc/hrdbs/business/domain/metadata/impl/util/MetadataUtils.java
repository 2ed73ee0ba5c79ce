// Replacement of the shared HR module: designer-metadata helpers (extension number, designer map, simple save, heads by number).
package kd.hdtc.hrdbs.business.domain.metadata.impl.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.converter.FormMetadataConverter;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.Store;
import kd.hdtc.hrdbs.business.domain.metadata.impl.bo.MetadataBo;
import kd.hdtc.hrdbs.common.util.IsvUtils;

public class MetadataUtils {

    /**
     * Number of the current ISV's extension of the form of that number; when it has none, the number
     * itself if orSelf, else null.
     */
    public static String getExtMetaNumber(String number, boolean orSelf) {
        String baseId = MetadataDao.getIdByNumber(number, MetaCategory.Form);
        if (baseId != null) {
            String isv = IsvUtils.getCurrentISV();
            for (DynamicObject row : Store.rows("bos_formmeta")) {
                if (baseId.equals(row.getString("masterid")) && isv.equals(row.getString("isv"))) {
                    return row.getString("number");
                }
            }
        }
        return orSelf ? number : null;
    }

    /**
     * The designer map (see FormMetadata.buildDesignMeta) of the form of that number, or null: an extension's
     * own design; for other forms the runtime design, so the controls their extensions add are listed too.
     */
    public static Map<String, Object> getDesignerMetadata(String number) {
        String id = MetadataDao.getIdByNumber(number, MetaCategory.Form);
        if (id == null) {
            return null;
        }
        AbstractMetadata own = MetadataDao.readMeta(id, MetaCategory.Form);
        FormMetadata form = own.isExtension() ? (FormMetadata) own : (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
        return form.buildDesignMeta("zh_CN");
    }

    /** Saves a designer map (as made by getDesignerMetadata) as the form's design metadata. */
    public static void saveSimple(Map<String, Object> designMeta) {
        MetadataDao.save(new FormMetadataConverter().convertTo(designMeta));
    }

    /** Heads of the metadata of those numbers, keyed by entity id (the form id when the number has no entity). */
    public static Map<String, MetadataBo> getMetadataBoByNumberMap(Set<String> numbers) {
        Map<String, MetadataBo> result = new LinkedHashMap<>();
        for (String number : numbers) {
            String id = MetadataDao.getIdByNumber(number, MetaCategory.Entity);
            MetaCategory category = MetaCategory.Entity;
            if (id == null) {
                id = MetadataDao.getIdByNumber(number, MetaCategory.Form);
                category = MetaCategory.Form;
            }
            if (id == null) {
                continue;
            }
            AbstractMetadata m = MetadataDao.readMeta(id, category);
            MetadataBo bo = new MetadataBo();
            bo.setId(id);
            bo.setNumber(number);
            bo.setName(m.getName() == null ? null : m.getName().getLocaleValue());
            bo.setModelType(m.getModelType());
            bo.setBizappId(m.getBizappId());
            bo.setInheritPath(m.getInheritPath());
            result.put(id, bo);
        }
        return result;
    }
}
