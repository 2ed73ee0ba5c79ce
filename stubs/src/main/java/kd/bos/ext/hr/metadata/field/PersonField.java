// Stand-in of the host platform: HR person field (PersonEntityName).
package kd.bos.ext.hr.metadata.field;

import kd.bos.metadata.entity.commonfield.Field;

public class PersonField extends Field<PersonField> {

    public String getPersonEntityName() {
        return getStringProp("PersonEntityName");
    }
}
