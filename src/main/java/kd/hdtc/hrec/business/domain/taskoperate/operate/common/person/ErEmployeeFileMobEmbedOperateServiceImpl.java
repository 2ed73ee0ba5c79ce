/*
 * Adds a tab page and an embedded form to the mobile employee managed-file form
 * "hspm_ermanfilemob". The layout number and the embedded entity number come from the task
 * context, and the embedded entity's metadata gives both containers their display name. The tab
 * page sits under "tabap", and the embed container sits under the tab page, so both container
 * numbers are built from the same suffix. The embed container's show parameters link the layout
 * form and the join fields, and they choose list or form display from the "mulline" run parameter.
 */
package kd.hdtc.hrec.business.domain.taskoperate.operate.common.person;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.hdtc.hrdbs.common.pojo.metadata.ContainerParam;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrec.business.domain.taskoperate.context.TaskRunContext;

/**
 * @description 员工移动端标签页嵌入式操作执行器
 */
public class ErEmployeeFileMobEmbedOperateServiceImpl extends AbstractEmbedOperateService {
    /**
     * 员工移动端管理文件元数据编码
     */
    private static final String ERMAN_ENTITY_NUMBER = "hspm_ermanfilemob";
    /**
     * The tab page number is this prefix, an underscore and the suffix. The embed prefix already
     * ends in an underscore.
     */
    private static final String FLEX_CONTAINER_PREFIX = "tabpage";
    private static final String EMBED_CONTAINER_PREFIX = "embed_";

    @Override
    protected List<ContainerParam> getContainerParamList(String metaDataNumber) {
        List<ContainerParam> containerParamList = Lists.newArrayListWithCapacity(8);
        //获取柔性容器配置参数
        //界面布局编码
        String embedEntityNumber = (String) TaskRunContext.get().getContextValue("employeeMobileLayoutNumber");

        // This context value is both the source of the container names and the entity passed as
        // RefEntityNumber in the show parameters.
        String embedRelEntityNumber = (String) TaskRunContext.get().getContextValue("EmbedEntityNumber");
        //通过元数据编码获取元数据对象
        FormMetadata parentFormMetadata = MetadataUtils.getFormMetadataByNumber(embedRelEntityNumber);
        // The tab page comes first in the list, ahead of the embed container that names it as
        // parent.
        ContainerParam flexContainerParam = new ContainerParam();
        // 根节点
        // 根容器参数，名称
        flexContainerParam.setName(parentFormMetadata.getName().getLocaleValue());
        // 根容器参数，唯一号
        flexContainerParam.setNumber(FLEX_CONTAINER_PREFIX + "_" + getBizMetaDataNumber(metaDataNumber));
        // 根容器参数，类型
        flexContainerParam.setType("TabPageAp");
        // 根容器参数，父容器
        flexContainerParam.setParentNumber("tabap");
        // 根容器参数，排序
        flexContainerParam.setIndex(999);
        //根容器展示的模式或风格等特殊样式
        Map<String, Object> flexContainerMap = new HashMap<>();
        flexContainerMap.put("Style", getTabPageStyleMap());
        flexContainerMap.put("Radius", "5px");
        flexContainerParam.setContainerRuleMap(flexContainerMap);

        containerParamList.add(flexContainerParam);
        // The parent number below is rebuilt with the tab page's expression, so the two must stay
        // identical. For example, the suffix "abc" gives "tabpage_abc" and "embed_abc".
        ContainerParam embedContainerParam = new ContainerParam();
        // 嵌入容器参数，名称
        embedContainerParam.setName(parentFormMetadata.getName().getLocaleValue());
        // 嵌入容器参数，唯一号
        embedContainerParam.setNumber(EMBED_CONTAINER_PREFIX + getBizMetaDataNumber(metaDataNumber));
        // 嵌入容器参数，类型
        embedContainerParam.setType("EmbedFormAp");
        // 嵌入容器参数，父容器
        embedContainerParam.setParentNumber(FLEX_CONTAINER_PREFIX + "_" + getBizMetaDataNumber(metaDataNumber));
        // 嵌入容器参数，排序
        embedContainerParam.setIndex(999);
        //嵌入容器展示的模式或风格等特殊样式
        Map<String, Object> embedContainerMap = new HashMap<>();
        embedContainerMap.put("Shrink", 0);
        // embedRelEntityNumber, the embedded entity, is passed as metaDataNumber, so it becomes
        // RefEntityNumber.
        embedContainerMap.put("ShowParam", getShowParamMap(embedRelEntityNumber, embedEntityNumber));
        embedContainerMap.put("Style", getTabPageStyleMap());
        embedContainerMap.put("Radius", "10px");
        embedContainerMap.put("ShowDesign", true);
        embedContainerParam.setContainerRuleMap(embedContainerMap);

        containerParamList.add(embedContainerParam);
        return containerParamList;
    }


    /**
     * 容器展示规则
     *
     * @param metaDataNumber 管理文件界面号码
     * @param embedEntityNumber 界面布局编码
     * @return 展示参数
     */
    @Override
    protected Map<String, Object> getShowParamMap(String metaDataNumber, String embedEntityNumber) {
        // Adds to the base map. The "mulline" run parameter must be a present Boolean, because
        // unboxing a missing value throws.
        Map<String, Object> showParamMap = super.getShowParamMap(metaDataNumber, embedEntityNumber);

        //单行还是多行
        boolean mulLine = (boolean) getRunParamMap().get("mulline");

        //界面布局Id
        showParamMap.put("RefFormId", MetadataDao.getIdByNumber(embedEntityNumber, MetaCategory.Form));
        // RefFormId is looked up from the layout number in the form metadata category.
        showParamMap.put("_Type_","EmbedFormShowParam");
        //界面布局编码
        showParamMap.put("RefFormNumber", embedEntityNumber);
        //管理文件界面编码
        showParamMap.put("RefEntityNumber", metaDataNumber);
        showParamMap.put("RefModelType","MobileBillFormModel");

        // Join fields depend on the "classify" run parameter, as resolved in the base class.
        showParamMap.put("LeftJoinField", getLeftJoinField());
        showParamMap.put("RightJoinField", getRightJoinField());
        //空白移动门户表单界面id
        showParamMap.put("BlankFormId", "4K+LQF5AMBLK");
        //空白移动门户表单界面编码
        showParamMap.put("BlankFormNumber", "test_tdcs_nodatamobile");

        // Single-line gives NoDataPolicy "empty" with form display. Multi-line gives "list" for
        // both.
        if (!mulLine){
            showParamMap.put("NoDataPolicy", "empty");
            //获取展示形式 list:列表，form:表单
            showParamMap.put("ShowType", "form");
        }else{
            showParamMap.put("NoDataPolicy", "list");
            //获取展示形式 list:列表，form:表单
            showParamMap.put("ShowType", "list");
        }
        return showParamMap;
    }

    /**
     * 获取标签页样式
     */
    protected Map<String,Object> getTabPageStyleMap() {
        // Builds a new map on each call, so the tab page and the embed container each get their
        // own style instance with a 10px bottom margin.
        Map<String,Object> styleMap = Maps.newHashMap();
        styleMap.put("_Type_","Style");
        Map<String,Object> marginMap = Maps.newHashMap();
        marginMap.put("_Type_","Margin");
        marginMap.put("Bottom","10px");
        styleMap.put("Margin",marginMap);
        return styleMap;
    }

    /**
     * 获取员工移动端管理文件元数据编码
     *
     * @return 员工移动端管理文件元数据编码
     */
    @Override
    protected String getErManFileEntityNumber() {
        return ERMAN_ENTITY_NUMBER;
    }
}
