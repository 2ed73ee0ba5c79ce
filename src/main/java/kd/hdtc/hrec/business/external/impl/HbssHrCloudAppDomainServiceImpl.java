/*
 * Builds the HR product tree: a root node, cloud nodes under it, application nodes under each
 * cloud and menu nodes under each application. Both tree builders read cloud-to-application
 * mapping rows and swap each application for its deepest extension application for the current
 * ISV. They then load that application's menus from cached app metadata and nest them level by
 * level. The filtered builder also keeps one fixed menu per application and hangs business-object
 * form nodes under it, each listing its fields' key, name, type and parsed configuration. The two
 * entity services are resolved once and shared by all calls.
 */
package kd.hdtc.hrec.business.external.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.devportal.util.DevportalUtil;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.entity.tree.TreeNode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.OrgField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.IsvUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrec.business.common.ServiceFactory;
import kd.hdtc.hrec.business.common.metadatafield.parse.IMetaDataFieldParser;
import kd.hdtc.hrec.business.common.metadatafield.parse.MetaDataFieldParserFactory;
import kd.hdtc.hrec.business.common.model.RelatedFormMetadata;
import kd.hdtc.hrec.business.common.resolver.MenuFormMetadataResolver;
import kd.hdtc.hrec.business.external.IHbssHrCloudAppDomainService;
import kd.hdtc.hrec.business.external.entity.IBosBizAppEntityService;
import kd.hdtc.hrec.business.external.entity.IHbssHrCloudAppEntityService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 外部调用hrcloud与app结构领域服务
 */
public class HbssHrCloudAppDomainServiceImpl implements IHbssHrCloudAppDomainService {
    private static final Log LOG = LogFactory.getLog(HbssHrCloudAppDomainServiceImpl.class);

    /**
     * Resolved once when the class loads and shared by every instance and every call.
     */
    private static final IHbssHrCloudAppEntityService hbssHrCloudAppEntityService = ServiceFactory.getService(IHbssHrCloudAppEntityService.class);
    private static final IBosBizAppEntityService bosBizAppEntityService = ServiceFactory.getService(IBosBizAppEntityService.class);

    /**
     * 获取hr产品树
     *
     * @return 返回TreeNode根节点
     */
    @Override
    public TreeNode getHrCloudRootNode() {
        //查询所有hr产品
        TreeNode root = buildHrCloudRootNode();
        // Mapping rows arrive sorted by index, so the applications inside each cloud node keep
        // that order.
        DynamicObject[] hrCloudAndApps = hbssHrCloudAppEntityService.queryAllHrCloud();

        // 查询hrApp扩展应用，取最精细化
        Set<String> bizAppIds = Arrays.stream(hrCloudAndApps).filter(cloudAndApp -> cloudAndApp.getDynamicObject("app") != null).map(cloudAndApp -> cloudAndApp.getDynamicObject("app").getString("id")).collect(Collectors.toSet());
        // Ids of all linked applications, deduplicated by the set, go into a single lookup rather
        // than one lookup per row.
        DynamicObject[] relExtAppDatas = bosBizAppEntityService.queryRelExtAppData(bizAppIds, IsvUtils.getCurrentISV());
        // Maps each source application id to its deepest extension; an application without an
        // extension is absent from the map and keeps its own record below.
        Map<String, DynamicObject> lowestExtApp = getLowestExtApp(relExtAppDatas);

        // Keyed by cloud number so that rows sharing a cloud feed one node; clouds are attached to
        // the root only afterwards, in hbss_cloud order.
        Map<String, TreeNode> cloudNumberAndCloudMap = new HashMap<>();
        Arrays.stream(hrCloudAndApps).forEach(cloudAndApp -> {

            // Rows whose application has no business cloud are skipped entirely and never reach
            // the tree.
            DynamicObject bizCloud = cloudAndApp.getDynamicObject("app.bizcloud");
            if (bizCloud != null) {
                //存在hr产品
                String cloudNumber = bizCloud.getString("number");
                //获取现有产品树
                TreeNode cloudTreeNode = cloudNumberAndCloudMap.computeIfAbsent(cloudNumber, k -> {
                    // Parent id "0" matches the id that buildHrCloudRootNode gives the root; the
                    // node's own id is the cloud id, not the cloud number.
                    TreeNode treeNode = new TreeNode("0", bizCloud.getString("id"), bizCloud.getString("name"));
                    treeNode.setType("hrCloud");
                    return treeNode;
                });


                //加载产品下应用树
                DynamicObject app = cloudAndApp.getDynamicObject("app");
                DynamicObject extApp = lowestExtApp.get(app.getString("id"));
                // From here on the extension record supplies id, name, visibility and number, so
                // the menus loaded below come from the extension application's metadata.
                app = extApp == null ? app : extApp;

                TreeNode appTreeNode = new TreeNode(cloudTreeNode.getId(), app.getString("id"), app.getString("name"));
                appTreeNode.setType("hrApp");

                //读取是否显示应用 true显示
                Map<String, Object> appData = new HashMap<>();
                // Stored as the text "true" or "false", not as a Boolean.
                appData.put("appVisible", String.valueOf(app.getBoolean("visible")));
                appTreeNode.setData(appData);
                cloudTreeNode.addChild(appTreeNode);

                String appNumber = app.getString("number");
                //根据应用查询菜单
                List<TreeNode> treeNodes = buildMenuTreeNode(appTreeNode.getId(), appNumber);

                appTreeNode.addChildren(treeNodes);
            }

        });

        // 获取云的排序规则
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbss_cloud");
        // Clouds are appended to the root in ascending hbss_cloud index. A cloud that has
        // application rows but no hbss_cloud row is never added, and an hbss_cloud row with no
        // applications is dropped by the null check.
        DynamicObject[] clouds = serviceHelper.query("id,cloud,cloud.id,cloud.number,cloud.name,index", new QFilter[0], "index asc");
        for (DynamicObject cloud : clouds) {
            TreeNode cloudTreeNode = cloudNumberAndCloudMap.get(cloud.getString("cloud.number"));
            // 没有关联应用的云不加入树
            if (cloudTreeNode != null) {
                root.addChild(cloudTreeNode);
            }
        }
        return root;
    }

    /**
     * 获取hr产品树
     *
     * @return 返回TreeNode根节点
     */
    @Override
    public TreeNode getHrCloudRootNode(QFilter cloudFilter, QFilter appFilter) {
        //查询所有hr产品
        TreeNode root = buildHrCloudRootNode();
        // Unlike the unfiltered overload, no sort order is requested here and no hbss_cloud lookup
        // follows; clouds are attached to the root in first-seen order, and app nodes get no
        // appVisible data.
        DynamicObject[] hrCloudAndApps = hbssHrCloudAppEntityService.queryHrCloudByCondition(cloudFilter, appFilter);

        // 查询hrApp扩展应用，取最精细化
        Set<String> bizAppIds = Arrays.stream(hrCloudAndApps).filter(cloudAndApp -> cloudAndApp.getDynamicObject("app") != null).map(cloudAndApp -> cloudAndApp.getDynamicObject("app").getString("id")).collect(Collectors.toSet());
        DynamicObject[] relExtAppDatas = bosBizAppEntityService.queryRelExtAppData(bizAppIds, IsvUtils.getCurrentISV());
        Map<String, DynamicObject> lowestExtApp = getLowestExtApp(relExtAppDatas);

        Map<String, TreeNode> cloudNumberAndCloudMap = new HashMap<>();
        Arrays.stream(hrCloudAndApps).forEach(cloudAndApp -> {
            DynamicObject bizCloud = cloudAndApp.getDynamicObject("app.bizcloud");
            if (bizCloud != null) {
                //存在hr产品
                String cloudNumber = bizCloud.getString("number");
                //获取现有产品树
                TreeNode cloudTreeNode = cloudNumberAndCloudMap.get(cloudNumber);
                // Created only once per cloud number and attached to the root at once, so later
                // rows of the same cloud reuse this node.
                if (cloudTreeNode == null) {
                    cloudTreeNode = new TreeNode("0", bizCloud.getString("id"), bizCloud.getString("name"));
                    cloudTreeNode.setType("hrCloud");
                    cloudNumberAndCloudMap.put(cloudNumber, cloudTreeNode);
                    root.addChild(cloudTreeNode);//添加到根节点
                }
                //加载产品下应用树
                DynamicObject app = cloudAndApp.getDynamicObject("app");
                DynamicObject extApp = lowestExtApp.get(app.getString("id"));
                app = extApp == null ? app : extApp;

                TreeNode appTreeNode = new TreeNode(cloudTreeNode.getId(), app.getString("id"), app.getString("name"));
                appTreeNode.setType("hrApp");
                cloudTreeNode.addChild(appTreeNode);


                String appNumber = app.getString("number");
                //根据应用查询菜单
                List<TreeNode> treeNodes = buildMenuTreeNode(appTreeNode.getId(), appNumber);

                // Only a top-level menu whose id equals this fixed constant survives; every other
                // top-level menu is dropped together with its subtree. An application without that
                // menu therefore ends up with no menu nodes and no entity nodes.
                Iterator<TreeNode> iterator = treeNodes.iterator();
                while (iterator.hasNext()) {
                    TreeNode next = iterator.next();
                    String id = next.getId();
                    if (!"2153721294955497472".equals(id)) {
                        iterator.remove();
                    }
                }

                appTreeNode.addChildren(treeNodes);

                // 当前应用ID
                String currentAppId = appTreeNode.getId();

                treeNodes.forEach(menuNode -> {
                    List<TreeNode> menuNodeList = new ArrayList<>();

                    // Collects all descendants first and then adds the menu itself, so the forms
                    // of the whole subtree are resolved and later hung under this top-level menu.
                    // Entity nodes added further down are not in this list, so they are never
                    // resolved again.
                    menuNodeList = getAllChildren(menuNode);

                    menuNodeList.add(menuNode);


                    // 解析每个菜单的实体对象
                    List<RelatedFormMetadata> relatedFormMetadataList = new ArrayList<>();
                    menuNodeList.forEach(node -> {
                        Object data = node.getData();
                        // Menu nodes built in this class carry a Map holding appNumber; any other
                        // data is turned into text with String.valueOf, which gives "null" for a
                        // node without data.
                        String nodeAppNumber = data instanceof Map ? (String) ((Map) data).get("appNumber") : String.valueOf(data);
                        MenuFormMetadataResolver menuFormMetadataResolver = new MenuFormMetadataResolver(node.getId(), nodeAppNumber, currentAppId);
                        List<RelatedFormMetadata> result = menuFormMetadataResolver.resolve();
                        relatedFormMetadataList.addAll(result);
                    });

                    // 实体对象列表
                    for (RelatedFormMetadata relatedFormMetadata : relatedFormMetadataList) {
                        // Only results flagged as business objects and having loaded form metadata
                        // become hrEntity nodes. Results are never deduplicated, so a form reached
                        // from several menus in the subtree yields one node per occurrence.
                        if (relatedFormMetadata.isBusinessObject()) {
                            FormMetadata formMetadata = relatedFormMetadata.getFormMetadata();
                            if (formMetadata != null) {

                                // The parent is always the top-level menu, even when the form came
                                // from a deeper submenu.
                                TreeNode entityObjectTreeNode = new TreeNode(menuNode.getId(), formMetadata.getEntityId(), formMetadata.getName().getLocaleValue());
                                entityObjectTreeNode.setType("hrEntity");

                                List<Map<String, Object>> fieldList = Lists.newArrayListWithCapacity(16);

                                ControlAp<?> rootAp = (ControlAp<?>) formMetadata.getRootAp();
                                String rootKey = rootAp.getKey();

                                List<EntityItem<?>> allEntityItems;

                                try {
                                    // A failure here is logged, and continue skips only this form:
                                    // its node is never added, while the remaining forms of the
                                    // menu are still processed.
                                    allEntityItems = MetadataUtils.getAllEntityItems(rootKey);
                                } catch (Exception e) {
                                    LOG.warn("getAllEntityItems: failed to load entity items for rootKey={}, reason: {}", rootKey, e.getMessage());
                                    continue;
                                }

                                for (EntityItem<?> item : allEntityItems) {
                                    // Items that are not Field instances are left out of the field
                                    // list.
                                    if (!(item instanceof Field)) {
                                        continue;
                                    }
                                    Field field = (Field) item;
                                    Map<String, Object> fieldInfo = new HashMap<>();
                                    fieldInfo.put("rootKey", rootKey);
                                    fieldInfo.put("isv", field.getIsv());
                                    fieldInfo.put("propsnumber", field.getKey());
                                    fieldInfo.put("propsname", field.getName().getLocaleValue());
                                    fieldInfo.put("type", field.getClass().getSimpleName());
                                    fieldInfo.put("mustInput", field.isMustInput());

                                    // The parser is chosen by the field class's simple name and
                                    // may be null; getAlias then returns null and the two
                                    // configuration keys are omitted.
                                    IMetaDataFieldParser metaDataFieldParser = MetaDataFieldParserFactory.getMetaDataFieldParser(field.getClass().getSimpleName());
                                    String alias = getAlias(metaDataFieldParser, allEntityItems, item);
                                    if (HRStringUtils.isNotBlank(alias)) {
                                        fieldInfo.put("fieldconfig", alias);
                                        // fieldconfig holds the raw configuration text and
                                        // fieldextattrname the parser's reading of it; both are
                                        // set only when the alias is not blank.
                                        fieldInfo.put("fieldextattrname", metaDataFieldParser.parseAlias(alias));
                                    }
                                    fieldList.add(fieldInfo);
                                }
                                // Entity node data is a list of field maps, unlike menu nodes,
                                // which carry a single Map.
                                entityObjectTreeNode.setData(fieldList);
                                menuNode.addChild(entityObjectTreeNode);
                            }
                        }
                    }
                });
            }

        });
        return root;
    }

    /**
     * Returns null when no parser exists. OrgField items are passed as BasedataField so that the
     * BasedataField overload of fieldConfigContent is chosen, and all other items use the
     * EntityItem overload; both receive every entity item of the form.
     */
    private String getAlias(IMetaDataFieldParser metaDataFieldParser, List<EntityItem<?>> allEntityItems, EntityItem<?> item) {
        String alias = null;
        if (metaDataFieldParser != null) {
            if (item instanceof OrgField) {
                alias = metaDataFieldParser.fieldConfigContent((BasedataField) item, allEntityItems);
            } else {
                alias = metaDataFieldParser.fieldConfigContent(item, allEntityItems);
            }
        }
        return alias;
    }

    /**
     * Returns every descendant without the node itself: first the direct children, then each
     * child's descendants in turn. For example, A with children B and C, where B has child D,
     * gives [B, C, D]. A null or childless node gives an empty list.
     */
    private List<TreeNode> getAllChildren(TreeNode node) {
        List<TreeNode> allChildren = new ArrayList<>();
        if (node == null || node.getChildren() == null || node.getChildren().isEmpty()) {
            return allChildren;
        }
        allChildren.addAll(node.getChildren());
        for (TreeNode child : node.getChildren()) {
            allChildren.addAll(getAllChildren(child));
        }
        return allChildren;
    }

    /**
     * 获取扩展应用集合中，相同源应用对应的继承路径最长的扩展应用（最精细化）
     * @param relExtAppDatas 扩展应用 DynamicObject 数组
     * @return Map<源应用id, 最精细化DynamicObject>
     */
    private Map<String, DynamicObject> getLowestExtApp(DynamicObject[] relExtAppDatas) {
        // Null or empty input gives an empty map, so callers fall back to the source application
        // for every row.
        if (relExtAppDatas == null || relExtAppDatas.length == 0) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        Map<String, DynamicObject> lowestExtApp = Maps.newHashMapWithExpectedSize(relExtAppDatas.length);
        Map<String, Integer> maxDepthMap = Maps.newHashMapWithExpectedSize(relExtAppDatas.length);
        for (DynamicObject app : relExtAppDatas) {
            String inheritPath = app.getString("inheritpath");
            // Rows with a blank inheritpath or masterid can never be chosen as the deepest
            // extension.
            if (StringUtils.isBlank(inheritPath)) {
                continue;
            }
            String masterId = app.getString("masterid");
            if (StringUtils.isBlank(masterId)) {
                continue;
            }
            // Depth is the count of comma-separated entries: "a,b,c" has two commas, so its depth
            // is 3 and it beats an extension of the same source with "a,b", whose depth is 2.
            int depth = StringUtils.countMatches(inheritPath, ",") + 1;
            Integer existingDepth = maxDepthMap.get(masterId);
            // 深度相同时，先到先得，后续忽略
            if (existingDepth == null || depth > existingDepth) {
                maxDepthMap.put(masterId, depth);
                lowestExtApp.put(masterId, app);
            }
        }
        return lowestExtApp;
    }

    /**
     * 构建菜单树节点
     *
     * @param appNumber 应用编码
     * @param bizAppId  应用id
     * @return
     */
    private List<TreeNode> buildMenuTreeNode(String bizAppId, String appNumber) {
        // Loaded from the cache by application id. A missing app or an app without menus gives an
        // empty list, so the app node simply has no menu children.
        AppMetadata appMetadata = AppMetaServiceHelper.loadAppMetadataFromCacheById(bizAppId, false);
        if (appMetadata == null) {
            return new ArrayList<>();
        }

        List<AppMenuElement> menuElements = appMetadata.getAppMenus();
        if (CollectionUtils.isEmpty(menuElements)) {
            return new ArrayList<>();
        }
        //所有菜单id
        Set<String> menuIdsSet = menuElements.stream().map(AppMenuElement::getId).collect(Collectors.toSet());
        List<String> firMenuIds = new ArrayList<>();
        List<TreeNode> firMenuList = new ArrayList<>();
        for (AppMenuElement menuElement : menuElements) {
            String parentMenuId = menuElement.getParentId();
            String menuId = menuElement.getId();
            String menuName = menuElement.getName() != null ? menuElement.getName().getLocaleValue() : "";
            // A menu counts as top level when it has no parent, when its parent is the application
            // itself, or when its parent id is not among this app's menus; orphaned menus are
            // therefore promoted to top level rather than lost.
            boolean isRootMenu = StringUtils.isBlank(parentMenuId) || bizAppId.equals(parentMenuId) || !menuIdsSet.contains(parentMenuId);
            if (isRootMenu) {
                firMenuIds.add(menuId);
                TreeNode treeNode = new TreeNode(bizAppId, menuId, menuName);
                treeNode.setType("hrMenu");

                // The long text carries the menu number, and the data map below carries app
                // number, form id and visibility; deeper levels store the same keys.
                treeNode.setLongText(menuElement.getNumber());
                //存储应用number，菜单页面
                Map<String, Object> menuData = new HashMap<>();
                menuData.put("appNumber", appNumber);
                //获取菜单的表单id
                menuData.put("menuFormId", menuElement.getFormId());
                menuData.put("menuVisible", menuElement.getVisible());
                treeNode.setData(menuData);
                firMenuList.add(treeNode);
            }
        }
        // The top-level ids and nodes seed a level-by-level walk through the remaining menus.
        getMenuTreeNode(menuElements, firMenuIds, firMenuList, 2, appNumber);
        return firMenuList;
    }

    /**
     * 递归获取菜单子集
     *
     * @param menuElements  菜单集合
     * @param parentMenuIds 父级菜单
     * @param parentMenuList 父级菜单树
     */
    private void getMenuTreeNode(List<AppMenuElement> menuElements, List<String> parentMenuIds, List<TreeNode> parentMenuList,Integer level, String appNumber) {
        // Each call finds the menus whose parent is in the previous level's id set, builds them as
        // one level, then recurses with that level as parents, and stops once a level comes back
        // empty. For example, A at top level, B under A and C under B give one call finding [B],
        // the next finding [C], and a last one finding nothing.
        Set<String> parentMenuIdSet = new HashSet<>(parentMenuIds);
        List<String> menuIds = new ArrayList<>();
        List<TreeNode> menuList = new ArrayList<>();

        for (AppMenuElement menuElement : menuElements) {
            String parentMenuId = menuElement.getParentId();
            String menuId = menuElement.getId();
            String menuName = null;
            if (menuElement.getName() != null) {
                menuName = menuElement.getName().getLocaleValue();
            }
            // A menu without a name gets empty text instead of null, matching the top-level case.
            if (menuName == null) {
                menuName = "";
            }
            if (parentMenuIdSet.contains(parentMenuId)) {
                menuIds.add(menuId);
                TreeNode treeNode = new TreeNode(parentMenuId, menuId, menuName, false);

                treeNode.setType("hrMenu");

                treeNode.setLongText(menuElement.getNumber());
                //存储应用number，菜单页面
                Map<String, Object> menuData = new HashMap<>();
                menuData.put("appNumber", appNumber);
                menuData.put("menuFormId", menuElement.getFormId());
                menuData.put("menuVisible", menuElement.getVisible());
                treeNode.setData(menuData);
                menuList.add(treeNode);
            }
        }
        if (!menuList.isEmpty()) {
            for (TreeNode pNode : parentMenuList) {
                // Every parent node of the previous level is handed the full list of new nodes;
                // matching each node to its parent is left to DevportalUtil.buildNode.
                DevportalUtil.buildNode(pNode, menuList);
            }
            level += 1;
            getMenuTreeNode(menuElements, menuIds, menuList, level, appNumber);
        }
    }

    @Override
    public TreeNode buildHrCloudRootNode() {
        // The root gets id "0", which every cloud node uses as its parent id, an empty parent id,
        // the opened state and an empty mutable list of children ready for cloud nodes.
        TreeNode root = new TreeNode();
        root.setParentid("");
        root.setId("0");
        // The label is loaded as a localized resource string.
        root.setText(ResManager.loadKDString("全部", "HbssHrCloudAppDomainServiceImpl_0", "hdtc-hrec-business", new Object[0]));
        root.setIsOpened(true);
        root.setType("root");
        root.setChildren(Lists.newArrayList());
        return root;
    }


}
