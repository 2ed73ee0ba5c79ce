/*
 * Decides whether the mirror analysis entry is shown for a bill entity. The entity's first
 * non-preset form metadata row is found, a map from template metadata id to enabled bill template
 * config is built, and a config is resolved either by the row's own id or by a template id found
 * in its inheritance path. The entry shows only when the resolved business cloud equals
 * CORE_HR_CLOUD_ID and the config's bill class type is basebill. Every call queries afresh; only
 * the two entity services are held per instance.
 */
package kd.hdtc.hrec.business.domain.entityobject.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrec.business.common.ServiceFactory;
import kd.hdtc.hrec.business.domain.entityobject.IBillEntityMirrorService;
import kd.hdtc.hrec.business.domain.entityobject.entity.IBillTmpConfigEntityService;
import kd.hdtc.hrec.business.domain.entityobject.entity.IFormMetaEntityService;
import kd.hdtc.hrec.common.pojo.entityobject.EntityObjectShowParam;

import org.apache.commons.lang3.StringUtils;

/**
 * 单据对象镜像业务服务实现
 *
 */
public class BillEntityMirrorServiceImpl implements IBillEntityMirrorService {

    private final IFormMetaEntityService formMetaEntityService =
            ServiceFactory.getService(IFormMetaEntityService.class);
    private final IBillTmpConfigEntityService billTmpConfigEntityService =
            ServiceFactory.getService(IBillTmpConfigEntityService.class);

    private static final String FIELD_ID = "id";
    private static final String FIELD_NUMBER = "number";
    private static final String FIELD_MASTER_ID = "masterid";
    private static final String FIELD_ISV = "isv";
    private static final String PROP_INHERIT_PATH = "inheritpath";
    private static final String FIELD_BIZCLOUD = "bizcloud";
    private static final String FIELD_BILLCLASSTYPE = "billclasstype";
    private static final String FIELD_ENABLE = "enable";
    private static final String ENABLE_YES = "1";
    /**
     * Compared with the resolved business cloud id; any other value, including null, hides the
     * entry.
     */
    private static final String CORE_HR_CLOUD_ID = "11FWSEDXBS99";

    /**
     * 判断是否展示镜像分析入口
     *
     * @param entityNumber          实体编码
     * @param entityObjectShowParam 实体参数
     * @return true标识展示，false标识不展示
     */
    @Override
    public boolean isMirrorAdvVisible(String entityNumber, EntityObjectShowParam entityObjectShowParam) {
        // 优先使用原始entitynumber
        String sourceEntityNumber = null;
        // The original entity number takes precedence; a null parameter or empty original falls
        // back to entityNumber, and when both are empty the method returns false before any query.
        if (entityObjectShowParam != null && StringUtils.isNotEmpty(entityObjectShowParam.getOriginalEntityNumber())) {
            sourceEntityNumber = entityObjectShowParam.getOriginalEntityNumber();
        }
        if (StringUtils.isEmpty(sourceEntityNumber)) {
            sourceEntityNumber = entityNumber;
        }
        if (StringUtils.isEmpty(sourceEntityNumber)) {
            return false;
        }
        QFilter qFilter = new QFilter(FIELD_NUMBER, "=", sourceEntityNumber);
        // With an original entity id, a masterid match is added as an alternative to the number
        // match, so rows found by either condition come back.
        if (entityObjectShowParam != null && StringUtils.isNotEmpty(entityObjectShowParam.getOriginalEntityId())) {
            // 同时按 masterid 匹配
            qFilter.or(new QFilter(FIELD_MASTER_ID, "=", entityObjectShowParam.getOriginalEntityId()));
        }

        // Only id, number, inheritpath and isv are loaded: id and inheritpath drive template
        // resolution, isv drives the preset check.
        DynamicObject[] dyns = formMetaEntityService.query(FIELD_ID + ',' + FIELD_NUMBER + ',' + PROP_INHERIT_PATH + ','
                + FIELD_ISV, new QFilter[]{qFilter});
        // Null when the query returns nothing or every returned row is preset.
        DynamicObject srcMeta = firstNonPresetMeta(dyns);
        Map<String, DynamicObject> templateIdConfigMap = this.buildTemplateIdConfigMap();
        // An empty map means no enabled config has a matching template metadata row, so no config
        // could ever be resolved.
        if (templateIdConfigMap.isEmpty() || srcMeta == null) {
            return false;
        }

        // 使用当前命中记录的继承链判断是否展示入口菜单
        DynamicObject tmpConfig = resolveTemplateConfig(srcMeta, templateIdConfigMap);
        if (tmpConfig == null) {
            return false;
        }

        // 优先使用传入的 bizCloudId，否则取模板配置的业务云
        if (!CORE_HR_CLOUD_ID.equals(resolveBizCloudId(entityObjectShowParam, tmpConfig))) {
            return false;
        }

        // Reached only when the cloud matches; a billclasstype other than basebill, or an empty
        // one, gives false.
        return "basebill".equals(tmpConfig.getString(FIELD_BILLCLASSTYPE));

    }

    // 如果命中的metaData是系统预制的，则需要从列表中找到第一条非系统预制的
    private DynamicObject firstNonPresetMeta(DynamicObject[] dyns) {
        // Rows are scanned in query order and the first whose isv differs from the preset value
        // wins; a row with a null isv counts as non-preset, and a null array or all-preset result
        // gives null.
        if (dyns == null) {
            return null;
        }
        for (DynamicObject dyn : dyns) {
            // 使用第一个非系统预制的metadata
            if (!"kingdee".equals(dyn.getString(FIELD_ISV))) {
                return dyn;
            }
        }
        return null;
    }

    /**
     * Builds the map in two queries: enabled configs keyed by number, then form metadata rows
     * whose number is among those keys. Example: config numbered X plus a metadata row numbered X
     * with id 100 yields the entry 100 to config X. Any empty stage returns an immutable empty
     * map.
     */
    private Map<String, DynamicObject> buildTemplateIdConfigMap() {
        DynamicObject[] tmpConfigs =
                billTmpConfigEntityService.query(FIELD_NUMBER + ',' + FIELD_BIZCLOUD + ',' + FIELD_BILLCLASSTYPE,
                        new QFilter[]{new QFilter(FIELD_ENABLE, "=", ENABLE_YES)});
        if (tmpConfigs == null || tmpConfigs.length == 0) {
            return Collections.emptyMap();
        }

        Map<String, DynamicObject> numberConfigMap = new HashMap<>(tmpConfigs.length);
        for (DynamicObject tmpConfig : tmpConfigs) {
            String number = tmpConfig.getString(FIELD_NUMBER);
            // Configs with an empty number are dropped; with duplicate numbers the later row
            // replaces the earlier one.
            if (StringUtils.isNotEmpty(number)) {
                numberConfigMap.put(number, tmpConfig);
            }
        }
        if (numberConfigMap.isEmpty()) {
            return Collections.emptyMap();
        }

        DynamicObject[] templates = formMetaEntityService.query(FIELD_ID + ',' + FIELD_NUMBER,
                new QFilter[]{new QFilter(FIELD_NUMBER, "in", numberConfigMap.keySet().toArray())});
        if (templates == null || templates.length == 0) {
            return Collections.emptyMap();
        }

        // LinkedHashMap keeps the metadata query order, which decides which template id
        // matchTemplateConfig tests first.
        Map<String, DynamicObject> templateIdConfigMap = new LinkedHashMap<>(templates.length);
        for (DynamicObject template : templates) {
            DynamicObject tmpConfig = numberConfigMap.get(template.getString(FIELD_NUMBER));
            // Metadata rows whose number has no config are skipped.
            if (tmpConfig != null) {
                templateIdConfigMap.put(template.getString(FIELD_ID), tmpConfig);
            }
        }
        return templateIdConfigMap;
    }

    private DynamicObject resolveTemplateConfig(DynamicObject bill, Map<String, DynamicObject> templateIdConfigMap) {
        // A direct hit means the bill itself is a configured template; otherwise its inheritance
        // path is searched.
        String billId = bill.getString(FIELD_ID);
        DynamicObject tmpConfig = templateIdConfigMap.get(billId);
        if (tmpConfig != null) {
            return tmpConfig;
        }
        return matchTemplateConfig(bill.getString(PROP_INHERIT_PATH), templateIdConfigMap);
    }

    private DynamicObject matchTemplateConfig(String inheritPath,
                                              Map<String, DynamicObject> templateIdConfigMap) {
        // Returns the config of the first template id, in map order, that occurs anywhere within
        // the inheritpath string. Example: a path containing 100 resolves to the config keyed by
        // 100. An empty path gives null.
        if (StringUtils.isEmpty(inheritPath)) {
            return null;
        }
        for (Map.Entry<String, DynamicObject> entry : templateIdConfigMap.entrySet()) {
            if (inheritPath.contains(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    private String resolveBizCloudId(EntityObjectShowParam entityObjectShowParam, DynamicObject tmpConfig) {
        // The caller's bizCloudId wins; otherwise the primary key of the config's bizcloud
        // reference is returned as a string, and null when neither is available.
        if (entityObjectShowParam != null && StringUtils.isNotEmpty(entityObjectShowParam.getBizCloudId())) {
            return entityObjectShowParam.getBizCloudId();
        }
        if (tmpConfig != null) {
            DynamicObject bizcloud = tmpConfig.getDynamicObject(FIELD_BIZCLOUD);
            if (bizcloud != null && bizcloud.getPkValue() != null) {
                return bizcloud.getPkValue().toString();
            }
        }
        return null;
    }
}
