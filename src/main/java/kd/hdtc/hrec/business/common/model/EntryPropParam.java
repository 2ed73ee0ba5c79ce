/*
 * Carries the settings for one entry property: a number, a name, an isAddEntry flag that starts as
 * true, and a list of DynamicObject field rows that starts empty, so callers can append fields
 * without creating the list first.
 */
package kd.hdtc.hrec.business.common.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class EntryPropParam {

    private String number;
    private String name;
    private boolean isAddEntry = true;
    private List<DynamicObject> fieldList = new ArrayList<>();

    public EntryPropParam() {

    }
    /**
     * Leaves isAddEntry at its default of true; only the three-argument constructor or the setter
     * can make it false.
     */
    public EntryPropParam(String number, String name) {
        this.number = number;
        this.name = name;
    }
    public EntryPropParam(String number,String name,boolean isAddEntry){
        this.number = number;
        this.name = name;
        this.isAddEntry =isAddEntry;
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
    public List<DynamicObject> getFieldList() {
        return fieldList;
    }

    public void setFieldList(List<DynamicObject> fieldList) {
        this.fieldList = fieldList;
    }

    public boolean isAddEntry() {
        return isAddEntry;
    }

    public void setAddEntry(boolean addEntry) {
        isAddEntry = addEntry;
    }
}
