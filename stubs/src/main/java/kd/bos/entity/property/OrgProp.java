// Stand-in of the host platform: runtime organization property (BaseEntityId).
package kd.bos.entity.property;

public class OrgProp extends FieldProp {
}
