/*
 * Maps the platform's field type names to localized display names and to a flag saying whether
 * that field type has field configuration. Callers pass a type string to getFieldType to get the
 * constant, or to getExtField to get only the flag, with unknown types giving null or false.
 */
package kd.hdtc.hrec.business.common.metadatafield;

import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrec.business.common.util.MultiLangEnumBridge;

/**
 * 把对象的字段类型对象转为文本类
 *
 */
public enum FieldTypeEnum {
    /**
     * 文本框
     */
    TEXTFIELD("TextField", new MultiLangEnumBridge("文本", "FieldTypeEnum_1", "hdtc-hrdbs-business"), true),
    /**
     * 手机号码字段类型
     */
    TELEPHONEFIELD("TelephoneField",
            new MultiLangEnumBridge("手机号码", "FieldTypeEnum_28", "hdtc-hrdbs-business"), false),
    /**
     * 多语言文本框
     */
    MULILANGTEXTFIELD("MuliLangTextField", new MultiLangEnumBridge("多语言文本", "FieldTypeEnum_2", "hdtc-hrdbs-business"), true),
    /**
     * 大文本
     */
    LARGETEXTFIELD("LargeTextField", new MultiLangEnumBridge("大文本", "FieldTypeEnum_3", "hdtc-hrdbs-business"), false),
    /**
     * 基础资料
     */
    BASEDATAFIELD("BasedataField", new MultiLangEnumBridge("基础资料", "FieldTypeEnum_4", "hdtc-hrdbs-business"), true),
    /**
     * 历史基础资料
     */
    HISBASEDATAFIELD("HisModelBasedataField", new MultiLangEnumBridge("历史基础资料", "FieldTypeEnum_27", "hdtc-hrdbs-business"), true),
    /**
     * 多选基础资料
     */
    MULBASEDATAFIELD("MulBasedataField", new MultiLangEnumBridge("多选基础资料", "FieldTypeEnum_5", "hdtc-hrdbs-business"), true),
    /**
     * 日期
     */
    DATEFIELD("DateField", new MultiLangEnumBridge("日期", "FieldTypeEnum_6", "hdtc-hrdbs-business"), false),
    /**
     * 长日期
     */
    DATETIMEFIELD("DateTimeField", new MultiLangEnumBridge("长日期", "FieldTypeEnum_7", "hdtc-hrdbs-business"), false),
    /**
     * 下拉列表
     */
    COMBOFIELD("ComboField", new MultiLangEnumBridge("下拉列表", "FieldTypeEnum_8", "hdtc-hrdbs-business"), true),
    /**
     * 多选下拉列表
     */
    MULCOMBOFIELD("MulComboField", new MultiLangEnumBridge("多选下拉列表", "FieldTypeEnum_9", "hdtc-hrdbs-business"), true),
    /**
     * 复选框
     */
    CHECKBOXFIELD("CheckBoxField", new MultiLangEnumBridge("复选框", "FieldTypeEnum_10", "hdtc-hrdbs-business"), false),
    /**
     * 整数
     */
    INTEGERFIELD("IntegerField", new MultiLangEnumBridge("整数", "FieldTypeEnum_11", "hdtc-hrdbs-business"), false),
    /**
     * 长整数
     */
    BIGINTFIELD("BigIntField", new MultiLangEnumBridge("长整数", "FieldTypeEnum_12", "hdtc-hrdbs-business"), false),
    /**
     * 小数
     */
    DECIMALFIELD("DecimalField", new MultiLangEnumBridge("小数", "FieldTypeEnum_13", "hdtc-hrdbs-business"), true),
    /**
     * 金额
     */
    AMOUNTFIELD("AmountField", new MultiLangEnumBridge("金额", "FieldTypeEnum_14", "hdtc-hrdbs-business"), true),
    /**
     * 附件
     */
    ATTACHMENTFIELD("AttachmentField", new MultiLangEnumBridge("附件", "FieldTypeEnum_15", "hdtc-hrdbs-business"), false),
    /**
     * 附件面板
     */
    ATTACHMENTPANEL("AttachmentPanelAp", new MultiLangEnumBridge("附件面板", "FieldTypeEnum_16", "hdtc-hrdbs-business"), false),
    /**
     * 基础资料属性
     */
    BASEDATAPROPFIELD("BasedataPropField", new MultiLangEnumBridge("基础资料属性", "FieldTypeEnum_18", "hdtc-hrdbs-business"), true),
    /**
     * 图片
     */
    PICTUREFIELD("PictureField", new MultiLangEnumBridge("图片", "FieldTypeEnum_17", "hdtc-hrdbs-business"), false),
    /**
     * 创建人
     */
    CREATERFIELD("CreaterField", new MultiLangEnumBridge("创建人", "FieldTypeEnum_19", "hdtc-hrdbs-business"), false),
    /**
     * 创建时间
     */
    CREATEDATEFIELD("CreateDateField", new MultiLangEnumBridge("创建时间", "FieldTypeEnum_20", "hdtc-hrdbs-business"), false),
    /**
     * 修改人
     */
    MODIFIERFIELD("ModifierField", new MultiLangEnumBridge("修改人", "FieldTypeEnum_21", "hdtc-hrdbs-business"), false),
    /**
     * 修改时间
     */
    MODIFYDATEFIELD("ModifyDateField", new MultiLangEnumBridge("修改时间", "FieldTypeEnum_22", "hdtc-hrdbs-business"), false),
    /**
     * 单据状态
     */
    BILLSTATUSFIELD("BillStatusField", new MultiLangEnumBridge("单据状态", "FieldTypeEnum_23", "hdtc-hrdbs-business"), true),
    /**
     * 主数据内码
     */
    MASTERIDFIELD("MasterIdField", new MultiLangEnumBridge("主数据内码", "FieldTypeEnum_24", "hdtc-hrdbs-business"), false),
    /**
     * 组织
     */
    ORGFIELD("OrgField", new MultiLangEnumBridge("组织", "FieldTypeEnum_25", "hdtc-hrdbs-business"), false),
    /**
     * 时间
     */
    TIMEFIELD("TimeField", new MultiLangEnumBridge("时间", "FieldTypeEnum_26", "hdtc-hrdbs-business"), false),

    /**
     * 币种
     */
    CURRENCYFIELD("CurrencyField", new MultiLangEnumBridge("币种", "FieldTypeEnum_29", "hdtc-hrdbs-business"), false),
    /**
     * 城市
     */
    CITYFIELD("CityField", new MultiLangEnumBridge("城市", "FieldTypeEnum_30", "hdtc-hrdbs-business"), false),
    /**
     * 邮箱
     */
    EMAILFIELD("EmailField", new MultiLangEnumBridge("邮箱", "FieldTypeEnum_31", "hdtc-hrdbs-business"), false),
    /**
     * 用户
     */
    USERFIELD("UserField", new MultiLangEnumBridge("用户", "FieldTypeEnum_32", "hdtc-hrdbs-business"), false),
    /**
     * 行政区划
     */
    ADMINDIVISIONFIELD("AdminDivisionField", new MultiLangEnumBridge("行政区划", "FieldTypeEnum_33", "hdtc-hrdbs-business"), false),

    /**
     * 多行文本
     */
    TEXTAREAFIELD("TextAreaField", new MultiLangEnumBridge("多行文本", "FieldTypeEnum_34", "hdtc-hrdbs-business"), true),
    /**
     * 辅助资料
     */
    ASSISTANTFIELD("AssistantField", new MultiLangEnumBridge("辅助资料", "FieldTypeEnum_35", "hdtc-hrdbs-business"), true),

    /**
     * 姓名
     */
    I18NNAMEFIELD("I18nNameField", new MultiLangEnumBridge("姓名", "FieldTypeEnum_36", "hdtc-hrdbs-business"), true),
    /**
     * HR人员
     */
    PERSONFIELD("PersonField", new MultiLangEnumBridge("HR人员", "FieldTypeEnum_37", "hdtc-hrdbs-business"), true),

    /**
     * HR多选人员
     */
    MULPERSONFIELD("MulPersonField", new MultiLangEnumBridge("HR多选人员", "FieldTypeEnum_38", "hdtc-hrdbs-business"), true),

    /**
     * HR员工
     */
    EMPLOYEEFIELD("EmployeeField", new MultiLangEnumBridge("HR员工", "FieldTypeEnum_40", "hdtc-hrdbs-business"), true),

    /**
     * HR多选员工
     */
    MULEMPLOYEEFIELD("MulEmployeeField", new MultiLangEnumBridge("HR多选员工", "FieldTypeEnum_41", "hdtc-hrdbs-business"), true),
    /**
     * HR岗位
     */
    HR_POSITIONFIELD("HRPositionField", new MultiLangEnumBridge("HR岗位", "FieldTypeEnum_43", "hdtc-hrdbs-business"), true),
    /**
     * HR多选岗位
     */
    HR_MULPOSITIONFIELD("HRMulPositionField", new MultiLangEnumBridge("HR多选岗位", "FieldTypeEnum_44", "hdtc-hrdbs-business"), true),
    /**
     * HR组织
     */
    HR_ADMINORGFIELD("HRAdminOrgField", new MultiLangEnumBridge("HR组织", "FieldTypeEnum_45", "hdtc-hrdbs-business"), false),
    /**
     * HR多选组织
     */
    HR_MULADMINORGFIELD("HRMulAdminOrgField", new MultiLangEnumBridge("HR多选组织", "FieldTypeEnum_46", "hdtc-hrdbs-business"), false),

    /**
     * 历史模型配置
     */
    HISMODELCONFIG("HisModelConfigAp", new MultiLangEnumBridge("历史模型配置", "FieldTypeEnum_42", "hdtc-hrdbs-business"), false),
    /**
     * 带时序历史多选基础资料
     */
    MULHISMODELBASEDATAFIELD("MulHisModelBasedataField", new MultiLangEnumBridge("带时序历史多选基础资料", "FieldTypeEnum_39", "hdtc-hrdbs-business"), true);

    /**
     * Holds the text, resource key and project used to load the localized display name.
     */
    private MultiLangEnumBridge bridge;
    /**
     * The external type name matched by getFieldType. It need not match the constant's name:
     * HISBASEDATAFIELD matches "HisModelBasedataField" and ATTACHMENTPANEL matches
     * "AttachmentPanelAp".
     */
    private String type;
    /**
     * Flag returned by getExtField. It is true for types such as TextField, BasedataField,
     * ComboField and DecimalField, and false for DateField, CheckBoxField, IntegerField and the HR
     * organization types.
     */
    private boolean hasFieldConfig;

    /**
     * Each constant passes its type string, its display-name bridge and its configuration flag in
     * that order.
     */
    private FieldTypeEnum(String type, MultiLangEnumBridge bridge, boolean hasFieldConfig) {
        this.type = type;
        this.bridge = bridge;
        this.hasFieldConfig = hasFieldConfig;
    }

    /**
     * Returns the raw type string, the same value that getFieldType matches against.
     */
    public String getType() {
        return type;
    }

    /**
     * The name is loaded again through the bridge on every call instead of being cached, so the
     * result follows whatever language is current at the time of the call.
     */
    public String getName() {
        return this.bridge.loadKDString();
    }

    /**
     * Scans values() in declaration order and returns the first constant whose type equals the
     * argument. Because every type string is distinct, at most one constant can match. An
     * unrecognized string such as "FooField" falls through the loop and gives null, so callers
     * must check for null.
     */
    public static FieldTypeEnum getFieldType(String type) {
        for (FieldTypeEnum fieldType : values()) {
            if (StringUtils.equals(fieldType.getType(), type)) {
                return fieldType;
            }
        }

        // Reached only when no constant's type matches the argument.
        return null;
    }

    /**
     * Looks up the flag in one step. For example, "ComboField" gives true and "DateField" gives
     * false.
     */
    public static boolean getExtField(String type) {
        FieldTypeEnum fieldType = getFieldType(type);
        // An unknown type also gives false, so a false result does not tell an unrecognized type
        // apart from a known type without field configuration.
        return fieldType != null ? fieldType.getHasFieldConfig() : false;
    }

    /**
     * Returns the flag fixed by the constant's declaration; each constant's value never changes
     * after construction.
     */
    public boolean getHasFieldConfig() {
        return this.hasFieldConfig;
    }
}
