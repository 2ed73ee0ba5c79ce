/*
 * Handle of attachment panel rows. An attachment panel is a control, not a field, so no FieldParam
 * is made; instead initBasePanel adds an AttachmentPanelAp container numbered and named after the
 * row, under the head-field container passed to initBaseParam. Entry rows (no container) and
 * deleted rows add nothing, and a container already in the parameter is not added twice. The
 * factory gives a new handle per row, so the container kept between the two calls is the row's.
 */
package kd.hdtc.hrec.business.common.metadatafield.handle;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.common.pojo.metadata.ContainerParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrec.business.common.metadatafield.FieldTypeEnum;

/**
 * @description 附件面板行处理
 */
public class AttachmentPanelMetaDataFieldHandle extends AbstractMetaDataFieldHandle {

    private String containerNumber;

    @Override
    public FieldParam initBaseParam(DynamicObject field, String containerNumber) {
        this.containerNumber = containerNumber;
        return null;
    }

    @Override
    public FieldParam initBaseParam(DynamicObject field) {
        return null;
    }

    @Override
    public void initBasePanel(DynamicObject field, MetadataGenParam metadataGenParam) {
        String number = field.getString("fieldnumber");
        if (StringUtils.isEmpty(containerNumber) || StringUtils.isEmpty(number) || isDeleted(field)) {
            return;
        }
        boolean exists = metadataGenParam.getContainerParamList().stream()
                .anyMatch(container -> number.equals(container.getNumber()));
        if (exists) {
            return;
        }
        ContainerParam containerParam = new ContainerParam();
        containerParam.setNumber(number);
        containerParam.setName(field.getString("fieldname"));
        containerParam.setType(FieldTypeEnum.ATTACHMENTPANEL.getType());
        containerParam.setParentNumber(containerNumber);
        metadataGenParam.getContainerParamList().add(containerParam);
    }
}
