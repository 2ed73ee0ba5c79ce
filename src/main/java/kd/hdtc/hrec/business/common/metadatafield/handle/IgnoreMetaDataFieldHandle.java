/*
 * Handle of rows that make neither a field nor a panel, such as the history model config row:
 * the timeline itself comes from the case rule's timeLineConfig.
 */
package kd.hdtc.hrec.business.common.metadatafield.handle;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;

/**
 * @description 不生成字段的行处理
 */
public class IgnoreMetaDataFieldHandle extends AbstractMetaDataFieldHandle {

    @Override
    public FieldParam initBaseParam(DynamicObject field) {
        return null;
    }
}
