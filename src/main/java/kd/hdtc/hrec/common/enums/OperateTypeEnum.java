/*
 * Type of the data a preset-data result carries; the code goes into the dataList JSON of a task
 * detail's result.
 */
package kd.hdtc.hrec.common.enums;

/**
 * @description 预置数据操作类型
 */
public enum OperateTypeEnum {
    /**
     * 技术数据
     */
    TECH("tech");

    private final String code;

    OperateTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
