/*
 * Builds and reads the JSON configuration for single- and multi-person fields. fieldConfigContent
 * stores the field's person entity name and a caption taken from the matching option of the
 * personEntityName combo on hrec_hrperson_page. parseItems restores that map, and parseAlias
 * returns the caption in the current language.
 */
package kd.hdtc.hrec.business.common.metadatafield.parse;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.ext.hr.metadata.field.MulPersonField;
import kd.bos.ext.hr.metadata.field.PersonField;
import kd.bos.lang.Lang;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * @description 人员字段解析接口
 */
public class PersonMetaDataFieldParser implements IMetaDataFieldParser<Map<String, Object>> {

    /**
     * Serves as the config key and, lowercased to "personentityname", as the field key looked up
     * on the page entity.
     */
    private static final String PERSONENTITY_NAME = "personEntityName";

    /**
     * 字段信息
     */
    @Override
    public Map<String, Object> parseItems(String fieldConfig) {
        // A null or empty config returns null, not an empty map.
        if (StringUtils.isEmpty(fieldConfig)) {
            return null;
        }
        return SerializationUtils.fromJsonString(fieldConfig, Map.class);
    }

    @Override
    public String parseAlias(String fieldConfig) {
        Map<String, Object> items = parseItems(fieldConfig);
        if (CollectionUtils.isNotEmpty(items)) {
            // A caption stored as anything other than a map makes this cast fail.
            Map<String, String> alias = (Map<String, String>) items.get(CAPTION);
            if (alias != null) {
                // Keyed by the current language's string form; a language with no entry yields
                // null.
                return alias.get(Lang.get().toString());
            }
        }
        return null;
    }

    @Override
    public String getMetaDataNumber() {
        return "hrec_hrperson_page";
    }

    /**
     * 自定义字段配置信息
     *
     * @param entityItem 字段信息
     */
    @Override
    public String fieldConfigContent(EntityItem<?> entityItem, List<EntityItem<?>> allItems) {
        // The map holds at most two entries, the entity name and its caption.
        Map<String, Object> items = new HashMap<>(2);
        if (entityItem instanceof PersonField) {
            PersonField field = (PersonField) entityItem;
            items.put(PERSONENTITY_NAME, field.getPersonEntityName());
            items.put(CAPTION, getName(field.getPersonEntityName()));
        } else if (entityItem instanceof MulPersonField) {
            MulPersonField field = (MulPersonField) entityItem;
            items.put(PERSONENTITY_NAME, field.getPersonEntityName());
            items.put(CAPTION, getName(field.getPersonEntityName()));
        }
        // Items of any other type produce a config from an empty map.
        return SerializationUtils.toJsonString(items);
    }

    /**
     * Reads the page metadata on every call and returns the name of the first combo option whose
     * value equals type. It returns null when there is no combo field, no options, no match or a
     * null type.
     */
    private LocaleString getName(String type) {
        Map<String, IDataEntityProperty> fields = MetadataServiceHelper.getDataEntityType(getMetaDataNumber())
                .getAllFields();
        if (fields.get(PERSONENTITY_NAME.toLowerCase(Locale.ROOT)) instanceof ComboProp) {
            ComboProp comboProp = (ComboProp) fields.get(PERSONENTITY_NAME.toLowerCase(Locale.ROOT));
            List<ValueMapItem> list = comboProp.getComboItems();
            if (list != null) {
                for (ValueMapItem valueMapItem : list) {
                    if (type != null && type.equals(valueMapItem.getValue())) {
                        return valueMapItem.getName();
                    }
                }
            }
        }
        return null;
    }
}
