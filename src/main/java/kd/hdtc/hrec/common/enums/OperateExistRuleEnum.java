/*
 * What a preset-data operate does with rows that already exist: delete them and insert the new
 * ones, or update them in place. The code is the stored existrule value of hrec_operate;
 * getExistRuleByNumber gives null for an empty or unknown code, which the operate treats as skip
 * (existing rows are kept and the new ones with the same key dropped).
 */
package kd.hdtc.hrec.common.enums;

/**
 * @description 操作数据已存在时的处理策略
 */
public enum OperateExistRuleEnum {
    /**
     * 已存在时先删除再新增
     */
    EXIST_DELETE_INSERT("1"),
    /**
     * 已存在时更新
     */
    EXIST_UPDATE("2");

    private final String code;

    OperateExistRuleEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static OperateExistRuleEnum getExistRuleByNumber(String number) {
        for (OperateExistRuleEnum existRule : values()) {
            if (existRule.code.equals(number)) {
                return existRule;
            }
        }
        // 未配置或未知编码：跳过
        return null;
    }
}
