// Stand-in of the host platform: HR employee field (EmployeeEntityName, BillFormId).
package kd.bos.ext.hr.metadata.field;

import kd.bos.metadata.entity.commonfield.Field;

public class EmployeeField extends Field<EmployeeField> {

    public String getEmployeeEntityName() {
        return getStringProp("EmployeeEntityName");
    }

    public String getBillFormId() {
        return getStringProp("BillFormId");
    }
}
