/*
 * Collects the forms related to one menu entry and feeds each through the inherited doResolve.
 * These are the form the menu opens, then the forms named by the menu's relation configs. A single
 * visitedFormIds set is handed to every doResolve call, so the same form is not resolved twice.
 * Configs are split into plain form references and "pagedata" rows. A pagedata row is resolved at
 * call time by reading enabled records of its form and treating one of their fields as a form
 * number.
 */
package kd.hdtc.hrec.business.common.resolver;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrec.business.common.ServiceFactory;
import kd.hdtc.hrec.business.common.model.RelatedFormMetadata;
import kd.hdtc.hrec.business.domain.menurelcfg.entity.IMenuRelCfgEntityService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;

import org.apache.commons.lang.StringUtils;

/**
 * 功能主入口表单解析器
 */
public class MenuFormMetadataResolver extends AbstractFormMetadataResolver {

    private static final Log LOG = LogFactory.getLog(MenuFormMetadataResolver.class);

    /**
     * The service is fetched once per resolver instance, when the field is initialised.
     */
    private final IMenuRelCfgEntityService menuRelCfgEntityService = ServiceFactory.getService(IMenuRelCfgEntityService.class);

    /**
     * 菜单数据ID
     */
    private final String menuId;

    /**
     * 菜单数据归属的组件编码
     */
    private final String appNumber;

    /**
     * 应用ID
     */
    private final String appId;

    public MenuFormMetadataResolver(String menuNumber, String appNumber) {
        // The value passed as menuNumber is used both as the key for loading relation configs and
        // as the menu id given to getMenuById.
        this.menuId = menuNumber;
        this.appNumber = appNumber;
        // A null appId makes menuFormMetaDataResolve look the id up from appNumber.
        this.appId = null;
    }

    public MenuFormMetadataResolver(String menuNumber, String appNumber, String appId) {
        this.menuId = menuNumber;
        this.appNumber = appNumber;
        this.appId = appId;
    }


    @Override
    public List<RelatedFormMetadata> resolve() {
        Map<String, List<DynamicObject>> menuRelCfgMap = menuRelCfgEntityService.batchLoadMenuRelCfgs(Collections.singletonList(this.menuId));
        // A menu with no configs maps to an empty list, which resolve(List) treats as "resolve the
        // menu form only".
        List<DynamicObject> menuRelCfgs = menuRelCfgMap.getOrDefault(this.menuId, Collections.emptyList());
        return this.resolve(menuRelCfgs);
    }

    /**
     * Lets callers pass configs loaded in one batch for many menus. The list order matters, since
     * only the first element's pagekey decides whether the menu form itself is resolved.
     */
    public List<RelatedFormMetadata> resolve(List<DynamicObject> preloadedMenuRelCfgs) {
        List<RelatedFormMetadata> relatedFormMetadata = Lists.newArrayListWithCapacity(16);
        Set<String> visitedFormIds = new HashSet<>();
        //只有普通菜单才需要解析菜单表单的元数据,页面配置只需读配置
        FormMetadata formMetadata = this.menuFormMetaDataResolve();
        if (formMetadata == null) {
            LOG.info("菜单配置的表单ID对应的元数据不存在,menuNumber={},appNumber={},", this.menuId, this.appNumber);
        } else {
            // The menu form is marked visited even when its own resolution is skipped, so a config
            // that names the same form is not resolved later.
            visitedFormIds.add(formMetadata.getId());
            // Example: if the first config has a pagekey, the menu form is skipped and only the
            // config forms are resolved.
            if (CollectionUtils.isEmpty(preloadedMenuRelCfgs) || StringUtils.isEmpty(preloadedMenuRelCfgs.get(0).getString("pagekey"))) {
                relatedFormMetadata.addAll(doResolve(formMetadata, visitedFormIds));
            }
        }
        //菜单关联配置
        List<FormMetadata> metaDatas = resolveFromPreloaded(preloadedMenuRelCfgs);
        for (FormMetadata metaData : metaDatas) {
            // Null entries come from config forms whose runtime metadata could not be read. Forms
            // already visited, including the menu form, are skipped.
            if (metaData != null && !visitedFormIds.contains(metaData.getId())) {
                visitedFormIds.add(metaData.getId());
                relatedFormMetadata.addAll(doResolve(metaData, visitedFormIds));
            }
        }
        return relatedFormMetadata;
    }

    /**
     * 使用预加载的 MenuRelCfg 解析出关联的 Form
     */
    private List<FormMetadata> resolveFromPreloaded(List<DynamicObject> preloadedCfgs) {
        if (preloadedCfgs == null || preloadedCfgs.isEmpty()) {
            return Collections.emptyList();
        }
        //分组获取配置
        List<DynamicObject> menuCfgs = new ArrayList<>();
        List<DynamicObject> pageDataCfgs = new ArrayList<>();
        for (DynamicObject cfg : preloadedCfgs) {
            // Any type other than "pagedata", null included, is treated as a direct form
            // reference.
            if ("pagedata".equals(cfg.getString("type"))) {
                pageDataCfgs.add(cfg);
            } else {
                menuCfgs.add(cfg);
            }
        }
        List<FormMetadata> relatedFormMetadatas = Lists.newArrayListWithExpectedSize(menuCfgs.size());
        menuCfgs.stream()
                .filter((dy) -> dy.get("form") != null)
                .forEach(dy -> {
                    // The metadata read may be null; it is still added and later filtered out by
                    // the caller.
                    FormMetadata relatedFormMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(dy.getString("form.id"), MetaCategory.Form);
                    relatedFormMetadatas.add(relatedFormMetadata);
                });
        // Pagedata forms go after the plain references, so they are resolved last.
        relatedFormMetadatas.addAll(resolvePageDataFromPreloaded(pageDataCfgs));
        return relatedFormMetadatas;
    }

    /**
     * 页面数据配置按配置的表单实时查询启用的数据
     */
    private List<FormMetadata> resolvePageDataFromPreloaded(List<DynamicObject> pageDataCfgs) {
        if (pageDataCfgs == null || pageDataCfgs.isEmpty()) {
            return Collections.emptyList();
        }
        List<FormMetadata> result = Lists.newArrayListWithExpectedSize(pageDataCfgs.size());
        for (DynamicObject pageDataCfg : pageDataCfgs) {
            String pagekey = pageDataCfg.getString("pagekey");
            String formNumber = pageDataCfg.getString("form.number");
            // pagekey names a field on records of the form formNumber; a row missing either of
            // them cannot be resolved.
            if (StringUtils.isBlank(pagekey) || StringUtils.isBlank(formNumber)) {
                continue;
            }

            HRBaseServiceHelper helper = new HRBaseServiceHelper(formNumber);
            // Only records with enable "1" and status "C" are read.
            QFilter enableFilter = new QFilter("enable", "=", "1")
                    .and(new QFilter("status", "=", "C"));
            DynamicObject[] dyList = helper.loadDynamicObjectArray(new QFilter[]{enableFilter});

            if (dyList == null || dyList.length == 0) {
                continue;
            }
            for (DynamicObject dy : dyList) {
                // Example: with pagekey "page", a record whose page field holds "x" leads to the
                // id lookup for form number x.
                String metaNumber = dy.getString(pagekey);
                if (StringUtils.isBlank(metaNumber)) {
                    continue;
                }
                String metaId = MetadataDao.getIdByNumber(metaNumber, MetaCategory.Form);
                // A form number with no metadata id is logged and skipped, not treated as an
                // error.
                if (StringUtils.isEmpty(metaId)) {
                    LOG.error("找不到表单ID,formNumber={}", metaNumber);
                    continue;
                }
                FormMetadata formMetaData = (FormMetadata) MetadataDao.readRuntimeMeta(metaId, MetaCategory.Form);
                if (formMetaData != null) {
                    result.add(formMetaData);
                }
            }
        }
        return result;
    }

    /**
     * 功能入口表单数据解析
     */
    private FormMetadata menuFormMetaDataResolve() {
        // An explicit appId from the constructor takes precedence over the lookup by number.
        String resolvedAppId = this.appId != null ? this.appId : getAppIdByAppNumber(this.appNumber);
        if (resolvedAppId == null) {
            LOG.info("找不到应用ID,appNumber={}", this.appNumber);
            return null;
        }
        AppMenuElement appMenuElement = AppMetaServiceHelper.getMenuById(this.menuId, resolvedAppId, true);
        if (appMenuElement == null) {
            LOG.info("找不到菜单元数据,menuNumber={},appId={},appNumber={},", this.menuId, resolvedAppId, this.appNumber);
            return null;
        }
        if (StringUtils.isBlank(appMenuElement.getFormId())) {
            LOG.info("菜单配置的formId空,menuNumber={},appId={},appNumber={},", this.menuId, resolvedAppId, this.appNumber);
            return null;
        }
        // The result is null if no runtime metadata exists for the form id, and resolve only logs
        // that case.
        return (FormMetadata) MetadataDao.readRuntimeMeta(appMenuElement.getFormId(), MetaCategory.Form);
    }

    /**
     * 根据业务组件的编码查业务组件的ID
     */
    private static String getAppIdByAppNumber(String appNumber) {
        final String sql = "select fid from t_meta_bizapp where fnumber=?";
        Object[] params = new Object[1];
        params[0] = appNumber;
        // The dataset is closed by try-with-resources. If several apps share the number, the first
        // row's fid is used.
        try (DataSet ds = HRDBUtil.queryDataSet("queryBizAppIdByBizAppNumberList", DBRoute.meta, sql, params)) {
            if (!ds.hasNext()) {
                return null;
            }
            Row row = ds.next();
            return row.getString("fid");
        }
    }

}
