// Replacement of the shared HR module: an entity of a query, with its join conditions to the main entity.
package kd.hdtc.hrdbs.common.pojo.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QueryEntity implements Serializable {

    private String number;
    private String name;
    private String alias;
    private List<RelationCondition> relationConditionList = new ArrayList<>();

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

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public List<RelationCondition> getRelationConditionList() {
        return relationConditionList;
    }

    public void setRelationConditionList(List<RelationCondition> relationConditionList) {
        this.relationConditionList = relationConditionList;
    }

}
