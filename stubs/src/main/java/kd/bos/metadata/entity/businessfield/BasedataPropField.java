// Stand-in of the host platform: base-data property field (BaseDataFieldId: its base-data field; BaseDataPropKey: the property shown).
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.Field;

public class BasedataPropField extends Field<BasedataPropField> {

    public String getBaseDataFieldId() {
        return getStringProp("BaseDataFieldId");
    }

    public String getBaseDataPropKey() {
        return getStringProp("BaseDataPropKey");
    }
}
