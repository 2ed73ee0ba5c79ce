/*
 * Stores and displays the precision and scale of decimal fields. fieldConfigContent writes
 * Precision and Scale as JSON, and parseAlias formats them as "[precision,scale]", e.g. "[23,10]".
 */
package kd.hdtc.hrec.business.common.metadatafield.parse;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * @description 小数字段解析接口实现
 */
public class DecimalMetaDataFieldParser implements IMetaDataFieldParser<Map<String, Integer>> {

    /**
     * Precision and Scale are the JSON keys shared by fieldConfigContent and parseAlias.
     */
    private static final String PRECISION = "Precision";

    private static final String SCALE = "Scale";

    /**
     * 字段信息
     */
    @Override
    public Map<String, Integer> parseItems(String fieldConfig) {
        // An empty configuration gives null, and parseAlias then returns null too.
        if (StringUtils.isEmpty(fieldConfig)) {
            return null;
        }
        return SerializationUtils.fromJsonString(fieldConfig, Map.class);
    }

    @Override
    public String parseAlias(String fieldConfig) {
        Map<String, Integer> items = parseItems(fieldConfig);
        if (CollectionUtils.isNotEmpty(items)) {
            // Precision 23 and scale 10 give "[23,10]". If only one key is present, the other
            // prints as "null", e.g. "[23,null]".
            return "[" + items.get(PRECISION) + "," + items.get(SCALE) + "]";
        }
        return null;
    }

    @Override
    public String getMetaDataNumber() {
        return "hrec_decimal_page";
    }

    /**
     * 自定义字段配置信息
     *
     * @param entityItem 字段信息
     */
    @Override
    public String fieldConfigContent(EntityItem<?> entityItem, List<EntityItem<?>> allItems) {
        // Items that are not decimal fields leave the map empty, so their configuration has no
        // precision or scale.
        Map<String, Integer> items = Maps.newHashMapWithExpectedSize(2);
        if (entityItem instanceof DecimalField) {
            DecimalField decimalField = (DecimalField) entityItem;
            items.put(PRECISION, decimalField.getPrecision());
            items.put(SCALE, decimalField.getScale());
        }
        return SerializationUtils.toJsonString(items);
    }
}
