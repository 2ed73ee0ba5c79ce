// Stand-in of the host platform: runtime amount property.
package kd.bos.entity.property;

public class AmountProp extends FieldProp {
}
