// Stand-in of the host platform: multi-select combo field.
package kd.bos.metadata.entity.commonfield;

public class MulComboField extends ComboField {
}
