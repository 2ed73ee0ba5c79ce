// Stand-in of the host platform: runtime decimal property.
package kd.bos.entity.property;

public class DecimalProp extends FieldProp {
}
