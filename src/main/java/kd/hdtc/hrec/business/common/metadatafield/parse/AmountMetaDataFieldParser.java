/*
 * Builds and reads the JSON configuration of amount fields. An amount field is controlled by a
 * currency field of the same form: fieldConfigContent finds that field among all items by the id
 * the amount field holds and stores its key under currencyFieldKey, the key the metadata generator
 * reads, with its name as caption. parseAlias returns the caption.
 */
package kd.hdtc.hrec.business.common.metadatafield.parse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.businessfield.AmountField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * @description 金额字段解析接口实现
 */
public class AmountMetaDataFieldParser implements IMetaDataFieldParser<Map<String, Object>> {

    private static final String CURRENCY_FIELD_KEY = "currencyFieldKey";

    /**
     * 字段信息
     */
    @Override
    public Map<String, Object> parseItems(String fieldConfig) {
        if (StringUtils.isEmpty(fieldConfig)) {
            return null;
        }
        return SerializationUtils.fromJsonString(fieldConfig, Map.class);
    }

    @Override
    public String parseAlias(String fieldConfig) {
        Map<String, Object> items = parseItems(fieldConfig);
        if (CollectionUtils.isNotEmpty(items) && items.get(CAPTION) != null) {
            return String.valueOf(items.get(CAPTION));
        }
        return null;
    }

    @Override
    public String getMetaDataNumber() {
        return "hrec_amount_page";
    }

    /**
     * 自定义字段配置信息
     *
     * @param entityItem 字段信息
     * @param allItems 所有字段信息
     */
    @Override
    public String fieldConfigContent(EntityItem<?> entityItem, List<EntityItem<?>> allItems) {
        Map<String, Object> items = new HashMap<>(2);
        if (entityItem instanceof AmountField) {
            EntityItem<?> currencyField = findItem(((AmountField) entityItem).getCurrencyFieldId(), allItems);
            if (currencyField != null) {
                items.put(CURRENCY_FIELD_KEY, currencyField.getKey());
                if (currencyField instanceof Field && ((Field) currencyField).getName() != null) {
                    items.put(CAPTION, ((Field) currencyField).getName().getLocaleValue());
                }
            }
        }
        return SerializationUtils.toJsonString(items);
    }

    /**
     * 按 id 查找字段，找不到时按标识查找
     */
    private EntityItem<?> findItem(String idOrKey, List<EntityItem<?>> allItems) {
        if (StringUtils.isEmpty(idOrKey) || allItems == null) {
            return null;
        }
        for (EntityItem<?> item : allItems) {
            if (idOrKey.equals(item.getId())) {
                return item;
            }
        }
        for (EntityItem<?> item : allItems) {
            if (idOrKey.equals(item.getKey())) {
                return item;
            }
        }
        return null;
    }
}
