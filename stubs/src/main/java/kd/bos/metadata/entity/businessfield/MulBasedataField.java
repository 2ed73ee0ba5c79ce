// Stand-in of the host platform: multi-select base-data field (BaseEntityId).
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.Field;

public class MulBasedataField extends Field<MulBasedataField> {

    public String getBaseEntityId() {
        return getStringProp("BaseEntityId");
    }
}
