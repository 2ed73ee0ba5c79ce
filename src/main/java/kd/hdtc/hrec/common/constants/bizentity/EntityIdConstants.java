/*
 * Form ids of the host's templates that classify a business entity by its inherit path: employee
 * attachment templates, employee bill templates and org adjustment bill templates. A form whose
 * inherit path holds one of these ids gets the matching config type. The host's template forms
 * carry these ids.
 */
package kd.hdtc.hrec.common.constants.bizentity;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * @description 实体模板ID常量
 */
public final class EntityIdConstants {

    /**
     * 员工附件模板
     */
    public static final Set<String> EMP_ATTACH_TPL_SET = ImmutableSet.of("TPL_EMP_ATTACH");

    /**
     * 员工单据模板
     */
    public static final Set<String> EMP_BILL_TPL_SET = ImmutableSet.of("TPL_EMP_BILL");

    /**
     * 组织调整单模板
     */
    public static final Set<String> ORG_ADJ_BILL_TPL_SET = ImmutableSet.of("TPL_ORG_ADJBILL");

    private EntityIdConstants() {
    }
}
