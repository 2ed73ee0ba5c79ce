/*
 * Looks up entity metadata and page-step configuration records, and sorts an entity into a
 * configuration type from its form metadata. Each method stands alone: there is no state between
 * calls beyond the two entity services, and no call order is needed. The services are fetched from
 * ServiceFactory once per instance. getEntityConfigType is the only method that queries several
 * sources in turn: a fixed entity id first, then enabled bill templates, then fixed template id
 * sets. The first of these that matches decides the result.
 */
package kd.hdtc.hrec.business.domain.entityobject.impl;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.metadata.TimeLineConfigParam;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrec.business.common.ServiceFactory;
import kd.hdtc.hrec.business.domain.entityobject.IEntityObjectDomainService;
import kd.hdtc.hrec.business.domain.entityobject.entity.IBillTmpConfigEntityService;
import kd.hdtc.hrec.business.domain.entityobject.entity.IPageStepConfigEntityService;
import kd.hdtc.hrec.common.constants.bizentity.EntityIdConstants;
import kd.hdtc.hrec.common.constants.hr.HrTimeLineConfigConstants;
import kd.hdtc.hrec.common.pojo.entityobject.EntityObjectShowParam;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.collections.CollectionUtils;

public class EntityObjectDomainServiceImpl implements IEntityObjectDomainService {

    /**
     * Fetched from ServiceFactory when the instance is built; used by getPageStepConfigs and
     * getPageConfig.
     */
    private final IPageStepConfigEntityService pageStepConfigEntityService = ServiceFactory.getService(IPageStepConfigEntityService.class);

    /**
     * Used only by getEntityConfigType, to read the enabled bill templates.
     */
    private final IBillTmpConfigEntityService billTmpConfigEntityService = ServiceFactory.getService(IBillTmpConfigEntityService.class);

    @Override
    public EntityMetadata getEntityStruct(String entityId) {
        // Reads runtime metadata; a null result means the entity no longer exists, so callers get
        // an HRDBSBizException rather than null.
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(entityId, MetaCategory.Entity);
        if (entityMetadata == null) {
            throw new HRDBSBizException(ResManager.loadKDString("元数据已不存在。", "EntityObjectDomainServiceImpl_1", "hdtc-hrec-business", new Object[0]));
        }
        return entityMetadata;
    }

    @Override
    public DynamicObject getPageStepConfigs(EntityObjectShowParam formShowParam) {
        return pageStepConfigEntityService.queryPageStepConfig(formShowParam);
    }

    @Override
    public DynamicObject getPageConfig(long pageStepConfigEntryId) {
        // The filter matches headers by an entry id, so each loaded header still carries all of
        // its entries, and the matching step has to be picked out below; only the first header is
        // examined.
        DynamicObject[] dys = pageStepConfigEntityService.loadDynamicObjectArray(new QFilter("entryentity.id", "=", pageStepConfigEntryId).toArray());
        if (dys != null && dys.length > 0) {
            DynamicObject dy = dys[0];
            DynamicObjectCollection steps = dy.getDynamicObjectCollection("entryentity");
            Optional<DynamicObject> stepOp = steps.stream().filter(step -> step.getLong("id") == pageStepConfigEntryId).findFirst();
            if (stepOp.isPresent()) {
                return stepOp.get();
            }
        }
        // Null is returned both when no header matches and when the first header's entries lack
        // the id.
        return null;
    }

    @Override
    public String getEntityConfigType(String entityNumber) {
        // 业务实体
        FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber(entityNumber);
        // This fixed entity id is classified as org_adjbill before any template lookup.
        if (StringUtils.equals(formMetadata.getEntityId(), "2=4500XUBSRK")) {
            return "org_adjbill";
        }
        // 业务单
        String inheritPath = formMetadata.getInheritPath();
        Set<String> inheritPaths = Arrays.stream(inheritPath.split(",")).collect(Collectors.toSet());
        // 当前启用的单据模板
        QFilter[] billTplQFilters = new QFilter("enable", "=", "1").and("status", "=", "C").toArray();
        DynamicObject[] billTpls = billTmpConfigEntityService.loadDynamicObjectArray(billTplQFilters);
        List<String> billTplNumbers = Arrays.stream(billTpls).map(billTpl -> billTpl.getString("number")).collect(Collectors.toList());
        DynamicObject[] tplFormMetas = new HRBaseServiceHelper("bos_formmeta").loadDynamicObjectArray(new QFilter("number", "in", billTplNumbers).toArray());
        for (DynamicObject formMeta : tplFormMetas) {
            String tplId = formMeta.getString("id");
            // A substring test on the raw comma-separated inherit path; the first template whose
            // form id appears in it yields bill.
            if (inheritPath.contains(tplId)) {
                return "bill";
            }
        }
        // The sets are checked in order, so a path containing ids from both EMP_ATTACH_TPL_SET and
        // EMP_BILL_TPL_SET yields emp_attach; a path with no intersection at all yields entity.
        return CollectionUtils.isNotEmpty(CollectionUtils.intersection(inheritPaths, EntityIdConstants.EMP_ATTACH_TPL_SET))
                ? "emp_attach"
                : CollectionUtils.isNotEmpty(CollectionUtils.intersection(inheritPaths, EntityIdConstants.EMP_BILL_TPL_SET))
                ? "emp_bill"
                : CollectionUtils.isNotEmpty(CollectionUtils.intersection(inheritPaths, EntityIdConstants.ORG_ADJ_BILL_TPL_SET))
                ? "org_adjbill"
                : "entity";
    }

    @Override
    public TimeLineConfigParam getTimeLineConfigByTemplateId(String timeConstraintMode, String platTemplateId) {
        // Both inputs must be non-empty; otherwise the result is null, the same as for an unmapped
        // template id.
        if (StringUtils.isEmpty(timeConstraintMode) || StringUtils.isEmpty(platTemplateId)) {
            return null;
        }
        // Only templates listed in HRPI_TIMELINE_CONFIG_KEY_MAP get a config; the mode is copied
        // through unchanged.
        String logicKey = HrTimeLineConfigConstants.HRPI_TIMELINE_CONFIG_KEY_MAP.get(platTemplateId);
        if (StringUtils.isNotEmpty(logicKey)) {
            TimeLineConfigParam timeLineConfigParam = new TimeLineConfigParam();
            timeLineConfigParam.setLogicKey(logicKey);
            timeLineConfigParam.setTimeConstraintMode(timeConstraintMode);
            return timeLineConfigParam;
        }
        return null;
    }
}
