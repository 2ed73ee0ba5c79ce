/*
 * Runs the preset operates for menu relations, entity forbidding, and attach and mass permission
 * relations as steps of real tasks, then checks the rows they write and the ids each step reports.
 * Every run goes through run(), which builds a case, generates a task, overwrites its execctx and
 * requires runTask to succeed; resultIds then reads one step's result back. runOverStoredRow seeds
 * an existing menu relation row to exercise the operate's exist rule, and leaves storedId and
 * savedIds for the caller to check.
 */
package kd.hdtc.hrec.business.domain.taskoperate.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrec.business.common.ServiceFactory;
import kd.hdtc.hrec.business.domain.menurelcfg.entity.IMenuRelCfgEntityService;
import kd.hdtc.hrec.business.domain.taskoperate.ITaskRecordDomainService;
import kd.hdtc.hrec.business.domain.taskoperate.bo.DataResultBo;
import kd.hdtc.hrec.business.domain.taskoperate.bo.PresetDataResultBo;

/** Preset-data operates (preset hrec_operate rows 1501-1504) run as task steps. */
public class PresetDataOperateTest {
    /**
     * Ids of the preset hrec_operate rows used as steps; they are still present after
     * Store.reset().
     */
    private static final long MENU_REL = 1501L;
    private static final long FORBID = 1502L;
    private static final long ATTACH_PERM = 1503L;
    private static final long MASS_PERM = 1504L;

    private final ITaskRecordDomainService taskService = ServiceFactory.getService(ITaskRecordDomainService.class);

    @Before
    public void setUp() {
        Store.reset();
    }

    /** Runs the operates as one task of a new case; ctxJson is put into execctx before the run. */
    private long run(String runParam, String ctxJson, long... operateIds) {
        DynamicObject extCase = BusinessDataServiceHelper.newDynamicObject("hrec_extcase");
        extCase.set("serviceclass", "x");
        for (int i = 0; i < operateIds.length; i++) {
            DynamicObject entry = extCase.getDynamicObjectCollection("entryentity").addNew();
            // Seqs follow argument order, so the operates run in the order passed.
            entry.set("seq", i + 1);
            entry.set("operate", operateIds[i]);
        }
        long caseId = (Long) Store.save(extCase).getPkValue();
        long taskId = taskService.generateTaskRecord(caseId, runParam, "handler.Cls");
        // Generation writes its own execctx holding the handler class, so the test context is set
        // on the stored record afterwards, just before the run.
        Store.get("hrec_taskrecord", taskId).set("execctx", ctxJson);
        // Each scenario here expects every step to succeed.
        assertTrue(taskService.runTask(taskId));
        return taskId;
    }

    private static List<DynamicObject> details(long taskId) {
        return Arrays.asList(BusinessDataServiceHelper.load("hrec_taskdetail", "index,execstatus,errormsg_tag,result",
                new QFilter[] {new QFilter("task", "=", taskId)}, "index"));
    }

    /** The ids the step's result lists under the entity number. */
    private static List<Long> resultIds(DynamicObject detail, String entity) {
        // A step counts only if it finished ("1") and reports exactly one preset-data entry, for
        // the given entity.
        assertEquals("1", detail.getString("execstatus"));
        List<PresetDataResultBo> data = DataResultBo.analysisJsonToData(detail.getString("result"));
        assertEquals(1, data.size());
        assertEquals(entity, data.get(0).getNumber());
        // Each id is converted through its string form, so the list holds Long whatever number
        // type came out of the JSON.
        return data.get(0).getIdOnlyList().stream().map(id -> Long.valueOf(id.toString())).collect(Collectors.toList());
    }

    private static long form(String number) {
        DynamicObject form = BusinessDataServiceHelper.newDynamicObject("bos_formmeta");
        form.set("number", number);
        return (Long) Store.save(form).getPkValue();
    }

    @Test
    public void menuRelationRowIsWrittenForTheGeneratedFormAndFoundByItsMenuId() {
        long formId = form("kd_gen1");
        // The form is named by result_entity_number in execctx, and the menu id comes from menuCfg
        // in the run parameter.
        long taskId = run("{\"menuCfg\":{\"menuid\":\"M1\",\"ispublished\":false}}", "{\"result_entity_number\":\"kd_gen1\"}", MENU_REL);

        List<Long> ids = resultIds(details(taskId).get(0), "hrec_menurelcfg");
        DynamicObject row = Store.get("hrec_menurelcfg", ids.get(0));
        assertEquals(formId, row.getLong("form.id"));
        assertEquals("munu", row.getString("type"));
        assertEquals("kd_gen1", row.getString("name"));
        // The row number begins with the form number, kd_gen1.
        assertTrue(row.getString("number").startsWith("kd_gen1"));

        Map<String, List<DynamicObject>> byMenu = ServiceFactory.getService(IMenuRelCfgEntityService.class)
                .batchLoadMenuRelCfgs(Arrays.asList("M1", "M2"));
        assertEquals(Collections.singleton("M1"), byMenu.keySet());
        assertEquals(ids.get(0).longValue(), byMenu.get("M1").get(0).getLong("id"));
    }

    @Test
    public void menuRelationFallsBackToMenuCfgFormNumberAndWritesNothingWithoutMenuCfg() {
        long formId = form("kd_cfg");
        // With an empty execctx, the form is taken from menuCfg's "form.number".
        long taskId = run("{\"menuCfg\":{\"menuid\":\"M1\",\"form.number\":\"kd_cfg\"}}", "", MENU_REL);
        List<Long> ids = resultIds(details(taskId).get(0), "hrec_menurelcfg");
        assertEquals(formId, Store.get("hrec_menurelcfg", ids.get(0)).getLong("form.id"));

        Store.reset();
        // Without menuCfg the step still finishes, reports no ids and writes no row.
        taskId = run("{}", "{\"result_entity_number\":\"kd_cfg\"}", MENU_REL);
        assertTrue(resultIds(details(taskId).get(0), "hrec_menurelcfg").isEmpty());
        assertTrue(Store.rows("hrec_menurelcfg").isEmpty());
    }

    /**
     * Set by runOverStoredRow: the seeded row's id and the ids the step reported.
     */
    private long storedId;
    private List<Long> savedIds;

    /** A stored enabled "munu" row for the form, then the operate under the given exist rule code; the one row after. */
    private DynamicObject runOverStoredRow(String existRule) {
        Store.reset();
        long formId = form("kd_f");
        DynamicObject stored = BusinessDataServiceHelper.newDynamicObject("hrec_menurelcfg");
        stored.set("form", formId);
        stored.set("type", "munu");
        stored.set("enable", "1");
        stored.set("menuid", "old");
        storedId = (Long) Store.save(stored).getPkValue();
        // The exist rule is set on the preset operate row itself after the reset; its code decides
        // what happens to the enabled munu row already stored for kd_f.
        Store.get("hrec_operate", MENU_REL).set("existrule", existRule);

        long taskId = run("{\"menuCfg\":{\"menuid\":\"new\"}}", "{\"result_entity_number\":\"kd_f\"}", MENU_REL);
        savedIds = resultIds(details(taskId).get(0), "hrec_menurelcfg");
        List<DynamicObject> rows = Store.rows("hrec_menurelcfg");
        // Whatever the rule, exactly one relation row remains.
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    @Test
    public void existRulesReplaceUpdateOrKeepTheStoredRow() {
        // delete then insert: the stored row goes, a new one with a new id takes its place
        DynamicObject row = runOverStoredRow("1");
        assertNotEquals(storedId, row.getLong("id"));
        assertEquals("new", row.getString("menuid"));
        assertEquals(Collections.singletonList(row.getLong("id")), savedIds);

        // update: the stored row keeps its id and takes the new values
        row = runOverStoredRow("2");
        assertEquals(storedId, row.getLong("id"));
        assertEquals("new", row.getString("menuid"));
        assertEquals("kd_f", row.getString("name"));
        assertEquals(Collections.singletonList(storedId), savedIds);

        // skip (empty or unknown code): the stored row stays as it was, nothing is saved
        for (String skip : new String[] {"", "9"}) {
            row = runOverStoredRow(skip);
            assertEquals(storedId, row.getLong("id"));
            assertEquals("old", row.getString("menuid"));
            assertTrue(savedIds.isEmpty());
        }
    }

    @Test
    public void personStepsWriteTheForbidRowAndTheAttachAndMassPermissionRelations() {
        // Three steps run in one task: the entity comes from premRelateEntityNumber in execctx and
        // the app from permPublicBizApp in the run parameter.
        long taskId = run("{\"permPublicBizApp\":\"APP1\"}", "{\"premRelateEntityNumber\":\"kd_person\"}",
                FORBID, ATTACH_PERM, MASS_PERM);
        List<DynamicObject> details = details(taskId);

        List<Long> forbidIds = resultIds(details.get(0), "hrcs_entityforbid");
        DynamicObject forbid = Store.get("hrcs_entityforbid", forbidIds.get(0));
        assertEquals("kd_person", forbid.getString("entitytypeid"));
        // The forbid row's app is a fixed value, not the run's APP1; forbidtype is "3" and there
        // is no permission item.
        assertEquals("1WXBPN7+OHJZ", forbid.getString("app"));
        assertEquals("", forbid.getString("permitem"));
        assertEquals("3", forbid.getString("forbidtype"));

        // The attach step writes three relations and the mass step two, five main permission items
        // in all, each tied to kd_person and APP1.
        assertEquals(3, resultIds(details.get(1), "hrcs_permrelat").size());
        assertEquals(2, resultIds(details.get(2), "hrcs_permrelat").size());
        Map<String, DynamicObject> perms = Store.rows("hrcs_permrelat").stream()
                .collect(Collectors.toMap(r -> r.getString("mainpermitem"), r -> r));
        assertEquals(new TreeSet<>(Arrays.asList("QXX0001", "QXX0002", "QXX0003", "QXX0020", "QXX0021")), perms.keySet());
        for (DynamicObject perm : perms.values()) {
            assertEquals("kd_person", perm.getString("entitytype.id"));
            assertEquals("APP1", perm.getString("bizapp.id"));
            assertEquals("APP1", perm.getString("appcombo"));
        }
        // The QXX0001 relation's entry covers the person entity itself with three permission items
        // joined by commas, and it is not marked system preset.
        DynamicObject view = perms.get("QXX0001").getDynamicObjectCollection("entryentity").get(0);
        assertEquals("kd_person", view.getString("entitytypeid.id"));
        assertEquals("QXXATTACH003,QXXATTACH005,QXXATTACH008", view.getString("permitemid"));
        assertFalse(view.getBoolean("issyspreset"));
        // The QXX0021 entry targets hspm_assignmentquery instead of the person entity.
        DynamicObject export = perms.get("QXX0021").getDynamicObjectCollection("entryentity").get(0);
        assertEquals("hspm_assignmentquery", export.getString("entitytypeid.id"));
        assertEquals("HRCOREQXX0003", export.getString("permitemid"));
    }

    @Test
    public void skipRuleRerunAddsNoRowsAndNoEntityGivesNoForbidRow() {
        String ctx = "{\"premRelateEntityNumber\":\"kd_person\"}";
        run("{\"permPublicBizApp\":\"APP1\"}", ctx, FORBID, ATTACH_PERM);
        // A second identical run finds the rows already there: both steps finish with no ids, and
        // the store still holds one forbid row and three relations.
        long again = run("{\"permPublicBizApp\":\"APP1\"}", ctx, FORBID, ATTACH_PERM);
        assertTrue(resultIds(details(again).get(0), "hrcs_entityforbid").isEmpty());
        assertTrue(resultIds(details(again).get(1), "hrcs_permrelat").isEmpty());
        assertEquals(1, Store.rows("hrcs_entityforbid").size());
        assertEquals(3, Store.rows("hrcs_permrelat").size());

        Store.reset();
        // With no entity number in execctx, the forbid step finishes without writing a row.
        long none = run("{}", "{}", FORBID);
        assertTrue(resultIds(details(none).get(0), "hrcs_entityforbid").isEmpty());
        assertTrue(Store.rows("hrcs_entityforbid").isEmpty());
    }
}
