/*
 * Tests presets 1610 to 1612, which add mirror controls to the platform bill kd_leavebill through
 * its ISV extension, or to a new bill made from a template. The mirror config comes either from
 * the rule's mirrorparams JSON array or from the business entity's entry rows. The assertions read
 * the extension's design metadata to check the control tree, the generated key fields, the patched
 * key-field ids and the deduplicated operations. The file-map rows and the captured generation
 * parameters in DynamicMetadataApplicationServiceImpl.GENERATED are checked too.
 */
package kd.hdtc.hrec.business.domain.extcase.caserule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.metadata.form.control.mirror.MirrorControlAp;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdbs.business.application.service.metadata.impl.DynamicMetadataApplicationServiceImpl;
import kd.hdtc.hrdbs.business.domain.metadata.impl.util.MetadataUtils;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;

/** The HR bill cases with mirror controls (preset 1610-1612), effected on a platform bill kd_leavebill (current ISV "hrext"). */
public class HRBillMirrorCaseTest {
    /** Main mirror: its key field is not mirrored, so the key field id comes from the generated entity. */
    private static final String MAIN = JSON.toJSONString(mirror("main", "Leave", "[{\"mirror\":true,\"mirFieldKey\":\"kd_days\","
        + "\"mirFieldName\":\"Days\",\"mirFieldType\":\"TextField\"},{\"mirror\":false,\"mirFieldKey\":\"mirdataid\",\"srcFieldId\":\"s_pk\"}]"));
    /**
     * Entry mirror: kd_member is mirrored with a MaxLength of 50, while kd_skip is not mirrored
     * and has no source field, so no item is made for it.
     */
    private static final String ENTRY = JSON.toJSONString(mirror("entry", "Family", "[{\"mirror\":true,\"mirFieldKey\":\"kd_member\","
        + "\"mirFieldType\":\"TextField\",\"mirFieldConfig\":\"{\\\"MaxLength\\\":50}\"},{\"mirror\":false,\"mirFieldKey\":\"kd_skip\"}]"));

    private String appId;

    @Before
    public void setUp() {
        Store.reset();
        // GENERATED is static, so clearing it makes index 0 and 1 in the rerun test refer to this
        // test's own runs.
        DynamicMetadataApplicationServiceImpl.GENERATED.clear();
        appId = MetadataFixtures.app("hr_app");
        MetadataFixtures.form("kd_leavebill", "BillFormModel", appId, "BU1");
    }

    private static JSONObject mirror(String type, String name, String allFields) {
        JSONObject cfg = new JSONObject();
        cfg.put("MirrorType", type);
        cfg.put("SrcEntityName", name);
        cfg.put("WritebackEnabled", true);
        // "save, submit,save" must become the operations save and submit, trimmed and
        // deduplicated.
        cfg.put("OperationKeys", "save, submit,save");
        cfg.put("MirrorAllFieldEntry", allFields);
        // MirrorFields maps source s_days to kd_days; after effect its mirId is patched to the id
        // of the generated kd_days item.
        cfg.put("MirrorFields", "[{\"srcId\":\"s_days\",\"mirFieldKey\":\"kd_days\"}]");
        return cfg;
    }

    private static Map<String, Object> rule(String mirrorParams) {
        Map<String, Object> rule = new HashMap<>();
        // A null value drops the rule config, so the mirror config is read from the business
        // entity's entry rows.
        rule.put("mirrorparams", mirrorParams);
        return rule;
    }

    private static List<String> statuses(long caseId) {
        return Arrays.stream(BusinessDataServiceHelper.load("hrec_taskdetail", "index,execstatus",
            new QFilter[] {new QFilter("task.extcase", "=", caseId)}, "index")).map(d -> d.getString("execstatus")).collect(Collectors.toList());
    }

    private static String extId() {
        // Resolves the form id of kd_leavebill's ISV extension through the extension number that
        // MetadataUtils gives for it.
        return MetadataDao.getIdByNumber(MetadataUtils.getExtMetaNumber("kd_leavebill", false), MetaCategory.Form);
    }

    private static FormMetadata extForm() {
        return (FormMetadata) MetadataDao.readMeta(extId(), MetaCategory.Form);
    }

    private static EntityMetadata extEntity() {
        return (EntityMetadata) MetadataDao.readMeta(extId(), MetaCategory.Entity);
    }

    private static String pkFieldIdInDesign(String controlKey) {
        // Reads the design metadata, not the runtime metadata, so it shows whether effect wrote
        // the key-field id back.
        return ((MirrorControlAp) extForm().getItem(controlKey)).getMirrorParam().getMirPkFieldId();
    }

    private static FieldParam field(MetadataGenParam param, String number) {
        return param.getFieldParamList().stream().filter(f -> number.equals(f.getNumber())).findFirst().orElse(null);
    }

    @Test
    public void mirrorCaseExtendsTheBillPatchesPkFieldIdsAndSendsTheFileMap() {
        DynamicObject biz = MetadataFixtures.bizEntity("kd_leavebill", "Leave bill");
        MetadataFixtures.row(biz, 1, 0, "headfield", "kd_reason", "TextField", "", "0", false).set("logicentityfield", "reason");
        MetadataFixtures.row(biz, 2, 0, "headfield", "kd_old", "TextField", "", "0", true).set("logicentityfield", "old");
        MetadataFixtures.row(biz, 3, 0, "headfield", "kd_kept", "TextField", "", "2", false).set("logicentityfield", "kept");
        MetadataFixtures.row(biz, 4, 0, "headfield", "kd_gone", "TextField", "", "1", false).set("logicentityfield", "gone");
        MetadataFixtures.row(biz, 6, 0, "entity", "kd_edu", "", "", "0", false);
        MetadataFixtures.row(biz, 7, 6, "entityfield", "kd_school", "TextField", "", "0", false).set("logicentityfield", "school");
        // Pre-existing file-map row for kd_gone; because that head row has status "1", effect must
        // remove it.
        DynamicObject old = new DynamicObject(Store.type("hpfs_filemap"));
        old.set("entitynumber", "kd_leavebill");
        old.set("sourcefield", "kd_gone");
        old.set("sourceentry", "");
        old.set("targetentity", "kd_leavebill");
        old.set("targetfield", "gone");
        Store.save(old);

        assertTrue(MetadataFixtures.effect(1612, biz, rule("[" + MAIN + "," + ENTRY + "]")));

        // Case 1612 runs three detail steps, all successful.
        assertEquals(Arrays.asList("1", "1", "1"), statuses(1612));
        FormMetadata form = extForm();
        // main mirror (position 0) and entry mirror (position 1), keys cut to 20 behind the ISV prefix
        assertEquals(form.getItem("n_extinfo").getId(), form.getItem("hrext_mirrorcontrola").getParentId());
        assertEquals(form.getItem("hrext_mirrorcontrola").getId(), form.getItem("hrext_fieldsetpa_mir").getParentId());
        assertEquals(form.getItem("hrext_advconchi_mir1").getId(), form.getItem("hrext_entry_mir1").getParentId());
        EntityMetadata entity = extEntity();
        // kd_member sits in the generated entry hrext_entry_mir1 and keeps the MaxLength from its
        // mirFieldConfig.
        assertEquals(entity.getItem("hrext_entry_mir1").getId(), entity.getItem("kd_member").getParentId());
        assertEquals(50, ((Number) entity.getItem("kd_member").getProp("MaxLength")).intValue());
        assertNull(entity.getItem("kd_skip"));
        List<Object> ops = (List<Object>) entity.getRootEntity().getProp("Operations");
        assertEquals(Arrays.asList("save", "submit"), ops.stream().map(o -> ((Map<?, ?>) o).get("Key")).collect(Collectors.toList()));
        // the design metadata now points each mirror control at its generated key field and mirrored fields
        assertEquals(entity.getItem("hrext_mirdataid_mir").getId(), pkFieldIdInDesign("hrext_mirrorcontrola"));
        assertEquals(entity.getItem("hrext_entrymird_mir1").getId(), pkFieldIdInDesign("hrext_mirrorcontrol1"));
        String mirrorFields = ((MirrorControlAp) form.getItem("hrext_mirrorcontrola")).getMirrorParam().getMirrorFields();
        assertEquals(entity.getItem("kd_days").getId(), JSON.parseArray(mirrorFields).getJSONObject(0).getString("mirId"));
        // file map: new rows added, the deleted one removed, synced and existing rows left out
        List<String> maps = Store.rows("hpfs_filemap").stream().map(r -> r.getString("sourcefield") + "|" + r.getString("sourceentry")
            + "|" + r.getString("targetentity") + "|" + r.getString("targetfield")).sorted().collect(Collectors.toList());
        // kd_reason (status "0", head) maps with an empty entry to the bill itself, and kd_school
        // maps inside kd_edu to kd_edu. kd_old is synced and kd_kept has status "2", so neither
        // adds a row.
        assertEquals(Arrays.asList("kd_reason||kd_leavebill|reason", "kd_school|kd_edu|kd_edu|school"), maps);
    }

    @Test
    public void configFromUnsyncedRowsIsNumberedAfterSyncedOnesAndAPartialPatchLeavesTheDesign() {
        DynamicObject biz = MetadataFixtures.bizEntity("kd_leavebill", "Leave bill");
        DynamicObject synced = biz.getDynamicObjectCollection("entryentity").addNew();
        // The synced row's MAIN config is skipped, so no hrext_mirrorcontrola is generated.
        synced.set("issync", true);
        synced.set("mirrorparams_tag", MAIN);
        DynamicObject noFields = biz.getDynamicObjectCollection("entryentity").addNew();
        noFields.set("mirrorparams_tag", "{\"MirrorType\":\"main\"}");
        // This unsynced row becomes control 1, and its name is the alias text before the
        // parenthesised number.
        noFields.set("alias", "Contract (hr_contract)");
        DynamicObject entry = biz.getDynamicObjectCollection("entryentity").addNew();
        entry.set("mirrorparams_tag", ENTRY);

        assertTrue(MetadataFixtures.effect(1610, biz, rule(null)));

        assertEquals(Arrays.asList("1", "1"), statuses(1610));
        FormMetadata form = extForm();
        assertNull(form.getItem("hrext_mirrorcontrola"));
        assertEquals("Contract", form.getItem("hrext_mirrorcontrol1").getName().getLocaleValue());
        // The ENTRY row is numbered 2, after the one before it, so its key field is
        // hrext_entrymird_mir2.
        assertNotNull(extEntity().getItem("hrext_entrymird_mir2"));
        // the first mirror has no key field, so no mirror control's design is patched
        assertNull(pkFieldIdInDesign("hrext_mirrorcontrol2"));
    }

    @Test
    public void rerunTakesTheDeployedPkFieldIdIntoTheConfig() {
        DynamicObject biz = MetadataFixtures.bizEntity("kd_leavebill", "Leave bill");
        assertTrue(MetadataFixtures.effect(1610, biz, rule("[" + MAIN + "]")));
        String deployed = pkFieldIdInDesign("hrext_mirrorcontrola");
        // On the first run no key field is deployed yet, so the generated key field carries no
        // preferred id.
        assertNull(field(DynamicMetadataApplicationServiceImpl.GENERATED.get(0), "hrext_mirdataid_mir").getPreferredId());

        assertTrue(MetadataFixtures.effect(1610, biz, rule("[" + MAIN + "]")));

        // The second run passes the key-field id read from the design as the preferred id, so the
        // regenerated field keeps the deployed id.
        assertEquals(deployed, field(DynamicMetadataApplicationServiceImpl.GENERATED.get(1), "hrext_mirdataid_mir").getPreferredId());
    }

    @Test
    public void saveCaseGeneratesANewBillFromTheTemplate() {
        MetadataFixtures.form("kd_billtpl", "BillFormModel", appId, "BU2");
        DynamicObject biz = MetadataFixtures.bizEntity("kd_newbill", "New bill");
        Map<String, Object> rule = rule("[" + MAIN + "]");
        // tplNumber makes case 1611 generate kd_newbill as a new bill inheriting from kd_billtpl
        // instead of extending a bill.
        rule.put("tplNumber", "kd_billtpl");

        assertTrue(MetadataFixtures.effect(1611, biz, rule));

        assertEquals(Arrays.asList("1", "1"), statuses(1611));
        String id = MetadataDao.getIdByNumber("kd_newbill", MetaCategory.Form);
        FormMetadata form = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
        EntityMetadata entity = (EntityMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Entity);
        assertEquals(MetadataDao.getIdByNumber("kd_billtpl", MetaCategory.Form), form.getParentId());
        // In the new bill's runtime metadata the main mirror control points at its generated key
        // field.
        assertEquals(entity.getItem("hrext_mirdataid_mir").getId(),
            ((MirrorControlAp) form.getItem("hrext_mirrorcontrola")).getMirrorParam().getMirPkFieldId());
    }
}
