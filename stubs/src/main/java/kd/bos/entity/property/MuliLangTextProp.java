// Stand-in of the host platform: runtime multi-language text property.
package kd.bos.entity.property;

public class MuliLangTextProp extends FieldProp {
}
