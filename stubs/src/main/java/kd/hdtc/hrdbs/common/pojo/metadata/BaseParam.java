// Replacement of the shared HR module: what to generate (number, name, kind, parent, app, function group).
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.io.Serializable;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;

public class BaseParam implements Serializable {

    private String metadataNumber;
    private String metadataName;
    private MetadataGenTypeEnum type;
    private TimeLineConfigParam timeLineConfigParam;
    private String modelType;
    private String appId;
    private String bizUnitId;
    private String parentId;
    private String entityId;
    private String refEntityNumber;
    private String tableName;

    public String getMetadataNumber() {
        return metadataNumber;
    }

    public void setMetadataNumber(String metadataNumber) {
        this.metadataNumber = metadataNumber;
    }

    public String getMetadataName() {
        return metadataName;
    }

    public void setMetadataName(String metadataName) {
        this.metadataName = metadataName;
    }

    public MetadataGenTypeEnum getType() {
        return type;
    }

    public void setType(MetadataGenTypeEnum type) {
        this.type = type;
    }

    public TimeLineConfigParam getTimeLineConfigParam() {
        return timeLineConfigParam;
    }

    public void setTimeLineConfigParam(TimeLineConfigParam timeLineConfigParam) {
        this.timeLineConfigParam = timeLineConfigParam;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getBizUnitId() {
        return bizUnitId;
    }

    public void setBizUnitId(String bizUnitId) {
        this.bizUnitId = bizUnitId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getRefEntityNumber() {
        return refEntityNumber;
    }

    public void setRefEntityNumber(String refEntityNumber) {
        this.refEntityNumber = refEntityNumber;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

}
