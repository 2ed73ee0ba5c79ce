// Stand-in of the host platform: runtime picture property.
package kd.bos.entity.property;

public class PictureProp extends FieldProp {
}
