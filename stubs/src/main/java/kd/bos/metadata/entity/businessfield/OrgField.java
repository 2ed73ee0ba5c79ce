// Stand-in of the host platform: organization field (a base-data field).
package kd.bos.metadata.entity.businessfield;

public class OrgField extends BasedataField {
}
