// Stand-in of the host platform: text field (MinLength, MaxLength).
package kd.bos.metadata.entity.commonfield;

public class TextField extends Field<TextField> {

    public int getMinLength() {
        return getIntProp("MinLength", 0);
    }

    public int getMaxLength() {
        return getIntProp("MaxLength", 255);
    }

    public void setMaxLength(int v) {
        setProp("MaxLength", v);
    }
}
