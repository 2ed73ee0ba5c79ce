// Stand-in of the host platform: runtime date-time property.
package kd.bos.entity.property;

public class DateTimeProp extends FieldProp {
}
