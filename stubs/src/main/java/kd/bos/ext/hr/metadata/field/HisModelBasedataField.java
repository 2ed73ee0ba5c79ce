// Stand-in of the host platform: HR history-model base-data field (a base-data field).
package kd.bos.ext.hr.metadata.field;

import kd.bos.metadata.entity.businessfield.BasedataField;

public class HisModelBasedataField extends BasedataField {
}
