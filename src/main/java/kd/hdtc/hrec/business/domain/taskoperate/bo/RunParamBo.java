/*
 * Serializable carrier for a task run, holding the metadata generation parameters and a mapping
 * rule string, read and written only through plain getters and setters with no checks.
 */
package kd.hdtc.hrec.business.domain.taskoperate.bo;

import java.io.Serializable;

import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;

/**
 * 运行参数
 * 业务类
 *
 */
public class RunParamBo implements Serializable {
    private static final long serialVersionUID = 7036696253727182687L;
    private  MetadataGenParam data;
    //匹配规则
    private String mappingRule;

    public String getMappingRule() {
        return mappingRule;
    }

    public void setMappingRule(String mappingRule) {
        this.mappingRule = mappingRule;
    }

    public MetadataGenParam getData() {
        return data;
    }

    public void setData(MetadataGenParam data) {
        this.data = data;
    }

}
