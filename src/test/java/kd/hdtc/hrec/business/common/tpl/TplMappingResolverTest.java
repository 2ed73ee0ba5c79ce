/*
 * Tests how TplMappingResolver picks a template rule for a page object. The config's
 * "registrationclass" names the parser class, and its "entryentity" rows hold JSON mapping rules
 * that are tried in order. Each test builds unsaved page and config objects with the helpers,
 * calls parse(), and reads the PARSE_TYPE, TPL_ENTRY, SOURCE_DY and EXT_CASE_ID keys of the
 * returned map. Bill cases first call billTemplateData so the cloud, template config and form
 * metadata rows exist in the reset Store.
 */
package kd.hdtc.hrec.business.common.tpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.isv.ISVService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.Store;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrec.business.common.tpl.handler.BaseEntityTplMappingParser;
import kd.hdtc.hrec.business.common.tpl.handler.BillTplMappingParser;
import kd.hdtc.hrec.business.common.tpl.handler.EmpAttachTplMappingParser;
import kd.hdtc.hrec.business.common.tpl.handler.ITplMappingRuleParser;
import kd.hdtc.hrec.business.common.tpl.handler.TplMappingResolver;

public class TplMappingResolverTest {
    private static final String CLOUD = "6CLOUD0001";

    @Before
    public void setUp() {
        // Clears every saved row so each test sees only its own data; without it, rows from
        // billTemplateData in one test would still be there in the next.
        Store.reset();
    }

    /**
     * keyValues alternate field name and value; an odd count fails on keyValues[i + 1], and a
     * non-String key fails the cast. The row is saved and the saved object returned.
     */
    private static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        return Store.save(row);
    }

    /**
     * Each rule string becomes one entryentity row in argument order, and an empty string adds a
     * row with an empty rule, which the tests use as a catch-all.
     */
    private static DynamicObject config(Class<?> parser, String... rules) {
        DynamicObject config = new DynamicObject();
        config.set("registrationclass", parser.getName());
        for (String rule : rules) {
            config.getDynamicObjectCollection("entryentity").addNew().set("mappingrule", rule);
        }
        return config;
    }

    /**
     * Builds an unsaved object holding the page fields that rules are matched against, with the
     * same name-value pairing as save.
     */
    private static DynamicObject page(Object... keyValues) {
        DynamicObject page = new DynamicObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            page.set((String) keyValues[i], keyValues[i + 1]);
        }
        return page;
    }

    private static DynamicObject billPage() {
        // bizcloud holds the stored cloud row rather than its id, so a rule key such as
        // "bizcloud.number" can reach HRCLOUD; this only works after billTemplateData has saved
        // that row.
        return page("bizcloud", Store.get("bos_devportal_bizcloud", CLOUD), "billclassifyradio", "basebill");
    }

    /**
     * The config ties template "tplbill" to cloud CLOUD, class type basebill and ext case 77,
     * while form meta bill1 has inheritpath 6TT1, the id of tplbill, so bill1 is the preset bill
     * built on the template.
     */
    private static void billTemplateData() {
        save("bos_devportal_bizcloud", "id", CLOUD, "number", "HRCLOUD");
        save("hrec_billtmpconfig", "number", "tplbill", "bizcloud", CLOUD, "billclasstype", "basebill", "extcase", 77L);
        save("hrec_formmeta", "id", "6TT1", "number", "tplbill", "isv", ISVService.PLATFORM_ISV, "inheritpath", "");
        save("hrec_formmeta", "id", "6TP1", "number", "bill1", "isv", ISVService.PLATFORM_ISV, "inheritpath", "6TT1");
    }

    @Test
    public void empAttachInheritsTheFirstEntryMatchingAllThreeFields() {
        DynamicObject config = config(EmpAttachTplMappingParser.class,
                "{\"attachtype\":\"A\",\"timeline\":true,\"mulline\":false}",
                "{\"attachtype\":\"B\",\"timeline\":true,\"mulline\":true}",
                "{\"attachtype\":\"B\",\"timeline\":true,\"mulline\":false}",
                "");

        // Entry 0 differs in attachtype and entry 1 in mulline; entry 2 matches all three fields
        // and wins even though the empty entry 3 would also match, so the first match in order is
        // taken.
        Map<String, Object> result = new TplMappingResolver(page("attachtype", "B", "timeline", true, "mulline", false), config).parse();

        assertEquals(ITplMappingRuleParser.INHERIT, result.get(TplMappingResolver.PARSE_TYPE));
        assertEquals(config.getDynamicObjectCollection("entryentity").get(2), result.get(TplMappingResolver.TPL_ENTRY));
    }

    @Test
    public void baseEntityMatchesOnControlEntityAndAnEmptyRuleMatchesAll() {
        DynamicObject config = config(BaseEntityTplMappingParser.class, "{\"controlentity\":true}", "");

        Object matched = new TplMappingResolver(page("controlentity", true), config).parse().get(TplMappingResolver.TPL_ENTRY);
        // With controlentity false, rule 0 fails and the empty rule at index 1 is chosen.
        Object fallback = new TplMappingResolver(page("controlentity", false), config).parse().get(TplMappingResolver.TPL_ENTRY);

        assertEquals(config.getDynamicObjectCollection("entryentity").get(0), matched);
        assertEquals(config.getDynamicObjectCollection("entryentity").get(1), fallback);
    }

    @Test
    public void billExtendsThePresetBillOfTheTemplateWithTheConfigsCase() {
        billTemplateData();

        // With no extension of bill1 in MetadataDao, the result is EXTEND from source bill1 with
        // case id 77 read from the config row, and TPL_ENTRY is left out.
        Map<String, Object> result = new TplMappingResolver(billPage(), config(BillTplMappingParser.class, "")).parse();

        assertEquals(ITplMappingRuleParser.EXTEND, result.get(TplMappingResolver.PARSE_TYPE));
        assertEquals("bill1", result.get(TplMappingResolver.SOURCE_DY));
        assertEquals(77L, result.get(TplMappingResolver.EXT_CASE_ID));
        assertFalse(result.containsKey(TplMappingResolver.TPL_ENTRY));
    }

    @Test
    public void billInheritsByRuleWhenThePresetBillIsAlreadyExtended() {
        billTemplateData();
        // Saves bill1 and then bill1_ext with devType "2" and bill1's id as parent, so bill1
        // counts as already extended and the resolver must fall back to the rules.
        FormMetadata base = new FormMetadata();
        base.setKey("bill1");
        base.setName(new LocaleString("bill1"));
        base.setIsv(ISVService.PLATFORM_ISV);
        String baseId = MetadataDao.save(base);
        FormMetadata ext = new FormMetadata();
        ext.setKey("bill1_ext");
        ext.setDevType("2");
        ext.setParentId(baseId);
        MetadataDao.save(ext);
        DynamicObject config = config(BillTplMappingParser.class,
                "{\"billclassifyradio\":\"basebill\",\"bizcloud.number\":\"OTHER\"}",
                "{\"billclassifyradio\":\"basebill\",\"bizcloud.number\":\"HRCLOUD\"}");

        // Rule 0 needs bizcloud.number OTHER and fails; rule 1 matches HRCLOUD, so the result is
        // INHERIT with entry 1 and no SOURCE_DY.
        Map<String, Object> result = new TplMappingResolver(billPage(), config).parse();

        assertEquals(ITplMappingRuleParser.INHERIT, result.get(TplMappingResolver.PARSE_TYPE));
        assertEquals(config.getDynamicObjectCollection("entryentity").get(1), result.get(TplMappingResolver.TPL_ENTRY));
        assertNull(result.get(TplMappingResolver.SOURCE_DY));
    }

    @Test
    public void missingRecordsGiveAnEmptyResultAndAnUnknownParserFails() {
        // A null page or a null config yields an empty map instead of an exception.
        assertTrue(new TplMappingResolver(null, config(EmpAttachTplMappingParser.class)).parse().isEmpty());
        assertTrue(new TplMappingResolver(page("attachtype", "A"), null).parse().isEmpty());
        DynamicObject config = new DynamicObject();
        config.set("registrationclass", "x.NoSuch");
        try {
            // fail() is reached only if parse returns normally, so the test passes only when
            // HRDBSBizException is thrown.
            new TplMappingResolver(page("attachtype", "A"), config).parse();
            fail();
        } catch (HRDBSBizException expected) {
            // the class named in the configuration cannot be loaded
        }
    }
}
