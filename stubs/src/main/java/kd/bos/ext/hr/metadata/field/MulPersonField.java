// Stand-in of the host platform: HR multi-select person field (PersonEntityName).
package kd.bos.ext.hr.metadata.field;

import kd.bos.metadata.entity.commonfield.Field;

public class MulPersonField extends Field<MulPersonField> {

    public String getPersonEntityName() {
        return getStringProp("PersonEntityName");
    }
}
