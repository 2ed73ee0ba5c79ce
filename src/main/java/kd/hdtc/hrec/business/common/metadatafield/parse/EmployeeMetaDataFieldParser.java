/*
 * Builds and reads the JSON configuration stored for single- and multi-employee fields.
 * fieldConfigContent copies the field's employee entity name and bill form id into a map, adds a
 * caption taken from the combo options of the hrec_employee_page entity, and serializes it.
 * parseItems turns that string back into a map, and parseAlias picks the caption text for the
 * current language. getName calls MetadataServiceHelper every time it runs.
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
import kd.bos.ext.hr.metadata.field.EmployeeField;
import kd.bos.ext.hr.metadata.field.MulEmployeeField;
import kd.bos.lang.Lang;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * @description 人员字段解析接口
 */
public class EmployeeMetaDataFieldParser implements IMetaDataFieldParser<Map<String, Object>> {

    /**
     * Used as a JSON key in the config and, lowercased to "employeeentityname", as the key of the
     * combo field read from the page entity.
     */
    private static final String EMPLOYEE_ENTITY_NAME = "employeeEntityName";

    private static final String BILL_FORM_ID = "billFormId";

    /**
     * 字段信息
     */
    @Override
    public Map<String, Object> parseItems(String fieldConfig) {
        // A null or empty config yields null rather than an empty map, so callers must check for
        // null.
        if (StringUtils.isEmpty(fieldConfig)) {
            return null;
        }
        return SerializationUtils.fromJsonString(fieldConfig, Map.class);
    }

    @Override
    public String parseAlias(String fieldConfig) {
        Map<String, Object> items = parseItems(fieldConfig);
        if (CollectionUtils.isNotEmpty(items)) {
            // The caption is read as a map from language code to text; a value that is not a map
            // makes this cast throw ClassCastException.
            Map<String, String> alias = (Map<String, String>) items.get(CAPTION);
            if (alias != null) {
                // Lang.get().toString() supplies the language key; a language missing from the map
                // gives null.
                return alias.get(Lang.get().toString());
            }
        }
        return null;
    }

    @Override
    public String getMetaDataNumber() {
        return "hrec_employee_page";
    }

    /**
     * 自定义字段配置信息
     *
     * @param entityItem 字段信息
     */
    @Override
    public String fieldConfigContent(EntityItem<?> entityItem, List<EntityItem<?>> allItems) {
        Map<String, Object> items = new HashMap<>(2);
        if (entityItem instanceof EmployeeField) {
            EmployeeField field = (EmployeeField) entityItem;
            items.put(EMPLOYEE_ENTITY_NAME, field.getEmployeeEntityName());
            items.put(BILL_FORM_ID, field.getBillFormId());
            items.put(CAPTION, getName(field.getEmployeeEntityName()));
        } else if (entityItem instanceof MulEmployeeField) {
            MulEmployeeField field = (MulEmployeeField) entityItem;
            items.put(EMPLOYEE_ENTITY_NAME, field.getEmployeeEntityName());
            items.put(BILL_FORM_ID, field.getBillFormId());
            items.put(CAPTION, getName(field.getEmployeeEntityName()));
        }
        // An item of neither type leaves the map empty, and the empty map is still serialized.
        return SerializationUtils.toJsonString(items);
    }

    private LocaleString getName(String type) {
        Map<String, IDataEntityProperty> fields = MetadataServiceHelper.getDataEntityType(getMetaDataNumber())
                .getAllFields();
        // Only a combo field yields a caption; if the page has no such field, or it is some other
        // kind, the caption is null.
        if (fields.get(EMPLOYEE_ENTITY_NAME.toLowerCase(Locale.ROOT)) instanceof ComboProp) {
            ComboProp comboProp = (ComboProp) fields.get(EMPLOYEE_ENTITY_NAME.toLowerCase(Locale.ROOT));
            List<ValueMapItem> list = comboProp.getComboItems();
            if (list != null) {
                for (ValueMapItem valueMapItem : list) {
                    // The option value must match exactly, and a null type never matches.
                    if (type != null && type.equals(valueMapItem.getValue())) {
                        return valueMapItem.getName();
                    }
                }
            }
        }
        return null;
    }
}
