// Stand-in of the host platform: date field.
package kd.bos.metadata.entity.commonfield;

public class DateField extends Field<DateField> {
}
