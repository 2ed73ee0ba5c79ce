// Stand-in of the host platform: integer field.
package kd.bos.metadata.entity.commonfield;

public class IntegerField extends Field<IntegerField> {
}
