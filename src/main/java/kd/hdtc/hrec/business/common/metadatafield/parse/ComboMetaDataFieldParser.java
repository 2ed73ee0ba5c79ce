/*
 * Builds and reads the JSON configuration of combo fields (single and multi select). The options
 * are stored in their order under ComboItems, the key the metadata generator reads, each as a map
 * of Value and Caption (the caption in the current language). parseAlias lists the captions, e.g.
 * "男,女".
 */
package kd.hdtc.hrec.business.common.metadatafield.parse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.MulComboField;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * @description 下拉列表字段解析接口实现
 */
public class ComboMetaDataFieldParser implements IMetaDataFieldParser<Map<String, Object>> {

    /**
     * This is the key under which the option list sits in the JSON configuration.
     */
    protected static final String COMBO_ITEMS = "ComboItems";

    /**
     * Value and Caption are the two keys of each option map inside the list.
     */
    protected static final String VALUE = "Value";

    protected static final String ITEM_CAPTION = "Caption";

    /**
     * 字段信息
     */
    @Override
    public Map<String, Object> parseItems(String fieldConfig) {
        // An empty configuration gives null rather than an empty map, so callers must handle null.
        if (StringUtils.isEmpty(fieldConfig)) {
            return null;
        }
        return SerializationUtils.fromJsonString(fieldConfig, Map.class);
    }

    @Override
    public String parseAlias(String fieldConfig) {
        Map<String, Object> items = parseItems(fieldConfig);
        // There is no alias when there are no items or ComboItems is not a list. For example, the
        // empty map written for a field without options gives null.
        if (CollectionUtils.isEmpty(items) || !(items.get(COMBO_ITEMS) instanceof List)) {
            return null;
        }
        List<String> captions = new ArrayList<>();
        for (Object comboItem : (List<?>) items.get(COMBO_ITEMS)) {
            // Elements that are not maps are skipped. A missing caption is turned into the text
            // "null" by String.valueOf.
            if (comboItem instanceof Map) {
                captions.add(String.valueOf(((Map<?, ?>) comboItem).get(ITEM_CAPTION)));
            }
        }
        // For two options with captions 男 and 女, this gives "男,女".
        return String.join(",", captions);
    }

    @Override
    public String getMetaDataNumber() {
        return "hrec_combo_page";
    }

    /**
     * 自定义字段配置信息
     *
     * @param entityItem 字段信息
     */
    @Override
    public String fieldConfigContent(EntityItem<?> entityItem, List<EntityItem<?>> allItems) {
        // Items that are neither single nor multi combos keep null here, so an empty configuration
        // is written.
        List<ComboItem> comboItems = null;
        if (entityItem instanceof ComboField) {
            comboItems = ((ComboField) entityItem).getItems();
        } else if (entityItem instanceof MulComboField) {
            comboItems = ((MulComboField) entityItem).getItems();
        }
        return comboItemsContent(comboItems);
    }

    /**
     * 选项按顺序写入配置；没有选项时为空配置
     */
    protected String comboItemsContent(List<ComboItem> comboItems) {
        Map<String, Object> items = new HashMap<>(2);
        // With a null or empty option list, the ComboItems key is left out entirely.
        if (comboItems != null && !comboItems.isEmpty()) {
            List<Map<String, String>> itemList = new ArrayList<>(comboItems.size());
            for (ComboItem comboItem : comboItems) {
                Map<String, String> item = new HashMap<>(2);
                item.put(VALUE, comboItem.getValue());
                // The caption is stored in the current language, or as null when the option has
                // none.
                item.put(ITEM_CAPTION, comboItem.getCaption() == null ? null : comboItem.getCaption().getLocaleValue());
                itemList.add(item);
            }
            items.put(COMBO_ITEMS, itemList);
        }
        return SerializationUtils.toJsonString(items);
    }
}
