// Stand-in of the host platform: HR history-model multi-select base-data field (BaseEntityId).
package kd.bos.ext.hr.metadata.field;

import kd.bos.metadata.entity.commonfield.Field;

public class MulHisModelBasedataField extends Field<MulHisModelBasedataField> {
}
