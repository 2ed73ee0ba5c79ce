// Stand-in of the host platform: design metadata (form or entity): id, number (key), name, model type, app, ISV, parent.
package kd.bos.metadata;

import kd.bos.dataentity.entity.LocaleString;

public abstract class AbstractMetadata {
    private String id;
    private String key;
    private LocaleString name;
    private String modelType;
    private String bizappId;
    private String isv;
    private String parentId;
    private String masterId;
    private String devType;
    private String inheritPath;
    private boolean template;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The metadata number. */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setNumber(String number) {
        this.key = number;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getBizappId() {
        return bizappId;
    }

    public void setBizappId(String bizappId) {
        this.bizappId = bizappId;
    }

    public String getIsv() {
        return isv;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }

    /** Id of the metadata this one inherits from or extends (null for none). */
    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /** Id of the metadata this one extends: as set, else the parent id of an extension (dev type "2"); null for others. */
    public String getMasterId() {
        if (masterId != null && !masterId.isEmpty()) {
            return masterId;
        }
        return "2".equals(devType) ? parentId : null;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    /** "2" for an extension, "1" for an inherited one, "0" otherwise (unless set). */
    public String getDevType() {
        if (devType != null) {
            return devType;
        }
        if (masterId != null && !masterId.isEmpty()) {
            return "2";
        }
        return parentId == null || parentId.isEmpty() ? "0" : "1";
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public boolean isExtension() {
        return getMasterId() != null && !getMasterId().isEmpty();
    }

    /** Ids of the ancestors, root first, comma separated ("" when none); MetadataDao sets it on save. */
    public String getInheritPath() {
        return inheritPath == null ? "" : inheritPath;
    }

    public void setInheritPath(String inheritPath) {
        this.inheritPath = inheritPath;
    }

    public boolean isTemplate() {
        return template;
    }

    public void setTemplate(boolean template) {
        this.template = template;
    }

    protected void copyHeadTo(AbstractMetadata m) {
        m.id = id;
        m.key = key;
        m.name = name == null ? null : new LocaleString(name.getLocaleValue());
        m.modelType = modelType;
        m.bizappId = bizappId;
        m.isv = isv;
        m.parentId = parentId;
        m.masterId = masterId;
        m.devType = devType;
        m.inheritPath = inheritPath;
        m.template = template;
    }

    /** A deep copy. */
    public abstract AbstractMetadata copy();
}
