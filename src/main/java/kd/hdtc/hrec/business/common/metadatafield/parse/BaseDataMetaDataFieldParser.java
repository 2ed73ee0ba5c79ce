/*
 * Builds and reads the JSON configuration of base-data fields (single, multi, history-model and
 * org fields). fieldConfigContent stores the referenced base entity id under BaseEntityId, the key
 * the metadata generator reads, and its caption, the name of that entity's form found in
 * bos_formmeta. parseItems restores the map and parseAlias returns the caption. Other items, such
 * as administrative division fields, give an empty map.
 */
package kd.hdtc.hrec.business.common.metadatafield.parse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description 基础资料字段解析接口实现
 */
public class BaseDataMetaDataFieldParser implements IMetaDataFieldParser<Map<String, Object>> {

    private static final String BASE_ENTITY_ID = "BaseEntityId";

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
        return "hrec_basedata_page";
    }

    /**
     * 自定义字段配置信息
     *
     * @param entityItem 字段信息
     */
    @Override
    public String fieldConfigContent(EntityItem<?> entityItem, List<EntityItem<?>> allItems) {
        Map<String, Object> items = new HashMap<>(2);
        String baseEntityId = null;
        if (entityItem instanceof BasedataField) {
            baseEntityId = ((BasedataField) entityItem).getBaseEntityId();
        } else if (entityItem instanceof MulBasedataField) {
            baseEntityId = ((MulBasedataField) entityItem).getBaseEntityId();
        }
        if (StringUtils.isNotEmpty(baseEntityId)) {
            items.put(BASE_ENTITY_ID, baseEntityId);
            items.put(CAPTION, getName(baseEntityId));
        }
        return SerializationUtils.toJsonString(items);
    }

    private String getName(String baseEntityId) {
        // 基础资料对应表单的名称；找不到时无标题
        DynamicObject[] forms = new HRBaseServiceHelper("bos_formmeta")
                .loadDynamicObjectArray(new QFilter("id", "=", baseEntityId).toArray());
        if (forms == null || forms.length == 0) {
            return null;
        }
        return forms[0].getString("name");
    }
}
