// Stand-in of the host platform: bill status field (a combo).
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.ComboField;

public class BillStatusField extends ComboField {
}
