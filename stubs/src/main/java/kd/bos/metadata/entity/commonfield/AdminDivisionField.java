// Stand-in of the host platform: administrative division field.
package kd.bos.metadata.entity.commonfield;

public class AdminDivisionField extends Field<AdminDivisionField> {
}
