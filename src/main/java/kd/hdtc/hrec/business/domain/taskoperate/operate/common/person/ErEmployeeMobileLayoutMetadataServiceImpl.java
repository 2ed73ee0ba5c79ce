/*
 * Generates the employee mobile layout metadata for a work-information table and hands its number
 * to later task steps. doOperate builds a MetadataGenParam from the task's run parameters and
 * context. The metadata number comes from the context value EmbedEntityNumber, and the fields come
 * from the run-param JSON, which getSourceParam parses once. The buttons and the template choice
 * depend on the mulline and timeline run flags. The generator service builds the metadata; on
 * success the result is recorded on the operate result, and its number is stored in the task
 * context as employeeMobileLayoutNumber. The context must already hold EmbedEntityNumber, so an
 * earlier step has to set it.
 */
package kd.hdtc.hrec.business.domain.taskoperate.operate.common.person;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.ErrorCode;
import kd.bos.id.ID;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.enums.NodeHandleTypeEnum;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.NodeParam;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;
import kd.hdtc.hrdbs.common.pojo.metadata.OperationParam;
import kd.hdtc.hrec.business.domain.taskoperate.AbstractOperateService;
import kd.hdtc.hrec.business.domain.taskoperate.bo.RunParamBo;
import kd.hdtc.hrec.business.domain.taskoperate.context.TaskRunContext;
import kd.hdtc.hrec.common.enums.MetadataTypeEnum;

/**
 * 工作信息表员工移动端布局实现
 */
public class ErEmployeeMobileLayoutMetadataServiceImpl extends AbstractOperateService {
    private final IDynamicMetadataApplicationService dynamicMetadataApplicationService = ServiceFactory.getService(IDynamicMetadataApplicationService.class);

    /**
     * Appended to the embed entity number's prefix to form the generated layout number, as done in
     * doOperate.
     */
    private static final String SUFFIX_FMOB = "emly";

    private static final String HRBM_EMP_MOB_LAYOUT_TPL = "hrbm_emp_mob_layout_tpl";
    private static final String HRBM_EMP_MOB_MUL_LY_TPL = "hrbm_emp_mob_mul_tpl";

    private static final String MOBILE_LIST_FIELD_CONTAINER_NUMBER = "cardflexpanelap_field";
    private static final String MOBILE_LAYOUT_TPL_NUMBER = "mobile_layout_tpl_number";
    private static final String MOBILE_LIST_FIELD_CONTAINER = "mobile_list_field_container";
    private static final String MOB_LAYOUT_OP_DELETE = "deleteatt";
    private static final String START_DATE = "startdate";
    private static final String END_DATE = "enddate";
    private static final String TIME_LINE = "timeline";


    /**
     * Fills the per-instance button-name map with localized labels; instance field initializers
     * run before this body, so the map already exists here.
     */
    public ErEmployeeMobileLayoutMetadataServiceImpl() {
        MOB_LAYOUT_OP_MAP.put("close", ResManager.loadKDString("退出", "PersonInfoMetadataNewServiceImpl_3", "hdtc-hrdbs-business", new Object[0]));
        MOB_LAYOUT_OP_MAP.put("abandon", ResManager.loadKDString("放弃", "PersonInfoMetadataNewServiceImpl_2", "hdtc-hrdbs-business", new Object[0]));
        MOB_LAYOUT_OP_MAP.put(MOB_LAYOUT_OP_DELETE, ResManager.loadKDString("删除", "PersonInfoMetadataNewServiceImpl_1", "hdtc-hrdbs-business", new Object[0]));
        MOB_LAYOUT_OP_MAP.put("saveatt", ResManager.loadKDString("保存", "PersonInfoMetadataNewServiceImpl_0", "hdtc-hrdbs-business", new Object[0]));
    }

    /**
     * Fixed button order for the generated layout: getOperationParams walks this list, so buttons
     * come out as save, close, abandon, then delete.
     */
    private static final List<String> MOB_LAYOUT_OP_LIST = Arrays.asList("saveatt", "close", "abandon", MOB_LAYOUT_OP_DELETE);

    private final Map<String, String> MOB_LAYOUT_OP_MAP = new HashMap<>();
    private static final String BIZ_UNIT_ID = "247ZBID754FH";
    private static final String BTN_PREFIX = "btn_";

    /**
     * Lazy cache of the parsed run-param data, filled on the first getSourceParam call and reused
     * for the life of this instance.
     */
    private MetadataGenParam sourceParam;


    @Override
    protected void doOperate() {
        MetadataGenParam metadataGenParam = new MetadataGenParam();
        BaseParam baseParam = new BaseParam();
        metadataGenParam.setBaseParam(baseParam);
        String modelEntityNumber = getRunParamStrByKey("modelEntityNumber");
        String embedEntityNumber = (String) TaskRunContext.get().getContextValue("EmbedEntityNumber");
        // Keeps everything before the last underscore and adds the suffix, so a_b_c becomes
        // a_b_emly; a value with no underscore makes substring(0, -1) throw, and a missing context
        // value throws a NullPointerException.
        baseParam.setMetadataNumber(embedEntityNumber.substring(0, embedEntityNumber.lastIndexOf("_")) + "_" + SUFFIX_FMOB);

        String metaEntityName = EntityMetadataCache.getDataEntityType(modelEntityNumber).getDisplayName().getLocaleValue();
        baseParam.setMetadataName(metaEntityName);
        // The parent form is always the single-line template; the multi-line choice reaches the
        // generator only through the values set in addOtherParams.
        baseParam.setParentId(MetadataDao.getIdByNumber(HRBM_EMP_MOB_LAYOUT_TPL, MetaCategory.Form));
        baseParam.setRefEntityNumber("");
        baseParam.setBizUnitId(BIZ_UNIT_ID);
        baseParam.setType(MetadataGenTypeEnum.MOBILE_LAYOUT_METADATA);
        baseParam.setModelType("MobileBillFormModel");
        baseParam.setAppId("hspm");
        baseParam.setEntityId(MetadataDao.getIdByNumber(embedEntityNumber, MetaCategory.Entity));

        // 移动端布局显示字段
        metadataGenParam.setMobileLayoutShowFieldList(getMobileLayoutShowFieldList());

        // 添加按钮
        List<OperationParam> operationParamList = getOperationParams();
        metadataGenParam.setOperationParamList(operationParamList);

        // Same cached instance the show-field list already used, so the JSON is parsed only once;
        // here the full field list, including fields marked for delete, is passed through
        // unfiltered.
        MetadataGenParam sourceParam = getSourceParam();
        List<FieldParam> fieldParamList = sourceParam.getFieldParamList();
        metadataGenParam.setFieldParamList(fieldParamList);

        // 表单布局所需的相关参数 - 是否多行
        addOtherParams(metadataGenParam);

        MetadataGenResult result = dynamicMetadataApplicationService.generate(metadataGenParam);
        // On failure the generator's throwable is wrapped in a business exception with the
        // metadata-generation error code, and nothing is recorded in the result or the context.
        if (!result.isSuccess()) {
            throw new HRDBSBizException(result.getThrowable(), new ErrorCode("hrdbs.metadataGenError", "hrdbs.metadataGenError"), new Object[0]);
        }

        getOperateResultBo().getDataResultBo().addMetadataResultBo(result.getEntityNumber(), result.getEntityId(), result.getVersionNumber(), MetadataTypeEnum.METADATA);
        // Later steps read the generated layout number from the context under this key.
        TaskRunContext.get().addContextValue(Collections.singletonMap("employeeMobileLayoutNumber", result.getEntityNumber()));
    }

    private void addOtherParams(MetadataGenParam metadataGenParam) {
        // The mulline run parameter must be present as a Boolean; a missing value fails on
        // unboxing with a NullPointerException.
        boolean mulLine = (boolean) getRunParamMap().get("mulline");
        // Single-line picks hrbm_emp_mob_layout_tpl and multi-line picks hrbm_emp_mob_mul_tpl,
        // while the list field container number is the same in both cases.
        String layoutTplNumber = !mulLine ? HRBM_EMP_MOB_LAYOUT_TPL : HRBM_EMP_MOB_MUL_LY_TPL;
        metadataGenParam.addOther(MOBILE_LIST_FIELD_CONTAINER, MOBILE_LIST_FIELD_CONTAINER_NUMBER);
        metadataGenParam.addOther(MOBILE_LAYOUT_TPL_NUMBER, layoutTplNumber);
    }

    private List<String> getMobileLayoutShowFieldList() {
        MetadataGenParam sourceParam = getSourceParam();
        List<FieldParam> fieldParamList = sourceParam.getFieldParamList();
        // Collects into a new list, so adding the date fields below never changes the source field
        // list; only DELETE nodes are dropped. Example: field a (add) and field b (delete) with
        // timeline on give [a, startdate, enddate].
        List<String> mobileLayoutShowFieldList = fieldParamList.stream()
                .filter(fieldParam -> NodeHandleTypeEnum.DELETE != fieldParam.getNodeHandleTypeEnum())
                .map(NodeParam::getNumber).collect(Collectors.toList());
        // The timeline run parameter must be present; when true, the start and end date fields are
        // shown after the model fields.
        boolean timeLine = (boolean) getRunParamMap().get(TIME_LINE);
        if (timeLine) {
            mobileLayoutShowFieldList.add(START_DATE);
            mobileLayoutShowFieldList.add(END_DATE);
        }
        return mobileLayoutShowFieldList;
    }

    /**
     * 获取操作列表
     *
     * @return 操作参数列表
     */
    private List<OperationParam> getOperationParams() {
        List<OperationParam> newOperationParamList = new ArrayList<>();
        // 获取是否多行，单行时不添加删除按钮
        boolean mulLine = (boolean) getRunParamMap().get("mulline");
        MOB_LAYOUT_OP_LIST.forEach(opKey -> {
            // Single-line layouts get no delete button and end with three buttons; this return
            // only skips the current element of forEach.
            if (!mulLine && opKey.equals(MOB_LAYOUT_OP_DELETE)) {
                return;
            }
            OperationParam newOperationParam = new OperationParam();
            // A fresh ID is generated on every run. The key is btn_ plus the operation key, e.g.
            // btn_saveatt, and the name is the localized label from the map.
            newOperationParam.setId(ID.genStringId());
            newOperationParam.setType("Operation");
            newOperationParam.setOperationType(opKey);
            newOperationParam.setKey(BTN_PREFIX + opKey);
            newOperationParam.setName(MOB_LAYOUT_OP_MAP.get(opKey));
            newOperationParamList.add(newOperationParam);
        });
        return newOperationParamList;
    }

    protected final MetadataGenParam getSourceParam() {
        if (sourceParam == null) {
            // The whole run-param string is read as a RunParamBo and only its data part is kept as
            // the source MetadataGenParam.
            RunParamBo bo = SerializationUtils.fromJsonString(getRunParamStr(), RunParamBo.class);
            sourceParam = bo.getData();
        }
        return sourceParam;
    }
}
