// Stand-in of the host platform: runtime large text property.
package kd.bos.entity.property;

public class LargeTextProp extends FieldProp {
}
