package kd.hdtc.hrec.business.domain.extcase.caserule;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.id.ID;
import kd.bos.isv.ISVService;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.Store;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.hdtc.hrec.business.common.ServiceFactory;
import kd.hdtc.hrec.business.domain.extcase.IExtCaseManageDomainService;
import kd.hdtc.hrec.business.domain.extcase.bo.ExtCaseParamBo;

/** Host data for the metadata cases: apps, platform forms (templates or forms to extend) and business entity rows. */
public final class MetadataFixtures {
    private MetadataFixtures() {
    }

    /** A platform app; returns its id. */
    public static String app(String number) {
        AppMetadata app = new AppMetadata();
        app.setNumber(number);
        app.setName("app " + number);
        app.setIsv(ISVService.PLATFORM_ISV);
        return AppMetaServiceHelper.save(app).getId();
    }

    /**
     * A platform business object (form and entity of one id and number) in the app, with the function group
     * (bos_formmeta bizunitid; null = none) and the given entity items under its main entity; returns its id.
     */
    public static String form(String number, String modelType, String appId, String bizUnit, EntityItem<?>... items) {
        String id = ID.genStringId();
        EntityMetadata em = new EntityMetadata();
        em.setId(id);
        em.setKey(number);
        em.setName(new LocaleString("entity " + number));
        em.setModelType(modelType);
        em.setBizappId(appId);
        em.setIsv(ISVService.PLATFORM_ISV);
        BaseEntity root = new BaseEntity();
        root.setId(id);
        root.setKey(number);
        root.setTableName("t_" + number);
        em.getItems().add(root);
        for (EntityItem<?> item : items) {
            item.setParentId(id);
            em.getItems().add(item);
        }
        MetadataDao.save(em);
        FormMetadata fm = new FormMetadata();
        fm.setId(id);
        fm.setKey(number);
        fm.setName(new LocaleString("form " + number));
        fm.setModelType(modelType);
        fm.setBizappId(appId);
        fm.setIsv(ISVService.PLATFORM_ISV);
        fm.setEntityId(id);
        MetadataDao.save(fm);
        if (bizUnit != null) {
            DynamicObject row = Store.get("bos_formmeta", id);
            row.set("bizunitid", bizUnit);
            Store.save(row);
        }
        return id;
    }

    /** A business entity row (hrec_bizentity) with no tree rows yet. */
    public static DynamicObject bizEntity(String number, String name) {
        DynamicObject dy = new DynamicObject(Store.type("hrec_bizentity"));
        dy.set("number", number);
        dy.set("name", name);
        return dy;
    }

    /** Adds a tree row: datatype headfield|entity|entityfield, status "0" new / "1" deleted / "2" existing. */
    public static DynamicObject row(DynamicObject bizEntity, long id, long pid, String dataType, String number, String type,
        String config, String status, boolean sync) {
        DynamicObject row = bizEntity.getDynamicObjectCollection("treeentryentity").addNew();
        row.set("id", id);
        row.set("pid", pid);
        row.set("datatype", dataType);
        row.set("fieldnumber", number);
        row.set("fieldname", "name " + number);
        row.set("fieldtype", type);
        row.set("fieldconfig", config);
        row.set("fieldstatus", status);
        row.set("sync", sync);
        return row;
    }

    /** Effects the case as the host does. */
    public static boolean effect(long caseId, DynamicObject bizEntity, Map<String, Object> caseDataRule) {
        ExtCaseParamBo bo = new ExtCaseParamBo();
        bo.setExtCaseId(String.valueOf(caseId));
        bo.setBizEntityDy(bizEntity);
        bo.setCaseDataRule(caseDataRule);
        return ServiceFactory.getService(IExtCaseManageDomainService.class).effect(bo);
    }
}
