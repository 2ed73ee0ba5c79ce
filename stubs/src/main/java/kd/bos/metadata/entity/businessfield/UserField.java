// Stand-in of the host platform: user field (a base-data field).
package kd.bos.metadata.entity.businessfield;

public class UserField extends BasedataField {
}
