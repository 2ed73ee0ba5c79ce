// Stand-in of the host platform: runtime check box property.
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {
}
