/*
 * Turns a JSON run parameter into a request to extend one entry of a form, sends it to the dynamic
 * metadata service and records the generated entity in the operate result. doOperate calls
 * buildMetadataGenParam, which takes the incoming "entryentity_all" entry and points it at the
 * entry control named by getEntryEntityNumber. It then numbers that entry's fields after the
 * existing ones and marks each field ADD or UPDATE. Subclasses supply the form number and a
 * prefix, and fillFieldParam runs on every field. buildMetadataGenParam stores refMetaNumber
 * before the field loop, and fillFieldParam depends on that.
 */
package kd.hdtc.hrec.business.domain.taskoperate.operate.org;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IBizUnitEntityService;
import kd.hdtc.hrdbs.common.enums.NodeHandleTypeEnum;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.EntryParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrec.business.common.metadatafield.FieldTypeEnum;
import kd.hdtc.hrec.business.domain.taskoperate.AbstractOperateService;
import kd.hdtc.hrec.business.domain.taskoperate.bo.RunParamBo;
import kd.hdtc.hrec.common.enums.MetadataTypeEnum;

public abstract class AbstractOtherEntryExtOperateService extends AbstractOperateService {

    private static final Log LOG = LogFactory.getLog(AbstractOtherEntryExtOperateService.class);
    private final IDynamicMetadataApplicationService dynamicMetadataApplicationService = ServiceFactory.getService(IDynamicMetadataApplicationService.class);
    private final IBizUnitEntityService bizUnitEntityService = ServiceFactory.getService(IBizUnitEntityService.class);
    /**
     * Taken from the request's base parameter in buildMetadataGenParam and null until that method
     * has run.
     */
    protected String refMetaNumber;

    protected abstract String getEntityNumber();

    /**
     * Key of the entry control to extend; this default applies when a subclass does not override
     * it.
     */
    protected String getEntryEntityNumber() {
        return "entryentity";
    }


    private static final Set<String> NEED_ADD_SPLITTABLE_TYPE_SET = ImmutableSet.of(
            "LargeTextFieldentry",
            "TextAreaFieldentry",
            "TextFieldentry");

    /**
     * Properties of the referenced form's main entity. They are loaded on the first fillFieldParam
     * call that finds a non-null refMetaNumber and reused for every later field of this instance.
     */
    private DataEntityPropertyCollection adminorgDetailProperties = null;

    /**
     * Called once per entry field, after the index and rule-map changes and before the ADD/UPDATE
     * decision. When no reference metadata number is known, it returns without touching the field.
     */
    protected void fillFieldParam(FieldParam fieldParam) {
        if (adminorgDetailProperties == null) {
            String refMetaNumber = getRefMetaNumber();
            if (refMetaNumber != null) {
                adminorgDetailProperties = MetadataUtils.getMainEntityType(refMetaNumber).getProperties();
            }
        }
        if (adminorgDetailProperties == null) {
            return;
        }
        // Only multi-value basedata, multi-value person and attachment fields get a table field.
        // The alias of the same-numbered property in the referenced form is copied, and a field
        // with no such property is left unchanged.
        if ("MulBasedataFieldentry".equalsIgnoreCase(fieldParam.getType()) ||
                "MulHisModelBasedataFieldentry".equalsIgnoreCase(fieldParam.getType()) ||
                "MulPersonFieldentry".equalsIgnoreCase(fieldParam.getType()) ||
                "AttachmentFieldentry".equalsIgnoreCase(fieldParam.getType())) {
            IDataEntityProperty property = adminorgDetailProperties.get(fieldParam.getNumber());
            if (property != null) {
                fieldParam.setTableField(property.getAlias());
            }
        }
    }

    @Override
    protected void doOperate() {
        // A failed generation is rethrown with the service's throwable as its cause. On success,
        // the entity number, id and version are appended to the operate result.
        MetadataGenResult result = dynamicMetadataApplicationService.generate(buildMetadataGenParam(getRunParamStr()));
        if (!result.isSuccess()) {
            throw new HRDBSBizException(result.getThrowable(),
                    new ErrorCode("hrdbs.metadataGenError", "hrdbs.metadataGenError"), new Object[0]);
        }
        getOperateResultBo().getDataResultBo().addMetadataResultBo(
                result.getEntityNumber(), result.getEntityId(), result.getVersionNumber(), MetadataTypeEnum.METADATA);
    }

    private MetadataGenParam buildMetadataGenParam(String param) {
        RunParamBo runParamBo = SerializationUtils.fromJsonString(param, RunParamBo.class);
        MetadataGenParam metadataGenParam = runParamBo.getData();
        String entityNumber = getEntityNumber();

        BaseParam baseParam = metadataGenParam.getBaseParam();
        // This must be set before the field loop, because fillFieldParam reads it through
        // getRefMetaNumber to load the reference properties.
        this.refMetaNumber = baseParam.getMetadataNumber();
        baseParam.setMetadataNumber(entityNumber);

        FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber(entityNumber);

        List<EntityItem<?>> allEntityItems = MetadataUtils.getAllEntityItems(this.getEntityNumber());
        // Keys of every item already on the target form. A field whose final number is in this set
        // is sent as UPDATE, and any other field as ADD.
        Set<String> existFieldKeys = allEntityItems.stream().map(e -> e.getKey()).collect(Collectors.toSet());
        String entryKey = getEntryEntityNumber();
        ControlAp entryAp = null;
        // Only the first control whose key equals the entry key is used, because the break below
        // ends the scan.
        for (ControlAp controlAp : formMetadata.getItems()) {
            if (entryKey.equals(controlAp.getKey())) {
                entryAp = controlAp;
                // The request must carry an entry keyed "entryentity_all", or get throws
                // NoSuchElementException. That entry is reused, renamed to the target key and
                // given the form's own entry name.
                EntryParam entryParam = metadataGenParam.getEntryParamList().stream()
                        .filter(entry -> StringUtils.equals(entry.getEntryKey(), "entryentity_all")).findFirst().get();
                entryParam.setType("EntryEntity");
                entryParam.setUseSplitTable(false);
                entryParam.setEntryName(entryAp.getName().getLocaleValue());
                entryParam.setEntryKey(entryKey);
                //只保留当前分录的参数
                metadataGenParam.setEntryParamList(ImmutableList.of(entryParam));

                // Example: if the entry's child controls have indexes 0, 3 and 5, maxIndex is 5,
                // so the new fields get 6, 7, 8 in list order.
                int maxIndex = getEntryFieldMaxIndex(formMetadata, entryAp);
                for (FieldParam field : entryParam.getFieldParamList()) {
                    field.setContainerNumber(entryKey);
                    field.setEntryParam(entryParam);
                    // 字段索引接在分录已有字段的最大索引之后
                    if (maxIndex >= Integer.MAX_VALUE) {
                        field.setIndex(Integer.MAX_VALUE);
                    } else {
                        maxIndex++;
                        field.setIndex(maxIndex);
                    }
                    // Keys referenced in rule maps get the same prefix as field numbers, so with
                    // prefix "add_" a currencyFieldKey of "currency" becomes "add_currency".
                    if ((FieldTypeEnum.BASEDATAPROPFIELD.getType() + "entry").equals(field.getType())) {
                        Map<String, Object> fieldRuleMap = field.getFieldRuleMap();
                        fieldRuleMap.put("baseDataNumber", getEntryPrefix() + fieldRuleMap.get("baseDataNumber"));
                    } else if ((FieldTypeEnum.AMOUNTFIELD.getType() + "entry").equals(field.getType())) {
                        Map<String, Object> fieldRuleMap = field.getFieldRuleMap();
                        fieldRuleMap.put("currencyFieldKey", getEntryPrefix() + fieldRuleMap.get("currencyFieldKey"));
                    }
                    // Subclasses rename the field here, so the existence check below tests the
                    // prefixed number.
                    fillFieldParam(field);
                    if (existFieldKeys.contains(field.getNumber())) {
                        field.setNodeHandleTypeEnum(NodeHandleTypeEnum.UPDATE);
                    } else {
                        field.setNodeHandleTypeEnum(NodeHandleTypeEnum.ADD);
                    }
                }
                break;
            }
        }
        // When no matching entry control exists, the entry list is left as it was received and
        // only a warning is logged.
        if (entryAp == null) {
            LOG.warn("not found entry, entryKey:{}", entryKey);
        }
        // Top-level fields are always dropped, so only the entry's fields are generated.
        metadataGenParam.setFieldParamList(new ArrayList<>(0));
        return metadataGenParam;
    }

    protected String getRefMetaNumber() {
        return this.refMetaNumber;
    }

    private int getEntryFieldMaxIndex(FormMetadata formMetadata, ControlAp entryAp) {
        // Starts at 1, so an entry with no child controls above index 1 yields 1, and the first
        // new field gets index 2.
        int maxIndex = 1;
        for (ControlAp controlAp : formMetadata.getItems()) {
            if (entryAp.getId().equals(controlAp.getParentId()) && controlAp.getIndex() > maxIndex) {
                maxIndex = controlAp.getIndex();
            }
        }
        return maxIndex;
    }

    /**
     * Prefix added to keys referenced in rule maps; subclasses also add it to field numbers.
     */
    public abstract String getEntryPrefix();
}
