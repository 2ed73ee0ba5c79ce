// Stand-in of the host platform: HR organization field (BaseEntityId).
package kd.bos.ext.hr.metadata.field;

import kd.bos.metadata.entity.commonfield.Field;

public class HRAdminOrgField extends Field<HRAdminOrgField> {
}
