/*
 * Generates a new hspm metadata entity derived from a person-info model entity, then publishes the
 * generated entity number into TaskRunContext for later steps. doOperate reads run parameters,
 * builds a MetadataGenParam (base part here, extra parts through the fillMetadataGenParam hook)
 * and calls the dynamic metadata service. Subclasses supply the business unit and target metadata
 * number, and may call addListInfo from the hook to add a list layout. That layout has a
 * modify/abandon operation column, a toolbar delete button and one merged column group built from
 * the source field list. The source field list is parsed lazily from the run-parameter JSON and
 * cached in sourceParam.
 */
package kd.hdtc.hrec.business.domain.taskoperate.operate.common.person;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.ErrorCode;
import kd.bos.metadata.form.FormMetadata;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.common.enums.ListFieldTypeEnum;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.ButtonParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.ListOperationColItemParam;
import kd.hdtc.hrdbs.common.pojo.metadata.ListParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MergeListColumnParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrec.business.domain.taskoperate.AbstractOperateService;
import kd.hdtc.hrec.business.domain.taskoperate.bo.RunParamBo;
import kd.hdtc.hrec.business.domain.taskoperate.context.TaskRunContext;
import kd.hdtc.hrec.common.enums.MetadataTypeEnum;

/**
 * 人员信息修改元数据生成抽象实现类
 */
public abstract class PersonInfoMetadataNewServiceImpl extends AbstractOperateService {

    protected static final String OP_GENERAL_PLUGIN = "kd.sdk.hr.hspm.opplugin.reform.EmployeeAuditCommonOP";
    protected static final String GENERAL_HSPM_LISTTPL_HRMANFILE = "hspm_listtpl_hrmanfile";
    protected static final String ABANDON = "abandon";
    protected static final String MODIFY_ATT = "modifyatt";
    protected static final String LIST_COLUMN_MODIFY_EXCEPTIONAL = "modifyexceptional";
    /**
     * Lazily filled by getSourceParam; stays null until the first call and is re-parsed on later
     * calls if the parsed data was null.
     */
    protected MetadataGenParam sourceParam;


    /**
     * Localized captions are loaded once per instance when it is constructed, not per call.
     */
    protected String SAVE_OP_NAME = ResManager.loadKDString("保存", "PersonInfoMetadataNewServiceImpl_0", "hdtc-hrdbs-business", new Object[0]);
    protected String ABANDON_OP_NAME = ResManager.loadKDString("放弃", "PersonInfoMetadataNewServiceImpl_2", "hdtc-hrdbs-business", new Object[0]);
    protected String MODIFY_OP_NAME = ResManager.loadKDString("修改", "PersonInfoMetadataNewServiceImpl_4", "hdtc-hrdbs-business", new Object[0]);
    protected String CANCEL_OP_NAME = ResManager.loadKDString("取消", "PersonInfoMetadataNewServiceImpl_5", "hdtc-hrdbs-business", new Object[0]);
    protected String DELETE_OP_NAME = ResManager.loadKDString("删除", "PersonInfoMetadataNewServiceImpl_1", "hdtc-hrdbs-business", new Object[0]);
    protected String MODIFY_EXCEPTIONAL = ResManager.loadKDString("是否修改异常", "PersonInfoMetadataNewServiceImpl_6", "hdtc-hrdbs-business", new Object[0]);
    private final IDynamicMetadataApplicationService dynamicMetadataApplicationService = ServiceFactory.getService(IDynamicMetadataApplicationService.class);

    @Override
    protected void doOperate() {
        String modelEntityNumber = getRunParamStrByKey("modelEntityNumber");
        // The run parameter must be non-null or toLowerCase throws; for example "HRPI_PerEdu"
        // becomes "hspm_peredu", which the subclass then maps to the final metadata number.
        String entityNumber = modelEntityNumber.toLowerCase().replace("hrpi", "hspm");
        String metaEntityNumber = getMetaEntityNumber(entityNumber);
        // The display name is taken from the original model entity, not from the hspm-renamed
        // number, so the new metadata is named after its source.
        String metaEntityName = EntityMetadataCache.getDataEntityType(modelEntityNumber).getDisplayName().getLocaleValue();
        MetadataGenParam metadataGenParam = getMetadataGenParam(metaEntityNumber, metaEntityName, modelEntityNumber);
        MetadataGenResult result = this.dynamicMetadataApplicationService.generate(metadataGenParam);
        if (!result.isSuccess()) {
            // Generation failures are rethrown with the service's throwable as cause, so nothing
            // is written to the result or the context.
            throw new HRDBSBizException(result.getThrowable(), new ErrorCode("hrdbs.metadataGenError", "hrdbs.metadataGenError"), new Object[0]);
        } else {
            // The generated number, id and version are recorded so the task result lists the new
            // metadata.
            this.getOperateResultBo().getDataResultBo().addMetadataResultBo(result.getEntityNumber(), result.getEntityId(), result.getVersionNumber(), MetadataTypeEnum.METADATA);
            String contextKey = this.getAddContextKey();
            if (!StringUtils.isEmpty(contextKey)) {
                TaskRunContext.get().addContextValue(Collections.singletonMap(contextKey, result.getEntityNumber()));
            }
            // Both keys always get the generated number; the entity-forbid and perm-relate
            // services read premRelateEntityNumber, so they must run after this step.
            TaskRunContext.get().addContextValue(Collections.singletonMap("EmbedEntityNumber", result.getEntityNumber()));
            TaskRunContext.get().addContextValue(Collections.singletonMap("premRelateEntityNumber", result.getEntityNumber()));
        }
    }

    private MetadataGenParam getMetadataGenParam(String metaDataNumber, String metaDataName, String entityNumber) {
        MetadataGenParam metadataGenParam = new MetadataGenParam();
        BaseParam baseParam = new BaseParam();
        this.initBaseParam(metaDataNumber, metaDataName, entityNumber, baseParam);
        metadataGenParam.setBaseParam(baseParam);
        // The base part is set before the hook runs, so subclass overrides can read it while
        // adding list or field settings.
        this.fillMetadataGenParam(metadataGenParam);
        return metadataGenParam;
    }

    /**
     * Final so every subclass shares the same single parse of the run-parameter JSON.
     */
    protected final MetadataGenParam getSourceParam() {
        if (sourceParam == null) {
            RunParamBo bo = SerializationUtils.fromJsonString(getRunParamStr(), RunParamBo.class);
            sourceParam = bo.getData();
        }
        return sourceParam;
    }


    /**
     * Builds the list layout on the hspm_listtpl_hrmanfile template. Via getMergeListColumnList it
     * also copies the source field list into metadataGenParam, so calling this changes the fields
     * as well as the list.
     */
    protected void addListInfo(MetadataGenParam metadataGenParam) {
        ListParam listParam = new ListParam();
        listParam.setListFormId(GENERAL_HSPM_LISTTPL_HRMANFILE);
        listParam.setListOperationColItemParamList(this.getListOperationColItemParamList());
        listParam.setListButtonParamList(this.getListButtonParams());
        listParam.setMergeListColumnList(getMergeListColumnList(metadataGenParam));
        metadataGenParam.setListParam(listParam);
    }

    private List<ButtonParam> getListButtonParams() {
        // 往列表界面增加按钮
        List<ButtonParam> buttonParams = Lists.newArrayListWithExpectedSize(10);
        ButtonParam buttonParam = this.initButtonParam("tbldel", "deleteatt", DELETE_OP_NAME, "delete", "init,new,edit");
        // initButtonParam defaults the parent to tbmain; this overrides it so the delete button
        // sits on the _toolbar_ container instead.
        buttonParam.setParentNumber("_toolbar_");
        buttonParams.add(buttonParam);
        return buttonParams;
    }

    /**
     * Every button built here has type BarItemAp and parent tbmain unless the caller changes it
     * afterwards.
     */
    protected ButtonParam initButtonParam(String key, String operationKey, String buttonName, String operationType, String visible) {
        ButtonParam buttonParam = new ButtonParam();
        buttonParam.setNumber(key);
        buttonParam.setName(buttonName);
        buttonParam.setOperationKey(operationKey);
        buttonParam.setVisible(visible);
        buttonParam.setOperationType(operationType);
        buttonParam.setParentNumber("tbmain");
        buttonParam.setType("BarItemAp");
        return buttonParam;
    }

    protected List<ListOperationColItemParam> getListOperationColItemParamList() {
        List<ListOperationColItemParam> listOperationColItemParamList = Lists.newArrayListWithExpectedSize(10);
        // Order here is the order the items are added to the operation column: modify first, then
        // abandon.
        listOperationColItemParamList.add(this.structOperationColItem(MODIFY_ATT, MODIFY_OP_NAME));
        listOperationColItemParamList.add(this.structOperationColItem(ABANDON, ABANDON_OP_NAME));
        return listOperationColItemParamList;
    }

    private ListOperationColItemParam structOperationColItem(String operationKey, String operationName) {
        ListOperationColItemParam listOperationColItemParam = new ListOperationColItemParam();
        // Each item is attached to the listoperationcolumnap column of the gridview control.
        listOperationColItemParam.setParentId("gridview");
        listOperationColItemParam.setParentKey("listoperationcolumnap");
        listOperationColItemParam.setParentType("ListOperationColumnAp");
        listOperationColItemParam.setOperationKey(operationKey);
        listOperationColItemParam.setOperationName(operationName);
        listOperationColItemParam.setType("OperationColItem");
        return listOperationColItemParam;
    }

    protected void fillMetadataGenParam(MetadataGenParam metadataGenParam) {
    }

    private void initBaseParam(String metaDataNumber, String metaDataName, String entityNumber, BaseParam baseParam) {
        baseParam.setMetadataName(metaDataName);
        baseParam.setMetadataNumber(metaDataNumber);
        // Model type and parent id come from the source entity's form, so the generated metadata
        // is created as a child of it.
        FormMetadata parentFormMetadata = MetadataUtils.getFormMetadataByNumber(entityNumber);
        baseParam.setModelType(parentFormMetadata.getModelType());
        baseParam.setParentId(parentFormMetadata.getEntityId());
        baseParam.setBizUnitId(this.getBizUnitId());
        baseParam.setAppId("hspm");
        baseParam.setType(MetadataGenTypeEnum.NORMAL_METADATA);
        // The table name is the source main entity's alias, so the generated entity maps to the
        // same table.
        baseParam.setTableName(MetadataUtils.getMainEntityType(entityNumber).getAlias());
    }

    protected abstract String getBizUnitId();

    protected List<List<MergeListColumnParam>> getMergeListColumnList(MetadataGenParam metadataGenParam) {
        List<List<MergeListColumnParam>> mergeListColumnList = new ArrayList<>();
        List<MergeListColumnParam> columnList = new ArrayList<>();

        MetadataGenParam sourceParam = getSourceParam();

        List<FieldParam> fieldParamList = sourceParam.getFieldParamList();
        // With no source fields the list gets no merged columns and metadataGenParam keeps
        // whatever field list it already had.
        if (CollectionUtils.isEmpty(fieldParamList)) {
            return mergeListColumnList;
        }
        metadataGenParam.setFieldParamList(fieldParamList);
        // Only the first source field goes into the merged group; for fields [A, B] the group is
        // [A with its mapped column type, modifyexceptional as a combo column], and B appears only
        // in the field list.
        columnList.add(getMergeListColumnParam(fieldParamList.get(0).getNumber(), getColumnApType(fieldParamList.get(0).getType()), fieldParamList.get(0).getName()));
        columnList.add(getMergeListColumnParam(LIST_COLUMN_MODIFY_EXCEPTIONAL, "ComboListColumnAp", MODIFY_EXCEPTIONAL));
        mergeListColumnList.add(columnList);
        return mergeListColumnList;
    }

    private MergeListColumnParam getMergeListColumnParam(String fieldNumber, String type, String fieldName) {
        MergeListColumnParam mergeListColumnParam = new MergeListColumnParam();
        mergeListColumnParam.setFieldNumber(fieldNumber);
        mergeListColumnParam.setType(type);
        mergeListColumnParam.setFieldName(fieldName);
        return mergeListColumnParam;
    }

    private String getColumnApType(String type) {
        ListFieldTypeEnum listFieldTypeEnum = ListFieldTypeEnum.getFieldType(type);
        String columnApType = "ListColumnAp";
        // Unknown or unmapped field types fall back to a plain ListColumnAp column.
        if (listFieldTypeEnum != null) {
            columnApType = listFieldTypeEnum.getListColumnAp();
        }
        return columnApType;
    }

    protected abstract String getMetaEntityNumber(String entityNumber);

    /**
     * Returning null or empty means doOperate adds no extra context entry beyond the two fixed
     * keys.
     */
    protected String getAddContextKey() {
        return null;
    }
}
