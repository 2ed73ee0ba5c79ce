/*
 * Builds and reads the JSON configuration for single- and multi-position fields. The stored value
 * is the field's showBasedata setting. The caption is the name of the option with that value in
 * the showBasedata combo of hrec_position_page. parseItems restores the map, and parseAlias
 * returns the caption for the current language.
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
import kd.bos.ext.hr.metadata.field.HRMulPositionField;
import kd.bos.ext.hr.metadata.field.HRPositionField;
import kd.bos.lang.Lang;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * @description 职位字段解析接口
 */
public class PositionMetaDataFieldParser implements IMetaDataFieldParser<Map<String, Object>> {

    /**
     * Used both as the config key and, lowercased to "showbasedata", as the key of the combo field
     * on the page entity.
     */
    private static final String SHOW_BASE_DATA = "showBasedata";

    /**
     * 字段信息
     */
    @Override
    public Map<String, Object> parseItems(String fieldConfig) {
        // Returns null for a null or empty string.
        if (StringUtils.isEmpty(fieldConfig)) {
            return null;
        }
        return SerializationUtils.fromJsonString(fieldConfig, Map.class);
    }

    @Override
    public String parseAlias(String fieldConfig) {
        Map<String, Object> items = parseItems(fieldConfig);
        if (CollectionUtils.isNotEmpty(items)) {
            // The caption must come back as a language-to-text map; any other shape fails this
            // cast.
            Map<String, String> alias = (Map<String, String>) items.get(CAPTION);
            if (alias != null) {
                // Returns null when the current language has no entry.
                return alias.get(Lang.get().toString());
            }
        }
        return null;
    }

    @Override
    public String getMetaDataNumber() {
        return "hrec_position_page";
    }

    /**
     * 自定义字段配置信息
     *
     * @param entityItem 字段信息
     */
    @Override
    public String fieldConfigContent(EntityItem<?> entityItem, List<EntityItem<?>> allItems) {
        // The map is filled only for the two position field classes; anything else is serialized
        // as an empty map.
        Map<String, Object> items = new HashMap<>(2);
        if (entityItem instanceof HRPositionField) {
            HRPositionField field = (HRPositionField) entityItem;
            items.put(SHOW_BASE_DATA, field.getShowBasedata());
            // getName queries the page metadata, so each config build reads it once.
            items.put(CAPTION, getName(field.getShowBasedata()));
        } else if (entityItem instanceof HRMulPositionField) {
            HRMulPositionField field = (HRMulPositionField) entityItem;
            items.put(SHOW_BASE_DATA, field.getShowBasedata());
            items.put(CAPTION, getName(field.getShowBasedata()));
        }
        return SerializationUtils.toJsonString(items);
    }

    private LocaleString getName(String type) {
        Map<String, IDataEntityProperty> fields = MetadataServiceHelper.getDataEntityType(getMetaDataNumber())
                .getAllFields();
        // No caption is produced unless the page field is a combo.
        if (fields.get(SHOW_BASE_DATA.toLowerCase(Locale.ROOT)) instanceof ComboProp) {
            ComboProp comboProp = (ComboProp) fields.get(SHOW_BASE_DATA.toLowerCase(Locale.ROOT));
            List<ValueMapItem> list = comboProp.getComboItems();
            if (list != null) {
                for (ValueMapItem valueMapItem : list) {
                    // Matches the option value exactly; a showBasedata equal to an option's value
                    // returns that option's localized name.
                    if (type != null && type.equals(valueMapItem.getValue())) {
                        return valueMapItem.getName();
                    }
                }
            }
        }
        return null;
    }
}
