// Replacement of the shared HR module: saves a query entity (main entity, joined entities with their join terms, fields) and its list.
package kd.hdtc.hrdbs.business.application.service.metadata.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.MetaItem;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicQueryApplicationService;
import kd.hdtc.hrdbs.business.domain.metadata.entity.impl.BizUnitEntityServiceImpl;
import kd.hdtc.hrdbs.common.pojo.query.QueryEntity;
import kd.hdtc.hrdbs.common.pojo.query.QueryField;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenParam;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenResult;
import kd.hdtc.hrdbs.common.pojo.query.QueryList;
import kd.hdtc.hrdbs.common.pojo.query.RelationCondition;
import kd.hdtc.hrdbs.common.util.IsvUtils;

public class DynamicQueryApplicationServiceImpl implements IDynamicQueryApplicationService {

    private static final Log LOG = LogFactory.getLog(DynamicQueryApplicationServiceImpl.class);

    private static final String QUERY_MODEL = "QueryListModel";

    /**
     * A query of that number that exists is extended (the current ISV's extension, reused); otherwise a new
     * query is made. The same for its list form. The result names what was saved.
     */
    @Override
    public QueryGenResult generatePlatformQuery(QueryGenParam param) {
        QueryGenResult result = new QueryGenResult();
        try {
            String isv = IsvUtils.getCurrentISV();
            EntityMetadata query = saveQuery(param, isv);
            result.setExtQueryNumber(query.getKey());
            result.setExtQueryId(query.getId());
            QueryList list = param.getQueryList();
            if (list != null && list.getListNumber() != null) {
                FormMetadata listForm = saveList(param, list, query, isv);
                result.setExtQueryListNumber(listForm.getKey());
                result.setExtQueryListId(listForm.getId());
            }
            result.setSuccess(true);
        } catch (Exception e) {
            LOG.error("generate query failed: {}", e.getMessage(), e);
            result.setSuccess(false);
            result.setThrowable(e);
            result.setMessage(e.getMessage());
        }
        return result;
    }

    private EntityMetadata saveQuery(QueryGenParam param, String isv) {
        String number = param.getNumber();
        String baseId = MetadataDao.getIdByNumber(number, MetaCategory.Entity);
        EntityMetadata own;
        EntityMetadata base = baseId == null ? null : (EntityMetadata) MetadataDao.readRuntimeMeta(baseId, MetaCategory.Entity);
        String rootId;
        if (base != null && isv.equals(base.getIsv()) && !base.isExtension()) {
            // the ISV's own query is changed in place
            own = (EntityMetadata) MetadataDao.readMeta(baseId, MetaCategory.Entity);
            rootId = own.getRootEntity().getId();
            base = null;
        } else if (base != null) {
            String extId = DynamicMetadataApplicationServiceImpl.extensionOf(baseId, "bos_entityobject", isv);
            if (extId != null) {
                own = (EntityMetadata) MetadataDao.readMeta(extId, MetaCategory.Entity);
            } else {
                own = new EntityMetadata();
                own.setId(ID.genStringId());
                own.setKey(isv + "_" + number + "_ext");
                own.setName(base.getName());
                own.setModelType(base.getModelType());
                own.setBizappId(base.getBizappId());
                own.setIsv(isv);
                own.setParentId(baseId);
                own.setMasterId(baseId);
                own.setDevType("2");
            }
            own.setQueryMainEntity(base.getQueryMainEntity());
            rootId = base.getRootEntity().getId();
        } else {
            own = new EntityMetadata();
            own.setId(ID.genStringId());
            own.setKey(number);
            own.setName(new LocaleString(param.getName()));
            own.setModelType(QUERY_MODEL);
            own.setBizappId(DynamicMetadataApplicationServiceImpl.appIdOf(param.getAppId()));
            own.setIsv(isv);
            rootId = own.getId();
        }
        if (param.getMainEntity() != null && own.getQueryMainEntity() == null) {
            own.setQueryMainEntity(param.getMainEntity().getNumber());
        }
        BaseEntity root = ownRoot(own, base, rootId, number);
        List<Object> joins = new ArrayList<>();
        Object old = root.getProp("JoinEntities");
        if (old instanceof List) {
            joins.addAll((List<?>) old);
        }
        for (QueryEntity sub : param.getSubQueryEntityList()) {
            if (!own.getQueryJoinEntities().contains(sub.getNumber())
                && (base == null || !base.getQueryJoinEntities().contains(sub.getNumber()))) {
                own.getQueryJoinEntities().add(sub.getNumber());
            }
            Map<String, Object> join = joinOf(sub);
            joins.removeIf(j -> j instanceof Map && join.get("Alias").equals(((Map<?, ?>) j).get("Alias")));
            joins.add(join);
        }
        root.setProp("JoinEntities", joins);
        for (QueryField f : param.getQueryFieldList()) {
            String alias = f.getQueryEntity() == null ? "" : alias(f.getQueryEntity());
            String key = alias.isEmpty() ? f.getFieldNumber() : alias + "." + f.getFieldNumber();
            if (own.getItem(key) != null || base != null && base.getItem(key) != null) {
                continue;
            }
            EntityItem<?> item = EntityItem.create("QueryField");
            item.setTypeName("QueryField");
            item.setId(ID.genStringId());
            item.setKey(key);
            item.setName(new LocaleString(f.getFieldName()));
            item.setParentId(rootId);
            item.setIsv(isv);
            item.setProp("Entity", alias);
            item.setProp("FieldNumber", f.getFieldNumber());
            item.setProp("Visible", f.isVisible());
            item.setProp("FastFilter", f.isFastFilter());
            item.setProp("SchemaFilter", f.isSchemaFilter());
            own.getItems().add(item);
        }
        MetadataDao.save(own);
        if (base == null && MetadataDao.getIdByNumber(number, MetaCategory.Form) == null) {
            FormMetadata form = new FormMetadata();
            form.setId(own.getId());
            form.setKey(number);
            form.setName(own.getName());
            form.setModelType(QUERY_MODEL);
            form.setBizappId(own.getBizappId());
            form.setIsv(isv);
            form.setEntityId(own.getId());
            MetadataDao.save(form);
            BizUnitEntityServiceImpl.setMetadataBizUnit(form.getId(), param.getUnit());
        }
        return own;
    }

    private FormMetadata saveList(QueryGenParam param, QueryList list, EntityMetadata query, String isv) {
        String baseId = MetadataDao.getIdByNumber(list.getListNumber(), MetaCategory.Form);
        FormMetadata own;
        String rootId;
        AbstractMetadata baseOwn = baseId == null ? null : MetadataDao.readMeta(baseId, MetaCategory.Form);
        if (baseOwn != null && isv.equals(baseOwn.getIsv()) && !baseOwn.isExtension()) {
            own = (FormMetadata) baseOwn;
            rootId = baseId;
            baseId = null;
        } else if (baseId != null) {
            String extId = DynamicMetadataApplicationServiceImpl.extensionOf(baseId, "bos_formmeta", isv);
            FormMetadata base = (FormMetadata) MetadataDao.readRuntimeMeta(baseId, MetaCategory.Form);
            if (extId != null) {
                own = (FormMetadata) MetadataDao.readMeta(extId, MetaCategory.Form);
            } else {
                own = new FormMetadata();
                own.setId(ID.genStringId());
                own.setKey(isv + "_" + list.getListNumber() + "_ext");
                own.setName(base.getName());
                own.setModelType(base.getModelType());
                own.setBizappId(base.getBizappId());
                own.setIsv(isv);
                own.setParentId(baseId);
                own.setMasterId(baseId);
                own.setDevType("2");
                own.setEntityId(base.getEntityId());
            }
            rootId = baseId;
        } else {
            own = new FormMetadata();
            own.setId(ID.genStringId());
            own.setKey(list.getListNumber());
            own.setName(new LocaleString(list.getListName()));
            own.setModelType(QUERY_MODEL);
            own.setBizappId(query.getBizappId());
            own.setIsv(isv);
            own.setEntityId(query.getMasterId() != null ? query.getMasterId() : query.getId());
            rootId = own.getId();
        }
        ControlAp<?> root = null;
        for (ControlAp<?> ap : own.getItems()) {
            if (rootId.equals(ap.getId())) {
                root = ap;
            }
        }
        if (root == null) {
            root = ControlAp.create("ListFormAp");
            root.setId(rootId);
            root.setKey(baseId != null ? list.getListNumber() : own.getKey());
            own.getItems().add(root);
        }
        root.setProp("QueryNumber", param.getNumber());
        root.setProp("RelQueryListNumber", list.getRelQueryListNumber());
        root.setProp("ClearFilter", list.isClearFilter());
        MetadataDao.save(own);
        if (baseId == null) {
            BizUnitEntityServiceImpl.setMetadataBizUnit(own.getId(), param.getUnit());
        }
        return own;
    }

    private static BaseEntity ownRoot(EntityMetadata own, EntityMetadata base, String rootId, String number) {
        for (EntityItem<?> item : own.getItems()) {
            if (rootId.equals(item.getId()) && item instanceof BaseEntity) {
                return (BaseEntity) item;
            }
        }
        BaseEntity root = null;
        if (base != null) {
            for (EntityItem<?> item : base.getItems()) {
                if (rootId.equals(item.getId()) && item instanceof BaseEntity) {
                    root = item.copy();
                }
            }
        }
        if (root == null) {
            root = new BaseEntity();
            root.setTypeName("QueryEntity");
            root.setId(rootId);
            root.setKey(number);
        }
        own.getItems().add(root);
        return root;
    }

    private static Map<String, Object> joinOf(QueryEntity sub) {
        Map<String, Object> m = new HashMap<>();
        m.put("EntityName", sub.getNumber());
        m.put("Alias", alias(sub));
        m.put("Name", sub.getName());
        List<Object> conditions = new ArrayList<>();
        for (RelationCondition c : sub.getRelationConditionList()) {
            Map<String, Object> cm = new HashMap<>();
            cm.put("MainEntityProp", c.getMainEntityProp());
            cm.put("MainEntityPropName", c.getMainEntityPropName());
            cm.put("SubEntityProp", c.getSubEntityProp());
            cm.put("SubEntityPropName", c.getSubEntityPropName());
            conditions.add(cm);
        }
        m.put("Conditions", conditions);
        return (Map<String, Object>) MetaItem.deepCopy(m);
    }

    private static String alias(QueryEntity e) {
        return e.getAlias() != null ? e.getAlias() : e.getNumber();
    }
}
