// Replacement of the shared HR module: a query entity (main entity joined with sub entities) and its list to generate.
package kd.hdtc.hrdbs.common.pojo.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QueryGenParam implements Serializable {

    private String appId;
    private String number;
    private String name;
    private String unit;
    private QueryEntity mainEntity;
    private List<QueryEntity> subQueryEntityList = new ArrayList<>();
    private List<QueryField> queryFieldList = new ArrayList<>();
    private QueryList queryList;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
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

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public QueryEntity getMainEntity() {
        return mainEntity;
    }

    public void setMainEntity(QueryEntity mainEntity) {
        this.mainEntity = mainEntity;
    }

    public List<QueryEntity> getSubQueryEntityList() {
        return subQueryEntityList;
    }

    public void setSubQueryEntityList(List<QueryEntity> subQueryEntityList) {
        this.subQueryEntityList = subQueryEntityList;
    }

    public List<QueryField> getQueryFieldList() {
        return queryFieldList;
    }

    public void setQueryFieldList(List<QueryField> queryFieldList) {
        this.queryFieldList = queryFieldList;
    }

    public QueryList getQueryList() {
        return queryList;
    }

    public void setQueryList(QueryList queryList) {
        this.queryList = queryList;
    }

}
