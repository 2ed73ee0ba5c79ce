/*
 * Builds the host metadata that the person-file and person base cases read, and wraps the calls
 * tests use to effect a case and inspect its task. Tests call host() right after Store.reset(). It
 * saves two apps, the model hrpi_perhobby with platform and current-ISV fields, the assignment
 * entity, three templates, three managed-file host forms and the base template, and gives each
 * form a function group. Ids follow fixed patterns so tests can read items back by id. lastTask,
 * details and doneSteps build on one another: a case's latest task, that task's details by index,
 * then the operate numbers of the details that ended "1".
 */
package kd.hdtc.hrec.business.domain.extcase.caserule.person;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.isv.ISVService;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.hdtc.hrdbs.business.domain.metadata.entity.impl.BizUnitEntityServiceImpl;
import kd.hdtc.hrec.business.common.ServiceFactory;
import kd.hdtc.hrec.business.domain.extcase.IExtCaseManageDomainService;
import kd.hdtc.hrec.business.domain.extcase.bo.ExtCaseParamBo;

/** Host data of the person-file cases: a person model entity, the managed-file forms, the templates they name. */
final class PersonFixtures {
    /**
     * Model entity number, which effect(caseId, rule) sends as the business entity row.
     */
    static final String MODEL = "hrpi_perhobby";
    /**
     * Case ids are kept as strings; lastTask parses them to Long for its filter.
     */
    static final String PF_CASE = "1401";
    static final String PB_CASE = "1402";
    /**
     * Template whose only field, employee, is inherited by the entity the person base case
     * generates.
     */
    static final String BASE_TPL = "hrpi_persontpl";

    private PersonFixtures() {
    }

    /** Puts the host's apps, model entity, templates and managed-file forms into the stand-in. */
    static void host() {
        String hrpi = app("hrpi");
        String hspm = app("hspm");
        // number, assignment and employee are platform fields. hobby, level, photo, the entry
        // awardentry and its award field belong to the current ISV, and these are what the
        // person-file case's run parameter lists.
        EntityMetadata model = entity(MODEL, "Hobbies", hrpi, "t_hrpi_perhobby");
        field(model, "TextField", "number", "Number", ISVService.PLATFORM_ISV, null);
        field(model, "BasedataField", "assignment", "Assignment", ISVService.PLATFORM_ISV, null).setProp("BaseEntityId", "hrpi_assignment");
        field(model, "BasedataField", "employee", "Employee", ISVService.PLATFORM_ISV, null).setProp("BaseEntityId", "hrpi_employee");
        field(model, "TextField", "hobby", "Hobby", null, null);
        field(model, "BasedataField", "level", "Level", null, null).setProp("BaseEntityId", "hbss_level");
        field(model, "PictureField", "photo", "Photo", null, null);
        EntityItem<?> entry = field(model, "EntryEntity", "awardentry", "Awards", null, null);
        // award's parent is the entry's id, hrpi_perhobby_awardentry, so it sits inside awardentry
        // rather than on the root.
        field(model, "TextField", "award", "Award", null, entry.getId());
        MetadataDao.save(model);
        form(MODEL, "Hobbies", hrpi, "BaseFormModel", "BU_HRPI");
        EntityMetadata assignment = entity("hrpi_assignment", "Assignment", hrpi, "t_hrpi_assignment");
        field(assignment, "BasedataField", "employee", "Employee", ISVService.PLATFORM_ISV, null);
        MetadataDao.save(assignment);
        // Numbers containing "mob" become mobile forms, which covers both hrbm_emp_mob templates.
        // The list template stays a base form.
        for (String tpl : Arrays.asList("hspm_listtpl_hrmanfile", "hrbm_emp_mob_layout_tpl", "hrbm_emp_mob_mul_tpl")) {
            form(tpl, tpl, hspm, tpl.contains("mob") ? "MobileFormModel" : "BaseFormModel", "BU_TPL");
        }
        // The two PC host forms hold a FlexPanelAp keyed flexpanelap, and the mobile one holds a
        // TabAp keyed tabap.
        hostForm("hspm_ermanfilereform", hspm, "BaseFormModel", "FlexPanelAp", "flexpanelap");
        hostForm("hspm_myermanfilereform", hspm, "BaseFormModel", "FlexPanelAp", "flexpanelap");
        hostForm("hspm_ermanfilemob", hspm, "MobileFormModel", "TabAp", "tabap");
        EntityMetadata tpl = entity(BASE_TPL, "Person base template", hrpi, "t_hrpi_persontpl");
        field(tpl, "BasedataField", "employee", "Employee", ISVService.PLATFORM_ISV, null).setProp("BaseEntityId", "hrpi_employee");
        MetadataDao.save(tpl);
        form(BASE_TPL, "Person base template", hrpi, "BaseFormModel", "BU_TPL");
    }

    static String app(String number) {
        AppMetadata app = new AppMetadata();
        app.setNumber(number);
        app.setName(number);
        app.setIsv(ISVService.PLATFORM_ISV);
        return AppMetaServiceHelper.save(app).getId();
    }

    /**
     * The entity and its root share one id: the number upper-cased with "_ID" appended, so
     * hrpi_perhobby gives HRPI_PERHOBBY_ID. Nothing is saved here; callers add fields and then
     * save.
     */
    static EntityMetadata entity(String number, String name, String appId, String table) {
        EntityMetadata em = new EntityMetadata();
        em.setId(number.toUpperCase() + "_ID");
        em.setKey(number);
        em.setName(new LocaleString(name));
        em.setBizappId(appId);
        em.setModelType("BaseFormModel");
        em.setIsv(ISVService.PLATFORM_ISV);
        BaseEntity root = new BaseEntity();
        root.setId(em.getId());
        root.setKey(number);
        root.setName(new LocaleString(name));
        root.setTableName(table);
        em.getItems().add(root);
        return em;
    }

    /** A field (or entry) of the entity; isv null = the current ISV's (non-platform) field. */
    static EntityItem<?> field(EntityMetadata em, String type, String key, String name, String isv, String parentId) {
        EntityItem<?> item = EntityItem.create(type);
        item.setId(em.getKey() + "_" + key);
        item.setKey(key);
        item.setName(new LocaleString(name));
        item.setParentId(parentId != null ? parentId : em.getId());
        item.setIsv(isv != null ? isv : ISVService.getISVInfo().getId());
        em.getItems().add(item);
        return item;
    }

    /**
     * No id is set here. The id returned by MetadataDao.save is the one the function group is
     * attached to.
     */
    static FormMetadata form(String number, String name, String appId, String modelType, String bizUnit) {
        FormMetadata fm = new FormMetadata();
        fm.setKey(number);
        fm.setName(new LocaleString(name));
        fm.setBizappId(appId);
        fm.setModelType(modelType);
        fm.setIsv(ISVService.PLATFORM_ISV);
        String id = MetadataDao.save(fm);
        BizUnitEntityServiceImpl.setMetadataBizUnit(id, bizUnit);
        return fm;
    }

    /** A managed-file form: root control and one container of the type and key its embed operate puts its panel under. */
    static void hostForm(String number, String appId, String modelType, String containerType, String containerKey) {
        FormMetadata fm = new FormMetadata();
        fm.setId(number.toUpperCase() + "_ID");
        fm.setKey(number);
        fm.setName(new LocaleString(number));
        fm.setBizappId(appId);
        fm.setModelType(modelType);
        fm.setIsv(ISVService.PLATFORM_ISV);
        ControlAp<?> root = ControlAp.create("FormAp");
        root.setId(fm.getId());
        root.setKey(number);
        fm.getItems().add(root);
        ControlAp<?> container = ControlAp.create(containerType);
        container.setId(number + "_" + containerKey);
        container.setKey(containerKey);
        container.setParentId(fm.getId());
        fm.getItems().add(container);
        MetadataDao.save(fm);
        BizUnitEntityServiceImpl.setMetadataBizUnit(fm.getId(), "BU_HSPM");
    }

    /** Effects the preset case for the model row (number, name) with the case data rule. */
    static boolean effect(String caseId, Map<String, Object> rule) {
        DynamicObject bizEntity = BusinessDataServiceHelper.newDynamicObject("hrec_bizentity");
        bizEntity.set("number", MODEL);
        bizEntity.set("name", "Hobbies");
        return effect(caseId, bizEntity, rule);
    }

    static boolean effect(String caseId, DynamicObject bizEntity, Map<String, Object> rule) {
        ExtCaseParamBo param = new ExtCaseParamBo();
        param.setExtCaseId(caseId);
        param.setBizEntityDy(bizEntity);
        param.setCaseDataRule(rule);
        return ServiceFactory.getService(IExtCaseManageDomainService.class).effect(param);
    }

    /** The last task of the case. */
    static DynamicObject lastTask(String caseId) {
        // Sorted by id, with the last one taken. Throws ArrayIndexOutOfBoundsException when the
        // case has no task.
        DynamicObject[] tasks = BusinessDataServiceHelper.load("hrec_taskrecord", "id,execstatus,execparam,execctx",
            new QFilter[] {new QFilter("extcase", "=", Long.valueOf(caseId))}, "id");
        return tasks[tasks.length - 1];
    }

    /** The task's details, in run order. */
    static List<DynamicObject> details(DynamicObject task) {
        // Filtered by the task's primary key and ordered by detail index.
        return Arrays.asList(BusinessDataServiceHelper.load("hrec_taskdetail", "index,operate,execstatus,result,errormsg",
            new QFilter[] {new QFilter("task", "=", task.getPkValue())}, "index"));
    }

    /** Operate numbers of the task's details that ended "1", in run order; fails on a detail in another status. */
    static List<String> doneSteps(DynamicObject task) {
        List<String> numbers = new ArrayList<>();
        for (DynamicObject d : details(task)) {
            String number = d.getDynamicObject("operate").getString("number");
            // The first detail not ended "1" stops the loop with an AssertionError naming its
            // operate, status and error message.
            if (!"1".equals(d.getString("execstatus"))) {
                throw new AssertionError(number + " ended " + d.getString("execstatus") + ": " + d.getString("errormsg"));
            }
            numbers.add(number);
        }
        return numbers;
    }

    /** Rows of the entity whose value at the path (e.g. entitytype.id) is that text. */
    static long rowsWith(String entity, String path, String value) {
        // Counts over every row of that entity in the store. Because the call is value.equals,
        // rows with null at the path never match.
        return Store.rows(entity).stream().filter(r -> value.equals(r.getString(path))).count();
    }
}
