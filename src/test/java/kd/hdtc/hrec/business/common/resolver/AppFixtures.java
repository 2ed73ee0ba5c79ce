/*
 * Builds the clouds, apps, menus, entities, forms and config rows that the resolver tests read.
 * Rows go into Store under the entity numbers the resolvers query (bos_devportal_bizcloud,
 * hbss_cloud, hbss_cloud_app, hrec_menurelcfg). Apps are saved through AppMetaServiceHelper and
 * metadata through MetadataDao. Tests call Store.reset() first, then these helpers, then the
 * resolver. Ids are given by the caller, except for clouds and apps, whose ids are returned from
 * the save.
 */
package kd.hdtc.hrec.business.common.resolver;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.embedform.EmbedFormAp;
import kd.bos.orm.Store;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;

/** Apps, menus and forms put into the stand-in for the app/menu/related-form tests. */
public final class AppFixtures {
    private AppFixtures() {
    }

    /** A bos_devportal_bizcloud row, and its hbss_cloud row at index when index >= 0; returns the cloud id. */
    public static String cloud(String number, int index) {
        // The cloud id is the primary key Store assigns on save, turned into a String for callers
        // that pass it on as bizCloudId.
        DynamicObject c = new DynamicObject(Store.type("bos_devportal_bizcloud"));
        c.set("number", number);
        c.set("name", "cloud " + number);
        String id = String.valueOf(Store.save(c).getPkValue());
        // A negative index skips the hbss_cloud row; the tests shown pass -1.
        if (index >= 0) {
            DynamicObject h = new DynamicObject(Store.type("hbss_cloud"));
            h.set("cloud", id);
            h.set("index", index);
            Store.save(h);
        }
        return id;
    }

    /** Saves an app (isv null = the current one) with its own menus; returns its id. */
    public static String app(String number, String cloudId, String masterId, String isv, AppMenuElement... menus) {
        AppMetadata meta = new AppMetadata();
        meta.setNumber(number);
        meta.setName("app " + number);
        meta.setBizCloudId(cloudId);
        meta.setMasterId(masterId);
        // masterId names the app this one extends; the tests give platform ISV apps no master and
        // give their extensions a null isv.
        meta.setIsv(isv);
        for (AppMenuElement m : menus) {
            meta.getAppMenus().add(m);
        }
        return AppMetaServiceHelper.save(meta).getId();
    }

    public static AppMenuElement menu(String id, String parentId, String formId) {
        AppMenuElement m = new AppMenuElement();
        m.setId(id);
        m.setParentId(parentId);
        m.setName(new LocaleString("menu " + id));
        // The menu number is derived from the id, so M1 becomes no_M1.
        m.setNumber("no_" + id);
        m.setFormId(formId);
        return m;
    }

    /** An hbss_cloud_app row linking the app at index. */
    public static void link(String appId, int index) {
        DynamicObject row = new DynamicObject(Store.type("hbss_cloud_app"));
        row.set("app", appId);
        row.set("index", index);
        Store.save(row);
    }

    /** Entity metadata with a main entity on table (may be null) and the given fields. */
    public static void entity(String id, String number, String table, String parentId, EntityItem<?>... fields) {
        EntityMetadata em = new EntityMetadata();
        em.setId(id);
        em.setKey(number);
        em.setName(new LocaleString("entity " + number));
        em.setParentId(parentId);
        // The root BaseEntity shares the metadata's id and key. A null table leaves the entity
        // untabled, which the root table search in the resolver tests treats as the point where it
        // stops.
        BaseEntity root = new BaseEntity();
        root.setId(id);
        root.setKey(number);
        root.setTableName(table);
        em.getItems().add(root);
        for (EntityItem<?> f : fields) {
            em.getItems().add(f);
        }
        MetadataDao.save(em);
    }

    public static void form(String id, String number, String modelType, String entityId, ControlAp<?>... items) {
        FormMetadata fm = new FormMetadata();
        fm.setId(id);
        fm.setKey(number);
        fm.setName(new LocaleString("form " + number));
        fm.setModelType(modelType);
        fm.setEntityId(entityId);
        for (ControlAp<?> ap : items) {
            fm.getItems().add(ap);
        }
        MetadataDao.save(fm);
    }

    /** A business object: entity and form of one id and number. */
    public static void businessObject(String id, String number, String modelType, String table, String parentId,
        EntityItem<?>... fields) {
        // Saves the entity first, then a form with the same id and number that uses that entity.
        entity(id, number, table, parentId, fields);
        form(id, number, modelType, id);
    }

    public static TextField text(String key, int maxLength) {
        TextField f = new TextField();
        f.setKey(key);
        f.setName(new LocaleString("field " + key));
        f.setMaxLength(maxLength);
        // Every text field made here is mandatory and is named "field " plus its key.
        f.setMustInput(true);
        return f;
    }

    public static EmbedFormAp embed(String refFormId) {
        EmbedFormAp ap = new EmbedFormAp();
        // The key is derived from the referenced form id, so two embeds of one form on the same
        // form would get the same key.
        ap.setKey("embed_" + refFormId);
        ap.createShowParam().setRefFormId(refFormId);
        return ap;
    }

    /** An enabled hrec_menurelcfg row. */
    public static void menuRelCfg(String menuId, String type, String formId, String pageKey) {
        // The row is saved audited (C), enabled (1) and unpublished. type decides how the resolver
        // reads form and pageKey: munu adds the form, pagedata reads form numbers from the pageKey
        // field of the form's records.
        DynamicObject row = new DynamicObject(Store.type("hrec_menurelcfg"));
        row.set("menuid", menuId);
        row.set("type", type);
        row.set("form", formId);
        row.set("pagekey", pageKey);
        row.set("ispublished", Boolean.FALSE);
        row.set("status", "C");
        row.set("enable", "1");
        Store.save(row);
    }
}
