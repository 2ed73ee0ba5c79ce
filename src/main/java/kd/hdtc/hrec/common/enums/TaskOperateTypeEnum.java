/*
 * Kind of a task operate as stored in the operatetype column of hrec_operate: "1" for operates that
 * generate metadata (forms, layouts, queries, apps and menus), "2" for operates that write preset
 * rows. getOperateTypeByNumber gives null for an empty or unknown code.
 */
package kd.hdtc.hrec.common.enums;

/**
 * @description 任务操作类型
 */
public enum TaskOperateTypeEnum {
    /**
     * 元数据
     */
    METADATA("1"),
    /**
     * 预置数据
     */
    PRESET_DATA("2");

    private final String code;

    TaskOperateTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static TaskOperateTypeEnum getOperateTypeByNumber(String number) {
        for (TaskOperateTypeEnum operateType : values()) {
            if (operateType.code.equals(number)) {
                return operateType;
            }
        }
        return null;
    }
}
