// Replacement of the shared HR module: one join term: main entity property = sub entity property.
package kd.hdtc.hrdbs.common.pojo.query;

import java.io.Serializable;

public class RelationCondition implements Serializable {

    private String mainEntityProp;
    private String mainEntityPropName;
    private String subEntityProp;
    private String subEntityPropName;

    public String getMainEntityProp() {
        return mainEntityProp;
    }

    public void setMainEntityProp(String mainEntityProp) {
        this.mainEntityProp = mainEntityProp;
    }

    public String getMainEntityPropName() {
        return mainEntityPropName;
    }

    public void setMainEntityPropName(String mainEntityPropName) {
        this.mainEntityPropName = mainEntityPropName;
    }

    public String getSubEntityProp() {
        return subEntityProp;
    }

    public void setSubEntityProp(String subEntityProp) {
        this.subEntityProp = subEntityProp;
    }

    public String getSubEntityPropName() {
        return subEntityPropName;
    }

    public void setSubEntityPropName(String subEntityPropName) {
        this.subEntityPropName = subEntityPropName;
    }

}
