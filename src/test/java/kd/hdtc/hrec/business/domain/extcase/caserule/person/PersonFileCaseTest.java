/*
 * Effects preset case 1401 on the person model hrpi_perhobby with different sets of host forms and
 * flags, and checks which steps run and what they generate. rule chooses the host forms as a comma
 * list, single- or multi-line cards, and the attach type, with timeline always on. The card and
 * mobile layout numbers are prefixed with the current ISV id, so setUp builds them after the host
 * data. Tests that effect twice show the second run finding the embeds the first one made and
 * running fewer steps. The last test shows a model without a function group stopping before any
 * task is written.
 */
package kd.hdtc.hrec.business.domain.extcase.caserule.person;

import static kd.hdtc.hrec.business.domain.extcase.caserule.person.PersonFixtures.MODEL;
import static kd.hdtc.hrec.business.domain.extcase.caserule.person.PersonFixtures.PF_CASE;
import static kd.hdtc.hrec.business.domain.extcase.caserule.person.PersonFixtures.doneSteps;
import static kd.hdtc.hrec.business.domain.extcase.caserule.person.PersonFixtures.effect;
import static kd.hdtc.hrec.business.domain.extcase.caserule.person.PersonFixtures.lastTask;
import static kd.hdtc.hrec.business.domain.extcase.caserule.person.PersonFixtures.rowsWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.isv.ISVService;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdbs.common.exception.HDTCBizException;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrec.business.common.ServiceFactory;
import kd.hdtc.hrec.business.domain.taskoperate.ITaskRecordDomainService;

/** Effects the preset person-file case (1401) on a person model entity and the managed-file forms put into the stand-in. */
public class PersonFileCaseTest {
    /**
     * Naming all three host forms turns on isForm, isMyForm and isMob in the run parameter.
     */
    private static final String ALL_FORMS = "hspm_ermanfilereform,hspm_myermanfilereform,hspm_ermanfilemob";
    /**
     * The PC layout that the first single-line effect creates and embeds in the PC form.
     */
    private static final String LAYOUT = "hspm_perhobby_ly";
    private String card;
    private String mobLayout;

    @Before
    public void setUp() {
        Store.reset();
        PersonFixtures.host();
        // With an ISV id X, the card is X_hspm_perhobby_e and the mobile layout is
        // X_hspm_perhobby_emly.
        card = ISVService.getISVInfo().getId() + "_hspm_perhobby_e";
        mobLayout = ISVService.getISVInfo().getId() + "_hspm_perhobby_emly";
    }

    /**
     * comboValue lists the host forms to act on. timeline is always TRUE, which is why the first
     * test expects an iscurrentdata join in the assignment query.
     */
    static Map<String, Object> rule(String comboValue, boolean mulline, String attachType) {
        Map<String, Object> rule = new HashMap<>();
        rule.put("comboValue", comboValue);
        rule.put("mulline", mulline);
        rule.put("timeline", Boolean.TRUE);
        rule.put("attachtype", attachType);
        return rule;
    }

    /** The ShowParam of the embedded-form control of that key on the host form (extensions merged). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> showParam(String hostForm, String key) {
        // Reads the form with its extensions merged, so show parameters the case wrote into an
        // extension are visible here.
        return (Map<String, Object>) MetadataUtils.getFormMetadataByNumber(hostForm).getItem(key).getProp("ShowParam");
    }

    @Test
    public void firstEffectGeneratesCardLayoutsEmbedsQueryAndPermissionRowsInOrder() {
        assertTrue(effect(PF_CASE, rule(ALL_FORMS, false, "assign")));

        DynamicObject task = lastTask(PF_CASE);
        assertEquals("1", task.getString("execstatus"));
        // Ten steps in run order, each ended "1".
        assertEquals(Arrays.asList("op_person_card_single", "op_person_attachperm", "op_person_myfile_embed", "op_person_mob_layout",
            "op_person_mob_embed", "op_person_pc_layout", "op_person_massperm", "op_person_forbid", "op_person_file_embed",
            "op_person_assign_query"), doneSteps(task));
        // run parameters: the model's non-platform fields and entries, the flags, no embeds yet
        JSONObject param = JSON.parseObject(task.getString("execparam"));
        JSONObject data = param.getJSONObject("data");
        // Only fields belonging to the current ISV are listed. number, assignment and employee are
        // platform fields and are left out. award sits in awardentry, so it appears under the
        // entry instead.
        assertEquals(Arrays.asList("hobby", "level", "photo"), data.getJSONArray("fieldParamList").stream()
            .map(f -> ((JSONObject) f).getString("number")).collect(Collectors.toList()));
        JSONObject entry = data.getJSONArray("entryParamList").getJSONObject(0);
        assertEquals("awardentry", entry.getString("entryKey"));
        // An entry field's type is its field type with "entry" appended, so TextField becomes
        // TextFieldentry.
        assertEquals("TextFieldentry", entry.getJSONArray("fieldParamList").getJSONObject(0).getString("type"));
        assertTrue(param.getBoolean("isForm") && param.getBoolean("isMyForm") && param.getBoolean("isMob"));
        // On a first run every embed flag is false, because no host form embeds anything yet.
        assertFalse(param.getBoolean("isEmbedForm") || param.getBoolean("isMyEmbedForm") || param.getBoolean("isEmbedFormMob"));

        // the card entity: on the model's table, with the model's fields, known to later steps
        assertEquals(card, JSON.parseObject(task.getString("execctx")).getString("EmbedEntityNumber"));
        MainEntityType cardType = EntityMetadataCache.getDataEntityType(card);
        // The card reuses the model's table, t_hrpi_perhobby.
        assertEquals("t_hrpi_perhobby", cardType.getAlias());
        assertNotNull(cardType.getProperties().get("hobby"));
        assertTrue(MetadataUtils.isExist(LAYOUT));
        // The mobile layout shows the three non-platform head fields, followed by startdate and
        // enddate.
        assertEquals(Arrays.asList("hobby", "level", "photo", "startdate", "enddate"),
            MetadataUtils.getFormMetadataByNumber(mobLayout).getRootAp().getProp("MobileLayoutShowFields"));
        // each host form embeds what was made for it
        assertEquals(LAYOUT, showParam("hspm_ermanfilereform", "embedformap_perhobby").get("RefFormNumber"));
        assertEquals("form", showParam("hspm_ermanfilereform", "embedformap_perhobby").get("ShowType"));
        assertEquals(card, showParam("hspm_myermanfilereform", "embedformap_perhobby").get("RefFormNumber"));
        assertEquals(mobLayout, showParam("hspm_ermanfilemob", "embed_perhobby").get("RefFormNumber"));
        // the business entity record lists what the steps made
        String record = BusinessDataServiceHelper.loadSingle("hrec_bizentityrecord",
            new QFilter[] {new QFilter("bizentitynumber", "=", MODEL)}).getString("result");
        // The record's result text must contain each generated number in quotes: card, PC layout,
        // mobile layout, assignment query and list.
        for (String number : new String[] {card, LAYOUT, mobLayout, "hspm_assignmentquery", "hspm_assignmentlist"}) {
            assertTrue(number, record.contains("\"" + number + "\""));
        }
        // attachment permissions for the card; mass permissions and the forbid row for the PC layout (the last generator before them)
        assertEquals(3, rowsWith("hrcs_permrelat", "entitytype.id", card));
        assertEquals(2, rowsWith("hrcs_permrelat", "entitytype.id", LAYOUT));
        assertEquals(1, rowsWith("hrcs_entityforbid", "entitytypeid", LAYOUT));
        // the assignment query joins the model by its assignment, current rows only (timeline)
        String queryId = MetadataDao.getIdByNumber("hspm_assignmentquery", MetaCategory.Entity);
        String joins = String.valueOf(((EntityMetadata) MetadataDao.readRuntimeMeta(queryId, MetaCategory.Entity)).getRootEntity()
            .getProp("JoinEntities"));
        // The "assign" attach type joins the model through its assignment field, and timeline on
        // adds the iscurrentdata join.
        assertTrue(joins, joins.contains(MODEL + ".assignment") && joins.contains(MODEL + ".iscurrentdata"));
    }

    @Test
    public void secondEffectFindsTheEmbedsAndOnlyExtendsTheMobileLayout() {
        // The first effect creates the embeds, and the second one starts from them.
        assertTrue(effect(PF_CASE, rule(ALL_FORMS, false, "assign")));
        assertTrue(effect(PF_CASE, rule(ALL_FORMS, false, "assign")));

        DynamicObject task = lastTask(PF_CASE);
        JSONObject param = JSON.parseObject(task.getString("execparam"));
        // Embeds are found on all three forms, and the run parameter names the mobile layout as
        // the embedded form and the card as its entity.
        assertTrue(param.getBoolean("isEmbedForm") && param.getBoolean("isMyEmbedForm") && param.getBoolean("isEmbedFormMob"));
        assertEquals(mobLayout, param.getString("refFormNumber"));
        assertEquals(card, param.getString("refEntityNumber"));
        // Only the mobile-layout extension and the query run. The first detail's result names the
        // mobile layout.
        assertEquals(Arrays.asList("op_person_mob_layout_ext", "op_person_assign_query"), doneSteps(task));
        assertTrue(PersonFixtures.details(task).get(0).getString("result").contains("\"" + mobLayout + "\""));
        // the picture field gets its own panel and label in the extended layout
        assertEquals("FlexPanelAp", MetadataUtils.getFormMetadataByNumber(mobLayout).getItem("photoap").getTypeName());
        assertEquals("LabelAp", MetadataUtils.getFormMetadataByNumber(mobLayout).getItem("photolb").getTypeName());
        // existing controls move to the panels the extension names: the picture under its panel, the others under "container"
        FormMetadata layout = MetadataUtils.getFormMetadataByNumber(mobLayout);
        assertEquals(layout.getItem("photoap").getId(), layout.getItem("photo").getParentId());
        assertEquals(layout.getItem("container").getId(), layout.getItem("hobby").getParentId());
        // Still 5 relation rows, the 3 + 2 from the first effect, so the second effect adds none.
        assertEquals(5, Store.rows("hrcs_permrelat").size());
    }

    @Test
    public void attachmentPanelOfTheRunParameterIsWrappedAndBoundInTheExtendedMobileLayout() {
        assertTrue(effect(PF_CASE, rule(ALL_FORMS, false, "assign")));
        assertTrue(effect(PF_CASE, rule(ALL_FORMS, false, "assign")));
        // Takes the second run's parameter and adds one attachment panel numbered files. It is
        // then run as a new task of the case, without going through effect.
        JSONObject param = JSON.parseObject(lastTask(PF_CASE).getString("execparam"));
        JSONObject panel = new JSONObject();
        panel.put("number", "files");
        panel.put("name", "Files");
        panel.put("type", "AttachmentPanelAp");
        panel.put("containerRuleMap", new JSONObject());
        param.getJSONObject("data").put("containerParamList", Collections.singletonList(panel));
        ITaskRecordDomainService tasks = ServiceFactory.getService(ITaskRecordDomainService.class);
        // generateTaskRecord builds a task record from the case id and the parameter text, and
        // runTask is expected to return true.
        assertTrue(tasks.runTask(tasks.generateTaskRecord(Long.parseLong(PF_CASE), param.toJSONString(), "handler.Cls")));

        FormMetadata layout = MetadataUtils.getFormMetadataByNumber(mobLayout);
        // The files control is wrapped in a filesap panel together with a fileslb label. Its
        // AttachmentEntityId is the id of the model's form.
        assertEquals(layout.getItem("filesap").getId(), layout.getItem("files").getParentId());
        assertEquals(layout.getItem("filesap").getId(), layout.getItem("fileslb").getParentId());
        assertEquals(MetadataDao.getIdByNumber(MODEL, MetaCategory.Form), layout.getItem("files").getProp("AttachmentEntityId"));
    }

    @Test
    public void multiLineCardIsEmbeddedAsListAndThePcFormEmbedsTheCardEntity() {
        // Multi-line with attach type employee over the two PC forms only, so none of the mobile
        // steps run.
        assertTrue(effect(PF_CASE, rule("hspm_ermanfilereform,hspm_myermanfilereform", true, "employee")));

        // op_person_card_multi takes the place of the single-line card step.
        assertEquals(Arrays.asList("op_person_card_multi", "op_person_attachperm", "op_person_myfile_embed", "op_person_pc_layout",
            "op_person_massperm", "op_person_forbid", "op_person_file_embed", "op_person_assign_query"), doneSteps(lastTask(PF_CASE)));
        String ops = String.valueOf(((EntityMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber(card, MetaCategory.Entity),
            MetaCategory.Entity)).getRootEntity().getProp("Operations"));
        // The multi-line card entity carries the abandon and modifyatt operations.
        assertTrue(ops, ops.contains("abandon") && ops.contains("modifyatt"));
        Map<String, Object> pc = showParam("hspm_ermanfilereform", "embedformap_perhobby");
        assertEquals("list", pc.get("ShowType"));
        assertEquals(card, pc.get("RefEntityNumber"));
        // With attach type employee, the embedded list joins on assignment.employee.id.
        assertEquals("assignment.employee.id", pc.get("LeftJoinField"));
        assertEquals("list", showParam("hspm_myermanfilereform", "embedformap_perhobby").get("ShowType"));
    }

    @Test
    public void pcFormAloneEmbedsTheModelAndASecondEffectOnlyRunsTheQuery() {
        // With the PC form alone no card is made, and the PC form embeds the model itself.
        assertTrue(effect(PF_CASE, rule("hspm_ermanfilereform", false, "assign")));

        assertEquals(Arrays.asList("op_person_pc_layout", "op_person_massperm", "op_person_forbid", "op_person_file_embed",
            "op_person_assign_query"), doneSteps(lastTask(PF_CASE)));
        assertEquals(MODEL, showParam("hspm_ermanfilereform", "embedformap_perhobby").get("RefEntityNumber"));
        // Only the PC layout's 2 relation rows.
        assertEquals(2, Store.rows("hrcs_permrelat").size());

        assertTrue(effect(PF_CASE, rule("hspm_ermanfilereform", false, "assign")));
        // The embed now exists, so only the query step runs again.
        assertEquals(Arrays.asList("op_person_assign_query"), doneSteps(lastTask(PF_CASE)));
    }

    @Test
    public void modelWithoutFunctionGroupIsRejectedBeforeAnyTask() {
        // Blanks the bizunitid of the model's bos_formmeta row, where the host data put BU_HRPI.
        Store.rows("bos_formmeta").stream().filter(r -> MODEL.equals(r.getString("number"))).forEach(r -> r.set("bizunitid", ""));
        try {
            effect(PF_CASE, rule(ALL_FORMS, false, "assign"));
            fail();
        } catch (HDTCBizException e) {
            // Only the start of the message is checked (its function-group-not-found text); more
            // text may follow.
            assertTrue(e.getMessage(), e.getMessage().startsWith("未找到功能分组。"));
        }
        // Rejected before any task record is written.
        assertTrue(Store.rows("hrec_taskrecord").isEmpty());
    }
}
