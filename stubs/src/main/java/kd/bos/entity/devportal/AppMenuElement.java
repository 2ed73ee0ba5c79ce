// Stand-in of the host platform: one menu of a business app (id, parent id, name, number, form it opens, visible).
package kd.bos.entity.devportal;

import kd.bos.dataentity.entity.LocaleString;

public class AppMenuElement {

    private String id;
    private String parentId;
    private LocaleString name;
    private String number;
    private String formId;
    private String visible = "true";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** Blank or the app id for a top menu. */
    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /** Id of the form the menu opens. */
    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    /** "true" or "false". */
    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }
}
