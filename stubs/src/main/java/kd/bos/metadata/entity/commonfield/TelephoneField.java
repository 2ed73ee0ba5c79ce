// Stand-in of the host platform: telephone field.
package kd.bos.metadata.entity.commonfield;

public class TelephoneField extends Field<TelephoneField> {
}
