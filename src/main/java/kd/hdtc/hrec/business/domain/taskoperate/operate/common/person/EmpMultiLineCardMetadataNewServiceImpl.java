/*
 * Adjusts the inherited person-info metadata generation for the multi-line card. The generated
 * entity number is the source number with an "_e" rule applied. Before the parent's own filling
 * runs, this class sets a form plugin, two operations, a save button, list info and a permission
 * dimension on the generation parameter.
 */
package kd.hdtc.hrec.business.domain.taskoperate.operate.common.person;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.id.ID;
import kd.hdtc.hrdbs.common.pojo.metadata.ButtonParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FormPluginParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.OperationParam;
import kd.hdtc.hrec.business.domain.baseconfig.impl.NumberGenerateDomainServiceImpl;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @description 进行元数据二开扩展
 */
public class EmpMultiLineCardMetadataNewServiceImpl extends PersonInfoMetadataNewServiceImpl {

    /**
     * The same plugin class name is also used by the single-line card variant.
     */
    private static final String PLUGIN = "kd.sdk.hr.hspm.formplugin.reform.employee.pc.MyFileCommonAttPlugin";//多行卡片

    @Override
    protected String getBizUnitId() {
        return "2MG4CM82QBD9";
    }

    @Override
    protected String getAddContextKey() {
        return "empMultiEntityNumber";
    }

    @Override
    protected String getMetaEntityNumber(String entityNumber) {
        //实体编码另起名称
        Map<String, String> map = new NumberGenerateDomainServiceImpl() {
            @Override
            protected Map<String, Function<String, String>> getMulFunc() {
                // A single rule stored under the empty-string key appends "_e". The generated
                // number is read back from the per-source result map under that same empty key.
                return Collections.singletonMap("", s -> s + "_e");
            }
        }.generateMulBySourceNumber(Collections.singleton(entityNumber)).get(entityNumber);
        return map.get("");
    }

    @Override
    protected void fillMetadataGenParam(MetadataGenParam metadataGenParam) {
        //添加插件
        addFormPlugin(metadataGenParam);
        //添加操作
        addOperation(metadataGenParam);
        //添加工具栏
        addButtonParam(metadataGenParam);
        //添加列表显示
        addListInfo(metadataGenParam);
        //添加权限维度
        addPermission(metadataGenParam);
        // The parent's filling runs last, after this class has set its lists and dimensions.
        super.fillMetadataGenParam(metadataGenParam);
    }

    /**
     * 添加操作
     *
     * @param metadataGenParam
     */
    private void addOperation(MetadataGenParam metadataGenParam) {
        // Both operations use the same operation plugin and the "donothing" operation type. The
        // list replaces any operation list already set.
        List<OperationParam> operationParamList = Lists.newArrayListWithExpectedSize(10);
        //添加撤销操作(撤销)
        operationParamList.add(initOperationParam(ABANDON, ABANDON_OP_NAME, OP_GENERAL_PLUGIN, "donothing"));
        operationParamList.add(initOperationParam(MODIFY_ATT, MODIFY_OP_NAME, OP_GENERAL_PLUGIN, "donothing"));
        metadataGenParam.setOperationParamList(operationParamList);
    }

    private void addButtonParam(MetadataGenParam metadataGenParam) {
        List<ButtonParam> buttonParams = Lists.newArrayListWithExpectedSize(10);

        // Only one toolbar entry is built, and the list is set as the whole button list.
        buttonParams.add(initButtonParam("bar_save", "saveatt", SAVE_OP_NAME, "save", "init,new,edit"));

        metadataGenParam.setButtonParamList(buttonParams);
    }

    /**
     * Each call makes a new string id, so every run produces new operation ids. A plugin entry,
     * inherited and enabled, is attached only when a plugin class name is given.
     */
    private OperationParam initOperationParam(String key, String opName, String plugin, String operationType) {
        OperationParam operationParam = new OperationParam();
        operationParam.setId(ID.genStringId());
        operationParam.setKey(key);
        operationParam.setName(opName);
        operationParam.setOperationType(operationType);
        operationParam.setType("Operation");
        if (HRStringUtils.isNotEmpty(plugin)) {//添加操作插件
            Map<String, Object> pluginMap = new HashMap<>();
            pluginMap.put("_Type_", "Plugin");
            pluginMap.put("Inherit", Boolean.TRUE);
            pluginMap.put("ClassName", plugin);
            pluginMap.put("Description", plugin);
            pluginMap.put("Enabled", Boolean.TRUE);
            operationParam.setPluginList(Lists.newArrayList(pluginMap));
        }
        return operationParam;
    }

    /**
     * 添加权限维度(我的文件)
     *
     * @param metadataGenParam
     */
    private void addPermission(MetadataGenParam metadataGenParam) {
        //权限注册的维度
        Map<String, Object> permissionDimension = Maps.newHashMapWithExpectedSize(16);
        // The value is a JSON array string of two app ids, not a Java list.
        permissionDimension.put("PublishApps", "[\"2ZK3NJ2OQYKX\",\"4NM1LD1FM+OC\"]");
        metadataGenParam.setPermissionDimension(permissionDimension);
    }

    /**
     * The loop covers a one-element list, so exactly one enabled form plugin is set, using its
     * class name as its description.
     */
    private void addFormPlugin(MetadataGenParam metadataGenParam) {
        List<FormPluginParam> formPluginParamList = Lists.newArrayListWithExpectedSize(10);

        //自定义添加表单插件
        List<String> pluginsList = Lists.newArrayList(PLUGIN);
        for (String plugin : pluginsList) {
            FormPluginParam formPluginParam = new FormPluginParam();
            formPluginParam.setClassName(plugin);
            formPluginParam.setDescription(plugin);
            formPluginParam.setEnable(Boolean.TRUE);
            formPluginParamList.add(formPluginParam);
        }
        metadataGenParam.setFormPluginParamList(formPluginParamList);
    }
}
