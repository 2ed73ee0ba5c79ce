/*
 * Maps a head field type to the type of the same field inside an entry, and back. Every field type
 * of FieldTypeEnum has an entry variant named after it with the suffix "entry", e.g. TextField ->
 * TextFieldentry; controls (types ending in "Ap", such as AttachmentPanelAp) have none. Unknown or
 * empty types give null both ways.
 */
package kd.hdtc.hrec.common.utils;

import java.util.HashMap;
import java.util.Map;

import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrec.business.common.metadatafield.FieldTypeEnum;

/**
 * @description 分录字段类型转换
 */
public class EntryFieldTypeUtil {

    private static final String ENTRY_SUFFIX = "entry";

    private static final Map<String, String> FIELD_TO_ENTRY_TYPE = new HashMap<>();

    private static final Map<String, String> ENTRY_TO_FIELD_TYPE = new HashMap<>();

    static {
        for (FieldTypeEnum fieldType : FieldTypeEnum.values()) {
            String type = fieldType.getType();
            if (type.endsWith("Ap")) {
                continue;
            }
            FIELD_TO_ENTRY_TYPE.put(type, type + ENTRY_SUFFIX);
            ENTRY_TO_FIELD_TYPE.put(type + ENTRY_SUFFIX, type);
        }
    }

    private EntryFieldTypeUtil() {
    }

    /**
     * 表头字段类型 -> 分录字段类型
     */
    public static String getEntryFieldTypeByFieldType(String fieldType) {
        if (StringUtils.isEmpty(fieldType)) {
            return null;
        }
        return FIELD_TO_ENTRY_TYPE.get(fieldType);
    }

    /**
     * 分录字段类型 -> 表头字段类型
     */
    public static String getEntryFieldTypeMapping(String entryFieldType) {
        if (StringUtils.isEmpty(entryFieldType)) {
            return null;
        }
        return ENTRY_TO_FIELD_TYPE.get(entryFieldType);
    }
}
