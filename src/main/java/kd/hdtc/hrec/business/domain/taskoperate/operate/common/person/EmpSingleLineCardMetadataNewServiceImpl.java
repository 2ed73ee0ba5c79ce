/*
 * Adjusts the inherited person-info metadata generation for the single-line card. The entity
 * number gets the same "_e" naming rule as the multi-line variant. Unlike that variant, it adds no
 * operations, and it marks the "fs_baseinfo" field set as not collapsible. This class's form
 * plugin, save button, list info, permission dimension and container handling are all set before
 * the parent's filling runs.
 */
package kd.hdtc.hrec.business.domain.taskoperate.operate.common.person;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.hdtc.hrdbs.common.pojo.metadata.ButtonParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FormPluginParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrec.business.domain.baseconfig.impl.NumberGenerateDomainServiceImpl;

/**
 * @description 人员单行
 */
public class EmpSingleLineCardMetadataNewServiceImpl extends PersonInfoMetadataNewServiceImpl {

    /**
     * Same plugin class as the multi-line card.
     */
    private static final String PLUGIN = "kd.sdk.hr.hspm.formplugin.reform.employee.pc.MyFileCommonAttPlugin";//单行卡片

    @Override
    protected String getBizUnitId() {
        return "2MG4CM82QBD9";
    }

    @Override
    protected String getAddContextKey() {
        return "empSingleEntityNumber";
    }

    @Override
    protected String getMetaEntityNumber(String entityNumber) {
        //实体编码另起名称
        Map<String, String> map = new NumberGenerateDomainServiceImpl() {
            @Override
            protected Map<String, Function<String, String>> getMulFunc() {
                // The rule under the empty-string key appends "_e", and getMetaEntityNumber reads
                // the result back under that same key.
                return Collections.singletonMap("", s -> s + "_e");
            }
        }.generateMulBySourceNumber(Collections.singleton(entityNumber)).get(entityNumber);
        return map.get("");
    }

    @Override
    protected void fillMetadataGenParam(MetadataGenParam metadataGenParam) {
        //添加插件
        addFormPlugin(metadataGenParam);
        //添加工具栏
        addButtonParam(metadataGenParam);
        //添加列表显示
        addListInfo(metadataGenParam);
        //权限注册
        addPermission(metadataGenParam);
        //字段集不可折叠
        handleContainer(metadataGenParam);
        // Called after this class's settings, so the parent's filling sees the lists already set.
        super.fillMetadataGenParam(metadataGenParam);
    }

    private void addButtonParam(MetadataGenParam metadataGenParam) {
        List<ButtonParam> buttonParams = Lists.newArrayListWithExpectedSize(10);
        // One save button entry, which replaces any button list already set.
        buttonParams.add(initButtonParam("bar_save", "saveatt", SAVE_OP_NAME, "save", "init,new,edit"));
        metadataGenParam.setButtonParamList(buttonParams);
    }

    private void handleContainer(MetadataGenParam metadataGenParam) {
        //将字段集fs_baseinfo设为不可折叠
        Map<String, Map<String, Object>> containerHandleMap = Maps.newHashMapWithExpectedSize(16);
        Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(16);
        // The only container change is turning off Collapsible for "fs_baseinfo". The map replaces
        // any container handling map already set.
        paramMap.put("Collapsible", false);
        containerHandleMap.put("fs_baseinfo", paramMap);
        metadataGenParam.setContainerHandleMap(containerHandleMap);
    }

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

    private void addPermission(MetadataGenParam metadataGenParam) {
        //权限注册的维度
        Map<String, Object> permissionDimension = Maps.newHashMapWithExpectedSize(16);
        // The value is a JSON array string of two app ids.
        permissionDimension.put("PublishApps", "[\"2ZK3NJ2OQYKX\",\"4NM1LD1FM+OC\"]");
        metadataGenParam.setPermissionDimension(permissionDimension);
    }
}
