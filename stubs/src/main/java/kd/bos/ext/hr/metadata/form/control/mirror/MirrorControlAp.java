// Stand-in of the host platform: HR mirror control; its MirrorParam design property is a MirrorFieldParam.
package kd.bos.ext.hr.metadata.form.control.mirror;

import java.util.Map;

import kd.bos.metadata.form.ControlAp;

public class MirrorControlAp extends ControlAp<MirrorControlAp> {

    /** View on the MirrorParam map (null when the control has none); setters write through. */
    @SuppressWarnings("unchecked")
    public MirrorFieldParam getMirrorParam() {
        Object v = getProp("MirrorParam");
        return v instanceof Map ? new MirrorFieldParam((Map<String, Object>) v) : null;
    }
}
