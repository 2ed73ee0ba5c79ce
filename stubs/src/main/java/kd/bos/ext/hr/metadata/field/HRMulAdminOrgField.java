// Stand-in of the host platform: HR multi-select organization field (BaseEntityId).
package kd.bos.ext.hr.metadata.field;

import kd.bos.metadata.entity.commonfield.Field;

public class HRMulAdminOrgField extends Field<HRMulAdminOrgField> {
}
