// Stand-in of the host platform: a design control of a form (key, id, parent id, index, properties).
package kd.bos.metadata.form;

import java.util.Map;

import kd.bos.ext.hr.metadata.form.control.mirror.MirrorControlAp;
import kd.bos.metadata.MetaItem;
import kd.bos.metadata.form.control.embedform.EmbedFormAp;

public class ControlAp<T> extends MetaItem {

    /** A control of a design type: MirrorControlAp and EmbedFormAp get their classes, others a plain ControlAp. */
    public static ControlAp<?> create(String type) {
        if ("MirrorControlAp".equals(type)) {
            return new MirrorControlAp();
        }
        if ("EmbedFormAp".equals(type)) {
            return new EmbedFormAp();
        }
        ControlAp<?> ap = new ControlAp<>();
        ap.setTypeName(type);
        return ap;
    }

    @SuppressWarnings("unchecked")
    public static ControlAp<?> fromDesignMap(Map<String, Object> m) {
        Object type = m.get("_Type_");
        ControlAp<?> ap = create(type == null ? "ControlAp" : type.toString());
        ap.fillFromDesignMap(m);
        return ap;
    }
}
