/*
 * Builds and reads the JSON configuration of assistant-data fields: fieldConfigContent stores the
 * assistant data type the field lists under AsstTypeId, the key the metadata generator reads.
 * parseItems turns any stored configuration back into a map, so it also reads the configuration
 * of other field types; parseAlias returns the type id.
 */
package kd.hdtc.hrec.business.common.metadatafield.parse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.businessfield.AssistantField;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * @description 辅助资料字段解析接口实现
 */
public class AssistantMetaDataFieldParser implements IMetaDataFieldParser<Map<String, Object>> {

    private static final String ASST_TYPE_ID = "AsstTypeId";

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
        if (CollectionUtils.isNotEmpty(items) && items.get(ASST_TYPE_ID) != null) {
            return String.valueOf(items.get(ASST_TYPE_ID));
        }
        return null;
    }

    @Override
    public String getMetaDataNumber() {
        return "hrec_assistant_page";
    }

    /**
     * 自定义字段配置信息
     *
     * @param entityItem 字段信息
     */
    @Override
    public String fieldConfigContent(EntityItem<?> entityItem, List<EntityItem<?>> allItems) {
        Map<String, Object> items = new HashMap<>(2);
        if (entityItem instanceof AssistantField) {
            String asstTypeId = ((AssistantField) entityItem).getAsstTypeId();
            if (StringUtils.isNotEmpty(asstTypeId)) {
                items.put(ASST_TYPE_ID, asstTypeId);
            }
        }
        return SerializationUtils.toJsonString(items);
    }
}
