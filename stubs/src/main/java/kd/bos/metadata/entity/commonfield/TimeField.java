// Stand-in of the host platform: time field.
package kd.bos.metadata.entity.commonfield;

public class TimeField extends Field<TimeField> {
}
