// Stand-in of the host platform: modifier field (a base-data field).
package kd.bos.metadata.entity.businessfield;

public class ModifierField extends BasedataField {
}
