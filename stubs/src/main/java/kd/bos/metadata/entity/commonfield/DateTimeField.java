// Stand-in of the host platform: date-time field.
package kd.bos.metadata.entity.commonfield;

public class DateTimeField extends Field<DateTimeField> {
}
