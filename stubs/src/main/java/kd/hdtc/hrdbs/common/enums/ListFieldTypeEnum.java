// Replacement of the shared HR module: field type -> list column control type.
package kd.hdtc.hrdbs.common.enums;

public enum ListFieldTypeEnum {
    COMBO("ComboField", "ComboListColumnAp"),
    MULCOMBO("MulComboField", "ComboListColumnAp"),
    BILLSTATUS("BillStatusField", "ComboListColumnAp"),
    DATE("DateField", "DateListColumnAp"),
    DATETIME("DateTimeField", "DateListColumnAp"),
    DECIMAL("DecimalField", "DecimalListColumnAp"),
    AMOUNT("AmountField", "DecimalListColumnAp"),
    INTEGER("IntegerField", "DecimalListColumnAp"),
    CHECKBOX("CheckBoxField", "CheckBoxListColumnAp");
    private final String fieldType;
    private final String listColumnAp;

    ListFieldTypeEnum(String fieldType, String listColumnAp) {
        this.fieldType = fieldType;
        this.listColumnAp = listColumnAp;
    }

    public String getListColumnAp() {
        return listColumnAp;
    }

    public static ListFieldTypeEnum getFieldType(String type) {
        for (ListFieldTypeEnum e : values()) {
            if (e.fieldType.equals(type)) {
                return e;
            }
        }
        return null;
    }
}
