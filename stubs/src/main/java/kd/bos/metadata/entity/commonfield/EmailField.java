// Stand-in of the host platform: e-mail field.
package kd.bos.metadata.entity.commonfield;

public class EmailField extends Field<EmailField> {
}
