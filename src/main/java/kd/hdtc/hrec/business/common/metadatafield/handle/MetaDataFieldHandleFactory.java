/*
 * Picks the handle for a tree row by its field type name: attachment panels get the panel handle,
 * the history model config row gets one that makes nothing, and every other type, known or not,
 * the field handle, whose rule map then comes from that type's parser. Never returns null, and
 * every call returns a new handle.
 */
package kd.hdtc.hrec.business.common.metadatafield.handle;

import kd.hdtc.hrec.business.common.metadatafield.FieldTypeEnum;

public class MetaDataFieldHandleFactory {

    private MetaDataFieldHandleFactory() {
    }

    public static IMetaDataFieldHandle getMetaDataFieldHandle(String fieldType) {
        FieldTypeEnum fieldTypeEnum = FieldTypeEnum.getFieldType(fieldType);
        if (FieldTypeEnum.ATTACHMENTPANEL == fieldTypeEnum) {
            return new AttachmentPanelMetaDataFieldHandle();
        } else if (FieldTypeEnum.HISMODELCONFIG == fieldTypeEnum) {
            return new IgnoreMetaDataFieldHandle();
        }
        return new FieldMetaDataFieldHandle();
    }
}
