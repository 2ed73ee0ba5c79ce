/*
 * Extends the "entryentity_info" entry of the batch change bill form. Every generated field
 * number, and every basedata or currency key those fields reference, gets the prefix "info_".
 */
package kd.hdtc.hrec.business.domain.taskoperate.operate.org;

import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;

public class BatchOrgInfoEntryExtOperateServiceImpl extends AbstractOtherEntryExtOperateService {

    private static final String ENTITY_NUMBER = "homs_orgbatchchgbill";


    @Override
    protected String getEntityNumber() {
        return ENTITY_NUMBER;
    }

    protected String getEntryEntityNumber() {
        return "entryentity_info";
    }

    @Override
    protected void fillFieldParam(FieldParam fieldParam) {
        // The parent runs first, so the reference property lookup uses the number before it is
        // prefixed.
        super.fillFieldParam(fieldParam);
        // The prefixed number is the one later tested against existing form keys for ADD or
        // UPDATE.
        fieldParam.setNumber(getEntryPrefix() + fieldParam.getNumber());
        fieldParam.cancelAutoGenFieldName();
    }

    public String getEntryPrefix() {
        return "info_";
    }
}
