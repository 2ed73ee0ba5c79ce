// Stand-in of the host platform: currency field (a base-data field).
package kd.bos.metadata.entity.businessfield;

public class CurrencyField extends BasedataField {
}
