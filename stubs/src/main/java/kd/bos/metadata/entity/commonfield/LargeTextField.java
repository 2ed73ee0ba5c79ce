// Stand-in of the host platform: large text field.
package kd.bos.metadata.entity.commonfield;

public class LargeTextField extends Field<LargeTextField> {
}
