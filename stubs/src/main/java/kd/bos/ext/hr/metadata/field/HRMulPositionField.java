// Stand-in of the host platform: HR multi-select position field (ShowBasedata).
package kd.bos.ext.hr.metadata.field;

import kd.bos.metadata.entity.commonfield.Field;

public class HRMulPositionField extends Field<HRMulPositionField> {

    public String getShowBasedata() {
        return getStringProp("ShowBasedata");
    }
}
