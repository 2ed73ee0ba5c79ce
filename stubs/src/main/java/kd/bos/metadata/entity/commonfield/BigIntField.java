// Stand-in of the host platform: long integer field.
package kd.bos.metadata.entity.commonfield;

public class BigIntField extends Field<BigIntField> {
}
