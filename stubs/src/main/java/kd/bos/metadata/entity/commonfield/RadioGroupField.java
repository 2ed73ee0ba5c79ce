// Stand-in of the host platform: radio group field (a combo).
package kd.bos.metadata.entity.commonfield;

public class RadioGroupField extends ComboField {
}
