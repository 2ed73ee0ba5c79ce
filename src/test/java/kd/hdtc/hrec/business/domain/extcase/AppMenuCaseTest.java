/*
 * Checks that effecting preset extension case 1001 through the extension-case domain service
 * builds an extension app of a freshly saved app and publishes a form into that extension app's
 * menus. Each test starts from an emptied Store. setUp saves an app with one menu and the form
 * hr_demo_report. The helpers build the case parameter and rule, then read the task details back
 * sorted by index. Status "1" on the task and detail rows is the success value, and "2" marks the
 * failed publish step.
 */
package kd.hdtc.hrec.business.domain.extcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.isv.ISVService;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrec.business.common.ServiceFactory;
import kd.hdtc.hrec.business.domain.extcase.bo.ExtCaseParamBo;

/** Effects the preset app-menu case (id 1001) as the host does. */
public class AppMenuCaseTest {
    private String appId;
    private String menuId;

    @Before
    public void setUp() {
        // Emptying the store keeps rows from an earlier test out of loadSingle and out of the
        // emptiness check in unknownCaseWritesNothing.
        Store.reset();
        AppMetadata app = new AppMetadata();
        app.setNumber("hr_demo");
        app.setIsv(ISVService.PLATFORM_ISV);
        AppMenuElement menu = new AppMenuElement();
        menu.setName(new LocaleString("Employees"));
        app.getAppMenus().add(menu);
        appId = AppMetaServiceHelper.save(app).getId();
        // The menu id is read from the local app object after save, and the rule passes it on as
        // menuid.
        menuId = app.getAppMenus().get(0).getId();
        FormMetadata form = new FormMetadata();
        form.setNumber("hr_demo_report");
        form.setName(new LocaleString("Demo report"));
        MetadataDao.save(form);
    }

    /**
     * Wraps the case id, given as a string, and the rule map in an ExtCaseParamBo, and returns the
     * boolean that the service's effect call gives back.
     */
    private static boolean effect(String caseId, Map<String, Object> rule) {
        ExtCaseParamBo param = new ExtCaseParamBo();
        param.setExtCaseId(caseId);
        param.setCaseDataRule(rule);
        return ServiceFactory.getService(IExtCaseManageDomainService.class).effect(param);
    }

    /**
     * With withMenu false the rule carries only appId and has no menuPublishCfg, which lets the
     * second step fail while the first still succeeds.
     */
    private Map<String, Object> rule(boolean withMenu) {
        Map<String, Object> rule = new HashMap<>();
        rule.put("appId", appId);
        if (withMenu) {
            Map<String, Object> menuCfg = new HashMap<>();
            menuCfg.put("appId", appId);
            menuCfg.put("menuid", menuId);
            menuCfg.put("formId", "hr_demo_report");
            rule.put("menuPublishCfg", menuCfg);
        }
        return rule;
    }

    /**
     * Sorting by index puts the extension-app step at position 0 and the menu-publish step at
     * position 1.
     */
    private static DynamicObject[] details() {
        return BusinessDataServiceHelper.load("hrec_taskdetail", "index,execstatus,result,errormsg",
                new QFilter[] {new QFilter("task.extcase", "=", 1001L)}, "index");
    }

    @Test
    public void effectCreatesTheExtensionAppAndPublishesTheMenu() {
        assertTrue(effect("1001", rule(true)));

        DynamicObject task = BusinessDataServiceHelper.loadSingle("hrec_taskrecord", new QFilter[] {new QFilter("extcase", "=", 1001L)});
        assertEquals("1", task.getString("execstatus"));
        // The extension app's id is taken from the task's execctx JSON under extAppNumber, and
        // each detail result must mention it.
        String extAppId = JSON.parseObject(task.getString("execctx")).getString("extAppNumber");
        DynamicObject[] details = details();
        assertEquals(2, details.length);
        for (DynamicObject detail : details) {
            assertEquals("1", detail.getString("execstatus"));
            assertTrue(detail.getString("result").contains(extAppId));
        }
        AppMetadata extApp = AppMetaServiceHelper.loadAppMetadataById(extAppId, false);
        // The extension app records the saved app as its master, and its menus now hold the
        // published form.
        assertEquals(appId, extApp.getMasterId());
        assertTrue(extApp.getAppMenus().stream().anyMatch(m -> "hr_demo_report".equals(m.getNumber())));
    }

    @Test
    public void ruleWithoutMenuConfigFailsOnlyThePublishStep() {
        // Without menu config the whole effect reports false, and the task status is anything but
        // "1".
        assertFalse(effect("1001", rule(false)));
        DynamicObject task = BusinessDataServiceHelper.loadSingle("hrec_taskrecord", new QFilter[] {new QFilter("extcase", "=", 1001L)});
        assertNotEquals("1", task.getString("execstatus"));
        DynamicObject[] details = details();
        assertEquals("1", details[0].getString("execstatus"));
        assertEquals("2", details[1].getString("execstatus"));
        assertTrue(details[1].getString("errormsg").contains("missing menuCfg in runParam"));
    }

    @Test
    public void unknownCaseWritesNothing() {
        try {
            // Id 999 has no case, so the exception comes before any task row is written and the
            // task table stays empty.
            effect("999", rule(true));
            fail();
        } catch (HRDBSBizException e) {
            assertEquals("can not find extCase by extCaseId: 999", e.getMessage());
        }
        assertTrue(Store.rows("hrec_taskrecord").isEmpty());
    }
}
