/*
 * Sets up a host app with one menu and a form, then asks the extension-case domain service to
 * apply case 1001 to them. The data rule names that app, menu and form. Afterwards it reads back
 * the task record for the case and its step details in index order. Finally it loads the extension
 * app named in the task's JSON context and prints its menus. Everything runs in one pass, and each
 * later step reads what the earlier ones stored.
 */
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.isv.ISVService;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.hdtc.hrec.business.common.ServiceFactory;
import kd.hdtc.hrec.business.domain.extcase.IExtCaseManageDomainService;
import kd.hdtc.hrec.business.domain.extcase.bo.ExtCaseParamBo;

/**
 * The start: does the host's part for the preset app-menu extension case (id 1001) and prints the task it ran.
 */
public class Example {
    public static void main(String[] args) {
        // Host data: an HR app with one menu, and the form the new menu is to open.
        AppMetadata app = new AppMetadata();
        app.setNumber("hr_demo");
        app.setName("HR demo");
        app.setIsv(ISVService.PLATFORM_ISV);
        AppMenuElement menu = new AppMenuElement();
        menu.setName(new LocaleString("Employees"));
        menu.setNumber("hr_employee_menu");
        app.getAppMenus().add(menu);
        // The app id comes from the result of the save, so the case rule refers to the app as it
        // was stored.
        String appId = AppMetaServiceHelper.save(app).getId();
        // The menu id is read from the app object after the save and becomes the menuid entry of
        // the publish config.
        String menuId = app.getAppMenus().get(0).getId();

        FormMetadata form = new FormMetadata();
        form.setNumber("hr_demo_report");
        form.setName(new LocaleString("Demo report"));
        MetadataDao.save(form);

        Map<String, Object> menuPublishCfg = new HashMap<>();
        menuPublishCfg.put("appId", appId);
        menuPublishCfg.put("menuid", menuId);
        // formId carries the form's number, the same one given to the form saved above, not a
        // generated id.
        menuPublishCfg.put("formId", "hr_demo_report");
        Map<String, Object> caseDataRule = new HashMap<>();
        caseDataRule.put("appId", appId);
        caseDataRule.put("menuPublishCfg", menuPublishCfg);

        ExtCaseParamBo param = new ExtCaseParamBo();
        param.setExtCaseId("1001");
        param.setCaseDataRule(caseDataRule);
        // The boolean result of effect is only printed; the task record read next shows how each
        // step went.
        boolean ok = ServiceFactory.getService(IExtCaseManageDomainService.class).effect(param);
        System.out.println("effect: " + ok);

        // The case id goes into the parameter as the string "1001" but is matched on the task
        // table as the long 1001L.
        DynamicObject task = BusinessDataServiceHelper.loadSingle("hrec_taskrecord", new QFilter[] {new QFilter("extcase", "=", 1001L)});
        System.out.println("task " + task.getPkValue() + " status " + task.getString("execstatus") + " context " + task.getString("execctx"));
        // Only the listed properties are loaded, sorted by index, so the steps print in their run
        // order.
        for (DynamicObject detail : BusinessDataServiceHelper.load("hrec_taskdetail", "index,operate,execstatus,result,errormsg",
                new QFilter[] {new QFilter("task", "=", task.getPkValue())}, "index")) {
            // operate is a reference to another record, so its number is read from the nested
            // object.
            System.out.println("  step " + detail.getInt("index") + " " + detail.getDynamicObject("operate").getString("number")
                    + " status " + detail.getString("execstatus") + " result " + detail.getString("result")
                    + " error " + detail.getString("errormsg"));
        }
        // The execution context is a JSON text; its extAppNumber entry is passed to the loader
        // below as an app id.
        String extAppId = (String) com.alibaba.fastjson.JSON.parseObject(task.getString("execctx")).get("extAppNumber");
        AppMetadata extApp = AppMetaServiceHelper.loadAppMetadataById(extAppId, false);
        // masterId is printed to show which app the extension app extends.
        System.out.println("extension app " + extApp.getNumber() + " (of " + extApp.getMasterId() + ") menus:");
        for (AppMenuElement m : extApp.getAppMenus()) {
            System.out.println("  " + m.getName().getLocaleValue() + " (" + m.getNumber() + ")");
        }
    }
}
