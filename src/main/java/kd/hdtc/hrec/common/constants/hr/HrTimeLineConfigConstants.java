/*
 * Timeline settings of the HR person-info templates: the template form id maps to the logic key,
 * the field whose value ties the versions of one record together on the timeline. Templates not
 * listed have no timeline config.
 */
package kd.hdtc.hrec.common.constants.hr;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * @description 人员信息时序配置常量
 */
public final class HrTimeLineConfigConstants {

    /**
     * 模板ID -> 时序逻辑主键
     */
    public static final Map<String, String> HRPI_TIMELINE_CONFIG_KEY_MAP = ImmutableMap.of(
            "TPL_HRPI_PERSON_TIMELINE", "person",
            "TPL_HRPI_EMPLOYEE_TIMELINE", "employee");

    private HrTimeLineConfigConstants() {
    }
}
