// Stand-in of the host platform: HR position field (ShowBasedata).
package kd.bos.ext.hr.metadata.field;

import kd.bos.metadata.entity.commonfield.Field;

public class HRPositionField extends Field<HRPositionField> {

    public String getShowBasedata() {
        return getStringProp("ShowBasedata");
    }
}
