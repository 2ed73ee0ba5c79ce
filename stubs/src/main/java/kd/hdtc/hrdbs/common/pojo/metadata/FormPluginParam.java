// Replacement of the shared HR module: a form plugin to add.
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.io.Serializable;

public class FormPluginParam implements Serializable {

    private String className;
    private String description;
    private Boolean enable;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

}
