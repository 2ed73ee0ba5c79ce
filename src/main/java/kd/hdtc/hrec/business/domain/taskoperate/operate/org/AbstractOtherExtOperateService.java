/*
 * Builds an extension-metadata request that moves the fields of the incoming "entryentity_all"
 * entry onto a header container of a fixed form. It generates the metadata through the dynamic
 * metadata service and records the result. buildMetadataGenParam overwrites the base parameter
 * with the target form's number, name, parent entity, model type, business unit and app. It then
 * empties the entry and field lists and refills the field list from that entry's fields. Each
 * field is marked UPDATE or ADD, detached from its entry and given a header type in place of its
 * entry type. Subclasses supply only the form number and the container key.
 */
package kd.hdtc.hrec.business.domain.taskoperate.operate.org;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.ErrorCode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.form.FormMetadata;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IBizUnitEntityService;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.enums.NodeHandleTypeEnum;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.EntryParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrec.business.domain.taskoperate.AbstractOperateService;
import kd.hdtc.hrec.business.domain.taskoperate.bo.RunParamBo;
import kd.hdtc.hrec.common.enums.MetadataTypeEnum;
import kd.hdtc.hrec.common.utils.EntryFieldTypeUtil;
import kd.hr.hbp.common.util.HRStringUtils;

public abstract class AbstractOtherExtOperateService extends AbstractOperateService {

    private static final Log LOG = LogFactory.getLog(AbstractOtherExtOperateService.class);
    private final IDynamicMetadataApplicationService dynamicMetadataApplicationService = ServiceFactory.getService(IDynamicMetadataApplicationService.class);
    private final IBizUnitEntityService bizUnitEntityService = ServiceFactory.getService(IBizUnitEntityService.class);

    /**
     * Number of the form being extended; it is also used to read the form's metadata and its
     * existing item keys.
     */
    protected abstract String entityNumber();

    /**
     * Key of the container that receives the converted fields.
     */
    protected abstract String containerNumber();

    protected void fillFieldParam(FieldParam fieldParam) {
        // do nothing
    }

    @Override
    protected void doOperate() {
        // A failed generation is rethrown with the service's throwable as its cause, and success
        // appends the entity number, id and version to the operate result.
        MetadataGenResult result = dynamicMetadataApplicationService.generate(buildMetadataGenParam(getRunParamStr()));
        if (!result.isSuccess()) {
            throw new HRDBSBizException(result.getThrowable(),
                    new ErrorCode("hrdbs.metadataGenError", "hrdbs.metadataGenError"), new Object[0]);
        }
        getOperateResultBo().getDataResultBo().addMetadataResultBo(
                result.getEntityNumber(), result.getEntityId(), result.getVersionNumber(), MetadataTypeEnum.METADATA);
    }

    private MetadataGenParam buildMetadataGenParam(String param) {
        RunParamBo bo = SerializationUtils.fromJsonString(param, RunParamBo.class);
        MetadataGenParam metadataGenParam = bo.getData();

        String entityNumber = entityNumber();
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        BaseParam baseParam = metadataGenParam.getBaseParam();
        baseParam.setMetadataNumber(entityNumber);
        baseParam.setMetadataName(mainType.getDisplayName().getLocaleValue());
        FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber(entityNumber);
        baseParam.setParentId(formMetadata.getEntityId());
        baseParam.setModelType(formMetadata.getModelType());
        baseParam.setType(MetadataGenTypeEnum.EXTEND_METADATA);
        // The business unit is looked up from the form's entity and app ids, and null is set when
        // none is found.
        baseParam.setBizUnitId(bizUnitEntityService.getMetadataBizUnit(formMetadata.getEntityId(), formMetadata.getBizappId()).orElse(null));
        baseParam.setAppId(mainType.getAppId());

        // The "entryentity_all" entry must be present, or get throws NoSuchElementException. It is
        // taken before the list is cleared below, so its field list stays reachable.
        EntryParam entryParam = metadataGenParam.getEntryParamList().stream()
                .filter(entry -> StringUtils.equals(entry.getEntryKey(), "entryentity_all")).findFirst().get();
        //字段改为挂在容器下，清空分录参数
        metadataGenParam.getEntryParamList().clear();

        List<FieldParam> fieldParamList = metadataGenParam.getFieldParamList();
        // The incoming top-level fields are discarded. The same list is then filled with the
        // converted entry fields in their original order.
        fieldParamList.clear();

        String containerNumber = containerNumber();
        List<EntityItem<?>> allEntityItems = MetadataUtils.getAllEntityItems(this.entityNumber());
        Set<String> existFieldKeys = allEntityItems.stream().map(e -> e.getKey()).collect(Collectors.toSet());
        for (FieldParam fieldParam : entryParam.getFieldParamList()) {
            // The check uses the field number as it was received, because no prefixing happens on
            // this path.
            if (existFieldKeys.contains(fieldParam.getNumber())) {
                fieldParam.setNodeHandleTypeEnum(NodeHandleTypeEnum.UPDATE);
            } else {
                fieldParam.setNodeHandleTypeEnum(NodeHandleTypeEnum.ADD);
            }
            // Fields now hang on the container instead of the entry, so the entry link is removed.
            fieldParam.setEntryParam(null);
            fieldParam.setContainerNumber(containerNumber);
            if (StringUtils.isNotEmpty(fieldParam.getType()) && fieldParam.getType().contains("entry")) {
                // A registered mapping takes precedence. Otherwise the type is cut at the first
                // "entry", so "TextFieldentry" becomes "TextField".
                String fieldType = EntryFieldTypeUtil.getEntryFieldTypeMapping(fieldParam.getType());
                if (HRStringUtils.isNotBlank(fieldType)) {
                    fieldParam.setType(fieldType);
                } else {
                    fieldParam.setType(fieldParam.getType().substring(0, fieldParam.getType().indexOf("entry")));
                }
            }
            fieldParamList.add(fieldParam);
        }
        return metadataGenParam;
    }

}
