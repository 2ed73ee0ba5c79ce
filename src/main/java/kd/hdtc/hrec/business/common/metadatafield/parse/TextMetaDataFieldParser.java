/*
 * Stores and displays minimum and maximum length limits for text-like fields. fieldConfigContent
 * writes MinLength and MaxLength as JSON, and parseAlias reads them back and formats them as a
 * range such as "[0,30]".
 */
package kd.hdtc.hrec.business.common.metadatafield.parse;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.commonfield.EmailField;
import kd.bos.metadata.entity.commonfield.LargeTextField;
import kd.bos.metadata.entity.commonfield.TelephoneField;
import kd.bos.metadata.entity.commonfield.TextAreaField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * @description 文本字段解析接口实现
 */
public class TextMetaDataFieldParser implements IMetaDataFieldParser<Map<String, Integer>> {

    /**
     * Key names are case-sensitive and must match between writing and reading.
     */
    private static final String MAX_LENGTH = "MaxLength";

    private static final String MIN_LENGTH = "MinLength";

    /**
     * 字段信息
     */
    @Override
    public Map<String, Integer> parseItems(String fieldConfig) {
        // A null or empty config gives null.
        if (StringUtils.isEmpty(fieldConfig)) {
            return null;
        }
        return SerializationUtils.fromJsonString(fieldConfig, Map.class);
    }

    @Override
    public String parseAlias(String fieldConfig) {
        Map<String, Integer> items = parseItems(fieldConfig);
        if (CollectionUtils.isNotEmpty(items)) {
            StringBuilder builder = new StringBuilder("[");
            Integer maxLength = items.get(MAX_LENGTH);
            Integer minLength = items.get(MIN_LENGTH);
            // A missing limit is appended as "null"; for example, a config with only MaxLength 50
            // gives "[null,50]".
            builder.append(minLength).append(",").append(maxLength).append("]");
            return builder.toString();
        }
        return null;
    }

    @Override
    public String getMetaDataNumber() {
        return "hrec_text_page";
    }

    /**
     * 自定义字段配置信息
     *
     * @param entityItem 字段信息
     */
    @Override
    public String fieldConfigContent(EntityItem<?> entityItem, List<EntityItem<?>> allItems) {
        // Large text fields get no config at all, so a later parseItems call on it returns null.
        if (entityItem instanceof LargeTextField) {
            return null;
        }
        Map<String, Integer> items = Maps.newHashMapWithExpectedSize(4);
        // The first matching branch wins; a text field keeps its own minimum, while the other
        // kinds always start at 0.
        if (entityItem instanceof TextField) {
            TextField textField = (TextField) entityItem;
            items.put(MIN_LENGTH, textField.getMinLength());
            items.put(MAX_LENGTH, textField.getMaxLength());
        } else if (entityItem instanceof TextAreaField) {
            TextAreaField textAreaField = (TextAreaField) entityItem;
            items.put(MIN_LENGTH, 0);
            items.put(MAX_LENGTH, textAreaField.getMaxLength());
        } else if (entityItem instanceof TelephoneField) {
            // Telephone and email limits are the fixed values 30 and 50, not read from the field.
            items.put(MIN_LENGTH, 0);
            items.put(MAX_LENGTH, 30);
        } else if (entityItem instanceof EmailField) {
            items.put(MIN_LENGTH, 0);
            items.put(MAX_LENGTH, 50);
        }
        // Any other item yields a config built from an empty map.
        return SerializationUtils.toJsonString(items);
    }

}
