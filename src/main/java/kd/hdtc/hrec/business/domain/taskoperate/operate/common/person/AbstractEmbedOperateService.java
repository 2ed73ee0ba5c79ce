/*
 * Template for the operations that embed a container into a managed-file form by generating
 * extension metadata. doOperate asks the subclass for the managed-file form number and builds a
 * MetadataGenParam. Its base part comes from that form's metadata and business unit. Its container
 * list comes from the subclass, called with the "modelEntityNumber" run parameter. The dynamic
 * metadata service then generates the metadata, and the resulting entity number, id and version
 * are recorded in the operate result. The other helpers give subclasses overridable defaults for
 * show parameters, styles and join fields.
 */
package kd.hdtc.hrec.business.domain.taskoperate.operate.common.person;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.metadata.form.FormMetadata;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IBizUnitEntityService;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.ContainerParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrec.business.domain.taskoperate.AbstractOperateService;
import kd.hdtc.hrec.common.enums.MetadataTypeEnum;

/**
 * @description 抽象嵌入逻辑处理一些重复逻辑
 */
public abstract class AbstractEmbedOperateService extends AbstractOperateService {

    protected static final String ADV_PREFIX = "adv_";

    protected static final String ADV_SUM_PREFIX = "adv_sum_";

    protected static final String ADV_TOOL_PREFIX = "adv_tool_";

    protected static final String ADV_CHILD_PREFIX = "adv_child_";

    String BASE_FORM_MODEL = "BaseFormModel";

    /**
     * Looked up once per instance when the object is constructed, and used only by doOperate.
     */
    private final IDynamicMetadataApplicationService dynamicMetadataApplicationService = ServiceFactory.getService(IDynamicMetadataApplicationService.class);

    public final IBizUnitEntityService bizUnitEntityService = ServiceFactory.getService(IBizUnitEntityService.class);

    //高级面板各容器类型对应的名称
    protected final Map<String, String> CONTAINER_NAME = ImmutableMap.<String, String>builder()
            .put("AdvConSummaryPanelAp", ResManager.loadKDString("高级面板摘要容器", "AbstractEmbedOperateService_1", "hdtc-hrdbs-business"))
            .put("AdvConToolbarAp", ResManager.loadKDString("高级面板工具栏", "AbstractEmbedOperateService_2", "hdtc-hrdbs-business"))
            .put("AdvConChildPanelAp", ResManager.loadKDString("高级容器子容器", "AbstractEmbedOperateService_3", "hdtc-hrdbs-business"))
            .build();

    @Override
    protected void doOperate() {
        String erManFileEntityNumber = getErManFileEntityNumber();
        //参数
        MetadataGenParam metadataGenParam = getMetadataGenParam(erManFileEntityNumber);
        //生成模型
        MetadataGenResult result = dynamicMetadataApplicationService.generate(metadataGenParam);
        if (!result.isSuccess()) {
            // The generator's throwable is kept as the cause, so the original failure is carried
            // inside the business exception.
            throw new HRDBSBizException(result.getThrowable(), new ErrorCode("hrdbs.metadataGenError", "hrdbs.metadataGenError"), new Object[0]);
        }
        // Runs only after a successful generation and records the result as METADATA type.
        this.getOperateResultBo().getDataResultBo().addMetadataResultBo(result.getEntityNumber(), result.getEntityId(), result.getVersionNumber(), MetadataTypeEnum.METADATA);
    }

    /**
     * 根据管理文件界面元数据编码获取最后一个下划线之后的部分
     *
     * @param modelEntityNumber 管理文件界面元数据编码
     * @return metaDataNumber:管理文件界面号码
     */
    protected String getBizMetaDataNumber(String modelEntityNumber) {
        // Keeps the text after the last underscore, so "hspm_ermanfilemob" gives "ermanfilemob".
        // With no underscore, lastIndexOf returns -1, which becomes 0, and the whole string is
        // returned.
        return modelEntityNumber.substring(modelEntityNumber.lastIndexOf("_") + 1);
    }


    /**
     * 获取容器展示规则
     *
     * @param metaDataNumber 管理文件界面号码
     * @param embedEntityNumber 界面布局编码
     * @return 展示参数
     */
    protected Map<String,Object> getShowParamMap(String metaDataNumber, String embedEntityNumber) {
        // The base version returns an empty, mutable map that overriding subclasses fill in.
        return Maps.newHashMap();
    }

    /**
     * 获取嵌入表单展示参数项
     */
    protected Map<String,Object> getEntryParamMap(String paramkey,String paramvaluedesc) {

        // One show-parameter item: Key holds the parameter key, and Expr holds the value
        // description.
        Map<String,Object> entryParamMap = Maps.newHashMap();
        entryParamMap.put("Expr",paramvaluedesc);
        entryParamMap.put("Key",paramkey);
        entryParamMap.put("_Type_","EmbedFormShowParamItem");
        return entryParamMap;

    }


    /**
     * 获取容器样式
     */
    protected Map<String,Object> getStyleMap() {
        return Maps.newHashMap();
    }

    /**
     * 获取嵌入卡片的左关联字段
     */
    protected String getLeftJoinField() {
        // The "classify" run parameter must be present, because equals is called on it. "assign",
        // or any value other than "employee", gives "assignment.id".
        String classify = getRunParamStrByKey("classify");
        String leftJoinField = "assignment.id";
        if(classify.equals("assign")){
            leftJoinField = "assignment.id";
        }else if(classify.equals("employee")){
            leftJoinField = "assignment.employee.id";
        }
        return leftJoinField;
    }

    /**
     * 获取嵌入卡片的右关联字段
     */
    protected String getRightJoinField() {
        // Used together with getLeftJoinField. For "employee", the left field
        // "assignment.employee.id" is matched to the right field "employee.id". Otherwise both
        // sides use "assignment.id".
        String classify = getRunParamStrByKey("classify");
        String rightJoinField = "assignment.id";
        if(classify.equals("assign")){
            rightJoinField = "assignment.id";
        }else if(classify.equals("employee")){
            rightJoinField = "employee.id";
        }
        return rightJoinField;
    }

    /**
     * 获取元数据生成参数
     *
     * @param metaDataNumber 管理文件界面号码
     * @return 元数据生成参数
     */
    private MetadataGenParam getMetadataGenParam(String metaDataNumber) {
        // metaDataNumber feeds only the base parameters. The container list is built from the
        // separate "modelEntityNumber" run parameter.
        MetadataGenParam metadataGenParam = new MetadataGenParam();
        // 基本参数
        metadataGenParam.setBaseParam(getBaseParam(metadataGenParam, metaDataNumber));
        // 节点参数(包含标签页，容器,界面布局编码,页签编码)
        String modelEntityNumber = getRunParamStrByKey("modelEntityNumber");
        List<ContainerParam> containerList = getContainerParamList(modelEntityNumber );
        metadataGenParam.setContainerParamList(containerList);
        return metadataGenParam;
    }

    /**
     * 获取基本参数
     *
     * @param metadataGenParam 元数据生成参数
     * @param metaDataNumber 管理文件界面号码
     * @return 基本参数
     */
    protected BaseParam getBaseParam(MetadataGenParam metadataGenParam, String metaDataNumber) {
        // 基础参数
        FormMetadata parentFormMetadata = MetadataUtils.getFormMetadataByNumber(metaDataNumber);
        // The new BaseParam is also set on metadataGenParam here, and the caller then sets the
        // same object again.
        BaseParam baseParam = new BaseParam();
        metadataGenParam.setBaseParam(baseParam);
        baseParam.setMetadataName(parentFormMetadata.getName().getLocaleValue());
        baseParam.setMetadataNumber(metaDataNumber);
        baseParam.setModelType(parentFormMetadata.getModelType());
        baseParam.setParentId(parentFormMetadata.getEntityId());
        // The parent form must resolve to a business unit, because calling get on an empty
        // Optional throws NoSuchElementException.
        Optional<String> metadataBizUnit = bizUnitEntityService.getMetadataBizUnit(parentFormMetadata.getId(), parentFormMetadata.getBizappId());
        //业务单元
        baseParam.setBizUnitId(metadataBizUnit.get());
        //业务应用编码
        baseParam.setAppId(parentFormMetadata.getBizappNumber());
        //元数据类型：继承、扩展等
        baseParam.setType(getBaseParamType());
        return baseParam;
    }

    /**
     * 获取容器参数
     * @param metaDataNumber 管理界面号码
     * @return 容器参数
     */
    protected abstract List<ContainerParam> getContainerParamList(String metaDataNumber);

    /**
     * 获取管理文件元数据编码
     * @return 管理文件元数据编码
     */
    protected abstract String getErManFileEntityNumber();

    /**
     * 元数据生成类型
     * @return 元数据生成类型
     */
    protected MetadataGenTypeEnum getBaseParamType() {
        // By default the generated metadata extends the parent form. Subclasses may return another
        // generation type.
        return MetadataGenTypeEnum.EXTEND_METADATA;
    }
}
