// Stand-in of the host platform: picture field.
package kd.bos.metadata.entity.commonfield;

public class PictureField extends Field<PictureField> {
}
