/*
 * Extension status of a source bill in the bill view list: not yet extended, or extended by at
 * least one extension bill.
 */
package kd.hdtc.hrec.common.constants;

/**
 * @description 扩展配置列表常量
 */
public final class ExtConfigListConstants {

    /**
     * 未扩展
     */
    public static final int INIT_STATUS = 0;

    /**
     * 已扩展
     */
    public static final int EXT_STATUS = 1;

    private ExtConfigListConstants() {
    }
}
