/*
 * Holds the identity of a form embedded into a parent form: the embedded form's id and number, the
 * entity that form belongs to and that entity's id, the tab container number, and whether the form
 * is already embedded in the current parent. The fields are package-visible and mutable, and
 * nothing validates them.
 */
package kd.hdtc.hrec.business.domain.extcase.bean;

public class EmbedMetaDataBean {
    /**
     * 嵌入表单Id
     */
    String refFormId;

    /**
     * 嵌入表单编码
     */
    String refFormNumber;

    /**
     * 嵌入表单归属实体
     */
    String refEntityNumber;

    /**
     * 嵌入表单归属实体Id
     */
    String refEntityId;

    /**
     * 选项卡编码
     */
    String containerFlexNumber;

    /**
     * 当前父表单中已嵌入标识
     */
    Boolean isEmbedForm;

    public EmbedMetaDataBean() {

    }

    /**
     * The entity id comes before the entity number here, which differs from the field order;
     * containerFlexNumber and isEmbedForm stay null.
     */
    public EmbedMetaDataBean(String refFormId, String refFormNumber, String refEntityId, String refEntityNumber) {
        this.refFormId = refFormId;
        this.refFormNumber = refFormNumber;
        this.refEntityId = refEntityId;
        this.refEntityNumber = refEntityNumber;
    }

    public String getRefFormId() {
        return refFormId;
    }

    public void setRefFormId(String refFormId) {
        this.refFormId = refFormId;
    }

    public String getRefFormNumber() {
        return refFormNumber;
    }

    public void setRefFormNumber(String refFormNumber) {
        this.refFormNumber = refFormNumber;
    }

    public String getRefEntityNumber() {
        return refEntityNumber;
    }

    public void setRefEntityNumber(String refEntityNumber) {
        this.refEntityNumber = refEntityNumber;
    }

    public String getRefEntityId() {
        return refEntityId;
    }

    public void setRefEntityId(String refEntityId) {
        this.refEntityId = refEntityId;
    }

    /**
     * The field is a Boolean rather than a boolean, so this returns null until a setter is called.
     */
    public Boolean getIsEmbedForm() {
        return isEmbedForm;
    }

    public void setIsEmbedForm(Boolean isEmbedForm) {
        this.isEmbedForm = isEmbedForm;
    }

    public String getContainerFlexNumber() {
        return containerFlexNumber;
    }

    public void setContainerFlexNumber(String containerFlexNumber) {
        this.containerFlexNumber = containerFlexNumber;
    }

    /**
     * This pair reads and writes the same isEmbedForm field as getIsEmbedForm and setIsEmbedForm,
     * so either pair may be used.
     */
    public Boolean getEmbedForm() {
        return isEmbedForm;
    }

    public void setEmbedForm(Boolean embedForm) {
        isEmbedForm = embedForm;
    }
}
