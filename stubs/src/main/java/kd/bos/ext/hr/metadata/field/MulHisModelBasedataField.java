// Stand-in of the host platform: HR history-model multi-select base-data field (BaseEntityId).
package kd.bos.ext.hr.metadata.field;

import kd.bos.metadata.entity.commonfield.Field;

public class MulHisModelBasedataField extends Field<MulHisModelBasedataField> {

    public String getBaseEntityId() {
        return getStringProp("BaseEntityId");
    }

    public void setBaseEntityId(String v) {
        setProp("BaseEntityId", v);
    }
}
