/*
 * Messages of the business model check. get() loads the localized text; the *_MSG texts are
 * String.format patterns whose first argument is the 1-based row number: NOT_EMPTY_MSG takes the
 * row and the names of the empty columns, ISV_PREFIX_MSG the row and the required prefix, the
 * others the row only. FIELD_NUMBER, FIELD_NAME, FIELD_TYPE and FIELD_CONFIG are column names put
 * into NOT_EMPTY_MSG.
 */
package kd.hdtc.hrec.common.msgEnum;

import kd.hdtc.hrec.business.common.util.MultiLangEnumBridge;

/**
 * @description 业务模型校验提示
 */
public enum BizModelMsgEnum {

    NAME_NOT_EMPTY(new MultiLangEnumBridge("名称不能为空。", "BizModelMsgEnum_0", "hdtc-hrec-common")),

    FIELD_NUMBER(new MultiLangEnumBridge("标识", "BizModelMsgEnum_1", "hdtc-hrec-common")),

    FIELD_NAME(new MultiLangEnumBridge("名称", "BizModelMsgEnum_2", "hdtc-hrec-common")),

    FIELD_TYPE(new MultiLangEnumBridge("字段类型", "BizModelMsgEnum_3", "hdtc-hrec-common")),

    FIELD_CONFIG(new MultiLangEnumBridge("字段配置", "BizModelMsgEnum_4", "hdtc-hrec-common")),

    /**
     * 第%s行，%s不能为空
     */
    NOT_EMPTY_MSG(new MultiLangEnumBridge("第%s行：%s不能为空。", "BizModelMsgEnum_5", "hdtc-hrec-common")),

    /**
     * 第%s行，标识需以%s开头
     */
    ISV_PREFIX_MSG(new MultiLangEnumBridge("第%s行：标识需以“%s”开头。", "BizModelMsgEnum_6", "hdtc-hrec-common")),

    NUMBER_LENGTH_MSG(new MultiLangEnumBridge("第%s行：标识长度不能超过20个字符。", "BizModelMsgEnum_7", "hdtc-hrec-common")),

    FIELD_NUMBER_PATTERN_MSG(new MultiLangEnumBridge("第%s行：标识格式不正确。", "BizModelMsgEnum_8", "hdtc-hrec-common")),

    ATTACHPANEL_NOT_SUPPORT(new MultiLangEnumBridge("第%s行：分录字段不支持附件面板。", "BizModelMsgEnum_9", "hdtc-hrec-common"));

    private final MultiLangEnumBridge bridge;

    BizModelMsgEnum(MultiLangEnumBridge bridge) {
        this.bridge = bridge;
    }

    public String get() {
        return bridge.loadKDString();
    }
}
