/*
 * Holds the descriptive values of one menu-related form as a plain mutable bean: identifiers,
 * model type, inheritance path, parent and master ids, string-valued flags, and references to an
 * HRCloud, an HRApp and an AppMenuElement. Nothing is validated or derived; every getter returns
 * exactly what its setter last stored, and fields that are never set stay null.
 */
package kd.hdtc.hrec.business.common.model;

import kd.bos.entity.devportal.AppMenuElement;

/**
 *@description：  菜单元数据
 */
public class MenuFormMetadata {
    private String id;//id
    private String number;//number
    private String name;//name
    private String modelType;//单据模型
    private String inheritPath;
    private String basedatafield;//基础资料字段
    private String parentid;
    private String type;//表单类型
    private String masterid;//mainId
    /**
     * The flag-named fields istemplate, isextended, enabled and isinherit are typed String, so
     * this class does no boolean parsing and callers compare the stored text themselves.
     */
    private String istemplate;//istemplate
    private String isv;
    private String isextended;//扩展
    private String enabled;
    private String isinherit;//继承
    /**
     * hrCloud, hrApp and menuElement are held as object references set directly by the setters, so
     * the caller's instances are shared rather than stored by id.
     */
    private HRCloud hrCloud;//所属云平台
    private HRApp hrApp;//应用
    private AppMenuElement menuElement;
    /**
     * relateMetadata and resolveRule are plain strings here; RelatedFormMetadata has fields of the
     * same names and maps rule codes such as MenuRelated to display labels, but this class does no
     * such mapping.
     */
    private String relateMetadata;
    private String resolveRule;//单据解析规则

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getInheritPath() {
        return inheritPath;
    }

    public void setInheritPath(String inheritPath) {
        this.inheritPath = inheritPath;
    }

    public String getBasedatafield() {
        return basedatafield;
    }

    public void setBasedatafield(String basedatafield) {
        this.basedatafield = basedatafield;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMasterid() {
        return masterid;
    }

    public void setMasterid(String masterid) {
        this.masterid = masterid;
    }

    public String getIstemplate() {
        return istemplate;
    }

    public void setIstemplate(String istemplate) {
        this.istemplate = istemplate;
    }

    public String getIsv() {
        return isv;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }

    public String getIsextended() {
        return isextended;
    }

    public void setIsextended(String isextended) {
        this.isextended = isextended;
    }

    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public String getIsinherit() {
        return isinherit;
    }

    public void setIsinherit(String isinherit) {
        this.isinherit = isinherit;
    }

    public HRCloud getHrCloud() {
        return hrCloud;
    }

    public void setHrCloud(HRCloud hrCloud) {
        this.hrCloud = hrCloud;
    }

    public HRApp getHrApp() {
        return hrApp;
    }

    public void setHrApp(HRApp hrApp) {
        this.hrApp = hrApp;
    }

    public AppMenuElement getMenuElement() {
        return menuElement;
    }

    public void setMenuElement(AppMenuElement menuElement) {
        this.menuElement = menuElement;
    }

    public String getRelateMetadata() {
        return relateMetadata;
    }

    public void setRelateMetadata(String relateMetadata) {
        this.relateMetadata = relateMetadata;
    }

    /**
     * The text is labelled FormMetaData and covers only the string fields from id through
     * isinherit; hrCloud, hrApp, menuElement, relateMetadata and resolveRule are left out, so two
     * objects that differ only in those print identically. A null field prints as the word null
     * inside its quotes.
     */
    @Override
    public String toString() {
        return "FormMetaData{" +
                "id='" + id + '\'' +
                ", number='" + number + '\'' +
                ", name='" + name + '\'' +
                ", modelType='" + modelType + '\'' +
                ", inheritPath='" + inheritPath + '\'' +
                ", basedatafield='" + basedatafield + '\'' +
                ", parentid='" + parentid + '\'' +
                ", type='" + type + '\'' +
                ", masterid='" + masterid + '\'' +
                ", istemplate='" + istemplate + '\'' +
                ", isv='" + isv + '\'' +
                ", isextended='" + isextended + '\'' +
                ", enabled='" + enabled + '\'' +
                ", isinherit='" + isinherit + '\'' +
                '}';
    }

    /**
     * The resolveRule accessors sit after toString but, like the rest, store and return the value
     * unchanged.
     */
    public String getResolveRule() {
        return resolveRule;
    }

    public void setResolveRule(String resolveRule) {
        this.resolveRule = resolveRule;
    }
}
