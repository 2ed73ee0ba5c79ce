/*
 * The parsed tree of a business entity: its number and name, the head field rows and the entries,
 * each entry with its own field rows. Both lists start empty and mutable, so an entity without
 * tree rows still gives empty lists.
 */
package kd.hdtc.hrec.business.common.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class EntityPropParam {

    private String number;
    private String name;
    private List<DynamicObject> fieldList = new ArrayList<>();
    private List<EntryPropParam> entryEntityList = new ArrayList<>();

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

    public List<EntryPropParam> getEntryEntityList() {
        return entryEntityList;
    }

    public void setEntryEntityList(List<EntryPropParam> entryEntityList) {
        this.entryEntityList = entryEntityList;
    }
}
