/*
 * Builds and reads the JSON configuration of base-data property fields, which show one property of
 * the record chosen in a base-data field of the same form. fieldConfigContent finds that base-data
 * field among all items by the id the property field holds and stores its key as baseDataNumber
 * and the shown property as baseDataPropNumber; these two give the list column
 * baseDataNumber.baseDataPropNumber and the generator's rule. parseAlias returns that dotted path.
 */
package kd.hdtc.hrec.business.common.metadatafield.parse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.businessfield.BasedataPropField;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * @description 基础资料属性字段解析接口实现
 */
public class BaseDataPropMetaDataFieldParser implements IMetaDataFieldParser<Map<String, Object>> {

    private static final String BASE_DATA_NUMBER = "baseDataNumber";

    private static final String BASE_DATA_PROP_NUMBER = "baseDataPropNumber";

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
        if (CollectionUtils.isNotEmpty(items)) {
            return items.get(BASE_DATA_NUMBER) + "." + items.get(BASE_DATA_PROP_NUMBER);
        }
        return null;
    }

    @Override
    public String getMetaDataNumber() {
        return "hrec_basedataprop_page";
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
        if (entityItem instanceof BasedataPropField) {
            BasedataPropField field = (BasedataPropField) entityItem;
            String baseDataFieldKey = findItemKey(field.getBaseDataFieldId(), allItems);
            if (StringUtils.isNotEmpty(baseDataFieldKey)) {
                items.put(BASE_DATA_NUMBER, baseDataFieldKey);
                items.put(BASE_DATA_PROP_NUMBER, field.getBaseDataPropKey());
            }
        }
        return SerializationUtils.toJsonString(items);
    }

    /**
     * 按 id 查找字段标识，找不到时原样当作标识
     */
    private String findItemKey(String idOrKey, List<EntityItem<?>> allItems) {
        if (StringUtils.isEmpty(idOrKey) || allItems == null) {
            return idOrKey;
        }
        for (EntityItem<?> item : allItems) {
            if (idOrKey.equals(item.getId())) {
                return item.getKey();
            }
        }
        return idOrKey;
    }
}
