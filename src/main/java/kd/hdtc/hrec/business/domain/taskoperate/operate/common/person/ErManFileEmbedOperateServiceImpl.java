/*
 * Builds the container tree that embeds the generated PC layout form into the form
 * hspm_ermanfilereform, and sets how that embedded form is shown. getContainerParamList creates an
 * advanced container under flexpanelap with summary, hidden toolbar and detail child panels. It
 * then places an embedded-form container inside the detail panel. getShowParamMap tells the embed
 * which form and entity to load and, from the mulline run flag, whether to show one form or a
 * list. The form to embed is read from the context key mPCLayoutNumber, which
 * ErManPCLayoutMetadataServiceImpl sets, so that step must run first.
 */
package kd.hdtc.hrec.business.domain.taskoperate.operate.common.person;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.isv.ISVService;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.hdtc.hrdbs.common.pojo.metadata.ContainerParam;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrec.business.domain.taskoperate.context.TaskRunContext;

/**
 * <p>
 * 重塑队人员档案表单-嵌入点
 * </p>
 */
public class ErManFileEmbedOperateServiceImpl extends AbstractEmbedOperateService {

    private static final String ERMAN_ENTITY_NUMBER = "hspm_ermanfilereform";

    private static final String PARENT_CONTAINER_NUMBER = "flexpanelap";

    private static final String EMBED_CONTAINER_PREFIX = "embedformap_";

    @Override
    protected List<ContainerParam> getContainerParamList(String metaDataNumber) {
        // Every container number carries the ISV id plus an underscore; e.g. ISV id dev and
        // business number x give adv_dev_x, adv_sum_dev_x, adv_tool_dev_x and adv_child_dev_x.
        String isv = ISVService.getISVInfo().getId() + "_";

        List<ContainerParam> containerParamList = Lists.newArrayListWithCapacity(8);

        String embedEntityNumber = (String) TaskRunContext.get().getContextValue("mPCLayoutNumber");
        String embedRelEntityNumber = (String) TaskRunContext.get().getContextValue("EmbedEntityNumber");
        String modelEntityNumber = getRunParamStrByKey("modelEntityNumber");
        // With no relation entity in the context, the model entity itself is used as the
        // referenced entity.
        if (StringUtils.isEmpty(embedRelEntityNumber)){
            embedRelEntityNumber = modelEntityNumber;
        }
        FormMetadata parentFormMetadata = MetadataUtils.getFormMetadataByNumber(modelEntityNumber);
        String bizMetaDataNumber = getBizMetaDataNumber(metaDataNumber);

        // 容器 - adv
        ContainerParam advContainerParam = getAdvContainerParam(isv, bizMetaDataNumber, parentFormMetadata.getName().getLocaleValue());
        // The outer advanced container is titled with the model form's display name and is the
        // parent of the three panels below.
        containerParamList.add(advContainerParam);

        // 容器 - 汇总
        ContainerParam advSumContainerParam = getContainerParam(advContainerParam.getNumber(), "AdvConSummaryPanelAp", ADV_SUM_PREFIX + isv + bizMetaDataNumber, CONTAINER_NAME.get("AdvConSummaryPanelAp"));
        containerParamList.add(advSumContainerParam);

        // 容器 - 工具栏(不可见)
        ContainerParam advToolContainerParam = getContainerParam(advContainerParam.getNumber(), "AdvConToolbarAp", ADV_TOOL_PREFIX + isv + bizMetaDataNumber, CONTAINER_NAME.get("AdvConToolbarAp"));
        // Indexes 1 and 2 order the toolbar and the detail panel inside the advanced container;
        // the toolbar is generated but marked invisible.
        advToolContainerParam.setIndex(1);
        advToolContainerParam.setInvisible(true);
        containerParamList.add(advToolContainerParam);

        // 容器 - 详情面板
        ContainerParam advChildContainerParam = getContainerParam(advContainerParam.getNumber(), "AdvConChildPanelAp", ADV_CHILD_PREFIX + isv + bizMetaDataNumber, CONTAINER_NAME.get("AdvConChildPanelAp"));
        advChildContainerParam.setIndex(2);
        containerParamList.add(advChildContainerParam);

        // 容器 - 嵌入表单
        ContainerParam embedContainerParam = new ContainerParam();
        embedContainerParam.setName(parentFormMetadata.getName().getLocaleValue());
        embedContainerParam.setNumber(EMBED_CONTAINER_PREFIX + bizMetaDataNumber);
        embedContainerParam.setType("EmbedFormAp");
        // The embedded form sits inside the detail panel, not directly in the advanced container.
        embedContainerParam.setParentNumber(advChildContainerParam.getNumber());
        embedContainerParam.setIndex(999);


        Map<String, Object> embedContainerMap = new HashMap<>();
        embedContainerMap.put("Shrink", 0);
        // The relation entity is passed first and the PC layout form second, matching
        // getShowParamMap: the first becomes RefEntityNumber, the second the referenced form.
        embedContainerMap.put("ShowParam", getShowParamMap(embedRelEntityNumber, embedEntityNumber));
        embedContainerMap.put("Width","100%");
        embedContainerMap.put("Inherit", true);
        embedContainerMap.put("ShowDesign", true);
        embedContainerParam.setContainerRuleMap(embedContainerMap);
        containerParamList.add(embedContainerParam);
        return containerParamList;
    }

    @Override
    protected String getErManFileEntityNumber() {
        return ERMAN_ENTITY_NUMBER;
    }

    @Override
    protected Map<String, Object> getShowParamMap(String metaDataNumber, String embedEntityNumber) {
        // Starts from the base class map, then adds or overwrites the keys below, so these values
        // win over the base ones.
        Map<String, Object> showParamMap = super.getShowParamMap(metaDataNumber, embedEntityNumber);
        boolean mulLine = (boolean) getRunParamMap().get("mulline");
        // Looks up the embedded form's id by number, while RefFormNumber carries the same form by
        // its number.
        showParamMap.put("RefFormId", MetadataDao.getIdByNumber(embedEntityNumber, MetaCategory.Form));
        showParamMap.put("_Type_", "EmbedFormShowParam");
        showParamMap.put("RefFormNumber", embedEntityNumber);
        showParamMap.put("RefEntityNumber", metaDataNumber);
        showParamMap.put("RefModelType",BASE_FORM_MODEL);
        showParamMap.put("LeftJoinField",getLeftJoinField());
        showParamMap.put("RightJoinField",getRightJoinField());
        // Single-line data shows as one form that stays empty when there is no data, and
        // multi-line shows a list; mulline must be present, or unboxing throws.
        if (!mulLine){
            showParamMap.put("NoDataPolicy","empty");
            showParamMap.put("ShowType","form");
        } else {
            showParamMap.put("NoDataPolicy","list");
            showParamMap.put("ShowType","list");
        }
        return showParamMap;
    }

    @Override
    protected Map<String, Object> getStyleMap() {
        // Right and bottom borders of 10px in the same colour as getAdvContainerStyleMap, built as
        // a new map on each call.
        Map<String, Object> styleMap = Maps.newHashMap();
        styleMap.put("_Type_","Style");
        Map<String, Object> borderMap = Maps.newHashMap();
        borderMap.put("_Type_","Border");
        borderMap.put("Right","10px_solid_#E2E7EF");
        borderMap.put("Bottom","10px_solid_#E2E7EF");
        styleMap.put("Border",borderMap);
        return styleMap;
    }

    /**
     * 获取 advconap 容器参数
     * @param isv ISV 前缀
     * @param number 元数据编码
     * @param name  容器名称 一般为元数据名称
     * @return  advconap 容器参数
     */
    private ContainerParam getAdvContainerParam(String isv, String number, String name) {
        ContainerParam advContainerParam = new ContainerParam();
        advContainerParam.setParentNumber(PARENT_CONTAINER_NUMBER);
        advContainerParam.setType("AdvConAp");
        // Collapsible container; Grow and Shrink of 0 keep its size fixed in the flex layout, and
        // index 999 is also used for the embedded form.
        advContainerParam.setCollapsible(Boolean.TRUE);
        advContainerParam.setNumber(ADV_PREFIX + isv + number);
        advContainerParam.setName(name);
        advContainerParam.setIndex(999);
        Map<String, Object> containerMap = Maps.newHashMapWithExpectedSize(7);
        containerMap.put("Grow", 0);
        containerMap.put("Shrink", 0);
        containerMap.put("BackColor", "@container-bg-color");
        containerMap.put("Style", getAdvContainerStyleMap());
        advContainerParam.setContainerRuleMap(containerMap);
        return advContainerParam;
    }

    /**
     * 获取某一容器参数
     * @param parentNumber 父容器编码
     * @param type  容器类型
     * @param number 容器编码
     * @param name  容器名称
     * @return 容器参数
     */
    private ContainerParam getContainerParam(String parentNumber, String type, String number, String name) {
        // Only the parent, type, number and name are set; callers add the index, visibility or
        // rules themselves.
        ContainerParam containerParam = new ContainerParam();
        containerParam.setParentNumber(parentNumber);
        containerParam.setType(type);
        containerParam.setNumber(number);
        containerParam.setName(name);
        return containerParam;
    }

    /**
     * Builds a new map on every call, so a style map is never shared between containers.
     */
    private Map<String, Object> getAdvContainerStyleMap() {
        Map<String, Object> containerRuleMap = new HashMap<>();
        containerRuleMap.put("_Type_", "Style");
        Map<String, Object> borderMap = new HashMap<>();
        borderMap.put("_Type_", "Border");
        borderMap.put("Right", "10px_solid_#E2E7EF");
        borderMap.put("Bottom", "10px_solid_#E2E7EF");
        containerRuleMap.put("Border", borderMap);
        return containerRuleMap;
    }


}
