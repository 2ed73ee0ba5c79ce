// Stand-in of the host platform: runtime time property.
package kd.bos.entity.property;

public class TimeProp extends FieldProp {
}
