// Stand-in of the host platform: creator field (a base-data field).
package kd.bos.metadata.entity.businessfield;

public class CreaterField extends BasedataField {
}
