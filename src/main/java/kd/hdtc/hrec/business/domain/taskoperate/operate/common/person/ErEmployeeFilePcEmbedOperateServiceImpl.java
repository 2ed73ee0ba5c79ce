/*
 * Builds the layout container descriptors that embed one entity's form inside a collapsible
 * advanced container on a PC form, for the embedding flow defined in AbstractEmbedOperateService.
 * getContainerParamList reads the ISV id and the embed entity number from the current
 * TaskRunContext and derives a business number from the target metadata number. It then chains
 * descriptors so that each child's parent number is the number of a descriptor built just before
 * it. The embed form's show parameters come from getShowParamMap, which extends the base map with
 * reference and join fields and switches between form and list display on the run parameter
 * mulline.
 */
package kd.hdtc.hrec.business.domain.taskoperate.operate.common.person;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.isv.ISVService;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.hdtc.hrdbs.common.pojo.metadata.ContainerParam;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrec.business.domain.taskoperate.context.TaskRunContext;

/**
 *<p>Title : ErEmployeeFilePcEmbedOperateServiceImpl</p>
 **/
public class ErEmployeeFilePcEmbedOperateServiceImpl extends AbstractEmbedOperateService {

    /**
     * Returned by getErManFileEntityNumber for use by the base class.
     */
    private static final String ERMAN_ENTITY_NUMBER = "hspm_myermanfilereform";
    /**
     * Used as the parent number of the outermost container exactly as written, with no ISV or
     * business suffix appended.
     */
    private static final String PARENT_CONTAINER_PREFIX = "flexpanelap";
    /**
     * Unlike the other prefixes, this one is joined to the business number without the ISV
     * segment.
     */
    private static final String EMBED_CONTAINER_PREFIX = "embedformap_";
    private static final String COLLECT_PREFIX = "collect_";
    private static final String FLEX_PREFIX = "flex_";
    private static final String DESC_PREFIX = "desc_";


    /**
     * Returns eight descriptors in parent-before-child order, since every child copies its parent
     * number from a descriptor built earlier. The resulting tree has adv under flexpanelap,
     * holding summary, toolbar (index 1, hidden) and child panel (index 2). The summary holds the
     * collect label. The child panel holds the flex panel, which holds the desc label, and also
     * the embed form at index 1. With ISV id abcd and business number xyz the numbers are
     * adv_abcd_xyz, adv_sum_abcd_xyz, collect_abcd_xyz and so on, but the embed form is
     * embedformap_xyz.
     */
    @Override
    protected List<ContainerParam> getContainerParamList(String metaDataNumber) {
        // The ISV id plus an underscore forms the middle segment of every generated number except
        // the embed form's; id abcd gives abcd_.
        String isv = ISVService.getISVInfo().getId() + "_";
        List<ContainerParam> containerParamList = Lists.newArrayListWithCapacity(8);
        // Names the form to embed; it must already be in the task context, and it is passed as
        // both arguments to getShowParamMap below.
        String embedEntityNumber = (String) TaskRunContext.get().getContextValue("EmbedEntityNumber");

        FormMetadata parentFormMetadata = MetadataUtils.getFormMetadataByNumber(metaDataNumber);
        // Comes from the base class; its result is the suffix shared by all generated numbers.
        String bizMetaDataNumber = getBizMetaDataNumber(metaDataNumber);
        // The outer container takes the parent form's localized name as its title.
        ContainerParam advContainerParam = getAdvContainerParam(isv, bizMetaDataNumber, parentFormMetadata.getName().getLocaleValue());
        containerParamList.add(advContainerParam);

        // The container name is looked up in CONTAINER_NAME by the same type string that is set as
        // the container type.
        ContainerParam advSumContainerParam = getContainerParam(
                advContainerParam.getNumber(), "AdvConSummaryPanelAp", ADV_SUM_PREFIX + isv + bizMetaDataNumber,
                CONTAINER_NAME.get("AdvConSummaryPanelAp"));
        containerParamList.add(advSumContainerParam);

        ContainerParam collectContainerParam = getCollectContainerParam(isv, advSumContainerParam.getNumber(), bizMetaDataNumber);
        containerParamList.add(collectContainerParam);


        ContainerParam advToolContainerParam = getContainerParam(
                advContainerParam.getNumber(), "AdvConToolbarAp", ADV_TOOL_PREFIX + isv + bizMetaDataNumber, CONTAINER_NAME.get("AdvConToolbarAp"));
        // The toolbar sits at index 1 of the advanced container and is hidden, leaving index 2 for
        // the child panel.
        advToolContainerParam.setIndex(1);
        advToolContainerParam.setInvisible(true);
        containerParamList.add(advToolContainerParam);


        ContainerParam advChildContainerParam = getContainerParam(
                advContainerParam.getNumber(), "AdvConChildPanelAp", ADV_CHILD_PREFIX + isv + bizMetaDataNumber, CONTAINER_NAME.get("AdvConChildPanelAp"));
        advChildContainerParam.setIndex(2);
        containerParamList.add(advChildContainerParam);



        // The flex panel and the embed form are siblings under the child panel; only the embed
        // form is given an index.
        ContainerParam flexContainerParam = getFlexContainerParam(isv, advChildContainerParam.getNumber(), bizMetaDataNumber);
        containerParamList.add(flexContainerParam);


        ContainerParam descContainerParam = getDescContainerParam(isv, flexContainerParam.getNumber(), bizMetaDataNumber);
        containerParamList.add(descContainerParam);


        ContainerParam embedContainerParam = new ContainerParam();
        embedContainerParam.setName(parentFormMetadata.getName().getLocaleValue());
        embedContainerParam.setNumber(EMBED_CONTAINER_PREFIX + bizMetaDataNumber);
        embedContainerParam.setType("EmbedFormAp");
        embedContainerParam.setParentNumber(advChildContainerParam.getNumber());
        embedContainerParam.setIndex(1);

        Map<String, Object> embedContainerMap = new HashMap<>();
        embedContainerMap.put("Shrink", 0);
        embedContainerMap.put("BackColor", "#ffffff");
        // Because both arguments are the same number, RefFormNumber and RefEntityNumber end up
        // equal in the resulting show parameters.
        embedContainerMap.put("ShowParam", getShowParamMap(embedEntityNumber, embedEntityNumber));
        embedContainerMap.put("Width", "100%");
        embedContainerParam.setContainerRuleMap(embedContainerMap);
        containerParamList.add(embedContainerParam);

        return containerParamList;
    }

    @Override
    protected String getErManFileEntityNumber() {
        return ERMAN_ENTITY_NUMBER;
    }

    /**
     * Starts from the base class's map and adds the embed reference, the join fields and the
     * display mode. Any keys the base map already holds under these names are overwritten.
     */
    @Override
    protected Map<String, Object> getShowParamMap(String metaDataNumber, String embedEntityNumber) {
        Map<String, Object> showParamMap = super.getShowParamMap(metaDataNumber, embedEntityNumber);
        // The run parameter map must hold a non-null Boolean under mulline, because the cast
        // unboxes it.
        boolean  mulLine = (boolean) getRunParamMap().get("mulline");
        // The form id is resolved from the embed entity number in the entity metadata category.
        showParamMap.put("RefFormId", MetadataDao.getIdByNumber(embedEntityNumber, MetaCategory.Entity));
        showParamMap.put("_Type_", "EmbedFormShowParam");
        showParamMap.put("RefFormNumber", embedEntityNumber);
        showParamMap.put("RefEntityNumber", metaDataNumber);
        showParamMap.put("RefModelType", BASE_FORM_MODEL);
        showParamMap.put("LeftJoinField", getLeftJoinField());
        showParamMap.put("RightJoinField", getRightJoinField());
        // A single-line run shows the embedded entity as a form and leaves it empty when there is
        // no data. A multi-line run shows a list in both cases.
        if (!mulLine){
            showParamMap.put("NoDataPolicy", "empty");
            showParamMap.put("ShowType", "form");
        } else {
            showParamMap.put("NoDataPolicy", "list");
            showParamMap.put("ShowType", "list");
        }
        return showParamMap;
    }

    /**
     * Index 999 places this container after its siblings under flexpanelap, assuming the layout
     * orders children by index. Grow and Shrink are both 0, so the container keeps its size.
     */
    private ContainerParam getAdvContainerParam(String isv, String number, String name) {
        ContainerParam advContainerParam = new ContainerParam();
        advContainerParam.setParentNumber(PARENT_CONTAINER_PREFIX);
        advContainerParam.setType("AdvConAp");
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
     * Sets only parent, type, number and name; callers add an index, visibility or rule map when
     * they need one.
     */
    private ContainerParam getContainerParam(String parentNumber, String type, String number, String name) {
        ContainerParam containerParam = new ContainerParam();
        containerParam.setParentNumber(parentNumber);
        containerParam.setType(type);
        containerParam.setNumber(number);
        containerParam.setName(name);
        return containerParam;
    }

    /**
     * Builds a nested style map tagged by _Type_ that holds a border on the right and bottom edges
     * only.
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

    /**
     * A small label under the summary panel, visible in the new, edit and view states. Its
     * localized caption is loaded through ResManager with its own resource key.
     */
    private ContainerParam getCollectContainerParam(String isv, String parentNumber, String number) {
        ContainerParam containerParam = new ContainerParam();
        containerParam.setParentNumber(parentNumber);
        containerParam.setType("LabelAp");
        containerParam.setNumber(COLLECT_PREFIX + isv + number);
        containerParam.setName(ResManager.loadKDString("需采集", "ErEmployeeFilePcEmbedOperateServiceImpl_1", "hdtc-hrdbs-business"));
        Map<String, Object> containerMap = Maps.newHashMapWithExpectedSize(7);
        containerMap.put("Radius", "10px");
        containerMap.put("LabelStyle", "2");
        containerMap.put("AlignSelf", "center");
        containerMap.put("TextAlign", "center");
        containerMap.put("Visible", "new,edit,view");
        containerMap.put("Height", "20px");
        containerMap.put("ForeColor", "themeColor");
        containerMap.put("Width", "60px");
        containerMap.put("Style", getCollectContainerStyleMap());
        containerParam.setContainerRuleMap(containerMap);
        return containerParam;
    }

    /**
     * The flex panel sits under the child panel, has a light background, and wraps the description
     * label.
     */
    private ContainerParam getFlexContainerParam(String isv, String parentNumber, String number) {
        ContainerParam containerParam = new ContainerParam();
        containerParam.setParentNumber(parentNumber);
        containerParam.setType("FlexPanelAp");
        containerParam.setNumber(FLEX_PREFIX + isv + number);
        containerParam.setName(ResManager.loadKDString("Flex容器", "ErEmployeeFilePcEmbedOperateServiceImpl_2", "hdtc-hrdbs-business"));
        Map<String, Object> containerMap = Maps.newHashMapWithExpectedSize(7);
        // The custom style value is an encoded string that is stored in the rule map unchanged.
        containerMap.put("CustomeStyles", "eyJ0eXBlIjowLCJjb250ZW50IjoiLyoqIFxuICog5qC35L6LXG4gKiDmlK/mjIHljp/nlJ9jc3PmoLflvI/lhpnms5XjgIJcbiAqIOW9k+WJjeWFg+e0oOeahGNsYXNzTmFtZeS9v+eUqCBcIiRcIiDku6Pmm7/vvIzkuI3mlK/mjIHoh6rlrprkuYnlhYPntKBjbGFzc05hbWXjgIJcbiAqIOebruWJjeaPkOS+m+S4ieS4quagt+adv++8jOaJk+W8gOazqOmHiuWNs+WPr+S9v+eUqOOAglxuICog5rOo6YeK5YaF5a655Lya6KKr6L+H5ruk5LiN5bGV56S644CCXG4gKiDlpoLpnIDkvb/nlKjlubPlj7DkuLvpopjoibLvvIzlj6/ku6Xkvb/nlKgndGhlbWVDb2xvcifmnaXku6PmjIfjgIJcbiAqL1xuLyoqXG4gKiDlvZPliY3lhYPntKDog4zmma/popzoibLot5/pmo/kuLvpopjoibLjgIJcbiAqL1xuLyoqXG4kIHtcbsKgwqBiYWNrZ3JvdW5kOid0aGVtZUNvbG9yJztcbsKgfVxuKi9cbi8qKlxuICog5L+u5pS55b2T5YmN5YWD57Sg6IOM5pmv6aKc6Imy44CCXG4gKi9cbi8qKlxuJCB7XG7CoMKgYmFja2dyb3VuZDpyZWQ7XG7CoH1cbiovXG4vKipcbiAqIOS/ruaUueW9k+WJjeWFg+e0oGhvdmVy5pWI5p6c44CCXG7CoCovXG4vKipcbiQ6aG92ZXIge1xuwqDCoGJhY2tncm91bmQ6cmVkO1xuwqB9XG4qL1xuLyoqXG4gKiDkv67mlLnlvZPliY3lhYPntKDkuLpkaXbmoIfnrb7lrZDlhYPntKDjgIJcbiAqL1xuLyoqXG4kID4gZGl2IHtcbsKgYmFja2dyb3VuZDpyZWQ7XG7CoH1cbiovXG4kID4gZGl2ID4gc3BhbntcbiAgICB3b3JkLWJyZWFrOiBicmVhay1hbGw7XG4gICAgdGV4dC1vdmVyZmxvdzogZWxsaXBzaXMhaW1wb3J0YW50O1xuICAgIG92ZXJmbG93OiBoaWRkZW4haW1wb3J0YW50O1xuICAgIGRpc3BsYXk6IC13ZWJraXQtYm94IWltcG9ydGFudDtcbiAgICAtd2Via2l0LWxpbmUtY2xhbXA6IDM7XG4gICAgLXdlYmtpdC1ib3gtb3JpZW50OiB2ZXJ0aWNhbDtcbiAgICB3aGl0ZS1zcGFjZTogcHJlLXdyYXAhaW1wb3J0YW50O1xuwqB9In0=");
        containerMap.put("BackColor", "#F2F9FF");
        containerParam.setContainerRuleMap(containerMap);
        return containerParam;
    }

    /**
     * Gives the collect label a border on all four sides plus padding of 2px vertically and 8px
     * horizontally, each part a nested map tagged by _Type_.
     */
    private Map<String, Object> getCollectContainerStyleMap() {
        Map<String, Object> containerRuleMap = new HashMap<>();
        containerRuleMap.put("_Type_", "Style");
        Map<String, Object> borderMap = new HashMap<>();
        borderMap.put("_Type_", "Border");
        borderMap.put("Top", "1px_solid_#276FF5");
        borderMap.put("Left", "1px_solid_#276FF5");
        borderMap.put("Right", "1px_solid_#276FF5");
        borderMap.put("Bottom", "1px_solid_#276FF5");
        containerRuleMap.put("Border", borderMap);
        Map<String, Object> paddingMap = new HashMap<>();
        paddingMap.put("_Type_", "Padding");
        paddingMap.put("Top", "2px");
        paddingMap.put("Left", "8px");
        paddingMap.put("Right", "8px");
        paddingMap.put("Bottom", "2px");
        containerRuleMap.put("Padding", paddingMap);
        return containerRuleMap;
    }

    /**
     * The description label under the flex panel takes 97% of its width, does not shrink, and is
     * visible in the new, edit and view states.
     */
    private ContainerParam getDescContainerParam(String isv, String parentNumber, String number) {
        ContainerParam containerParam = new ContainerParam();
        containerParam.setParentNumber(parentNumber);
        containerParam.setType("LabelAp");
        containerParam.setNumber(DESC_PREFIX + isv + number);
        containerParam.setName(ResManager.loadKDString("采集信息说明", "ErEmployeeFilePcEmbedOperateServiceImpl_3", "hdtc-hrdbs-business"));
        Map<String, Object> containerMap = Maps.newHashMapWithExpectedSize(7);
        containerMap.put("LabelStyle", "1");
        containerMap.put("Visible", "new,edit,view");
        containerMap.put("Shrink", 0);
        containerMap.put("ForeColor", "#212121");
        containerMap.put("Width", "97%");
        containerMap.put("Style", getDescContainerStyleMap());
        containerParam.setContainerRuleMap(containerMap);
        return containerParam;
    }

    /**
     * A single margin map of 8px vertically and 12px horizontally.
     */
    private Map<String, Object> getDescContainerStyleMap() {
        Map<String, Object> containerRuleMap = new HashMap<>();
        containerRuleMap.put("_Type_", "Style");
        Map<String, Object> marginMap = new HashMap<>();
        marginMap.put("_Type_", "Margin");
        marginMap.put("Top", "8px");
        marginMap.put("Left", "12px");
        marginMap.put("Right", "12px");
        marginMap.put("Bottom", "8px");
        containerRuleMap.put("Margin", marginMap);
        return containerRuleMap;
    }
}
