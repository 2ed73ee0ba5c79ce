// Stand-in of the host platform: runtime text property.
package kd.bos.entity.property;

public class TextProp extends FieldProp {
}
