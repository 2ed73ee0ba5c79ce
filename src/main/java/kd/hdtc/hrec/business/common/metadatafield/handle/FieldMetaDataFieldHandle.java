/*
 * Handle of every real field type. The FieldParam takes number, name and type from the row, and
 * its rule map from the row's fieldconfig as read by the parser of that field type (e.g.
 * MaxLength/MinLength for text, BaseEntityId for base data, currencyFieldKey for amounts,
 * baseDataNumber/baseDataPropNumber for base-data properties); the caption, which is only for
 * display, is left out. The rule map is never null, so callers can add to it. A new row ("0" or no
 * status) is generated as ADD, an existing one ("2") as UPDATE, and a deleted one ("1") gives no
 * field.
 */
package kd.hdtc.hrec.business.common.metadatafield.handle;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.common.enums.NodeHandleTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrec.business.common.metadatafield.parse.IMetaDataFieldParser;
import kd.hdtc.hrec.business.common.metadatafield.parse.MetaDataFieldParserFactory;

/**
 * @description 字段行处理
 */
public class FieldMetaDataFieldHandle extends AbstractMetaDataFieldHandle {

    @Override
    public FieldParam initBaseParam(DynamicObject field) {
        if (isDeleted(field)) {
            return null;
        }
        String fieldType = field.getString("fieldtype");
        FieldParam fieldParam = new FieldParam();
        fieldParam.setNumber(field.getString("fieldnumber"));
        fieldParam.setName(field.getString("fieldname"));
        fieldParam.setType(fieldType);
        fieldParam.setFieldRuleMap(buildFieldRuleMap(fieldType, field.getString("fieldconfig")));
        fieldParam.setNodeHandleTypeEnum(FIELD_STATUS_EXIST.equals(field.getString("fieldstatus"))
                ? NodeHandleTypeEnum.UPDATE : NodeHandleTypeEnum.ADD);
        return fieldParam;
    }

    protected Map<String, Object> buildFieldRuleMap(String fieldType, String fieldConfig) {
        Map<String, Object> fieldRuleMap = new HashMap<>(4);
        IMetaDataFieldParser<?> parser = MetaDataFieldParserFactory.getMetaDataFieldParser(fieldType);
        if (parser == null) {
            return fieldRuleMap;
        }
        Object items = parser.parseItems(fieldConfig);
        if (items instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) items).entrySet()) {
                fieldRuleMap.put(String.valueOf(entry.getKey()), entry.getValue());
            }
            fieldRuleMap.remove(IMetaDataFieldParser.CAPTION);
        }
        return fieldRuleMap;
    }
}
