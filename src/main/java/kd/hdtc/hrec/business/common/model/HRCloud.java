/*
 * One HR business cloud as held by MenuFormMetadata: id, number and name.
 */
package kd.hdtc.hrec.business.common.model;

/**
 * @description 业务云
 */
public class HRCloud {

    private String id;
    private String number;
    private String name;

    /**
     * Leaves id, number and name null until the setters fill them, so each getter returns null
     * before its setter is called.
     */
    public HRCloud() {

    }

    /**
     * Sets all three values at once with no check, so a null or empty id, number or name is kept
     * as given.
     */
    public HRCloud(String id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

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
}
