/*
 * Supplies the fixed values that MobileLayoutMataExtendServiceImpl reads when extending a mobile
 * layout: the business unit id, the app id hspm, and the numbers of the single-layout and
 * multi-line layout templates.
 */
package kd.hdtc.hrec.business.domain.taskoperate.operate.common.person;

/**
 *<p>Title : ErEmployeeMobileLayoutMetadataExtendServiceImpl</p>
 **/
public class ErEmployeeMobileLayoutMetadataExtendServiceImpl extends MobileLayoutMataExtendServiceImpl {
    private static final String HRBM_EMP_MOB_MUL_LY_TPL = "hrbm_emp_mob_mul_tpl";
    private static final String HRBM_EMP_MOB_LAYOUT_TPL = "hrbm_emp_mob_layout_tpl";
    private static final String BIZ_UNIT_ID = "247ZBID754FH";
    @Override
    protected String getBizUnitId() {
        return BIZ_UNIT_ID;
    }

    @Override
    protected String getAppId() {
        return "hspm";
    }

    @Override
    protected String getMobTPL() {
        return HRBM_EMP_MOB_LAYOUT_TPL;
    }

    @Override
    protected String getMobMulTPL() {
        return HRBM_EMP_MOB_MUL_LY_TPL;
    }
}
