/*
 * Tests presets 1312 (a new bill made from template tpl_bill) and 1313 (an extension of an
 * existing bill) with the BaseDataCaseTest helpers. Setup empties the Store and creates app A1
 * with bill template tpl_bill in group BU1. The rule gives a template and menu m1 but no appId.
 */
package kd.hdtc.hrec.business.domain.extcase.caserule;

import static kd.hdtc.hrec.business.domain.extcase.caserule.BaseDataCaseTest.assertRanAndRecorded;
import static kd.hdtc.hrec.business.domain.extcase.caserule.BaseDataCaseTest.configRow;
import static kd.hdtc.hrec.business.domain.extcase.caserule.BaseDataCaseTest.item;
import static kd.hdtc.hrec.business.domain.extcase.caserule.MetadataFixtures.bizEntity;
import static kd.hdtc.hrec.business.domain.extcase.caserule.MetadataFixtures.effect;
import static kd.hdtc.hrec.business.domain.extcase.caserule.MetadataFixtures.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.Store;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

/** Effects the preset plain HR-bill cases (1312 new bill, 1313 extension). */
public class HRBillCaseTest {
    private String appId;

    @Before
    public void setUp() {
        Store.reset();
        appId = MetadataFixtures.app("A1");
        MetadataFixtures.form("tpl_bill", "BillFormModel", appId, "BU1");
    }

    /**
     * Unlike the base-data rule there is no appId; tests 1312 still ends with menu relation m1
     * recorded by assertRanAndRecorded.
     */
    private Map<String, Object> rule() {
        Map<String, Object> rule = new HashMap<>();
        rule.put("tplNumber", "tpl_bill");
        Map<String, Object> menu = new HashMap<>();
        menu.put("menuid", "m1");
        rule.put("menuCfg", menu);
        return rule;
    }

    @Test
    public void newBillIsGeneratedWithItsConfiguredHeadPanelAndBillEntryPanel() {
        // For bills the panel config is keyed by the new bill's number, so kd_bill1's head field
        // f1 goes into fs_bill.
        Store.save(configRow("field.panel.config", "{\"kd_bill1\":\"fs_bill\"}"));
        DynamicObject be = bizEntity("kd_bill1", "Bill one");
        row(be, 1, 0, "headfield", "f1", "DateField", null, "0", false);
        row(be, 2, 0, "entity", "e1", "EntryEntity", null, "0", false);
        row(be, 3, 2, "entityfield", "ef1", "IntegerField", null, "0", false);

        assertTrue(effect(1312, be, rule()));

        assertRanAndRecorded(1312, "kd_bill1");
        List<ControlAp<?>> controls = MetadataUtils.getFormMetadataByNumber("kd_bill1").getItems();
        assertEquals(item(controls, "fs_bill").getId(), item(controls, "f1").getParentId());
        // In a generated bill, n_extinfo sits under contentpanel.
        assertEquals(item(controls, "contentpanel").getId(), item(controls, "n_extinfo").getParentId());
        assertEquals("IntegerField", item(MetadataUtils.getAllEntityItems("kd_bill1"), "ef1").getTypeName());
    }

    @Test
    public void billExtensionAddsTheFieldOnlyInTheIsvExtension() {
        String baseId = MetadataFixtures.form("hr_bill0", "BillFormModel", appId, "BU1");
        DynamicObject be = bizEntity("hr_bill0", "Bill zero");
        row(be, 1, 0, "headfield", "f2", "CheckBoxField", null, "0", false);

        assertTrue(effect(1313, be, rule()));

        assertRanAndRecorded(1313, "hr_bill0");
        // The ISV extension holds f2 with ISV hrext, while the base bill's design metadata is left
        // without it.
        assertNull(item(((FormMetadata) MetadataDao.readMeta(baseId, MetaCategory.Form)).getItems(), "f2"));
        assertEquals("hrext", item(MetadataUtils.getFormMetadataByNumber("hr_bill0").getItems(), "f2").getIsv());
        assertEquals("CheckBoxField", item(MetadataUtils.getAllEntityItems("hr_bill0"), "f2").getTypeName());
    }
}
