/*
 * Shared part of the field handles: the field status codes of a tree row ("0" added, "1" deleted,
 * "2" existing and unchanged) and initBaseParam with a container, which builds the parameter with
 * initBaseParam(field) and puts it into the given container. By default a row needs no panel.
 */
package kd.hdtc.hrec.business.common.metadatafield.handle;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;

public abstract class AbstractMetaDataFieldHandle implements IMetaDataFieldHandle {

    /**
     * 新增字段
     */
    protected static final String FIELD_STATUS_ADD = "0";

    /**
     * 删除字段
     */
    protected static final String FIELD_STATUS_DELETE = "1";

    /**
     * 已有字段
     */
    protected static final String FIELD_STATUS_EXIST = "2";

    @Override
    public FieldParam initBaseParam(DynamicObject field, String containerNumber) {
        FieldParam fieldParam = initBaseParam(field);
        if (fieldParam != null) {
            fieldParam.setContainerNumber(containerNumber);
        }
        return fieldParam;
    }

    @Override
    public void initBasePanel(DynamicObject field, MetadataGenParam metadataGenParam) {
    }

    protected boolean isDeleted(DynamicObject field) {
        return FIELD_STATUS_DELETE.equals(field.getString("fieldstatus"));
    }
}
