/*
 * Runs preset case 1613 end to end on three platform forms that setUp builds: an org detail
 * entity, a batch template and a batch change bill. It then reads back the extension metadata the
 * case generated. setUp sets the state every test relies on: an empty store, an empty list of
 * generation parameters, the forms with their controls, and a business entity whose entry row 2
 * holds the fields f1, f2, f3 and f_mul. The helpers turn task details, extension ids and field
 * handle types into plain values for the assertions.
 */
package kd.hdtc.hrec.business.domain.extcase.caserule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdbs.business.application.service.metadata.impl.DynamicMetadataApplicationServiceImpl;
import kd.hdtc.hrdbs.business.domain.metadata.impl.util.MetadataUtils;
import kd.hdtc.hrdbs.common.enums.NodeHandleTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;

/** The org batch change bill case (preset 1613) on an org detail entity kd_orgdetail and the platform batch forms. */
public class OrgBatchChgBillCaseTest {
    /**
     * statuses() filters task details by this id, so only the steps of this case are read.
     */
    private static final long CASE = 1613L;
    /**
     * setUp rebuilds this before each test, and the second test removes some of its tree rows
     * before effecting.
     */
    private DynamicObject biz;

    @Before
    public void setUp() {
        // Both stores are emptied so that rows and generation parameters from an earlier test are
        // not counted. GENERATED.get(2) in the first test relies on its indices starting here.
        Store.reset();
        DynamicMetadataApplicationServiceImpl.GENERATED.clear();
        String app = MetadataFixtures.app("homs");
        // The field name fk_mulcol is what the first test expects as the TableName of the bill's
        // add_f_mul field.
        MulBasedataField mul = new MulBasedataField();
        mul.setKey("f_mul");
        mul.setFieldName("fk_mulcol");
        MetadataFixtures.form("kd_orgdetail", "BaseFormModel", app, "BU1", mul);
        MetadataFixtures.form("homs_batchorgentity", "BaseFormModel", app, "BU1");
        // MetadataFixtures.form gives both entryentity_add and add_f2 the bill's id as parent. So
        // add_f2 is already on the bill before the case runs, and the test expects it to be
        // updated rather than added.
        EntryEntity add = new EntryEntity();
        add.setId("E_ADD");
        add.setKey("entryentity_add");
        TextField existing = new TextField();
        existing.setKey("add_f2");
        String bill = MetadataFixtures.form("homs_orgbatchchgbill", "BillFormModel", app, "BU1", add, existing);
        // The form is read back after saving so the controls land on the stored bill form. These
        // are the entry controls C_ADD, C_INFO and C_PARENT at indices 0, 1 and 2, and C_ADD_X at
        // index 4 under C_ADD.
        FormMetadata form = (FormMetadata) MetadataDao.readMeta(bill, MetaCategory.Form);
        form.getItems().add(control("EntryAp", "C_ADD", "entryentity_add", "Org add", bill, 0));
        form.getItems().add(control("EntryFieldAp", "C_ADD_X", "add_x", "x", "C_ADD", 4));
        form.getItems().add(control("EntryAp", "C_INFO", "entryentity_info", "Org info", bill, 1));
        form.getItems().add(control("EntryAp", "C_PARENT", "entryentity_parent", "Org parent", bill, 2));
        MetadataDao.save(form);

        biz = MetadataFixtures.bizEntity("kd_orgdetail", "Org detail");
        // Rows with pid 2 are the fields of entry row 2. f3 is the only row marked sync, and the
        // first test expects it to be left out of both the template and the bill.
        MetadataFixtures.row(biz, 1, 0, "headfield", "kd_h1", "TextField", "", "0", false);
        MetadataFixtures.row(biz, 2, 0, "entity", "entryentity_all", "", "", "0", false);
        MetadataFixtures.row(biz, 3, 2, "entityfield", "f1", "TextField", "", "0", false);
        MetadataFixtures.row(biz, 4, 2, "entityfield", "f2", "TextField", "", "0", false);
        MetadataFixtures.row(biz, 5, 2, "entityfield", "f3", "TextField", "", "0", true);
        MetadataFixtures.row(biz, 6, 2, "entityfield", "f_mul", "MulBasedataField", "", "0", false);
    }

    private static ControlAp<?> control(String type, String id, String key, String name, String parentId, int index) {
        ControlAp<?> ap = ControlAp.create(type);
        ap.setId(id);
        ap.setKey(key);
        ap.setName(new LocaleString(name));
        ap.setParentId(parentId);
        ap.setIndex(index);
        return ap;
    }

    /**
     * Returns the execution status of every detail of every task of this case, ordered by detail
     * index.
     */
    private static List<String> statuses() {
        return Arrays.stream(BusinessDataServiceHelper.load("hrec_taskdetail", "index,execstatus",
            new QFilter[] {new QFilter("task.extcase", "=", CASE)}, "index")).map(d -> d.getString("execstatus")).collect(Collectors.toList());
    }

    /**
     * Returns the id of the extension form made for that number, or null when the case made none.
     */
    private static String extId(String number) {
        return MetadataDao.getIdByNumber(MetadataUtils.getExtMetaNumber(number, false), MetaCategory.Form);
    }

    /**
     * Only the first entry parameter's field list is searched. Returns null when no field there
     * has that number.
     */
    private static NodeHandleTypeEnum handleType(MetadataGenParam param, String number) {
        for (FieldParam f : param.getEntryParamList().get(0).getFieldParamList()) {
            if (number.equals(f.getNumber())) {
                return f.getNodeHandleTypeEnum();
            }
        }
        return null;
    }

    @Test
    public void caseMovesEntryFieldsOntoTheTemplateAndThePrefixedBillEntries() {
        assertTrue(MetadataFixtures.effect(CASE, biz, new HashMap<>()));

        // Five details, all ended "1".
        assertEquals(Arrays.asList("1", "1", "1", "1", "1"), statuses());
        // template: the entryentity_all fields as head fields in fs_baseinfo, synced f3 left out
        String tplId = extId("homs_batchorgentity");
        FormMetadata tpl = (FormMetadata) MetadataDao.readMeta(tplId, MetaCategory.Form);
        EntityMetadata tplEntity = (EntityMetadata) MetadataDao.readMeta(tplId, MetaCategory.Entity);
        assertEquals(tpl.getItem("fs_baseinfo").getId(), tpl.getItem("f1").getParentId());
        assertEquals("TextField", tplEntity.getItem("f1").getTypeName());
        assertNull(tplEntity.getItem("f3"));
        // bill: each entry of the batch change bill gets its prefixed fields, numbered after the entry's controls
        String billId = extId("homs_orgbatchchgbill");
        FormMetadata bill = (FormMetadata) MetadataDao.readMeta(billId, MetaCategory.Form);
        EntityMetadata billEntity = (EntityMetadata) MetadataDao.readMeta(billId, MetaCategory.Entity);
        assertEquals("C_ADD", bill.getItem("add_f1").getParentId());
        // 5 is one past C_ADD_X's index 4. The 2 for info_f1 is one past C_INFO's own index 1,
        // because C_INFO has no child controls.
        assertEquals(5, bill.getItem("add_f1").getIndex());
        assertEquals(2, bill.getItem("info_f1").getIndex());
        // setUp adds no entryentity_parent item, so this entry exists in the bill's entity only
        // after the case has run.
        assertEquals(billEntity.getItem("entryentity_parent").getId(), billEntity.getItem("parent_f2").getParentId());
        assertNull(billEntity.getItem("add_f3"));
        // multi-value fields keep the table of the org detail's field of that number
        assertEquals("fk_mulcol", billEntity.getItem("add_f_mul").getProp("TableName"));
        // The third generation parameter recorded since setUp, expected to carry the
        // entryentity_add fields. add_f1 is new, while add_f2 was already placed by setUp.
        MetadataGenParam addParam = DynamicMetadataApplicationServiceImpl.GENERATED.get(2);
        assertEquals(NodeHandleTypeEnum.ADD, handleType(addParam, "add_f1"));
        assertEquals(NodeHandleTypeEnum.UPDATE, handleType(addParam, "add_f2"));
        // nothing of the bill entries lands on the org detail's own extension
        FormMetadata detail = (FormMetadata) MetadataDao.readMeta(extId("kd_orgdetail"), MetaCategory.Form);
        assertNull(detail.getItem("entryentity_add"));
    }

    @Test
    public void withoutTheEntryEntityAllRowTheTemplateStepFails() {
        // Drops entry row 2 and its fields 3 to 6, leaving only the head field kd_h1.
        biz.getDynamicObjectCollection("treeentryentity").removeIf(r -> r.getLong("pid") == 2 || r.getLong("id") == 2);

        MetadataFixtures.effect(CASE, biz, new HashMap<>());

        // The first detail ends "1" and the second ends "2". The three after it stay at "0", and
        // no template extension is created.
        assertEquals(Arrays.asList("1", "2", "0", "0", "0"), statuses());
        assertNull(extId("homs_batchorgentity"));
    }
}
