// Stand-in of the host platform: base-data property field (BaseDataFieldId: its base-data field; BaseDataPropKey: the property shown).
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.Field;

public class BasedataPropField extends Field<BasedataPropField> {

    public String getBaseDataFieldId() {
        return getStringProp("BaseDataFieldId");
    }

    public void setBaseDataFieldId(String v) {
        setProp("BaseDataFieldId", v);
    }

    public String getBaseDataPropKey() {
        return getStringProp("BaseDataPropKey");
    }

    public void setBaseDataPropKey(String v) {
        setProp("BaseDataPropKey", v);
    }
}
