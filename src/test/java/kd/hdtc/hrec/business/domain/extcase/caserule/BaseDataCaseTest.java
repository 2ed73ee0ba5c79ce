/*
 * Tests presets 1310 (a new base-data entity made from a template) and 1311 (an extension of an
 * existing base-data form) on business entities built with MetadataFixtures. Each case is expected
 * to run as one task with two successful details, to write a business-entity record and a menu
 * relation, and to leave the generated metadata readable through MetadataUtils. The static helpers
 * item, data, assertRanAndRecorded and configRow are shared with HRBillCaseTest. Setup empties the
 * Store and creates app A1 with template tpl_a in function group BU1.
 */
package kd.hdtc.hrec.business.domain.extcase.caserule;

import static kd.hdtc.hrec.business.domain.extcase.caserule.MetadataFixtures.bizEntity;
import static kd.hdtc.hrec.business.domain.extcase.caserule.MetadataFixtures.effect;
import static kd.hdtc.hrec.business.domain.extcase.caserule.MetadataFixtures.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.MetaItem;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdbs.common.exception.HDTCBizException;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

/** Effects the preset base-data cases (1310 new entity, 1311 extension) on business entities made here. */
public class BaseDataCaseTest {
    private String appId;
    private String tplId;

    @Before
    public void setUp() {
        Store.reset();
        appId = MetadataFixtures.app("A1");
        tplId = MetadataFixtures.form("tpl_a", "BaseFormModel", appId, "BU1");
    }

    /**
     * A null tplNumber leaves the rule without a template; the extension case 1311 works this way,
     * while 1310 is rejected. The menu config always points at menu m1 with ispublished false.
     */
    private Map<String, Object> rule(String tplNumber) {
        Map<String, Object> rule = new HashMap<>();
        rule.put("tplNumber", tplNumber);
        rule.put("appId", appId);
        Map<String, Object> menu = new HashMap<>();
        menu.put("menuid", "m1");
        menu.put("ispublished", false);
        rule.put("menuCfg", menu);
        return rule;
    }

    /**
     * Linear search by key over metadata items or controls; returns null when the key is missing,
     * which the tests use to assert that a field is absent.
     */
    static <T extends MetaItem> T item(List<T> items, String key) {
        for (T item : items) {
            if (key.equals(item.getKey())) {
                return item;
            }
        }
        return null;
    }

    /** The generation parameter the task of that business entity ran with. */
    static JSONObject data(String number) {
        // Scans every task row and parses its execparam JSON, matching on bizEntityNumber because
        // several tasks can exist in one test; returns null when none matches.
        for (DynamicObject task : Store.rows("hrec_taskrecord")) {
            JSONObject param = JSON.parseObject(task.getString("execparam"));
            if (number.equals(param.getString("bizEntityNumber"))) {
                return param.getJSONObject("data");
            }
        }
        return null;
    }

    /** Task and details ended "1", result_entity_number in the context, the record and the menu row written. */
    static void assertRanAndRecorded(long caseId, String number) {
        DynamicObject task = BusinessDataServiceHelper.loadSingle("hrec_taskrecord", new QFilter[] {new QFilter("extcase", "=", caseId)});
        assertEquals("1", task.getString("execstatus"));
        // The execctx JSON must name the generated or extended entity under result_entity_number.
        assertEquals(number, JSON.parseObject(task.getString("execctx")).getString("result_entity_number"));
        DynamicObject[] details = BusinessDataServiceHelper.load("hrec_taskdetail", "index,execstatus",
            new QFilter[] {new QFilter("task", "=", task.getPkValue())}, "index");
        assertEquals(2, details.length);
        for (DynamicObject detail : details) {
            assertEquals("1", detail.getString("execstatus"));
        }
        DynamicObject record = BusinessDataServiceHelper.loadSingle("hrec_bizentityrecord",
            new QFilter[] {new QFilter("bizentitynumber", "=", number)});
        // The record's result is matched as raw JSON text containing the metadataNumber pair.
        assertTrue(record.getString("result").contains("\"metadataNumber\":\"" + number + "\""));
        DynamicObject menuRel = BusinessDataServiceHelper.loadSingle("hrec_menurelcfg", new QFilter[] {new QFilter("menuid", "=", "m1")});
        assertEquals("munu", menuRel.getString("type"));
        // The menu relation row for m1 must point at the form id resolved from the entity number.
        assertEquals(MetadataDao.getIdByNumber(number, MetaCategory.Form), menuRel.getString("form.id"));
    }

    @Test
    public void newBaseDataIsGeneratedFromTheTemplate() {
        DynamicObject be = bizEntity("kd_bd1", "BD one");
        // Head field f1 carries MaxLength 50 in its JSON config, which must reach the generated
        // entity item.
        row(be, 1, 0, "headfield", "f1", "TextField", "{\"MaxLength\":50,\"MinLength\":2}", "0", false);
        // f2 is a base-data field referencing the template id, so its list column becomes f2.name
        // at position 1 of fieldParamList.
        row(be, 2, 0, "headfield", "f2", "BasedataField", "{\"BaseEntityId\":\"" + tplId + "\",\"caption\":\"tpl\"}", "0", false);
        row(be, 3, 0, "entity", "e1", "EntryEntity", null, "0", false);
        row(be, 4, 3, "entityfield", "ef1", "DecimalField", "{\"Precision\":10,\"Scale\":2}", "0", false);

        assertTrue(effect(1310, be, rule("tpl_a")));

        assertRanAndRecorded(1310, "kd_bd1");
        FormMetadata form = MetadataUtils.getFormMetadataByNumber("kd_bd1");
        // The new form inherits from the template, belongs to app A1 and takes the template's
        // function group BU1.
        assertEquals(tplId, form.getParentId());
        assertEquals(appId, form.getBizappId());
        assertEquals("BU1", Store.get("bos_formmeta", form.getId()).getString("bizunitid"));
        List<EntityItem<?>> items = MetadataUtils.getAllEntityItems("kd_bd1");
        assertEquals(50, item(items, "f1").getProp("MaxLength"));
        assertEquals(tplId, item(items, "f2").getProp("BaseEntityId"));
        assertEquals("DecimalField", item(items, "ef1").getTypeName());
        assertEquals(item(items, "e1").getId(), item(items, "ef1").getParentId());
        List<ControlAp<?>> controls = form.getItems();
        // With no panel config, head fields go into fs_baseinfo and entry e1 into its own
        // container acc_e1. The n_extinfo panel sits under conentpanel.
        assertEquals(item(controls, "fs_baseinfo").getId(), item(controls, "f1").getParentId());
        assertEquals(item(controls, "acc_e1").getId(), item(controls, "e1").getParentId());
        assertEquals(item(controls, "conentpanel").getId(), item(controls, "n_extinfo").getParentId());
        JSONArray columns = data("kd_bd1").getJSONArray("fieldParamList");
        assertEquals("f2.name", columns.getJSONObject(1).getJSONObject("fieldListParam").getString("fieldListNumber"));
    }

    @Test
    public void panelConfigOfTheTemplateHoldsForANewBaseData() {
        // field.panel.config maps a template id to a fieldset key, so head fields of an entity
        // made from tpl_a land in fs_tpl instead of fs_baseinfo.
        Store.save(configRow("field.panel.config", "{\"" + tplId + "\":\"fs_tpl\"}"));
        DynamicObject be = bizEntity("kd_bd5", "BD five");
        row(be, 1, 0, "headfield", "f1", "TextField", null, "0", false);

        assertTrue(effect(1310, be, rule("tpl_a")));

        List<ControlAp<?>> controls = MetadataUtils.getFormMetadataByNumber("kd_bd5").getItems();
        assertEquals(item(controls, "fs_tpl").getId(), item(controls, "f1").getParentId());
    }

    @Test
    public void extensionOfABaseDataGoesIntoTheIsvExtension() {
        String baseId = MetadataFixtures.form("kd_bd0", "BaseFormModel", appId, "BU1");
        // Here the panel config is keyed by the base form's own id, since an extension has no
        // template.
        Store.save(configRow("field.panel.config", "{\"" + baseId + "\":\"fs_custom\"}"));
        DynamicObject be = bizEntity("kd_bd0", "BD zero");
        row(be, 1, 0, "headfield", "f9", "ComboField", "{\"ComboItems\":[{\"Value\":\"1\",\"Caption\":\"one\"}]}", "0", false);

        assertTrue(effect(1311, be, rule(null)));

        assertRanAndRecorded(1311, "kd_bd0");
        // The extension runs as EXTEND_METADATA with the base form as parent.
        assertEquals("EXTEND_METADATA", data("kd_bd0").getJSONObject("baseParam").getString("type"));
        assertEquals(baseId, data("kd_bd0").getJSONObject("baseParam").getString("parentId"));
        // The base form's design metadata stays without f9; the field appears only in the runtime
        // form, under fs_custom and with ISV hrext.
        assertNull(item(((FormMetadata) MetadataDao.readMeta(baseId, MetaCategory.Form)).getItems(), "f9"));
        FormMetadata runtime = MetadataUtils.getFormMetadataByNumber("kd_bd0");
        ControlAp<?> f9 = item(runtime.getItems(), "f9");
        assertEquals(item(runtime.getItems(), "fs_custom").getId(), f9.getParentId());
        assertEquals("hrext", f9.getIsv());
        assertEquals("ComboField", item(MetadataUtils.getAllEntityItems("kd_bd0"), "f9").getTypeName());
    }

    static DynamicObject configRow(String number, String value) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("hrec_baseconfig");
        row.set("number", number);
        row.set("value", value);
        return row;
    }

    @Test
    public void newEntityWithoutTemplateIsRejectedBeforeAnyTask() {
        try {
            effect(1310, bizEntity("kd_bd2", "BD two"), rule(null));
            fail();
        } catch (HDTCBizException e) {
            // The template check throws during effect before any task is created, so the task
            // table stays empty.
            assertEquals("未匹配到继承模版。", e.getMessage());
        }
        assertTrue(Store.rows("hrec_taskrecord").isEmpty());
    }

    @Test
    public void functionGroupComesFromTheRuleThenTheAppHomeThenTheTemplate() {
        // Only the template has a group here, so bizUnitId is BU1.
        effect(1310, bizEntity("kd_bd3", "BD three"), rule("tpl_a"));
        assertEquals("BU1", data("kd_bd3").getJSONObject("baseParam").getString("bizUnitId"));

        // Once the app has its apphome form in BU2, that group wins over the template's BU1.
        MetadataFixtures.form("A1_apphome", "BaseFormModel", appId, "BU2");
        effect(1310, bizEntity("kd_bd4", "BD four"), rule("tpl_a"));
        assertEquals("BU2", data("kd_bd4").getJSONObject("baseParam").getString("bizUnitId"));

        Map<String, Object> rule = rule("tpl_a");
        // An explicit bizUnit in the rule wins over both, and it reaches the saved form's
        // bizunitid.
        rule.put("bizUnit", "BU3");
        effect(1310, bizEntity("kd_bd5", "BD five"), rule);
        assertEquals("BU3", Store.get("bos_formmeta", MetadataDao.getIdByNumber("kd_bd5", MetaCategory.Form)).getString("bizunitid"));

        // App A2 has no apphome and its template has no group, so no function group is found and
        // effect throws.
        String a2 = MetadataFixtures.app("A2");
        MetadataFixtures.form("tpl_nogroup", "BaseFormModel", a2, null);
        rule = rule("tpl_nogroup");
        rule.put("appId", a2);
        try {
            effect(1310, bizEntity("kd_bd6", "BD six"), rule);
            fail();
        } catch (HDTCBizException e) {
            assertTrue(e.getMessage().startsWith("未找到功能分组"));
        }
    }

    @Test
    public void treeRowsBecomeFieldsByStatusSyncAndOrder() {
        TextField name = new TextField();
        name.setKey("name");
        name.setMaxLength(50);
        // The base form already has a name field with MaxLength 50; the row with status "2"
        // updates it to 80.
        MetadataFixtures.form("kd_bd0", "BaseFormModel", appId, "BU1", name);
        DynamicObject be = bizEntity("kd_bd0", "BD zero");
        row(be, 1, 0, "headfield", "name", "TextField", "{\"MaxLength\":80}", "2", false);
        row(be, 2, 0, "headfield", "gone", "TextField", null, "1", false);
        row(be, 3, 0, "headfield", "synced", "TextField", null, "0", true);
        row(be, 4, 0, "headfield", "att", "AttachmentPanelAp", null, "0", false);
        row(be, 5, 0, "headfield", "hm", "HisModelConfigAp", null, "0", false);
        row(be, 6, 9, "entityfield", "early", "TextField", null, "0", false);
        row(be, 9, 0, "entity", "e2", "EntryEntity", null, "2", true);
        row(be, 10, 9, "entityfield", "ef2", "TextField", null, "0", false);
        row(be, 11, 9, "entityfield", "ef3", "TextField", null, "0", true);

        assertTrue(effect(1311, be, rule(null)));

        // Of the head rows only name becomes a field param, as UPDATE. The status "1" row, the
        // synced row, the attachment panel and the history-model row are not field params, and the
        // attachment panel goes to containerParamList under fs_baseinfo.
        JSONObject data = data("kd_bd0");
        JSONArray fields = data.getJSONArray("fieldParamList");
        assertEquals(1, fields.size());
        assertEquals("UPDATE", fields.getJSONObject(0).getString("nodeHandleTypeEnum"));
        JSONObject att = data.getJSONArray("containerParamList").getJSONObject(0);
        assertEquals(Arrays.asList("att", "AttachmentPanelAp", "fs_baseinfo"),
            Arrays.asList(att.getString("number"), att.getString("type"), att.getString("parentNumber")));
        // Entry e2 has status "2" and is synced, yet it still yields an entry param, with no
        // container number. Only one of its child rows (early, ef2, ef3) becomes an entry field,
        // and its type is TextField suffixed with "entry".
        JSONObject entry = data.getJSONArray("entryParamList").getJSONObject(0);
        assertNull(entry.getString("containerNumber"));
        assertEquals(1, entry.getJSONArray("fieldParamList").size());
        assertEquals("TextFieldentry", entry.getJSONArray("fieldParamList").getJSONObject(0).getString("type"));
        List<EntityItem<?>> items = MetadataUtils.getAllEntityItems("kd_bd0");
        assertEquals(80, item(items, "name").getProp("MaxLength"));
        assertEquals(item(items, "e2").getId(), item(items, "ef2").getParentId());
    }
}
