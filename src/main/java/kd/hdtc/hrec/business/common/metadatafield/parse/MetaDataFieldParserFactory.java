/*
 * Picks the parser for a field, either from a designer field object or from a field type name.
 * META_FIELD_MAP turns a field's fully qualified class name into a type name, and
 * getMetaDataFieldParserByClassName passes that name to getMetaDataFieldParser.
 * getMetaDataFieldParserByFieldType tests the object with instanceof instead. Every lookup returns
 * a new parser instance, or null when no parser handles the type, so callers must check for null.
 */
package kd.hdtc.hrec.business.common.metadatafield.parse;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.BasedataPropField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.AdminDivisionField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.EmailField;
import kd.bos.metadata.entity.commonfield.TelephoneField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrec.business.common.metadatafield.FieldTypeEnum;

public class MetaDataFieldParserFactory {

    /**
     * Several classes share one type name, so BillNoField is parsed as TextField and
     * RadioGroupField as ComboField. The Guava builder rejects a duplicate key when build() runs,
     * which fails class initialization, and the built map rejects later writes. The raw cast gives
     * the map its String-to-String view.
     */
    public static final Map<String, String> META_FIELD_MAP = (Map) ImmutableMap.builder()
            .put("kd.bos.metadata.entity.commonfield.TextField", "TextField")
            .put("kd.bos.metadata.entity.commonfield.TelephoneField", "TelephoneField")
            .put("kd.bos.metadata.entity.businessfield.BillNoField", "TextField")
            .put("kd.bos.metadata.entity.commonfield.TextAreaField", "TextAreaField")
            .put("kd.bos.metadata.entity.commonfield.MuliLangTextField", "MuliLangTextField")
            .put("kd.bos.metadata.entity.commonfield.LargeTextField", "LargeTextField")
            .put("kd.bos.metadata.entity.businessfield.BasedataField", "BasedataField")
            .put("kd.bos.metadata.entity.businessfield.UserField", "UserField")
            .put("kd.bos.ext.hr.metadata.field.PersonField", "PersonField")
            .put("kd.bos.ext.hr.metadata.field.HisModelBasedataField", "HisModelBasedataField")
            .put("kd.bos.metadata.entity.businessfield.MulBasedataField", "MulBasedataField")
            .put("kd.bos.metadata.entity.commonfield.DateField", "DateField")
            .put("kd.bos.metadata.entity.commonfield.DateTimeField", "DateTimeField")
            .put("kd.bos.metadata.entity.commonfield.ComboField", "ComboField")
            .put("kd.bos.metadata.entity.commonfield.RadioGroupField", "ComboField")
            .put("kd.bos.metadata.entity.commonfield.MulComboField", "MulComboField")
            .put("kd.bos.metadata.entity.commonfield.CheckBoxField", "CheckBoxField")
            .put("kd.bos.metadata.entity.commonfield.IntegerField", "IntegerField")
            .put("kd.bos.metadata.entity.commonfield.BigIntField", "BigIntField")
            .put("kd.bos.metadata.entity.commonfield.DecimalField", "DecimalField")
            .put("kd.bos.metadata.entity.businessfield.AmountField", "AmountField")
            .put("kd.bos.metadata.entity.commonfield.AttachmentField", "AttachmentField")
            .put("kd.bos.metadata.form.control.AttachmentPanelAp", "AttachmentPanelAp")
            .put("kd.bos.metadata.entity.commonfield.PictureField", "PictureField")
            .put("kd.bos.metadata.entity.businessfield.CreaterField", "CreaterField")
            .put("kd.bos.metadata.entity.businessfield.CreateDateField", "CreateDateField")
            .put("kd.bos.metadata.entity.businessfield.ModifierField", "ModifierField")
            .put("kd.bos.metadata.entity.businessfield.ModifyDateField", "ModifyDateField")
            .put("kd.bos.metadata.entity.businessfield.BillStatusField", "BillStatusField")
            .put("kd.bos.metadata.entity.businessfield.MasterIdField", "MasterIdField")
            .put("kd.bos.metadata.entity.businessfield.OrgField", "OrgField")
            .put("kd.bos.metadata.entity.commonfield.TimeField", "TimeField")
            .put("kd.bos.metadata.entity.businessfield.CurrencyField", "CurrencyField")
            .put("kd.bos.metadata.entity.businessfield.CityField", "CityField")
            .put("kd.bos.metadata.entity.commonfield.EmailField", "EmailField")
            .put("kd.bos.metadata.entity.commonfield.AdminDivisionField", "AdminDivisionField")
            .put("kd.bos.ext.metadata.entity.businessfield.I18nNameField", "I18nNameField")
            .put("kd.bos.metadata.entity.businessfield.AssistantField", "AssistantField")
            .put("kd.bos.ext.hr.metadata.field.MulPersonField", "MulPersonField")
            .put("kd.bos.ext.hr.metadata.field.MulHisModelBasedataField", "MulHisModelBasedataField")
            .put("kd.bos.ext.hr.metadata.field.EmployeeField", "EmployeeField")
            .put("kd.bos.ext.hr.metadata.field.MulEmployeeField", "MulEmployeeField")
            .put("kd.bos.ext.hr.metadata.field.HRMulPositionField", "HRMulPositionField")
            .put("kd.bos.ext.hr.metadata.field.HRPositionField", "HRPositionField")
            .put("kd.bos.ext.hr.metadata.field.HRMulAdminOrgField", "HRMulAdminOrgField")
            .put("kd.bos.ext.hr.metadata.field.HRAdminOrgField", "HRAdminOrgField")
            .put("kd.bos.metadata.entity.businessfield.BasedataPropField", "BasedataPropField").build();;

    /**
     * Holds the same string as the AttachmentPanelAp key in META_FIELD_MAP;
     * getAttachmentPanelClassName returns whatever this field holds when it is called.
     */
    public static String ATTACHMENT_PANEL_AP_CLASS = "kd.bos.metadata.form.control.AttachmentPanelAp";

    /**
     * Covers fewer types than getMetaDataFieldParser: amount, bill status, assistant, person,
     * position and employee fields get no parser here. Branches are tried in order and the first
     * instanceof match wins, so moving a branch can change which parser a subclass gets.
     */
    public static IMetaDataFieldParser getMetaDataFieldParserByFieldType(EntityItem<?> item) {
        // Telephone and email fields share the text parser, which gives them fixed length limits.
        if (item instanceof TextField || item instanceof TelephoneField || item instanceof EmailField) {
            return new TextMetaDataFieldParser();
        } else if (item instanceof BasedataField || item instanceof MulBasedataField
                || item instanceof AdminDivisionField) {
            // Administrative division fields are handled as base data.
            return new BaseDataMetaDataFieldParser();
        } else if (item instanceof DecimalField) {
            return new DecimalMetaDataFieldParser();
        } else if (item instanceof ComboField) {
            return new ComboMetaDataFieldParser();
        }else if (item instanceof BasedataPropField){
            return new BaseDataPropMetaDataFieldParser();
        }
        // Any item that matches none of the branches yields null.
        return null;
    }

    public static IMetaDataFieldParser getMetaDataFieldParser(String fieldType) {
        // The name is resolved to an enum constant and compared by identity; a constant not listed
        // in any branch falls through to null.
        FieldTypeEnum fieldTypeEnum = FieldTypeEnum.getFieldType(fieldType);
        // Multi-language, large, text area and I18n name fields all share the text parser.
        if (FieldTypeEnum.TEXTFIELD == fieldTypeEnum
                || FieldTypeEnum.MULILANGTEXTFIELD == fieldTypeEnum
                || FieldTypeEnum.LARGETEXTFIELD == fieldTypeEnum
                || FieldTypeEnum.TEXTAREAFIELD == fieldTypeEnum
                || FieldTypeEnum.I18NNAMEFIELD == fieldTypeEnum) {
            return new TextMetaDataFieldParser();
        } else if (FieldTypeEnum.BASEDATAFIELD == fieldTypeEnum
                || FieldTypeEnum.MULBASEDATAFIELD == fieldTypeEnum
                || FieldTypeEnum.HISBASEDATAFIELD == fieldTypeEnum
                || FieldTypeEnum.MULHISMODELBASEDATAFIELD == fieldTypeEnum) {
            // Plain, multi, HISBASEDATAFIELD and multi history-model base data all share one
            // parser.
            return new BaseDataMetaDataFieldParser();
        } else if ( FieldTypeEnum.DECIMALFIELD == fieldTypeEnum) {
            return new DecimalMetaDataFieldParser();
        } else if (FieldTypeEnum.AMOUNTFIELD == fieldTypeEnum) {
            return new AmountMetaDataFieldParser();
        } else if (FieldTypeEnum.COMBOFIELD == fieldTypeEnum
                || FieldTypeEnum.MULCOMBOFIELD == fieldTypeEnum) {
            // Single and multi combo types share one parser, as do the single and multi variants
            // of person, position and employee below.
            return new ComboMetaDataFieldParser();
        } else if (FieldTypeEnum.BILLSTATUSFIELD == fieldTypeEnum) {
            return new BillStatusMetaDataFieldParser();
        } else if (FieldTypeEnum.BASEDATAPROPFIELD == fieldTypeEnum) {
            return new BaseDataPropMetaDataFieldParser();
        } else if (FieldTypeEnum.ASSISTANTFIELD == fieldTypeEnum) {
            return new AssistantMetaDataFieldParser();
        } else if (FieldTypeEnum.PERSONFIELD == fieldTypeEnum
                || FieldTypeEnum.MULPERSONFIELD == fieldTypeEnum) {
            return new PersonMetaDataFieldParser();
        } else if (FieldTypeEnum.HR_POSITIONFIELD == fieldTypeEnum
                || FieldTypeEnum.HR_MULPOSITIONFIELD == fieldTypeEnum) {
            return new PositionMetaDataFieldParser();
        } else if (FieldTypeEnum.EMPLOYEEFIELD == fieldTypeEnum
                || FieldTypeEnum.MULEMPLOYEEFIELD == fieldTypeEnum) {
            return new EmployeeMetaDataFieldParser();
        }
        // A type that matches no branch, meaning any constant other than those listed above, gets
        // null.
        return null;
    }

    /**
     * Works in two steps: class name to type name, then type name to parser. For example,
     * "kd.bos.metadata.entity.commonfield.RadioGroupField" maps to "ComboField", which is then
     * passed to getMetaDataFieldParser.
     */
    public static IMetaDataFieldParser getMetaDataFieldParserByClassName(String fieldClassName) {
        String fieldType = META_FIELD_MAP.get(fieldClassName);
        // A class name that is absent from the map, or null, gives null before the enum is
        // consulted.
        if (StringUtils.isEmpty(fieldType)) {
            return null;
        }
        return getMetaDataFieldParser(fieldType);
    }

    public static String getAttachmentPanelClassName() {
        return ATTACHMENT_PANEL_AP_CLASS;
    }
}
