// Stand-in of the host platform: city field (a base-data field).
package kd.bos.metadata.entity.businessfield;

public class CityField extends BasedataField {
}
