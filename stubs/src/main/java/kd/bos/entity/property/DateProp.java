// Stand-in of the host platform: runtime date property.
package kd.bos.entity.property;

public class DateProp extends FieldProp {
}
