/*
 * Reads platform metadata for HR menus: business apps grouped by cloud, the menu list of one app,
 * and form metadata rows from bos_formmeta. All methods are static and independent of each other.
 * The two form lookups share convert, so a result is keyed by form number whether the query
 * matched on id or on number.
 */
package kd.hdtc.hrec.business.common.resolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.devportal.api.BizAppService;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrec.business.common.model.HRApp;
import kd.hdtc.hrec.business.common.model.MenuFormMetadata;

/**
 * hr模块相关元数据解析器
 */
public class HRMenuMetaResolver {

    /**
     * 获取指定云下的业务应用Map
     *
     * @return Map<云数据ID, List < 所有该云下的业务应用>>
     */
    public static Map<String, List<HRApp>> getCloudId2AppMapByCloudIds(List<String> cloudIds) {
        BizAppService bizAppService = ServiceFactory.getService(BizAppService.class);
        DynamicObjectCollection apps = bizAppService.getAllBizAppsByCloudID(cloudIds);

        // 分组
        final Map<String, List<HRApp>> cloudId2AppMap = new HashMap<>();
        for (DynamicObject app : apps) {
            // Apps are grouped by their bizcloud value and keep the order the service returned
            // them in. A cloud with no apps gets no key at all, not an empty list.
            List<HRApp> hrApps = cloudId2AppMap.computeIfAbsent(app.getString("bizcloud"), (k) -> new ArrayList<>());
            hrApps.add(new HRApp(app.getString("id"), app.getString("number"), app.getString("name"), app.getString("masterid"), app.getInt("sequence")));
        }

        // 屏蔽掉被同一云下其他应用作为masterid引用的主应用
        for (List<HRApp> hrApps : cloudId2AppMap.values()) {
            // Master ids are gathered per cloud, so an app is only hidden by a reference from an
            // app in the same cloud. Blank master ids are ignored.
            Set<String> masterIds = hrApps.stream().filter(hrApp -> StringUtils.isNotBlank(hrApp.getMasterid())).map(HRApp::getMasterid).collect(Collectors.toSet());
            if (!masterIds.isEmpty()) {
                // Example: app A has id 1 and app B has masterid 1, both in one cloud; A is
                // removed and B stays. A cloud can end up mapped to an empty list this way.
                hrApps.removeIf(hrApp -> masterIds.contains(hrApp.getId()));
            }
        }
        return cloudId2AppMap;
    }

    /**
     * 根据业务应用ID获取业务应用的菜单列表
     */
    public static List<AppMenuElement> getAppMenusByAppId(String appId) {
        AppMetadata appMetadata = AppMetaServiceHelper.loadAppMetadataById(appId, true);
        if (appMetadata != null) {
            return appMetadata.getAppMenus();
        }
        // The empty list returned here is immutable, so callers must not add to it.
        return Collections.emptyList();
    }

    /**
     * 根据元数据ID获取单据元数据,返回元数据编码与元数据Map
     */
    public static Map<String, MenuFormMetadata> getFormMetasByFormIds(List<String> formIds) {
        // Both queries read the same column list that convert copies field by field. A new field
        // has to be added to both strings and to convert.
        DynamicObjectCollection formMetaCollection = QueryServiceHelper.query("bos_formmeta", "id,number,name,modeltype,inheritpath,basedatafield,parentid,type,masterid,istemplate,isv,isextended,enabled,isinherit",
                new QFilter[]{new QFilter("id", "in", formIds)});
        return convert(formMetaCollection);
    }

    /**
     * 根据元数据编码获取单据元数据,返回元数据编码与元数据Map
     */
    public static Map<String, MenuFormMetadata> getFormMetasByFormNumbers(List<String> formNumbers) {
        DynamicObjectCollection formMetaCollection = QueryServiceHelper.query("bos_formmeta", "id,number,name,modeltype,inheritpath,basedatafield,parentid,type,masterid,istemplate,isv,isextended,enabled,isinherit",
                new QFilter[]{new QFilter("number", "in", formNumbers)});
        return convert(formMetaCollection);
    }


    /**
     * Every value is copied as a string, flag columns included.
     */
    private static Map<String, MenuFormMetadata> convert(DynamicObjectCollection formMetaCollection) {
        return formMetaCollection.stream().map(m -> {
            MenuFormMetadata menuFormMetadata = new MenuFormMetadata();
            menuFormMetadata.setId(m.getString("id"));
            menuFormMetadata.setNumber(m.getString("number"));
            menuFormMetadata.setName(m.getString("name"));
            menuFormMetadata.setModelType(m.getString("modeltype"));
            menuFormMetadata.setInheritPath(m.getString("inheritpath"));
            menuFormMetadata.setBasedatafield(m.getString("basedatafield"));
            menuFormMetadata.setParentid(m.getString("parentid"));
            menuFormMetadata.setType(m.getString("type"));
            menuFormMetadata.setMasterid(m.getString("masterid"));
            menuFormMetadata.setIstemplate(m.getString("istemplate"));
            menuFormMetadata.setIsv(m.getString("isv"));
            menuFormMetadata.setIsextended(m.getString("isextended"));
            menuFormMetadata.setEnabled(m.getString("enabled"));
            menuFormMetadata.setIsinherit(m.getString("isinherit"));
            return menuFormMetadata;
        }).collect(Collectors.toMap(MenuFormMetadata::getNumber, m -> m));
    }
}
