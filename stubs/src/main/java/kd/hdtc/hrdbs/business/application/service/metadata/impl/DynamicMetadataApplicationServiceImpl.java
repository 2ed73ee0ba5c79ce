// Replacement of the shared HR module: generates form/entity metadata (new, layout, extension) and the ISV's extension app and menus.
package kd.hdtc.hrdbs.business.application.service.metadata.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.MetaItem;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.Store;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.domain.metadata.entity.impl.BizUnitEntityServiceImpl;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.enums.NodeHandleTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.ButtonParam;
import kd.hdtc.hrdbs.common.pojo.metadata.ContainerParam;
import kd.hdtc.hrdbs.common.pojo.metadata.EntryParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FormPluginParam;
import kd.hdtc.hrdbs.common.pojo.metadata.ListOperationColItemParam;
import kd.hdtc.hrdbs.common.pojo.metadata.ListParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MergeListColumnParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;
import kd.hdtc.hrdbs.common.pojo.metadata.OperationParam;
import kd.hdtc.hrdbs.common.util.IsvUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

public class DynamicMetadataApplicationServiceImpl implements IDynamicMetadataApplicationService {

    private static final Log LOG = LogFactory.getLog(DynamicMetadataApplicationServiceImpl.class);

    /** Every parameter generate was given, in call order (for whoever checks what was asked). */
    public static final List<MetadataGenParam> GENERATED = Collections.synchronizedList(new ArrayList<MetadataGenParam>());

    /** Rule-map keys that describe how a field shows; they go on its control as well as on the field. */
    private static final Set<String> CONTROL_PROPS = new HashSet<>(Arrays.asList("Visible", "Shrink", "Grow", "Width",
        "Style", "FontSize", "LabelStyle", "BackColor", "ShowAttachmentTips", "Hidden", "Lock", "ForeColor"));

    /** Rule-map keys the field handles use -> design property names of the field beans. */
    private static final Map<String, String> FIELD_PROPS = new HashMap<>();

    static {
        FIELD_PROPS.put("ComboItems", "Items");
        FIELD_PROPS.put("currencyFieldKey", "CurrencyFieldId");
        FIELD_PROPS.put("baseDataNumber", "BaseDataFieldId");
        FIELD_PROPS.put("baseDataPropNumber", "BaseDataPropKey");
        FIELD_PROPS.put("personEntityName", "PersonEntityName");
        FIELD_PROPS.put("employeeEntityName", "EmployeeEntityName");
        FIELD_PROPS.put("billFormId", "BillFormId");
        FIELD_PROPS.put("showBasedata", "ShowBasedata");
    }

    @Override
    public MetadataGenResult generate(MetadataGenParam param) {
        MetadataGenResult result = new MetadataGenResult();
        try {
            GENERATED.add(param);
            Target t = open(param.getBaseParam());
            apply(t, param);
            t.save(param.getBaseParam().getBizUnitId());
            result.setSuccess(true);
            result.setEntityNumber(t.resultNumber);
            result.setEntityId(t.form.getId());
            result.setVersionNumber(String.valueOf(System.currentTimeMillis()));
        } catch (Exception e) {
            LOG.error("generate metadata failed: {}", e.getMessage(), e);
            result.setSuccess(false);
            result.setThrowable(e);
            result.setMessage(e.getMessage());
        }
        return result;
    }

    /** The current ISV's extension of the app (id or number): found by masterid and isv, else created. */
    @Override
    public String getOrCreateExtIsvAppId(String appId) {
        DynamicObject src = findApp(appId);
        if (src == null) {
            throw new IllegalArgumentException("app not found: " + appId);
        }
        String srcId = String.valueOf(src.getPkValue());
        String isv = IsvUtils.getCurrentISV();
        if (isv.equals(src.getString("isv"))) {
            return srcId;
        }
        for (DynamicObject row : Store.rows(AppMetaServiceHelper.BIZAPP)) {
            if (srcId.equals(idOf(row.get("masterid"))) && isv.equals(row.getString("isv"))) {
                return String.valueOf(row.getPkValue());
            }
        }
        AppMetadata ext = new AppMetadata();
        ext.setNumber(isv + "_" + src.getString("number") + "_ext");
        ext.setName(src.getString("name"));
        ext.setBizCloudId(idOf(src.get("bizcloud")));
        ext.setMasterId(srcId);
        ext.setIsv(isv);
        return AppMetaServiceHelper.save(ext).getId();
    }

    /**
     * Adds a menu opening the form (id or number) to the ISV's extension of the app, beside the menu menuId
     * (same parent), unless the extension already has a menu for that form. Returns the extension app's id.
     */
    @Override
    public String createExtIsvMenu(String appId, String formId, String menuId, String menuName) {
        String extAppId = getOrCreateExtIsvAppId(appId);
        String formNumber = formId;
        String fid = MetadataDao.getIdByNumber(formId, MetaCategory.Form);
        if (fid == null) {
            fid = formId;
            DynamicObject row = Store.get("bos_formmeta", formId);
            formNumber = row == null ? formId : row.getString("number");
        }
        AppMetadata app = AppMetaServiceHelper.loadAppMetadataById(extAppId, true);
        for (AppMenuElement m : app.getAppMenus()) {
            if (fid.equals(m.getFormId())) {
                return extAppId;
            }
        }
        AppMenuElement sibling = menuId == null ? null : app.getMenuById(menuId);
        AppMenuElement menu = new AppMenuElement();
        menu.setId(ID.genStringId());
        menu.setParentId(sibling != null ? sibling.getParentId() : menuId);
        String name = menuName;
        if (name == null) {
            FormMetadata form = MetadataUtils.getFormMetadataByNumber(formNumber);
            name = form != null && form.getName() != null ? form.getName().getLocaleValue() : formNumber;
        }
        menu.setName(new LocaleString(name));
        menu.setNumber(formNumber);
        menu.setFormId(fid);
        app.getAppMenus().add(menu);
        AppMetaServiceHelper.save(app);
        return extAppId;
    }

    // ---------------------------------------------------------------- target metadata

    /** What one generate call writes: own design metadata to save, and the runtime view used to find keys. */
    private static final class Target {
        boolean layout;
        boolean extension;
        String isv;
        String resultNumber;
        FormMetadata form;
        List<ControlAp<?>> formView = new ArrayList<>();
        String formRootId;
        EntityMetadata entity;
        List<EntityItem<?>> entityView = new ArrayList<>();
        String entityRootId;
        boolean entityDirty;
        /** Entity items of the entity a layout shows (to link its field controls). */
        List<EntityItem<?>> layoutEntityItems = new ArrayList<>();

        void save(String bizUnitId) {
            if (entity != null && entityDirty) {
                MetadataDao.save(entity);
            }
            MetadataDao.save(form);
            if (!extension) {
                BizUnitEntityServiceImpl.setMetadataBizUnit(form.getId(), bizUnitId);
            }
        }
    }

    private Target open(BaseParam b) {
        if (b == null || isBlank(b.getMetadataNumber())) {
            throw new IllegalArgumentException("baseParam.metadataNumber is required");
        }
        MetadataGenTypeEnum type = b.getType() == null ? MetadataGenTypeEnum.NORMAL_METADATA : b.getType();
        Target t = new Target();
        t.isv = IsvUtils.getCurrentISV();
        t.resultNumber = b.getMetadataNumber();
        if (type == MetadataGenTypeEnum.EXTEND_METADATA || type == MetadataGenTypeEnum.EXTEND_MOBILE_LAYOUT_METADATA) {
            t.layout = type == MetadataGenTypeEnum.EXTEND_MOBILE_LAYOUT_METADATA;
            openExtension(t, b);
        } else {
            t.layout = type != MetadataGenTypeEnum.NORMAL_METADATA;
            openOwn(t, b);
        }
        if (t.layout) {
            String eid = t.form.getEntityId();
            EntityMetadata em = eid == null ? null : (EntityMetadata) MetadataDao.readRuntimeMeta(eid, MetaCategory.Entity);
            if (em != null) {
                t.layoutEntityItems = em.getItems();
            }
        }
        return t;
    }

    /** New metadata (inheriting baseParam.parentId), or the existing one of that number, changed in place. */
    private void openOwn(Target t, BaseParam b) {
        String number = b.getMetadataNumber();
        String existingId = MetadataDao.getIdByNumber(number, MetaCategory.Form);
        if (existingId != null) {
            t.form = (FormMetadata) MetadataDao.readMeta(existingId, MetaCategory.Form);
            t.formView.addAll(((FormMetadata) MetadataDao.readRuntimeMeta(existingId, MetaCategory.Form)).getItems());
            t.formRootId = existingId;
            if (!t.layout) {
                String eid = MetadataDao.getIdByNumber(number, MetaCategory.Entity);
                if (eid != null) {
                    t.entity = (EntityMetadata) MetadataDao.readMeta(eid, MetaCategory.Entity);
                    t.entityView.addAll(((EntityMetadata) MetadataDao.readRuntimeMeta(eid, MetaCategory.Entity)).getItems());
                    t.entityRootId = t.entity.getRootEntity().getId();
                } else {
                    newEntity(t, b, existingId, null);
                }
            }
            return;
        }
        String id = ID.genStringId();
        String parentFormId = formIdOf(b.getParentId());
        FormMetadata f = new FormMetadata();
        head(f, id, number, b);
        f.setParentId(parentFormId);
        f.setEntityId(t.layout ? entityIdFor(b, parentFormId) : id);
        t.form = f;
        t.formRootId = id;
        FormMetadata parent = parentFormId == null ? null : (FormMetadata) MetadataDao.readRuntimeMeta(parentFormId, MetaCategory.Form);
        String rootType = "FormAp";
        if (parent != null) {
            for (ControlAp<?> ap : parent.getItems()) {
                if (parentFormId.equals(ap.getId())) {
                    rootType = ap.getTypeName();
                }
                t.formView.add(repoint(ap, parentFormId, id, number));
            }
            if (f.getModelType() == null) {
                f.setModelType(parent.getModelType());
            }
        }
        ControlAp<?> root = ControlAp.create(rootType);
        root.setId(id);
        root.setKey(number);
        root.setName(name(b.getMetadataName()));
        f.getItems().add(root);
        replaceInView(t.formView, root);
        if (!t.layout) {
            newEntity(t, b, id, entityIdOf(b.getParentId()));
        }
    }

    private void newEntity(Target t, BaseParam b, String id, String parentEntityId) {
        String number = b.getMetadataNumber();
        EntityMetadata e = new EntityMetadata();
        head(e, id, number, b);
        e.setParentId(parentEntityId);
        t.entity = e;
        t.entityRootId = id;
        t.entityDirty = true;
        EntityMetadata parent = parentEntityId == null ? null : (EntityMetadata) MetadataDao.readRuntimeMeta(parentEntityId, MetaCategory.Entity);
        String rootType = "BillFormModel".equals(b.getModelType()) ? "BillEntity" : "BaseEntity";
        if (parent != null) {
            for (EntityItem<?> item : parent.getItems()) {
                if (parentEntityId.equals(item.getId())) {
                    rootType = item.getTypeName();
                }
                t.entityView.add(repoint(item, parentEntityId, id, number));
            }
        }
        EntityItem<?> root = EntityItem.create(rootType);
        if (!(root instanceof BaseEntity)) {
            root = new BaseEntity();
            root.setTypeName(rootType);
        }
        root.setId(id);
        root.setKey(number);
        root.setName(name(b.getMetadataName()));
        ((BaseEntity) root).setTableName(isBlank(b.getTableName()) ? "tk_" + number : b.getTableName());
        if (b.getTimeLineConfigParam() != null) {
            Map<String, Object> tl = new HashMap<>();
            tl.put("LogicKey", b.getTimeLineConfigParam().getLogicKey());
            tl.put("TimeConstraintMode", b.getTimeLineConfigParam().getTimeConstraintMode());
            root.setProp("TimeLineConfig", tl);
        }
        e.getItems().add(root);
        replaceInView(t.entityView, root);
    }

    /** The current ISV's extension of the form of that number (and of its entity), reused when it exists. */
    private void openExtension(Target t, BaseParam b) {
        String number = b.getMetadataNumber();
        String baseId = MetadataDao.getIdByNumber(number, MetaCategory.Form);
        if (baseId == null) {
            baseId = formIdOf(b.getParentId());
        }
        if (baseId == null) {
            throw new IllegalArgumentException("form to extend not found: " + number);
        }
        AbstractMetadata baseOwn = MetadataDao.readMeta(baseId, MetaCategory.Form);
        if (t.isv.equals(baseOwn.getIsv()) && !baseOwn.isExtension()) {
            // the ISV's own form is changed in place, not extended
            t.resultNumber = baseOwn.getKey();
            BaseParam own = new BaseParam();
            own.setMetadataNumber(baseOwn.getKey());
            openOwn(t, own);
            return;
        }
        t.extension = true;
        FormMetadata base = (FormMetadata) MetadataDao.readRuntimeMeta(baseId, MetaCategory.Form);
        String extId = extensionOf(baseId, "bos_formmeta", t.isv);
        if (extId != null) {
            t.form = (FormMetadata) MetadataDao.readMeta(extId, MetaCategory.Form);
        } else {
            FormMetadata f = new FormMetadata();
            f.setId(ID.genStringId());
            f.setKey(t.isv + "_" + number + "_ext");
            f.setName(base.getName());
            f.setModelType(base.getModelType());
            f.setBizappId(base.getBizappId());
            f.setIsv(t.isv);
            f.setParentId(baseId);
            f.setMasterId(baseId);
            f.setDevType("2");
            f.setEntityId(base.getEntityId());
            t.form = f;
        }
        t.formView.addAll(base.getItems());
        t.formRootId = baseId;
        if (t.layout) {
            return;
        }
        String baseEntityId = base.getEntityId() != null ? base.getEntityId() : MetadataDao.getIdByNumber(number, MetaCategory.Entity);
        EntityMetadata baseEntity = baseEntityId == null ? null : (EntityMetadata) MetadataDao.readRuntimeMeta(baseEntityId, MetaCategory.Entity);
        if (baseEntity == null) {
            return;
        }
        String extEntityId = extensionOf(baseEntityId, "bos_entityobject", t.isv);
        if (extEntityId != null) {
            t.entity = (EntityMetadata) MetadataDao.readMeta(extEntityId, MetaCategory.Entity);
        } else {
            EntityMetadata e = new EntityMetadata();
            e.setId(t.form.getId());
            e.setKey(t.form.getKey());
            e.setName(baseEntity.getName());
            e.setModelType(baseEntity.getModelType());
            e.setBizappId(baseEntity.getBizappId());
            e.setIsv(t.isv);
            e.setParentId(baseEntityId);
            e.setMasterId(baseEntityId);
            e.setDevType("2");
            t.entity = e;
        }
        t.entityView.addAll(baseEntity.getItems());
        t.entityRootId = baseEntity.getRootEntity().getId();
    }

    // ---------------------------------------------------------------- applying the parameter

    private void apply(Target t, MetadataGenParam p) {
        for (ContainerParam c : nn(p.getContainerParamList())) {
            Map<String, Object> props = new HashMap<>();
            if (c.getContainerRuleMap() != null) {
                props.putAll(c.getContainerRuleMap());
            }
            if (c.getCollapsible() != null) {
                props.put("Collapsible", c.getCollapsible());
            }
            if (Boolean.TRUE.equals(c.getInvisible())) {
                props.put("Hidden", true);
            }
            if (c.isToolContainerAddButton()) {
                props.put("ToolContainerAddButton", true);
                props.put("Suffix", c.getSuffix());
            }
            if (c.isAddAttachmentEntityId()) {
                props.put("AttachmentEntityId", c.getAttachmentEntityId());
            }
            if (c.getNodeHandleTypeEnum() == NodeHandleTypeEnum.DELETE) {
                continue;
            }
            control(t, c.getType(), c.getNumber(), c.getName(), c.getParentNumber(), c.getIndex(), c.getPreferredId(), props);
        }
        if (p.getContainerHandleMap() != null) {
            for (Map.Entry<String, Map<String, Object>> e : p.getContainerHandleMap().entrySet()) {
                ControlAp<?> ap = find(t.formView, e.getKey());
                if (ap != null && e.getValue() != null) {
                    ControlAp<?> own = own(t.form.getItems(), t.formView, ap);
                    for (Map.Entry<String, Object> pe : e.getValue().entrySet()) {
                        own.setProp(pe.getKey(), pe.getValue());
                    }
                }
            }
        }
        for (EntryParam e : nn(p.getEntryParamList())) {
            entry(t, e);
        }
        for (FieldParam f : nn(p.getFieldParamList())) {
            field(t, f, t.entityRootId, f.getContainerNumber(), false);
        }
        if (t.layout && !nn(p.getMobileLayoutShowFieldList()).isEmpty()) {
            Object container = p.getOther() == null ? null : p.getOther().get("mobile_list_field_container");
            for (String key : p.getMobileLayoutShowFieldList()) {
                if (find(t.formView, key) == null) {
                    control(t, "FieldAp", key, null, container == null ? null : container.toString(), null, null,
                        fieldControlProps(key, t, null, false));
                }
            }
            rootFormProp(t, "MobileLayoutShowFields", new ArrayList<>(p.getMobileLayoutShowFieldList()));
        }
        for (ButtonParam bp : nn(p.getButtonParamList())) {
            control(t, isBlank(bp.getType()) ? "BarItemAp" : bp.getType(), bp.getNumber(), bp.getName(), bp.getParentNumber(),
                bp.getIndex(), bp.getPreferredId(), buttonProps(bp));
        }
        operations(t, nn(p.getOperationParamList()));
        plugins(t, nn(p.getFormPluginParamList()));
        list(t, p);
        if (p.getPermissionDimension() != null && !p.getPermissionDimension().isEmpty()) {
            rootFormProp(t, "PermissionDimension", new HashMap<>(p.getPermissionDimension()));
        }
        if (p.getOther() != null && !p.getOther().isEmpty()) {
            rootFormProp(t, "GenOther", new HashMap<>(p.getOther()));
        }
    }

    private void entry(Target t, EntryParam e) {
        String key = e.getEntryKey();
        String entryId = null;
        if (t.entity != null) {
            EntityItem<?> existing = find(t.entityView, key);
            if (existing != null) {
                entryId = existing.getId();
                if (!isBlank(e.getEntryName())) {
                    own(t.entity.getItems(), t.entityView, existing).setName(name(e.getEntryName()));
                    t.entityDirty = true;
                }
            } else {
                EntityItem<?> item = EntityItem.create(isBlank(e.getType()) ? "EntryEntity" : e.getType());
                if (!(item instanceof BaseEntity)) {
                    item = EntityItem.create("EntryEntity");
                }
                item.setId(isBlank(e.getPreferredId()) ? ID.genStringId() : e.getPreferredId());
                item.setKey(key);
                item.setName(name(e.getEntryName()));
                item.setParentId(t.entityRootId);
                item.setIsv(t.isv);
                ((BaseEntity) item).setTableName(isBlank(e.getTableName()) ? "tk_" + key : e.getTableName());
                if (e.getUseSplitTable() != null) {
                    item.setProp("UseSplitTable", e.getUseSplitTable());
                }
                t.entity.getItems().add(item);
                t.entityView.add(item);
                t.entityDirty = true;
                entryId = item.getId();
            }
        }
        if (find(t.formView, key) == null) {
            Map<String, Object> props = new HashMap<>();
            if (entryId != null) {
                props.put("EntryId", entryId);
            }
            control(t, "EntryAp", key, e.getEntryName(), e.getContainerNumber(), null, null, props);
        }
        for (FieldParam f : nn(e.getFieldParamList())) {
            field(t, f, entryId, isBlank(f.getContainerNumber()) ? key : f.getContainerNumber(), true);
        }
    }

    /** A field item (entity forms) and its control; "...Ap" types (labels) give a control only. */
    private void field(Target t, FieldParam f, String ownerId, String containerKey, boolean inEntry) {
        String type = f.getType();
        String key = f.getNumber();
        if (isBlank(key) || f.getNodeHandleTypeEnum() == NodeHandleTypeEnum.DELETE) {
            return;
        }
        Map<String, Object> rules = f.getFieldRuleMap() == null ? new HashMap<String, Object>() : f.getFieldRuleMap();
        if (type != null && type.endsWith("Ap")) {
            Map<String, Object> props = new HashMap<>(rules);
            if (Boolean.TRUE.equals(f.getInvisible())) {
                props.put("Hidden", true);
            }
            control(t, type, key, f.getName(), containerKey, f.getIndex(), f.getPreferredId(), props);
            return;
        }
        String fieldId = null;
        if (t.entity != null && !t.layout) {
            EntityItem<?> existing = find(t.entityView, key);
            EntityItem<?> item;
            if (existing != null) {
                item = own(t.entity.getItems(), t.entityView, existing);
            } else {
                item = EntityItem.create(isBlank(type) ? "TextField" : type);
                item.setId(isBlank(f.getPreferredId()) ? ID.genStringId() : f.getPreferredId());
                item.setKey(key);
                item.setParentId(ownerId != null ? ownerId : t.entityRootId);
                item.setIsv(t.isv);
                item.setProp("FieldName", f.isAutoGenFieldName() ? "f" + key : key);
                t.entity.getItems().add(item);
                t.entityView.add(item);
            }
            if (!isBlank(f.getName())) {
                item.setName(name(f.getName()));
            }
            for (Map.Entry<String, Object> r : rules.entrySet()) {
                item.setProp(r.getKey(), MetaItem.deepCopy(r.getValue()));
                if (FIELD_PROPS.containsKey(r.getKey())) {
                    item.setProp(FIELD_PROPS.get(r.getKey()), MetaItem.deepCopy(r.getValue()));
                }
            }
            if (!isBlank(f.getTableField())) {
                item.setProp("TableName", f.getTableField());
            }
            if (f.getIndex() != null) {
                item.setIndex(f.getIndex());
            }
            t.entityDirty = true;
            fieldId = item.getId();
        }
        if (isBlank(containerKey) && find(t.formView, key) == null && find(t.entityView, key) != null
            && f.getNodeHandleTypeEnum() == NodeHandleTypeEnum.UPDATE) {
            return;
        }
        Map<String, Object> props = fieldControlProps(key, t, fieldId, Boolean.TRUE.equals(f.getInvisible()));
        for (Map.Entry<String, Object> r : rules.entrySet()) {
            if (CONTROL_PROPS.contains(r.getKey())) {
                props.put(r.getKey(), r.getValue());
            }
        }
        control(t, inEntry ? "EntryFieldAp" : "FieldAp", key, f.getName(), containerKey, f.getIndex(), null, props);
        if (f.getFieldListParam() != null && !isBlank(f.getFieldListParam().getFieldListNumber())) {
            Map<String, Object> col = new HashMap<>();
            col.put("ListFieldId", f.getFieldListParam().getFieldListNumber());
            col.put("Name", f.getFieldListParam().getFieldListName());
            col.put("SchemeFilter", f.getFieldListParam().isSchemeFilter());
            col.put("TableHeader", f.getFieldListParam().isTableHeader());
            addToRootFormList(t, "ListColumns", col, "ListFieldId");
        }
    }

    private Map<String, Object> fieldControlProps(String key, Target t, String fieldId, boolean hidden) {
        Map<String, Object> props = new HashMap<>();
        if (fieldId == null) {
            EntityItem<?> item = find(t.layout ? t.layoutEntityItems : t.entityView, key);
            fieldId = item == null ? null : item.getId();
        }
        if (fieldId != null) {
            props.put("FieldId", fieldId);
        }
        if (hidden) {
            props.put("Hidden", true);
        }
        return props;
    }

    private Map<String, Object> buttonProps(ButtonParam bp) {
        Map<String, Object> props = new HashMap<>();
        props.put("OperationKey", bp.getOperationKey());
        props.put("OperationType", bp.getOperationType());
        if (bp.getVisible() != null) {
            props.put("Visible", bp.getVisible());
        }
        if (Boolean.TRUE.equals(bp.getInvisible())) {
            props.put("Hidden", true);
        }
        return props;
    }

    /** Adds a control under the container of that key, or updates (and moves there) the one that already has the key. */
    private ControlAp<?> control(Target t, String type, String key, String name, String parentKey, Integer index,
        String preferredId, Map<String, Object> props) {
        ControlAp<?> existing = find(t.formView, key);
        ControlAp<?> ap;
        if (existing != null) {
            ap = own(t.form.getItems(), t.formView, existing);
            if (!isBlank(parentKey)) {
                ap.setParentId(containerId(t, parentKey));
                if (index != null) {
                    ap.setIndex(index);
                }
            }
        } else {
            ap = ControlAp.create(isBlank(type) ? "FlexPanelAp" : type);
            ap.setId(isBlank(preferredId) ? ID.genStringId() : preferredId);
            ap.setKey(key);
            ap.setIsv(t.isv);
            String parentId = containerId(t, parentKey);
            ap.setParentId(parentId);
            ap.setIndex(index != null ? index : childCount(t.formView, parentId));
            t.form.getItems().add(ap);
            t.formView.add(ap);
        }
        if (!isBlank(name)) {
            ap.setName(name(name));
        }
        if (props != null) {
            for (Map.Entry<String, Object> e : props.entrySet()) {
                ap.setProp(e.getKey(), MetaItem.deepCopy(e.getValue()));
            }
        }
        return ap;
    }

    /** Id of the control of that key; the form root for none; a missing one is made as a panel under the root. */
    private String containerId(Target t, String key) {
        if (isBlank(key)) {
            return t.formRootId;
        }
        ControlAp<?> ap = find(t.formView, key);
        if (ap != null) {
            return ap.getId();
        }
        return control(t, "FlexPanelAp", key, null, null, null, null, null).getId();
    }

    private void operations(Target t, List<OperationParam> ops) {
        for (OperationParam op : ops) {
            Map<String, Object> m = new HashMap<>();
            m.put("_Type_", isBlank(op.getType()) ? "Operation" : op.getType());
            m.put("Id", isBlank(op.getId()) ? ID.genStringId() : op.getId());
            m.put("Key", op.getKey());
            m.put("Name", op.getName());
            m.put("OperationType", op.getOperationType());
            if (op.getPluginList() != null) {
                m.put("Plugins", MetaItem.deepCopy(op.getPluginList()));
            }
            if (t.entity != null && !t.layout) {
                addToRootEntityList(t, "Operations", m);
            } else {
                addToRootFormList(t, "Operations", m, "Key");
            }
        }
    }

    private void plugins(Target t, List<FormPluginParam> plugins) {
        for (FormPluginParam fp : plugins) {
            Map<String, Object> m = new HashMap<>();
            m.put("_Type_", "Plugin");
            m.put("ClassName", fp.getClassName());
            m.put("Description", fp.getDescription());
            m.put("Enabled", fp.getEnable() == null || fp.getEnable());
            addToRootFormList(t, "Plugins", m, "ClassName");
        }
    }

    private void list(Target t, MetadataGenParam p) {
        ListParam lp = p.getListParam();
        if (lp == null) {
            return;
        }
        if (!isBlank(lp.getListFormId())) {
            rootFormProp(t, "ListFormId", lp.getListFormId());
        }
        for (ListOperationColItemParam c : nn(lp.getListOperationColItemParamList())) {
            Map<String, Object> m = new HashMap<>();
            m.put("_Type_", isBlank(c.getType()) ? "OperationColItem" : c.getType());
            m.put("OperationKey", c.getOperationKey());
            m.put("Name", c.getOperationName());
            m.put("ParentKey", c.getParentKey());
            m.put("ParentType", c.getParentType());
            m.put("ParentId", c.getParentId());
            addToRootFormList(t, "ListOperationColItems", m, "OperationKey");
        }
        for (ButtonParam bp : nn(lp.getListButtonParamList())) {
            Map<String, Object> m = buttonProps(bp);
            m.put("_Type_", isBlank(bp.getType()) ? "BarItemAp" : bp.getType());
            m.put("Key", bp.getNumber());
            m.put("Name", bp.getName());
            m.put("ParentKey", bp.getParentNumber());
            addToRootFormList(t, "ListButtons", m, "Key");
        }
        if (lp.getMergeListColumnList() != null) {
            List<Object> merged = new ArrayList<>();
            for (List<MergeListColumnParam> group : lp.getMergeListColumnList()) {
                List<Object> cols = new ArrayList<>();
                for (MergeListColumnParam c : nn(group)) {
                    Map<String, Object> m = new HashMap<>();
                    m.put("_Type_", c.getType());
                    m.put("ListFieldId", c.getFieldNumber());
                    m.put("Name", c.getFieldName());
                    cols.add(m);
                }
                merged.add(cols);
            }
            rootFormProp(t, "MergeListColumns", merged);
        }
    }

    // ---------------------------------------------------------------- root properties

    private void rootFormProp(Target t, String prop, Object value) {
        ownRoot(t.form.getItems(), t.formView, t.formRootId, t.form.getKey(), "FormAp").setProp(prop, value);
    }

    @SuppressWarnings("unchecked")
    private void addToRootFormList(Target t, String prop, Map<String, Object> value, String idKey) {
        MetaItem root = ownRoot(t.form.getItems(), t.formView, t.formRootId, t.form.getKey(), "FormAp");
        root.setProp(prop, withItem((List<Object>) root.getProp(prop), value, idKey));
    }

    @SuppressWarnings("unchecked")
    private void addToRootEntityList(Target t, String prop, Map<String, Object> value) {
        MetaItem root = ownRoot(t.entity.getItems(), t.entityView, t.entityRootId, t.entity.getKey(), "BaseEntity");
        root.setProp(prop, withItem((List<Object>) root.getProp(prop), value, "Key"));
        t.entityDirty = true;
    }

    /** The list with value added, replacing an entry with the same idKey value. */
    @SuppressWarnings("unchecked")
    private static List<Object> withItem(List<Object> old, Map<String, Object> value, String idKey) {
        List<Object> list = old == null ? new ArrayList<>() : new ArrayList<>(old);
        Object id = value.get(idKey);
        for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);
            if (id != null && o instanceof Map && id.equals(((Map<String, Object>) o).get(idKey))) {
                list.set(i, value);
                return list;
            }
        }
        list.add(value);
        return list;
    }

    /** The own copy of the root item (runtime root copied in; made when the view has none). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T extends MetaItem> T ownRoot(List own, List view, String rootId, String key, String type) {
        for (Object o : view) {
            MetaItem item = (MetaItem) o;
            if (rootId != null && rootId.equals(item.getId())) {
                return (T) own(own, view, item);
            }
        }
        MetaItem root = "BaseEntity".equals(type) ? new BaseEntity() : ControlAp.create(type);
        root.setId(rootId);
        root.setKey(key);
        own.add(root);
        view.add(root);
        return (T) root;
    }

    // ---------------------------------------------------------------- item helpers

    /** The item as held in the own list: itself if own, else a copy added to own (and put in the view). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T extends MetaItem> T own(List own, List view, T item) {
        for (Object o : own) {
            if (o == item || item.getId() != null && item.getId().equals(((MetaItem) o).getId())) {
                return (T) o;
            }
        }
        T copy = item.copy();
        own.add(copy);
        replaceInView(view, copy);
        return copy;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void replaceInView(List view, MetaItem item) {
        for (int i = 0; i < view.size(); i++) {
            if (item.getId() != null && item.getId().equals(((MetaItem) view.get(i)).getId())) {
                view.set(i, item);
                return;
            }
        }
        view.add(item);
    }

    private static <T extends MetaItem> T find(List<T> items, String key) {
        if (key == null) {
            return null;
        }
        for (T item : items) {
            if (key.equals(item.getKey())) {
                return item;
            }
        }
        return null;
    }

    private static int childCount(List<? extends MetaItem> items, String parentId) {
        int n = 0;
        for (MetaItem item : items) {
            if (parentId != null && parentId.equals(item.getParentId())) {
                n++;
            }
        }
        return n;
    }

    /** A copy of a parent's item, its root and root references moved to the new metadata. */
    private static <T extends MetaItem> T repoint(T item, String fromId, String toId, String toKey) {
        T c = item.copy();
        if (fromId.equals(c.getId())) {
            c.setId(toId);
            c.setKey(toKey);
        }
        if (fromId.equals(c.getParentId())) {
            c.setParentId(toId);
        }
        return c;
    }

    private static void head(AbstractMetadata m, String id, String number, BaseParam b) {
        m.setId(id);
        m.setKey(number);
        m.setName(name(b.getMetadataName()));
        m.setModelType(b.getModelType());
        m.setBizappId(appIdOf(b.getAppId()));
        m.setIsv(IsvUtils.getCurrentISV());
    }

    /** Id of a form given a form or entity id (a form showing that entity); null when none. */
    private static String formIdOf(String id) {
        if (isBlank(id)) {
            return null;
        }
        if (MetadataDao.readMeta(id, MetaCategory.Form) != null) {
            return id;
        }
        for (DynamicObject row : Store.rows("bos_formmeta")) {
            if (id.equals(row.getString("entityid"))) {
                return String.valueOf(row.getPkValue());
            }
        }
        return null;
    }

    /** Id of an entity given an entity or form id; null when none. */
    private static String entityIdOf(String id) {
        if (isBlank(id)) {
            return null;
        }
        if (MetadataDao.readMeta(id, MetaCategory.Entity) != null) {
            return id;
        }
        FormMetadata f = (FormMetadata) MetadataDao.readMeta(id, MetaCategory.Form);
        return f == null ? null : f.getEntityId();
    }

    private static String entityIdFor(BaseParam b, String parentFormId) {
        if (!isBlank(b.getEntityId())) {
            return b.getEntityId();
        }
        FormMetadata parent = parentFormId == null ? null : (FormMetadata) MetadataDao.readMeta(parentFormId, MetaCategory.Form);
        return parent == null ? null : parent.getEntityId();
    }

    /** Id of the current ISV's extension (masterid = baseId) in the given metadata table, or null. */
    static String extensionOf(String baseId, String table, String isv) {
        for (DynamicObject row : Store.rows(table)) {
            if (baseId.equals(row.getString("masterid")) && isv.equals(row.getString("isv"))) {
                return String.valueOf(row.getPkValue());
            }
        }
        return null;
    }

    /** App id for an app number or id (as given when no app row matches). */
    static String appIdOf(String app) {
        DynamicObject row = findApp(app);
        return row == null ? app : String.valueOf(row.getPkValue());
    }

    private static DynamicObject findApp(String app) {
        if (isBlank(app)) {
            return null;
        }
        DynamicObject byId = Store.get(AppMetaServiceHelper.BIZAPP, app);
        if (byId != null) {
            return byId;
        }
        for (DynamicObject row : Store.rows(AppMetaServiceHelper.BIZAPP)) {
            if (app.equals(row.getString("number"))) {
                return row;
            }
        }
        return null;
    }

    private static String idOf(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? null : String.valueOf(value);
    }

    private static LocaleString name(String s) {
        return s == null ? null : new LocaleString(s);
    }

    private static <T> List<T> nn(List<T> list) {
        return list == null ? Collections.<T>emptyList() : list;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
