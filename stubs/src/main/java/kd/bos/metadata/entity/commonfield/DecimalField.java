// Stand-in of the host platform: decimal field (Scale, Precision).
package kd.bos.metadata.entity.commonfield;

public class DecimalField extends Field<DecimalField> {

    public int getScale() {
        return getIntProp("Scale", 2);
    }

    public int getPrecision() {
        return getIntProp("Precision", 23);
    }
}
