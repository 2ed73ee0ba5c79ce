/*
 * Builds the request that generates an extended mobile layout for a person-information form and
 * hands it to the dynamic metadata service. doOperate fills a fresh MetadataGenParam in two
 * stages: first the base identity from run parameters, then the template, the list container and
 * the field and container lists. The fields come from a source parameter that getSourceParam
 * parses once from the run-parameter JSON and caches. Each attachment or picture node is wrapped
 * in its own flex panel with a header label. Subclasses supply the templates, the app id and the
 * business unit id.
 */
package kd.hdtc.hrec.business.domain.taskoperate.operate.common.person;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.ErrorCode;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.NodeParam;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.ContainerParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;
import kd.hdtc.hrec.business.domain.taskoperate.AbstractOperateService;
import kd.hdtc.hrec.business.domain.taskoperate.bo.RunParamBo;
import kd.hdtc.hrec.common.enums.MetadataTypeEnum;

/**
 * description: 人员信息移动端扩展布局
 *
 */
public abstract class MobileLayoutMataExtendServiceImpl extends AbstractOperateService {

    /**
     * 源生成参数
     */
    private MetadataGenParam sourceParam;

    private static final String START_DATE = "startdate";
    private static final String END_DATE = "enddate";
    /**
     * Keys under which the chosen template number and the list field container number travel to
     * the generator through addOther.
     */
    private static final String MOBILE_LAYOUT_TPL_NUMBER = "mobile_layout_tpl_number";
    private static final String MOBILE_LIST_FIELD_CONTAINER = "mobile_list_field_container";

    /**
     * 移动端列表字段容器编码
     */
    private static final String MOBILE_LIST_FIELD_CONTAINER_NUMBER = "cardflexpanelap_field";
    /**
     * 参考移动端表单的编码
     */
    private static final String REF_FORM_NUMBER = "refFormNumber";
    /**
     * 参考移动端表单的id
     */
    private static final String REF_FORM_ID = "refFormId";
    /**
     * Run-parameter key holding the entity id placed on the base parameter.
     */
    private static final String REF_ENTITY_ID = "refEntityId";
    /**
     * 动态元数据应用服务
     */
    private final IDynamicMetadataApplicationService dynamicMetadataApplicationService =
        ServiceFactory.getService(IDynamicMetadataApplicationService.class);

    /**
     * 父级容器编码
     */
    private static final String PARENT_CONTAINER_NUMBER = "container";

    /**
     * Base parameters are filled before the others, but the two steps touch different parts of the
     * request, so only the field and container step inside addOtherParams depends on order.
     */
    @Override
    protected void doOperate() {
        // 生成元数据
        MetadataGenParam metadataGenParam = new MetadataGenParam();
        // 添加基础数据
        addBaseParams(metadataGenParam);
        // 添加其他参数
        addOtherParams(metadataGenParam);

        // 生成
        MetadataGenResult result = dynamicMetadataApplicationService.generate(metadataGenParam);

        // A failed generation is rethrown with the service's throwable as cause, so nothing is
        // added to the operate result.
        if (!result.isSuccess()) {
            throw new HRDBSBizException(result.getThrowable(),
                new ErrorCode("hrdbs.metadataGenError", "hrdbs.metadataGenError"));
        }
        // Records the generated entity number, id and version as a single METADATA result.
        getOperateResultBo().getDataResultBo().addMetadataResultBo(result.getEntityNumber(), result.getEntityId(),
            result.getVersionNumber(), MetadataTypeEnum.METADATA);
    }

    /**
     * The layout is generated as an extension whose number is the reference form number and whose
     * parent is the reference form id. Its display name is taken from the model entity named by
     * the modelEntityNumber run parameter, in the current locale.
     */
    private void addBaseParams(MetadataGenParam metadataGenParam) {
        BaseParam baseParam = new BaseParam();
        metadataGenParam.setBaseParam(baseParam);
        String modelEntityNumber = getRunParamStrByKey("modelEntityNumber");
        baseParam.setMetadataNumber(getRunParamStrByKey(REF_FORM_NUMBER));
        String metaEntityName = EntityMetadataCache.getDataEntityType(modelEntityNumber).getDisplayName().getLocaleValue();
        baseParam.setMetadataName(metaEntityName);
        baseParam.setParentId(getRunParamStrByKey(REF_FORM_ID));
        baseParam.setRefEntityNumber("");
        baseParam.setBizUnitId(getBizUnitId());
        baseParam.setType(MetadataGenTypeEnum.EXTEND_MOBILE_LAYOUT_METADATA);
        baseParam.setModelType("MobileBillFormModel");
        baseParam.setAppId(getAppId());
        baseParam.setEntityId(getRunParamStrByKey(REF_ENTITY_ID));
    }

    /**
     * 添加是否多行，模板编码
     *
     * @param metadataGenParam 参数
     */
    private void addOtherParams(MetadataGenParam metadataGenParam) {
        Map<String, Object> runParamMap = getRunParamMap();
        // 是否多行
        boolean mulLine = (Boolean)runParamMap.get("mulline");
        // 模板
        String layoutTplNumber = !mulLine ? getMobTPL() : getMobMulTPL();
        metadataGenParam.addOther(MOBILE_LIST_FIELD_CONTAINER, MOBILE_LIST_FIELD_CONTAINER_NUMBER);
        metadataGenParam.addOther(MOBILE_LAYOUT_TPL_NUMBER, layoutTplNumber);
        addMobileLayoutShowFieldList(metadataGenParam);
        // Runs after the show-field step because that step replaces the container list with one
        // that includes the wrapper panels; by then the list is always non-null.
        addAttachmentEntity(metadataGenParam);
    }

    /**
     * 挂附件实体
     *
     * @param metadataGenParam 生成参数
     */
    private void addAttachmentEntity(MetadataGenParam metadataGenParam) {
        // Every AttachmentPanelAp container is bound to the entity id from the modelEntityID run
        // parameter.
        for (ContainerParam containerParam : metadataGenParam.getContainerParamList()) {
            if ("AttachmentPanelAp".equals(containerParam.getType())) {
                containerParam.setAddAttachmentEntityId(true);
                containerParam.setAttachmentEntityId(getRunParamStrByKey("modelEntityID"));
            }
        }
    }

    /**
     * 设置移动端布局显示字段
     *
     * @param metadataGenParam 源数据移动端生成参数
     */
    private void addMobileLayoutShowFieldList(MetadataGenParam metadataGenParam) {
        // Fields and containers are read from the cached source parameter; the source must carry
        // a non-null field list.
        MetadataGenParam sourceParam = getSourceParam();
        List<FieldParam> fieldParamList = sourceParam.getFieldParamList();
        List<FieldParam> newFieldParamList = new ArrayList<>();

        List<ContainerParam> containerParamList = new ArrayList<>();
        // 生成容器的节点参数
        if (sourceParam.getContainerParamList() != null) {
            // An attachment panel keeps its place in the list, but its wrapper is added just
            // before it and the panel is re-parented into the wrapper. Example: panel "att" gives
            // wrapper "attap", label "attlb" inside "attap", and the panel's parent becomes
            // "attap".
            for (ContainerParam containerParam : sourceParam.getContainerParamList()) {
                // 附件容器
                if ("AttachmentPanelAp".equals(containerParam.getType())) {
                    // Attachment panels must already have a container rule map, because put is
                    // called on it directly.
                    Map<String, Object> containerRuleMap = containerParam.getContainerRuleMap();
                    containerRuleMap.put("ShowAttachmentTips", false);
                    // 为附件在最外层添加一层容器和label
                    containerParamList.add(addContainerAp(containerParam.getNumber(), containerParam.getName()));
                    newFieldParamList.add(addLabelAp(containerParam.getNumber(), containerParam.getName()));
                    containerParam.setParentNumber(containerParam.getNumber() + "ap");
                }
                containerParamList.add(containerParam);
            }
        } else {
            containerParamList = new ArrayList<>();
        }

        // Attachment and picture fields each get a wrapper panel and a label and are moved into
        // the wrapper. Every other field goes straight into the parent container "container".
        for (FieldParam fieldParam : fieldParamList) {
            Map<String, Object> fieldRuleMap = fieldParam.getFieldRuleMap();
            // 附件字段
            if ("AttachmentField".equals(fieldParam.getType())) {
                if (fieldRuleMap != null) {
                    fieldRuleMap.put("ShowAttachmentTips", false);
                    fieldParam.setFieldRuleMap(fieldRuleMap);
                } else {
                    // An attachment field without rules gets a fresh map, so the tips flag is
                    // always set.
                    fieldRuleMap = Maps.newHashMapWithExpectedSize(16);
                    fieldRuleMap.put("ShowAttachmentTips", false);
                }
                fieldParam.setFieldRuleMap(fieldRuleMap);
                // 为附件在最外层添加一层容器和label
                containerParamList.add(addContainerAp(fieldParam.getNumber(), fieldParam.getName()));
                newFieldParamList.add(addLabelAp(fieldParam.getNumber(), fieldParam.getName()));
                fieldParam.setContainerNumber(fieldParam.getNumber() + "ap");
            }
            // 图片字段
            else if ("PictureField".equals(fieldParam.getType())) {
                // 为图片在最外层添加一层容器和label
                containerParamList.add(addContainerAp(fieldParam.getNumber(), fieldParam.getName()));
                newFieldParamList.add(addLabelAp(fieldParam.getNumber(), fieldParam.getName()));
                fieldParam.setContainerNumber(fieldParam.getNumber() + "ap");
            } else {
                fieldParam.setContainerNumber(PARENT_CONTAINER_NUMBER);
            }
            // Picture and plain fields may still have no rule map here; one is created so the
            // Visible rule can be added.
            if (fieldRuleMap == null) {
                fieldRuleMap = Maps.newHashMapWithExpectedSize(16);
            }
            // Every field is made visible in all five form states listed.
            fieldRuleMap.put("Visible", "new,edit,view,submit,audit");
            fieldParam.setFieldRuleMap(fieldRuleMap);
            // A field is appended after its own label, so a picture field "photo" yields "photolb"
            // followed by "photo" in the new list.
            newFieldParamList.add(fieldParam);
        }
        // 过滤掉组织、人员、岗位类字段并设置显示字段List
        List<String> excludedTypes =
            Arrays.asList("HRAdminOrgField", "HRMulAdminOrgField", "HRMulPositionField", "HRPositionField", "EmployeeField",
                "MulEmployeeField");
        // Lists the numbers of all new fields, labels included, except organisation, position and
        // employee types. Those excluded fields still stay in the field list; they are only left
        // off the shown list.
        List<String> mobileLayoutShowFieldList =
            newFieldParamList.stream().filter(fieldParam -> !excludedTypes.contains(fieldParam.getType()))
                .map(NodeParam::getNumber).collect(Collectors.toList());
        metadataGenParam.setMobileLayoutShowFieldList(mobileLayoutShowFieldList);
        // Both target lists are replaced wholesale, so anything the target held before is
        // discarded.
        metadataGenParam.setFieldParamList(newFieldParamList);
        metadataGenParam.setContainerParamList(containerParamList);
    }

    /**
     * 添加一层卡片平铺容器
     * 
     * @param number 容器的编码
     * 
     * @param name 容器的名称
     * @return 容器参数
     */
    private ContainerParam addContainerAp(String number, String name) {
        // The wrapper number is the node number plus "ap", and the label and the wrapped node use
        // the same suffix to find it. The wrapper sits under "container" at a fixed index of 999.
        // It is a non-wrapping column that neither grows nor shrinks.
        ContainerParam containerParam = new ContainerParam();
        containerParam.setNumber(number + "ap");
        containerParam.setName(name);
        containerParam.setType("FlexPanelAp");
        //父级容器编码
        containerParam.setParentNumber(PARENT_CONTAINER_NUMBER);
        containerParam.setIndex(999);
        Map<String, Object> containerMap = new HashMap<>();
        containerMap.put("Shrink", 0);
        containerMap.put("Grow", 0);
        containerMap.put("Visible", "new,edit,view,submit,audit");
        containerMap.put("AlignContent", "flex-start");
        containerMap.put("JustifyContent", "flex-start");
        containerMap.put("AlignItems", "stretch");
        containerMap.put("Wrap", false);
        containerMap.put("Direction", "column");
        containerParam.setContainerRuleMap(containerMap);
        return containerParam;
    }

    /**
     * 添加Label，label编码在原基础上加“lb”作为结尾
     * 
     * @param number 容器的编码
     * 
     * @param name 容器的名称
     *
     * @return fieldParam
     */
    private FieldParam addLabelAp(String number, String name) {
        // The label lives in the wrapper "ap" panel at index 0, so it comes before the wrapped
        // node. Its number is the node number plus "lb", and it uses font size 16 with a white
        // background.
        FieldParam labelAp = new FieldParam();
        labelAp.setContainerNumber(number + "ap");
        labelAp.setType("LabelAp");
        //名称使用父字段的名称
        labelAp.setName(name);
        labelAp.setNumber(number + "lb");
        //该Label在容器中的位置全部放在第一位
        labelAp.setIndex(0);
        Map<String, Object> fieldRuleMap =  Maps.newHashMapWithExpectedSize(16);
        fieldRuleMap.put("Visible", "new,edit,view,submit,audit");
        fieldRuleMap.put("Shrink", 0);
        fieldRuleMap.put("FontSize", 16);
        fieldRuleMap.put("LabelStyle", 1);
        fieldRuleMap.put("BackColor", "#ffffff");

        fieldRuleMap.put("Style", getStyle());

        labelAp.setFieldRuleMap(fieldRuleMap);
        return labelAp;
    }

    /**
     * 标签样式：左、上、下内边距10px，上边框10px实线，颜色#f2f6f9
     * @return Style
     */
    private Map<String, Object> getStyle() {
        // Each nested map is tagged with a _Type_ entry naming its kind, and a new map tree is
        // built per call, so no two labels share a style instance.
        Map<String, Object> styleParamMap = new HashMap<>();
        styleParamMap.put("_Type_", "Style");

        Map<String, Object> paddingParamMap = new HashMap<>();
        styleParamMap.put("Padding", paddingParamMap);
        paddingParamMap.put("_Type_", "Padding");
        paddingParamMap.put("Left", "10px");
        paddingParamMap.put("Top", "10px");
        paddingParamMap.put("Bottom", "10px");

        Map<String, Object> borderParamMap = new HashMap<>();
        styleParamMap.put("Border", borderParamMap);
        borderParamMap.put("_Type_", "Border");
        borderParamMap.put("Top", "10px_solid_#f2f6f9");

        return styleParamMap;
    }

    protected final MetadataGenParam getSourceParam() {
        // Parses the run-parameter JSON only on the first call and returns the same instance
        // afterwards. If the parsed data is null, nothing is cached and the next call parses
        // again.
        if (sourceParam == null) {
            RunParamBo bo = SerializationUtils.fromJsonString(getRunParamStr(), RunParamBo.class);
            sourceParam = bo.getData();
        }
        return sourceParam;
    }

    /**
     * Template numbers for the single-line and multi-line layouts; the mulline run parameter
     * decides which one is used.
     */
    protected abstract String getMobTPL();

    protected abstract String getMobMulTPL();

    /**
     * Application and business unit ids copied into the base parameter.
     */
    protected abstract String getAppId();

    protected abstract String getBizUnitId();
}
