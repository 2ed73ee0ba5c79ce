// Stand-in of the host platform: attachment field.
package kd.bos.metadata.entity.commonfield;

public class AttachmentField extends Field<AttachmentField> {
}
