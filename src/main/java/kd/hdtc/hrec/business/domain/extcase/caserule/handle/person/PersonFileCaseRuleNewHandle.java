/*
 * Builds the JSON run parameters for extending a person file model. buildMetadataGenParam reads
 * the runtime entity type of the case's entity and turns each non-kingdee head property and entry
 * into field and entry parameters. generateRunParamStr then adds model identifiers, case rule
 * flags and embedded-form lookups to the result. buildNonKingdeeFieldKeys first gathers the keys
 * of all fields and entries whose isv is not kingdee, and both head and entry processing skip anything outside
 * that set. mapPropertyToFieldType decides which properties survive, buildFieldParamFromProperty
 * gives each one its base rules, and fillFieldListParamFromProperty adds list settings to head
 * fields only.
 */
package kd.hdtc.hrec.business.domain.extcase.caserule.handle.person;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.commonfield.Field;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.EntryParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldListParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrec.business.common.ServiceFactory;
import kd.hdtc.hrec.business.common.metadatafield.FieldTypeEnum;
import kd.hdtc.hrec.business.common.model.EntryPropParam;
import kd.hdtc.hrec.business.domain.extcase.bean.EmbedMetaDataBean;
import kd.hdtc.hrec.business.domain.extcase.bo.ExtCaseParamBo;
import kd.hdtc.hrec.business.domain.extcase.caserule.handle.AbstractMetadataCaseRuleHandle;
import kd.hdtc.hrec.business.domain.taskoperate.entity.IMetaDataEmbedFormDomainService;
import kd.hdtc.hrec.common.utils.EntryFieldTypeUtil;
import kd.hr.hbp.common.util.HRStringUtils;

public class PersonFileCaseRuleNewHandle extends AbstractMetadataCaseRuleHandle {

    private static final Log LOG = LogFactory.getLog(PersonFileCaseRuleNewHandle.class);
    /**
     * Looked up from ServiceFactory once per handler instance and used only by getOtherParamMap.
     */
    private final IMetaDataEmbedFormDomainService embedFormDomainService = ServiceFactory.getService(IMetaDataEmbedFormDomainService.class);

    /**
     * Keys written into the output JSON map.
     */
    private static final String REF_FORM_NUMBER = "refFormNumber";
    private static final String REF_FORM_ID = "refFormId";
    private static final String REF_ENTITY_ID = "refEntityId";
    private static final String IS_EMBED_FORM = "isEmbedForm";
    private static final String IS_MY_EMBED_FORM = "isMyEmbedForm";
    private static final String REF_ENTITY_NUMBER="refEntityNumber";
    private static final String IS_EMBED_FORM_MOB="isEmbedFormMob";
    private static final String IS_MOB="isMob";
    private static final String IS_MY_FORM="isMyForm";
    private static final String IS_FORM = "isForm";
    private static final String IS_PERSON = "isPerson";
    /**
     * These entity numbers serve two purposes: they are substrings searched for in the rule's
     * comboValue, and they are the host forms queried for embedded forms.
     */
    private static final String ERMAN_ENTITY_NUMBER = "hspm_ermanfilereform";
    private static final String ERMAN_ENTITY_NUMBER_MOB = "hspm_ermanfilemob";
    private static final String MY_ERMAN_ENTITY_NUMBER = "hspm_myermanfilereform";

    @Override
    public String generateRunParamStr(ExtCaseParamBo extCaseParamBo) {
        MetadataGenParam metadataGenParam = buildMetadataGenParam(extCaseParamBo);
        Map<String, Object> paramMap = initResultMap(extCaseParamBo.getBizEntityDy());
        DynamicObject bizEntityDy = extCaseParamBo.getBizEntityDy();
        String modelEntityNumber = bizEntityDy.getString("number");
        paramMap.put("modelEntityNumber", modelEntityNumber);
        // Resolves the form id by number in the Form metadata category.
        paramMap.put("modelEntityID", MetadataDao.getIdByNumber(modelEntityNumber, MetaCategory.Form));
        paramMap.put("modelNumber", getModelNumber(modelEntityNumber));
        // Falls back to an empty app id when no runtime entity type exists for the number, instead
        // of failing.
        paramMap.put("appId", Optional.ofNullable(MetadataUtils.getMainEntityType(modelEntityNumber)).map(it -> it.getAppId()).orElse(""));
        Map<String, Object> caseRuleMap = extCaseParamBo.getCaseDataRule();
        paramMap.put("mulline", caseRuleMap.get("mulline"));
        paramMap.put("timeline", caseRuleMap.get("timeline"));
        paramMap.put("data", metadataGenParam);
        paramMap.put("permPublicBizApp","2ZK3NJ2OQYKX");
        paramMap.put("classify", caseRuleMap.get("attachtype"));
        // String.valueOf turns a missing comboValue into the text null, so all three flags below
        // come out false rather than throwing.
        String comboValue = String.valueOf(caseRuleMap.get("comboValue"));
        // These are substring checks, so one comboValue can set several flags. For example,
        // "hspm_ermanfilemob,hspm_ermanfilereform" gives isMob true, isForm true and isMyForm
        // false.
        paramMap.put(IS_MOB,comboValue.contains(ERMAN_ENTITY_NUMBER_MOB));
        paramMap.put(IS_MY_FORM,comboValue.contains(MY_ERMAN_ENTITY_NUMBER));
        paramMap.put(IS_FORM,comboValue.contains(ERMAN_ENTITY_NUMBER));
        paramMap.put(IS_PERSON,Boolean.TRUE);

        // The embedded-form results are merged last, after every key set above.
        Map<String, Object> otherParamMap = getOtherParamMap(modelEntityNumber);
        if (!CollectionUtils.isEmpty(otherParamMap)) {
            paramMap.putAll(otherParamMap);
        }
        return JsonUtils.toStr(paramMap);
    }

    @Override
    protected void fillFieldParam(FieldParam fieldParam, DynamicObject field) {
        // Only multi-basedata fields and kingdee-owned fields copy their table column. This
        // override does not call the base implementation.
        if (FieldTypeEnum.MULBASEDATAFIELD.getType().equals(fieldParam.getType()) || "kingdee".equals(field.getString("isv"))) {
            fieldParam.setTableField(field.getString("tablefield"));
        }
    }

    @Override
    protected MetadataGenParam buildMetadataGenParam(ExtCaseParamBo extCaseParamBo) {
        MetadataGenParam metadataGenParam = new MetadataGenParam();
        BaseParam baseParam = new BaseParam();
        metadataGenParam.setBaseParam(baseParam);
        metadataGenParam.setFieldParamList(new ArrayList<>());
        // The base parameter must be initialised and then handled before fields are added;
        // fillMetadataGenParam runs last, so that hook sees the finished field and entry lists.
        initBaseParam(baseParam, extCaseParamBo);
        handleBaseParam(baseParam, extCaseParamBo);
        String entityNumber = extCaseParamBo.getBizEntityDy().getString("number");
        MainEntityType mainEntityType = MetadataUtils.getMainEntityType(entityNumber);
        // With no runtime entity type for the number, the field list stays empty but the base
        // parameter is still filled.
        if (mainEntityType != null) {
            fillFieldParamFromMetadata(metadataGenParam, mainEntityType);
        }
        fillMetadataGenParam(metadataGenParam, extCaseParamBo);
        return metadataGenParam;
    }

    /**
     * 从EntityType中获取字段信息填充到FieldParamList
     *
     * @param metadataGenParam 元数据生成参数
     * @param mainEntityType   模型的EntityType
     */
    private void fillFieldParamFromMetadata(MetadataGenParam metadataGenParam, MainEntityType mainEntityType) {
        DataEntityPropertyCollection properties = mainEntityType.getProperties();
        // The container number is taken once and shared by every head field; entry fields use
        // their entry key instead.
        String containerNumber = getContainNumber(metadataGenParam);
        // 构建非kingdee字段的key集合（包括头字段和分录字段）
        Set<String> nonKingdeeFieldKeys = buildNonKingdeeFieldKeys(mainEntityType.getName());
        for (IDataEntityProperty property : properties) {
            // Entries are routed to processEntryProp; every other property is treated as a head
            // field.
            if (property instanceof EntryProp) {
                processEntryProp(metadataGenParam, (EntryProp) property, nonKingdeeFieldKeys);
            } else {
                // 跳过kingdee字段
                if (!nonKingdeeFieldKeys.contains(property.getName())) {
                    continue;
                }
                String fieldType = mapPropertyToFieldType(property);
                if (fieldType == null) {
                    continue;
                }
                FieldParam fieldParam = buildFieldParamFromProperty(property, fieldType, containerNumber);
                if (fieldParam != null) {
                    // Only head fields get list settings; entry fields built in processEntryProp
                    // never do.
                    fillFieldListParamFromProperty(fieldParam);
                    metadataGenParam.getFieldParamList().add(fieldParam);
                }
            }
        }
    }

    /**
     * 处理分录属性，填充到EntryParamList
     *
     * @param metadataGenParam 元数据生成参数
     * @param entryProp        分录属性
     */
    private void processEntryProp(MetadataGenParam metadataGenParam, EntryProp entryProp, Set<String> nonKingdeeFieldKeys) {
        // 跳过kingdee分录
        if (!nonKingdeeFieldKeys.contains(entryProp.getName())) {
            return;
        }
        EntryParam entryParam = new EntryParam();
        String entryKey = entryProp.getName();
        // Falls back to the entry key when the property has no display name.
        String entryName = entryProp.getDisplayName() != null
                ? entryProp.getDisplayName().getLocaleValue()
                : entryKey;
        entryParam.setEntryKey(entryKey);
        entryParam.setEntryName(entryName);
        entryParam.setType("EntryEntity");
        // 获取分录项的属性集合
        IDataEntityType entryItemType = entryProp.getDynamicCollectionItemPropertyType();
        List<FieldParam> entryFieldParamList = new ArrayList<>();
        if (entryItemType != null) {
            DataEntityPropertyCollection entryProperties = entryItemType.getProperties();
            for (IDataEntityProperty entryField : entryProperties) {
                // 跳过kingdee字段
                if (!nonKingdeeFieldKeys.contains(entryField.getName())) {
                    continue;
                }
                String fieldType = mapPropertyToFieldType(entryField);
                if (fieldType == null) {
                    continue;
                }
                // Passing null leaves the container unset, so the entry key can be assigned just
                // below.
                FieldParam fieldParam = buildFieldParamFromProperty(entryField, fieldType, null);
                if (fieldParam != null) {
                    fieldParam.setContainerNumber(entryKey);
                    // Translates the head field type into its entry variant. When the utility has
                    // no mapping, the head type is kept.
                    String entryFieldType = EntryFieldTypeUtil.getEntryFieldTypeByFieldType(fieldType);
                    fieldParam.setType(entryFieldType != null ? entryFieldType : fieldType);
                    fieldParam.setEntryParam(entryParam);
                    fieldParam.setInvisible(Boolean.FALSE);
                    entryFieldParamList.add(fieldParam);
                }
            }
        }
        entryParam.setFieldParamList(entryFieldParamList);
        // Lets subclasses adjust the entry; the false passed here is the third constructor
        // argument of EntryPropParam.
        afterBuildEntryParam(entryParam, new EntryPropParam(entryKey, entryName, false));
        metadataGenParam.getEntryParamList().add(entryParam);
    }

    /**
     * 从属性构建FieldParam
     *
     * @param property       属性
     * @param fieldType      字段类型
     * @param containerNumber 容器编码（头字段用containerNumber，分录字段用entryKey）
     * @return FieldParam
     */
    private FieldParam buildFieldParamFromProperty(IDataEntityProperty property, String fieldType, String containerNumber) {
        FieldParam fieldParam = new FieldParam();
        fieldParam.setNumber(property.getName());
        // The name falls back to the property key when no display name exists.
        String displayName = property.getDisplayName() != null
                ? property.getDisplayName().getLocaleValue()
                : property.getName();
        fieldParam.setName(displayName);
        fieldParam.setType(fieldType);
        if (containerNumber != null) {
            fieldParam.setContainerNumber(containerNumber);
        }
        // Every field is generated as optional. Basedata, multi-basedata and item-class properties
        // also record their referenced base entity id.
        Map<String, Object> fieldRuleMap = new HashMap<>(4);
        fieldRuleMap.put("MustInput", Boolean.FALSE);
        if (property instanceof BasedataProp) {
            fieldRuleMap.put("BaseEntityId", ((BasedataProp) property).getBaseEntityId());
        } else if (property instanceof MulBasedataProp) {
            fieldRuleMap.put("BaseEntityId", ((MulBasedataProp) property).getBaseEntityId());
        } else if (property instanceof ItemClassProp) {
            fieldRuleMap.put("BaseEntityId", ((ItemClassProp) property).getBaseEntityId());
        }
        fieldParam.setFieldRuleMap(fieldRuleMap);
        return fieldParam;
    }

    /**
     * 从属性构建 FieldListParam 并设置到 FieldParam 中
     *
     * @param fieldParam 字段参数对象
     */
    private void fillFieldListParamFromProperty(FieldParam fieldParam) {
        // List columns are added only when getAddToList reports true.
        if (!getAddToList()) {
            return;
        }
        FieldListParam fieldListParam = new FieldListParam();
        // Basedata fields show their referenced record's name column, so a field with key dept
        // becomes dept.name; every other type uses its own key.
        if (HRStringUtils.equals(fieldParam.getType(), FieldTypeEnum.BASEDATAFIELD.getType()) || HRStringUtils.equals(fieldParam.getType(), FieldTypeEnum.HISBASEDATAFIELD.getType())) {
            fieldListParam.setFieldListNumber(fieldParam.getNumber() + "." + "name");
        } else {
            fieldListParam.setFieldListNumber(fieldParam.getNumber());
        }
        fieldListParam.setFieldListName(fieldParam.getName());
        // Each list column is enabled both as a scheme filter and as a table header.
        fieldListParam.setSchemeFilter(true);
        fieldListParam.setTableHeader(true);
        fieldParam.setFieldListParam(fieldListParam);
    }


    /**
     * 将元数据属性类型映射到字段类型
     *
     * @param property 属性
     * @return 字段类型，如果无法映射则返回null
     */
    private String mapPropertyToFieldType(IDataEntityProperty property) {
        if (property instanceof TextProp) {
            return FieldTypeEnum.TEXTFIELD.getType();
        } else if (property instanceof MuliLangTextProp) {
            return FieldTypeEnum.MULILANGTEXTFIELD.getType();
        } else if (property instanceof LargeTextProp) {
            return FieldTypeEnum.LARGETEXTFIELD.getType();
        } else if (property instanceof MulBasedataProp) {
            return FieldTypeEnum.MULBASEDATAFIELD.getType();
        } else if (property instanceof BasedataProp) {
            return FieldTypeEnum.BASEDATAFIELD.getType();
        } else if (property instanceof ItemClassProp) {
            return FieldTypeEnum.BASEDATAFIELD.getType();
        } else if (property instanceof DateTimeProp) {
            return FieldTypeEnum.DATETIMEFIELD.getType();
        } else if (property instanceof DateProp) {
            return FieldTypeEnum.DATEFIELD.getType();
        } else if (property instanceof TimeProp) {
            return FieldTypeEnum.TIMEFIELD.getType();
        } else if (property instanceof ComboProp) {
            return FieldTypeEnum.COMBOFIELD.getType();
        }  else if (property instanceof MulComboProp) {
            return FieldTypeEnum.MULCOMBOFIELD.getType();
        } else if (property instanceof DecimalProp) {
            return FieldTypeEnum.DECIMALFIELD.getType();
        } else if (property instanceof AmountProp) {
            return FieldTypeEnum.AMOUNTFIELD.getType();
        }  else if (property instanceof IntegerProp) {
            return FieldTypeEnum.INTEGERFIELD.getType();
        } else if (property instanceof BigIntProp) {
            return FieldTypeEnum.BIGINTFIELD.getType();
        } else if (property instanceof BooleanProp) {
            return FieldTypeEnum.CHECKBOXFIELD.getType();
        } else if (property instanceof BillStatusProp) {
            return FieldTypeEnum.BILLSTATUSFIELD.getType();
        } else if (property instanceof OrgProp) {
            return FieldTypeEnum.ORGFIELD.getType();
        } else if (property instanceof PictureProp) {
            return FieldTypeEnum.PICTUREFIELD.getType();
        }
        return null;
    }

    /**
     * Queries the embed service three times with the model entity number: for the mobile file
     * form, the my-file form and the standard file form. The isEmbed flag is stored for all three.
     * Reference entity and form ids and numbers are added only for the mobile form, and only when
     * it embeds the model. This method is protected, so subclasses can replace the lookups.
     */
    protected Map<String, Object> getOtherParamMap(String modelEntityNumber) {
        Map<String,Object> otherParamMap = Maps.newHashMapWithExpectedSize(16);
        EmbedMetaDataBean mobEmbedMetaDataBean = embedFormDomainService.getEmbedFormMetaDataMap(ERMAN_ENTITY_NUMBER_MOB, modelEntityNumber);
        otherParamMap.put(IS_EMBED_FORM_MOB,mobEmbedMetaDataBean.getIsEmbedForm());
        if(mobEmbedMetaDataBean.getIsEmbedForm()){
            otherParamMap.put(REF_ENTITY_ID,mobEmbedMetaDataBean.getRefEntityId());
            otherParamMap.put(REF_FORM_ID,mobEmbedMetaDataBean.getRefFormId());
            otherParamMap.put(REF_ENTITY_NUMBER,mobEmbedMetaDataBean.getRefEntityNumber());
            otherParamMap.put(REF_FORM_NUMBER,mobEmbedMetaDataBean.getRefFormNumber());
        }
        EmbedMetaDataBean myEmbedMetaDataBean = embedFormDomainService.getEmbedFormMetaDataMap(MY_ERMAN_ENTITY_NUMBER, modelEntityNumber);
        otherParamMap.put(IS_MY_EMBED_FORM,myEmbedMetaDataBean.getIsEmbedForm());
        EmbedMetaDataBean embedMetaDataBean = embedFormDomainService.getEmbedFormMetaDataMap(ERMAN_ENTITY_NUMBER, modelEntityNumber);
        otherParamMap.put(IS_EMBED_FORM,embedMetaDataBean.getIsEmbedForm());
        return otherParamMap;
    }

    private static String getModelNumber(String modelEntityNumber) {
        // Returns the text after the last underscore, so abc_def_xyz gives xyz. A number with no
        // underscore gives lastIndexOf -1, then index 0, so the whole number is returned. A null
        // number yields an empty string.
        return Optional.ofNullable(modelEntityNumber).map(it -> it.substring(it.lastIndexOf("_") + 1)).orElse("");
    }

    /**
     * 构建非kingdee字段的key集合（包括头字段和分录字段）
     *
     * @param entityNumber 元数据编码
     * @return 非kingdee字段的key集合
     */
    private Set<String> buildNonKingdeeFieldKeys(String entityNumber) {
        Set<String> nonKingdeeKeys = new HashSet<>();
        List<EntityItem<?>> allItems = MetadataUtils.getAllEntityItems(entityNumber);
        // An empty result means every head property and entry is skipped, leaving no generated
        // fields.
        if (CollectionUtils.isEmpty(allItems)) {
            return nonKingdeeKeys;
        }
        for (EntityItem<?> item : allItems) {
            // Only Field items and entries contribute keys; other entity items are ignored.
            if (!(item instanceof Field) && !(item instanceof EntryEntity)) {
                continue;
            }
            // 跳过kingdee字段（包括头字段和分录字段）
            if (HRStringUtils.equals("kingdee", item.getIsv())) {
                continue;
            }
            // Head and entry field keys share one set, so a key is matched regardless of which
            // container it belongs to.
            nonKingdeeKeys.add(item.getKey());
        }
        return nonKingdeeKeys;
    }
}
