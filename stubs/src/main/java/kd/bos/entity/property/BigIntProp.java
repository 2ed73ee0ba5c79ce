// Stand-in of the host platform: runtime long integer property.
package kd.bos.entity.property;

public class BigIntProp extends FieldProp {
}
