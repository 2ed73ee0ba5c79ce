/*
 * Contract for turning one field row of a business entity's tree (fieldnumber, fieldname,
 * fieldtype, fieldconfig, fieldstatus) into the parameters the metadata generator needs.
 * initBaseParam gives the field's FieldParam, or null when the row makes no field (a control such
 * as an attachment panel, or a field marked deleted); initBasePanel adds any container the row
 * needs to the generation parameter and is called for every row, whether a field was made or not.
 */
package kd.hdtc.hrec.business.common.metadatafield.handle;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;

/**
 * @description 字段行处理接口
 */
public interface IMetaDataFieldHandle {

    /**
     * 表头字段：字段参数，放入指定容器
     *
     * @param field 业务实体字段行
     * @param containerNumber 容器标识
     * @return 字段参数，不生成字段时为 null
     */
    FieldParam initBaseParam(DynamicObject field, String containerNumber);

    /**
     * 分录字段：字段参数，容器由调用方设置
     *
     * @param field 业务实体字段行
     * @return 字段参数，不生成字段时为 null
     */
    FieldParam initBaseParam(DynamicObject field);

    /**
     * 字段所需的面板
     *
     * @param field 业务实体字段行
     * @param metadataGenParam 元数据生成参数
     */
    void initBasePanel(DynamicObject field, MetadataGenParam metadataGenParam);
}
