// Stand-in of the host platform: runtime integer property.
package kd.bos.entity.property;

public class IntegerProp extends FieldProp {
}
