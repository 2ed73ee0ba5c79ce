/*
 * One business app of an HR cloud as read from the app table: id, number, name, the id of the app
 * it extends (masterid, empty for an original app) and its sequence in the cloud.
 */
package kd.hdtc.hrec.business.common.model;

/**
 * @description 业务应用
 */
public class HRApp {

    private String id;
    private String number;
    private String name;
    private String masterid;
    private int sequence;

    public HRApp(String id, String number, String name, String masterid, int sequence) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.masterid = masterid;
        this.sequence = sequence;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getMasterid() {
        return masterid;
    }

    public int getSequence() {
        return sequence;
    }
}
