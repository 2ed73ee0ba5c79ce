// Stand-in of the host platform: show parameter of an embedded form (RefFormId, RefFormNumber, RefEntityNumber...).
package kd.bos.metadata.form.control.embedform;

import java.util.Map;

public class EmbedFormShowParam {
    private final Map<String, Object> map;

    public EmbedFormShowParam(Map<String, Object> map) {
        this.map = map;
    }

    public Map<String, Object> getMap() {
        return map;
    }

    public String getRefFormId() {
        return str("RefFormId");
    }

    public void setRefFormId(String v) {
        map.put("RefFormId", v);
    }

    public String getRefFormNumber() {
        return str("RefFormNumber");
    }

    public void setRefFormNumber(String v) {
        map.put("RefFormNumber", v);
    }

    public String getRefEntityNumber() {
        return str("RefEntityNumber");
    }

    public void setRefEntityNumber(String v) {
        map.put("RefEntityNumber", v);
    }

    private String str(String k) {
        Object v = map.get(k);
        return v == null ? null : v.toString();
    }
}
