/*
 * Builds the parameter object used to generate an extension metadata from a business entity row
 * and its case data rule. buildMetadataGenParam drives the flow. It fills the base parameters:
 * number, name, timeline config, parent metadata, app and function group. It then splits the
 * entity's tree rows into head fields and entries. Each field row becomes a FieldParam through the
 * handle the factory picks by field type, and each entry becomes an EntryParam, with layout
 * containers added for newly added entries. Subclasses shape the result through the empty hooks
 * and the overridable type, list and container getters, while container numbers come from JSON
 * config keyed by metadata number, form id or inherit path.
 */
package kd.hdtc.hrec.business.domain.extcase.caserule.handle;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IBizUnitEntityService;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.exception.HDTCBizException;
import kd.hdtc.hrdbs.common.pojo.NodeParam;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.ContainerParam;
import kd.hdtc.hrdbs.common.pojo.metadata.EntryParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldListParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.TimeLineConfigParam;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrec.business.common.metadatafield.FieldTypeEnum;
import kd.hdtc.hrec.business.common.metadatafield.handle.IMetaDataFieldHandle;
import kd.hdtc.hrec.business.common.metadatafield.handle.MetaDataFieldHandleFactory;
import kd.hdtc.hrec.business.common.metadatafield.parse.AssistantMetaDataFieldParser;
import kd.hdtc.hrec.business.common.metadatafield.parse.IMetaDataFieldParser;
import kd.hdtc.hrec.business.common.model.EntityPropParam;
import kd.hdtc.hrec.business.common.model.EntryPropParam;
import kd.hdtc.hrec.business.common.util.SplitNumberUtil;
import kd.hdtc.hrec.business.domain.baseconfig.IBaseConfigDomainService;
import kd.hdtc.hrec.business.domain.extcase.bo.ExtCaseParamBo;
import kd.hdtc.hrec.business.external.entity.IBosBizAppEntityService;
import kd.hdtc.hrec.common.utils.EntryFieldTypeUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Holds no per-call state beyond the three service references, and each build starts from a fresh
 * MetadataGenParam, so one instance can serve repeated builds.
 */
public abstract class AbstractMetadataCaseRuleHandle implements ICaseRuleHandle {

    /**
     * 应用模板下缺省的主页
     */
    private static final String APPHOME = "_apphome";

    /**
     * Looks up a metadata's function group by metadata id and app id; callers turn an empty
     * Optional into null.
     */
    public final IBizUnitEntityService bizUnitEntityService = ServiceFactory.getService(IBizUnitEntityService.class);

    /**
     * Maps an app id to the original app number used to build the home form number.
     */
    private final IBosBizAppEntityService bosBizAppEntityService = kd.hdtc.hrec.business.common.ServiceFactory.getService(IBosBizAppEntityService.class);

    /**
     * Supplies the panel configuration JSON strings by key for container number resolution.
     */
    private final IBaseConfigDomainService baseConfigDomainService = kd.hdtc.hrec.business.common.ServiceFactory.getService(IBaseConfigDomainService.class);

    /**
     * Order matters: handleBaseParam reads the metadata number set by initBaseParam, and the model
     * type set by handleBaseParam is read by getEntryContainNumber while entries are built.
     * fillMetadataGenParam runs last, so subclasses see the finished field and entry lists.
     */
    protected MetadataGenParam buildMetadataGenParam(ExtCaseParamBo extCaseParamBo) {
        MetadataGenParam metadataGenParam = new MetadataGenParam();
        // 拆分为基础参数、字段参数和分录参数构建
        BaseParam baseParam = new BaseParam();
        metadataGenParam.setBaseParam(baseParam);
        // Starts with an empty field list that the head-field loop appends to.
        metadataGenParam.setFieldParamList(new ArrayList<>());
        // 初始化BaseParam
        initBaseParam(baseParam, extCaseParamBo);
        handleBaseParam(baseParam, extCaseParamBo);
        // 业务实体的解析
        EntityPropParam entityPropParam = getPropInfoList(extCaseParamBo.getBizEntityDy());
        // 根据元数据生成所需参数
        fillMetadataGenFieldParam(metadataGenParam, entityPropParam);
        fillMetadataGenParam(metadataGenParam, extCaseParamBo);
        return metadataGenParam;
    }

    /**
     * Seeds a result map with the entity number under bizEntityNumber; being final, subclasses
     * reuse it rather than replace it.
     */
    protected final Map<String, Object> initResultMap(DynamicObject bizEntityDy) {
        Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(16);
        paramMap.put("bizEntityNumber", bizEntityDy.getString("number"));
        return paramMap;
    }

    /**
     * 初始化元数据生成参数基础参数
     *
     * @param baseParam 基础参数
     * @param extCaseParamBo 扩展映射参数
     */
    protected void initBaseParam(BaseParam baseParam, ExtCaseParamBo extCaseParamBo) {
        // Number and name come straight from the entity row; handleBaseParam later checks whether
        // metadata with this number already exists.
        DynamicObject bizEntityDy = extCaseParamBo.getBizEntityDy();
        baseParam.setMetadataNumber(bizEntityDy.getString("number"));
        baseParam.setMetadataName(bizEntityDy.getString("name"));
        Map<String, Object> caseDataRule = extCaseParamBo.getCaseDataRule();
        String timeLineConfigStr = (String)caseDataRule.get("timeLineConfig");
        // A missing or empty timeLineConfig leaves the timeline parameter unset; otherwise the
        // JSON string is deserialized into TimeLineConfigParam.
        if (StringUtils.isNotEmpty(timeLineConfigStr)) {
            baseParam.setTimeLineConfigParam(SerializationUtils.fromJsonString(timeLineConfigStr, TimeLineConfigParam.class));
        }
        // The generation type comes from an overridable getter, EXTEND_METADATA by default.
        baseParam.setType(getMetadataGenTypeEnum());
    }

    /**
     * 解析树形分录，得到表头字段和各分录的字段
     */
    protected EntityPropParam getPropInfoList(DynamicObject bizEntityDy) {
        // With no tree rows, the result carries only number and name, and the field and entry
        // lists stay as EntityPropParam sets them up.
        EntityPropParam entityPropParam = new EntityPropParam();
        entityPropParam.setNumber(bizEntityDy.getString("number"));
        entityPropParam.setName(bizEntityDy.getString("name"));
        DynamicObjectCollection treeEntry = bizEntityDy.getDynamicObjectCollection("treeentryentity");
        if (treeEntry == null || treeEntry.isEmpty()) {
            return entityPropParam;
        }
        List<DynamicObject> headFieldList = new ArrayList<>();
        Map<Long, EntryPropParam> entryMap = Maps.newHashMapWithExpectedSize(4);
        List<EntryPropParam> entryList = Lists.newArrayListWithExpectedSize(4);

        // Rows are routed by datatype. Synced rows are skipped unless they are entity rows, so a
        // synced entry is still created while its synced fields are dropped. An entry row must
        // come before its field rows, because a field whose pid matches no entry seen so far is
        // ignored, as are rows of any other datatype.
        for (DynamicObject dy : treeEntry) {
            String dataType = dy.getString("datatype");
            boolean isSync = dy.getBoolean("sync");
            if (isSync && !"entity".equals(dataType)) {
                continue;
            }
            if ("headfield".equals(dataType)) {
                headFieldList.add(dy);
                continue;
            }
            if ("entity".equals(dataType)) {
                // fieldstatus 0 marks a newly added entry; only such entries later get their own
                // container layout and table name.
                boolean isAddNew = "0".equals(dy.getString("fieldstatus"));
                EntryPropParam entryPropParam =
                    new EntryPropParam(dy.getString("fieldnumber"), dy.getString("fieldname"), isAddNew);
                entryMap.put(dy.getLong("id"), entryPropParam);
                entryList.add(entryPropParam);
                continue;
            }
            if ("entityfield".equals(dataType)) {
                long pid = dy.getLong("pid");
                EntryPropParam entryPropParam = entryMap.get(pid);
                if (entryPropParam != null) {
                    entryPropParam.getFieldList().add(dy);
                }
            }
        }

        entityPropParam.setFieldList(headFieldList);
        entityPropParam.setEntryEntityList(entryList);
        return entityPropParam;
    }

    /**
     * 设置 number,metadatatype,parent等 . <br>
     * 元数据已存在时，取元数据对应的功能分组；
     * 否则取规则中配置的功能分组，未配置时取应用首页的功能分组，没有首页时取模板的功能分组。
     *
     * @param extCaseParamBo 个案实体对象
     */
    protected void handleBaseParam(BaseParam baseParam, ExtCaseParamBo extCaseParamBo) {
        Map<String, Object> caseDataRule = extCaseParamBo.getCaseDataRule();
        String metaDataNumber = baseParam.getMetadataNumber();
        AbstractMetadata metadata;
        String parentId;
        String appId = null;
        String bizUnit = null;
        // For existing metadata, the metadata is its own parent and supplies app and function
        // group. Otherwise the template named by tplNumber is the parent, the rule's appId
        // overrides the template's app, and the function group falls back from the rule's bizUnit
        // to the app home form's group, then to the template's group.
        if (HRStringUtils.isNotEmpty(metaDataNumber) && MetadataUtils.isExist(metaDataNumber)) {
            // 修改
            metadata = MetadataUtils.getMetadataByNumber(metaDataNumber);
            parentId = metadata.getId();
            appId = metadata.getBizappId();
            Optional<String> metadataBizUnit = bizUnitEntityService.getMetadataBizUnit(metadata.getId(), metadata.getBizappId());
            bizUnit = metadataBizUnit.orElse(null);
        } else {
            String templateMetadataNumber = (String)caseDataRule.get("tplNumber");
            boolean tplIsNull = HRObjectUtils.isEmpty(templateMetadataNumber);
            // Without a template there is nothing to inherit from, so generation stops with an
            // error.
            if (tplIsNull) {
                throw new HDTCBizException(
                    ResManager.loadKDString("未匹配到继承模版。", "AbstractMetadataCaseRuleHandle_0", "hdtc-hrec-business", new Object[0]));
            }
            metadata = MetadataUtils.getMetadataByNumber(templateMetadataNumber);
            parentId = metadata.getId();
            appId = (String)caseDataRule.get("appId");
            appId = appId == null ? metadata.getBizappId() : appId;
            bizUnit = (String)caseDataRule.get("bizUnit");
            if (StringUtils.isEmpty(bizUnit)) {
                // 优先取应用首页的所属功能分组，没有首页时取模板的功能分组
                Optional<String> metadataBizUnit;
                String oriAppNumber = bosBizAppEntityService.queryOriAppNumber(appId);
                // The home form number is the original app number plus _apphome; if no such form
                // exists, the template's own function group is used.
                FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber(oriAppNumber + APPHOME);
                if (formMetadata != null) {
                    metadataBizUnit = bizUnitEntityService.getMetadataBizUnit(formMetadata.getId(), formMetadata.getBizappId());
                } else {
                    metadataBizUnit = bizUnitEntityService.getMetadataBizUnit(metadata.getId(), metadata.getBizappId());
                }
                bizUnit = metadataBizUnit.orElse(null);
            }
        }
        // Either branch can end without a group, for instance when the lookup Optional is empty,
        // and that stops generation.
        if (HRStringUtils.isEmpty(bizUnit)) {
            // 未找到功能分组
            throw new HDTCBizException(ResManager.loadKDString("未找到功能分组。请查看当前主逻辑实体是否存在功能分组。", "AbstractMetadataCaseRuleHandle_1",
                "hdtc-hrec-business", new Object[0]));
        }

        baseParam.setModelType(metadata.getModelType());
        // The app value stored is the app number derived from the id, not the id itself.
        baseParam.setAppId(BizAppServiceHelp.getAppNumByAppId(appId));
        baseParam.setBizUnitId(bizUnit);
        baseParam.setParentId(parentId);
    }

    /**
     * Head fields go into the base container from getContainNumber, while entry fields take the
     * entry key as their container. In both loops initBasePanel runs even when the handle yields
     * no FieldParam, so panel setup does not depend on a field being produced.
     */
    protected void fillMetadataGenFieldParam(MetadataGenParam metadataGenParam, EntityPropParam entityPropParam) {
        // 表头字段
        for (DynamicObject field : entityPropParam.getFieldList()) {
            IMetaDataFieldHandle metaDataFieldHandle =
                MetaDataFieldHandleFactory.getMetaDataFieldHandle(field.getString("fieldtype"));
            // A null FieldParam means the handle produced no field for this row; the field is then
            // neither filled nor added.
            FieldParam fieldParam = metaDataFieldHandle.initBaseParam(field, getContainNumber(metadataGenParam));
            if (fieldParam != null) {
                fillFieldParam(fieldParam, field);
                // 设置字段的列表参数
                fillFieldParamList(fieldParam, field);
                metadataGenParam.getFieldParamList().add(fieldParam);
            }
            metaDataFieldHandle.initBasePanel(field, metadataGenParam);
        }
        for (EntryPropParam entryProp : entityPropParam.getEntryEntityList()) {
            EntryParam entryParam = new EntryParam();
            entryParam.setEntryKey(entryProp.getNumber());
            entryParam.setEntryName(entryProp.getName());
            entryParam.setType("EntryEntity");
            // Only newly added entries get containers and a tk_ table name here; other entries
            // leave both unset.
            if (entryProp.isAddEntry()) {
                buildContainerParam(entryParam, metadataGenParam);
            }
            List<FieldParam> entryFieldParamList = new ArrayList<>();
            for (DynamicObject field : entryProp.getFieldList()) {
                String fieldType = field.getString("fieldtype");
                IMetaDataFieldHandle metaDataFieldHandle = MetaDataFieldHandleFactory.getMetaDataFieldHandle(fieldType);
                FieldParam fieldParam = metaDataFieldHandle.initBaseParam(field);
                if (fieldParam != null) {
                    fieldParam.setContainerNumber(entryParam.getEntryKey());
                    // Entry fields take an entry-specific type mapped from the row's field type
                    // and are always made visible.
                    fieldParam.setType(EntryFieldTypeUtil.getEntryFieldTypeByFieldType(fieldType));
                    fieldParam.setEntryParam(entryParam);
                    fieldParam.setInvisible(Boolean.FALSE);
                    fillEntryFieldParam(fieldParam, field);
                    entryFieldParamList.add(fieldParam);
                }
                metaDataFieldHandle.initBasePanel(field, metadataGenParam);
            }
            entryParam.setFieldParamList(entryFieldParamList);
            // 子类有可能需要对entryParam进行特殊调整
            afterBuildEntryParam(entryParam, entryProp);
            metadataGenParam.getEntryParamList().add(entryParam);
        }
    }

    /**
     * Builds the list column setting, and is called only for head fields. The column number
     * depends on the field type. A base-data property field uses baseDataNumber.baseDataPropNumber
     * parsed from fieldconfig. A base-data field shows its name property, so number f1 gives
     * f1.name. Any other field uses its own number.
     */
    protected void fillFieldParamList(FieldParam fieldParam, DynamicObject fieldRow) {
        if (!getAddToList()) {
            return;
        }
        FieldListParam fieldListParam = new FieldListParam();
        if (HRStringUtils.equals(fieldParam.getType(), FieldTypeEnum.BASEDATAPROPFIELD.getType())) {
            IMetaDataFieldParser<Map<String, Object>> metaDataFieldParser = new AssistantMetaDataFieldParser();
            Map<String, Object> result = metaDataFieldParser.parseItems(fieldRow.getString("fieldconfig"));
            fieldListParam.setFieldListNumber(result.get("baseDataNumber") + "." + result.get("baseDataPropNumber"));
        } else if (HRStringUtils.equals(fieldParam.getType(), FieldTypeEnum.BASEDATAFIELD.getType())) {
            fieldListParam.setFieldListNumber(fieldParam.getNumber() + "." + "name");
        } else {
            fieldListParam.setFieldListNumber(fieldParam.getNumber());
        }
        fieldListParam.setFieldListName(fieldParam.getName());
        // Every listed column is both offered in the scheme filter and shown as a table header.
        fieldListParam.setSchemeFilter(true);
        fieldListParam.setTableHeader(true);
        fieldParam.setFieldListParam(fieldListParam);
    }

    /**
     * 判断字段是否加到列表，默认加到列表
     *
     * @return true：加到列表
     */
    protected boolean getAddToList() {
        // Subclasses return false to keep head fields out of the list.
        return true;
    }

    /**
     * entryParam创建完成后，进行调整（子类继承）
     * 
     * @param entryParam 分录参数
     * @param entryProp 分录属性
     */
    protected void afterBuildEntryParam(EntryParam entryParam, EntryPropParam entryProp) {}

    /**
     * Creates a four-node layout for a new entry. A shared extension panel n_extinfo sits under
     * the entry container. Below it is an advanced panel named after the entry, which holds a
     * child panel and a toolbar. The child panel's number becomes the entry's container number.
     */
    private void buildContainerParam(EntryParam entryParam, MetadataGenParam metadataGenParam) {
        // 为新增的分录生成容器
        String entryKey = entryParam.getEntryKey();
        List<ContainerParam> containerParamList = Lists.newArrayListWithCapacity(8);

        ContainerParam baseContainerParam = new ContainerParam();
        baseContainerParam.setName(
            ResManager.loadKDString("扩展内容区", "AbstractMetadataCaseRuleHandle_2", "hdtc-hrec-business", new Object[0]));
        baseContainerParam.setNumber("n_extinfo");
        baseContainerParam.setType("FlexPanelAp");
        baseContainerParam.setParentNumber(getEntryContainNumber(metadataGenParam));
        baseContainerParam.setIndex(2999);
        baseContainerParam.setCollapsible(false);
        Map<String, Object> baseContainerMap = Maps.newHashMapWithExpectedSize(16);
        baseContainerMap.put("Shrink", 0);
        baseContainerMap.put("Width", "100%");
        baseContainerParam.setContainerRuleMap(baseContainerMap);
        containerParamList.add(baseContainerParam);

        ContainerParam containerParam = new ContainerParam();
        // Panel, child and toolbar numbers are derived from the entry key with the prefixes acp,
        // acc and act.
        containerParam.setNumber(SplitNumberUtil.buildContainerNumber("acp", (entryKey)));
        containerParam.setName(entryParam.getEntryName());
        containerParam.setCollapsible(Boolean.TRUE);
        containerParam.setParentNumber(baseContainerParam.getNumber());
        containerParam.setType("AdvConAp");

        Map<String, Object> containerMap = Maps.newHashMapWithExpectedSize(7);
        containerMap.put("Style", getContainerRuleMap());
        containerMap.put("Grow", 0);
        containerMap.put("Shrink", 0);
        containerMap.put("BackColor", "#ffffff");
        containerMap.put("Width", "100%");
        containerParam.setContainerRuleMap(containerMap);
        containerParamList.add(containerParam);

        ContainerParam childPanelParam = new ContainerParam();
        childPanelParam.setNumber(SplitNumberUtil.buildContainerNumber("acc", (entryKey)));
        childPanelParam.setParentNumber(containerParam.getNumber());
        childPanelParam.setType("AdvConChildPanelAp");
        childPanelParam.setName(ResManager.loadKDString("高级面板子容器", "AbstractMetadataCaseRuleHandle_3", "hdtc-hrec-business", new Object[0]));
        containerParamList.add(childPanelParam);

        ContainerParam toolbarParam = new ContainerParam();
        toolbarParam.setNumber(SplitNumberUtil.buildContainerNumber("act", (entryKey)));
        toolbarParam.setParentNumber(containerParam.getNumber());
        toolbarParam.setType("AdvConToolbarAp");
        toolbarParam.setToolContainerAddButton(true);
        toolbarParam.setSuffix(entryParam.getEntryKey());
        toolbarParam.setName(ResManager.loadKDString("高级面板工具栏", "AbstractMetadataCaseRuleHandle_4", "hdtc-hrec-business", new Object[0]));
        Map<String, Object> toolContainerMap = Maps.newHashMapWithExpectedSize(16);
        toolContainerMap.put("Visible", "init,new,edit,submit,audit");
        toolbarParam.setContainerRuleMap(toolContainerMap);
        containerParamList.add(toolbarParam);

        // 只添加尚未存在的容器
        Set<String> existingNumbers = metadataGenParam.getContainerParamList().stream().map(NodeParam::getNumber)
            .collect(Collectors.toSet());
        // Skips nodes whose number is already collected: with two new entries, n_extinfo is added
        // once, while each entry adds its own three derived nodes.
        containerParamList.stream().filter(t -> !existingNumbers.contains(t.getNumber()))
            .forEach(metadataGenParam.getContainerParamList()::add);

        entryParam.setContainerNumber(childPanelParam.getNumber());
        // The table name is tk_ plus the entry key, so entry key myentry gives tk_myentry.
        entryParam.setTableName("tk_" + entryKey);
    }

    /**
     * Style map giving the advanced panel a 10px bottom margin, each level tagged with a _Type_
     * entry.
     */
    private Map<String, Object> getContainerRuleMap() {
        Map<String, Object> containerRuleMap = Maps.newHashMapWithExpectedSize(16);
        containerRuleMap.put("_Type_", "Style");
        Map<String, Object> margin = Maps.newHashMapWithExpectedSize(16);
        margin.put("_Type_", "Margin");
        margin.put("Bottom", "10px");
        containerRuleMap.put("Margin", margin);
        return containerRuleMap;
    }

    /**
     * 获取生成元数据的类型
     * 
     * @return 生成元数据的类型
     */
    protected MetadataGenTypeEnum getMetadataGenTypeEnum() {
        // Subclasses override this to generate a different metadata type.
        return MetadataGenTypeEnum.EXTEND_METADATA;
    }

    /**
     * 获取基础容器名字
     *
     * @param metadataGenParam 元数据生成参数
     * @return 容器名字
     */
    protected String getContainNumber(MetadataGenParam metadataGenParam) {
        // The head-field container is looked up under config key field.panel.config, defaulting to
        // fs_baseinfo.
        return resolveContainNumberFromConfig("field.panel.config", "fs_baseinfo", metadataGenParam);
    }

    protected String getEntryContainNumber(MetadataGenParam metadataGenParam) {
        // The default entry panel depends on the model type set in handleBaseParam: contentpanel
        // for BillFormModel, conentpanel otherwise.
        String defaultPanel = "BillFormModel".equals(metadataGenParam.getBaseParam().getModelType()) ? "contentpanel" : "conentpanel";
        return resolveContainNumberFromConfig("entity.panel.config", defaultPanel, metadataGenParam);
    }

    /**
     * Resolution order: with no config value, the default is used. Next come the entry keyed by
     * metadata number, then the entry keyed by the runtime form's id, then ids along the inherit
     * path from last to first, and finally the default. Example: with inherit path a,b,c and only
     * a and c configured, the value for c wins.
     */
    private String resolveContainNumberFromConfig(String configKey, String defaultPanel, MetadataGenParam metadataGenParam) {
        String panelConfig = baseConfigDomainService.getValueByKey(configKey);
        if (StringUtils.isEmpty(panelConfig)) {
            return defaultPanel;
        }
        Map<String, String> config = (Map<String, String>)SerializationUtils.fromJsonString(panelConfig, Map.class);
        String metadataNumber = metadataGenParam.getBaseParam().getMetadataNumber();
        String directValue = config.get(metadataNumber);
        if (StringUtils.isNotEmpty(directValue)) {
            return directValue;
        }
        // Reached only when no entry matches the metadata number; the runtime form is read to get
        // its id and inherit path. A number not generated yet has no form, so its parent's form is
        // read: its id and inherit path are the new form's inherit path.
        String formId = MetadataDao.getIdByNumber(metadataNumber, MetaCategory.Form);
        FormMetadata formMeta = (FormMetadata)MetadataDao.readRuntimeMeta(
            formId != null ? formId : metadataGenParam.getBaseParam().getParentId(), MetaCategory.Form);
        if (StringUtils.isNotEmpty(config.get(formMeta.getId()))) {
            return config.get(formMeta.getId());
        }
        // 沿继承路径由近及远查找配置
        String[] pathArray = StringUtils.split(formMeta.getInheritPath(), ",");
        for (int i = pathArray.length - 1; i >= 0; i--) {
            String configValue = config.get(pathArray[i]);
            if (StringUtils.isNotEmpty(configValue)) {
                return configValue;
            }
        }
        return defaultPanel;
    }

    /**
     * Hook run last in buildMetadataGenParam so subclasses can add to the finished parameter; does
     * nothing by default.
     */
    protected void fillMetadataGenParam(MetadataGenParam metadataGenParam, ExtCaseParamBo extCaseParamBo) {}

    /**
     * Hook for head fields that produced a FieldParam, called before the list settings are built.
     */
    protected void fillFieldParam(FieldParam fieldParam, DynamicObject field) {}

    /**
     * Hook for entry fields, called after container, type, entry and visibility are set.
     */
    protected void fillEntryFieldParam(FieldParam fieldParam, DynamicObject field) {}
}
