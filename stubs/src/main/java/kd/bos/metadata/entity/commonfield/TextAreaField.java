// Stand-in of the host platform: multi-line text field (MaxLength).
package kd.bos.metadata.entity.commonfield;

public class TextAreaField extends Field<TextAreaField> {

    public int getMaxLength() {
        return getIntProp("MaxLength", 255);
    }
}
