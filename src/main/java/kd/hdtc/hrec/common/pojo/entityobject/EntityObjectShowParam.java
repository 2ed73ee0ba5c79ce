/*
 * What a page showing an entity object passes to the lookups: the page step config type and source
 * type, the original entity's number and id, and the business cloud id.
 */
package kd.hdtc.hrec.common.pojo.entityobject;

/**
 * @description 实体对象展示参数
 */
public class EntityObjectShowParam {

    private String configType;
    private String sourceType;
    private String originalEntityNumber;
    private String originalEntityId;
    private String bizCloudId;

    public String getConfigType() {
        return configType;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getOriginalEntityNumber() {
        return originalEntityNumber;
    }

    public void setOriginalEntityNumber(String originalEntityNumber) {
        this.originalEntityNumber = originalEntityNumber;
    }

    public String getOriginalEntityId() {
        return originalEntityId;
    }

    public void setOriginalEntityId(String originalEntityId) {
        this.originalEntityId = originalEntityId;
    }

    public String getBizCloudId() {
        return bizCloudId;
    }

    public void setBizCloudId(String bizCloudId) {
        this.bizCloudId = bizCloudId;
    }
}
