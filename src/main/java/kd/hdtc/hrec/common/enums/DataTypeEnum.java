/*
 * What happened to one preset data id in a task result; the code goes into each idList entry.
 */
package kd.hdtc.hrec.common.enums;

/**
 * @description 预置数据变动类型
 */
public enum DataTypeEnum {
    /**
     * 新增
     */
    ADD("add");

    private final String code;

    DataTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
