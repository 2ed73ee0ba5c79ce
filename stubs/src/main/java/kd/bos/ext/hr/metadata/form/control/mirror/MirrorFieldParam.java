// Stand-in of the host platform: parameter of an HR mirror control (MirrorType, MirrorFields JSON, MirPkFieldId...).
package kd.bos.ext.hr.metadata.form.control.mirror;

import java.util.Map;

public class MirrorFieldParam {
    private final Map<String, Object> map;

    public MirrorFieldParam(Map<String, Object> map) {
        this.map = map;
    }

    public String getMirPkFieldId() {
        return str("MirPkFieldId");
    }

    public void setMirPkFieldId(String v) {
        map.put("MirPkFieldId", v);
    }

    public String getMirrorFields() {
        return str("MirrorFields");
    }

    public void setMirrorFields(String v) {
        map.put("MirrorFields", v);
    }

    private String str(String k) {
        Object v = map.get(k);
        return v == null ? null : v.toString();
    }
}
