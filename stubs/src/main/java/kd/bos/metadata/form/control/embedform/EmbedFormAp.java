// Stand-in of the host platform: an embedded-form control; its ShowParam design property names the form shown.
package kd.bos.metadata.form.control.embedform;

import java.util.HashMap;
import java.util.Map;

import kd.bos.metadata.form.ControlAp;

public class EmbedFormAp extends ControlAp<EmbedFormAp> {

    /** View on the ShowParam map (null when the control has none); setters write through. */
    @SuppressWarnings("unchecked")
    public EmbedFormShowParam getShowParam() {
        Object v = getProp("ShowParam");
        return v instanceof Map ? new EmbedFormShowParam((Map<String, Object>) v) : null;
    }

    public void setShowParam(EmbedFormShowParam showParam) {
        setProp("ShowParam", showParam == null ? null : showParam.getMap());
    }

    public EmbedFormShowParam createShowParam() {
        EmbedFormShowParam p = new EmbedFormShowParam(new HashMap<>());
        setShowParam(p);
        return p;
    }
}
