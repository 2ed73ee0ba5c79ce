// Stand-in of the host platform: base-data field (BaseEntityId: the referenced entity).
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.Field;

public class BasedataField extends Field<BasedataField> {

    public String getBaseEntityId() {
        return getStringProp("BaseEntityId");
    }
}
