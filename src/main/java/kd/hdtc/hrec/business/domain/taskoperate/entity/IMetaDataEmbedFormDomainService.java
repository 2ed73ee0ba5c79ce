/*
 * Declares lookups of the embedded forms placed in a form's designer metadata, either as a full
 * list or narrowed to one logic entity.
 */
package kd.hdtc.hrec.business.domain.taskoperate.entity;

import java.util.List;

import kd.hdtc.hrec.business.domain.extcase.bean.EmbedMetaDataBean;

public interface IMetaDataEmbedFormDomainService {


    /**
     * 根据标准字段获取嵌入表单和扩展表单充源实体
     */
    List<EmbedMetaDataBean> getEmbedFormMetaDataList(String metaDataNumber);


    /**
     * 排除掉是嵌入父级表单的元数据
     */
    EmbedMetaDataBean getEmbedFormMetaDataMap(String metaDataNumber,String logicEntity);


}
