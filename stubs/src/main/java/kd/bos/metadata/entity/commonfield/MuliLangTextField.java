// Stand-in of the host platform: multi-language text field.
package kd.bos.metadata.entity.commonfield;

public class MuliLangTextField extends Field<MuliLangTextField> {
}
