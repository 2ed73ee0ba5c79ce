/*
 * Builds one menu-to-form mapping record for the "hrec_menurelcfg" entity from the "menuCfg" run
 * parameter, and tells the inherited preset-data logic how to find matching stored rows.
 * getDataEntityList makes the new record, existDyMap loads enabled rows of type "munu" for the
 * same forms, and uniqueKey keys records by "form.id" so new and stored records line up on the
 * same key.
 */
package kd.hdtc.hrec.business.domain.taskoperate.operate.common.menurel;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.util.StringUtils;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrec.business.domain.taskoperate.context.TaskRunContext;
import kd.hdtc.hrec.business.domain.taskoperate.operate.common.PresetDataOperateServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 菜单卡片映射预置数据服务
 */
public class MenuRelPresetDataOperateServiceImpl extends PresetDataOperateServiceImpl {

    @Override
    protected String entityNumber() {
        return "hrec_menurelcfg";
    }


    @Override
    protected List<DynamicObject> getDataEntityList() {
        //元数据编码
        String resultEntityNumber = (String) TaskRunContext.get().getContextValue("result_entity_number");
        Map<String, Object> menuCfgMap = (Map<String, Object>) getRunParamMap().get("menuCfg");
        if (CollectionUtils.isNotEmpty(menuCfgMap)) {
            HRBaseServiceHelper formMetaHelper = new HRBaseServiceHelper("bos_formmeta");
            // The entity number from the task context wins; the "form.number" entry in menuCfg is
            // used only when the context value is null or empty.
            if (StringUtils.isEmpty(resultEntityNumber)) {
                resultEntityNumber = (String) menuCfgMap.get("form.number");
            }
            DynamicObject formDy = formMetaHelper.loadOne(new QFilter("number", "=", resultEntityNumber).toArray());
            DynamicObject dy = new DynamicObject(MetadataServiceHelper.getDataEntityType(entityNumber()));
            dy.set("form", formDy);
            dy.set("ispublished", menuCfgMap.get("ispublished"));
            // This type string must stay the same as the one filtered on in existDyMap, or stored
            // rows will not be found.
            dy.set("type","munu");
            dy.set("menuid",menuCfgMap.get("menuid"));
            dy.set("name",resultEntityNumber);
            // A generated long id keeps the number unique. The result is cut to 50 characters: a
            // 40-character entity number plus an 18-digit id is 58 characters, so only the first
            // 10 id digits remain.
            String menuNumber = resultEntityNumber + ID.genLongId();
            if (menuNumber.length() > 50) {
                menuNumber = menuNumber.substring(0, 50);
            }
            dy.set("number", menuNumber);
            return Lists.newArrayList(dy);
        } else {
            // With no menuCfg parameter, no record is produced.
            return Collections.emptyList();
        }
    }

    @Override
    protected Map<String, DynamicObject> existDyMap(List<DynamicObject> dataEntityList) {
        List<String> formIds = dataEntityList.stream().map(dy -> dy.getString("form.id")).collect(Collectors.toList());
        QFilter qFilter = new QFilter("form.id", "in", formIds).and("type","=","munu").and("enable","=","1");
        DynamicObject[] dys = entityService.loadDynamicObjectArray(qFilter.toArray());
        // If several enabled rows share one form id, the first one loaded is kept.
        return Arrays.stream(dys).collect(Collectors.toMap(dy -> dy.getString("form.id"), Function.identity(), (d1, d2) -> d1));
    }

    @Override
    protected String uniqueKey(DynamicObject dy) {
        return dy.getString("form.id");
    }
}
