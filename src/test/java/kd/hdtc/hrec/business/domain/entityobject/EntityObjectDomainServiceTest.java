/*
 * Tests lookups of IEntityObjectDomainService: entity struct by metadata id, page step config by
 * config and source type, page config by entry id, entity config type from a form's inheritance,
 * and timeline config by template id. Each test resets the Store, and the static save helper is
 * shared with BillTemplateServiceTest.
 */
package kd.hdtc.hrec.business.domain.entityobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.Store;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.metadata.TimeLineConfigParam;
import kd.hdtc.hrec.business.common.ServiceFactory;
import kd.hdtc.hrec.common.constants.bizentity.EntityIdConstants;
import kd.hdtc.hrec.common.constants.hr.HrTimeLineConfigConstants;
import kd.hdtc.hrec.common.pojo.entityobject.EntityObjectShowParam;

public class EntityObjectDomainServiceTest {
    private final IEntityObjectDomainService service = ServiceFactory.getService(IEntityObjectDomainService.class);

    @Before
    public void setUp() {
        Store.reset();
    }

    /**
     * Package-visible and static so BillTemplateServiceTest can import it; name-value pairs
     * alternate as in the other helpers.
     */
    static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        return Store.save(row);
    }

    /**
     * parentId links a form to the one it is built on, which is how the config-type tests make
     * inheritance paths.
     */
    private static void form(String id, String number, String parentId) {
        FormMetadata fm = new FormMetadata();
        fm.setId(id);
        fm.setKey(number);
        fm.setName(new LocaleString(number));
        fm.setParentId(parentId);
        MetadataDao.save(fm);
    }

    /**
     * Saves a header with status "C" for config type bill and source type pc, with one entry row
     * per given id.
     */
    private static DynamicObject pageStepConfig(String enable, long... entryIds) {
        DynamicObject header = BusinessDataServiceHelper.newDynamicObject("hrec_pagestepconfig");
        header.set("enable", enable);
        header.set("status", "C");
        header.set("configtype", "bill");
        header.set("sourcetype", "pc");
        for (long entryId : entryIds) {
            header.getDynamicObjectCollection("entryentity").addNew().set("id", entryId);
        }
        return Store.save(header);
    }

    @Test
    public void getEntityStructReadsTheEntityByIdAndRejectsAnUnknownOne() {
        EntityMetadata em = new EntityMetadata();
        em.setKey("hrec_e1");
        em.setName(new LocaleString("E1"));
        String id = MetadataDao.save(em);

        assertEquals("hrec_e1", service.getEntityStruct(id).getKey());
        try {
            // An unknown id throws HRDBSBizException, and the test checks its exact message text.
            service.getEntityStruct("nosuch");
            fail();
        } catch (HRDBSBizException e) {
            assertEquals("元数据已不存在。", e.getMessage());
        }
    }

    @Test
    public void pageStepConfigIsTheEnabledHeaderAndPageConfigItsEntry() {
        pageStepConfig("0", 6000021L);
        DynamicObject enabled = pageStepConfig("1", 6000011L, 6000012L);
        EntityObjectShowParam param = new EntityObjectShowParam();
        param.setConfigType("bill");
        param.setSourceType("pc");

        // Of the two headers for bill and pc, only the one with enable "1" comes back; no header
        // for source type mobile gives null.
        assertEquals(enabled.getPkValue(), service.getPageStepConfigs(param).getPkValue());
        param.setSourceType("mobile");
        assertNull(service.getPageStepConfigs(param));

        // The entry row is found by its own id; an unknown id gives null.
        assertEquals(6000012L, service.getPageConfig(6000012L).getLong("id"));
        assertNull(service.getPageConfig(6000099L));
    }

    @Test
    public void entityConfigTypeIsBillForAFormInheritingAnEnabledTemplate() {
        form("6TPL00001", "tplbill", null);
        form("6BIL00001", "bill1", "6TPL00001");
        DynamicObject cfg = save("hrec_billtmpconfig", "number", "tplbill", "enable", "1", "status", "C");

        assertEquals("bill", service.getEntityConfigType("bill1"));

        // With status "A" instead of "C", the template config no longer counts, and bill1 falls
        // back to "entity".
        cfg.set("status", "A");
        Store.save(cfg);
        assertEquals("entity", service.getEntityConfigType("bill1"));
    }

    @Test
    public void entityConfigTypeRulesApplyInOrder() {
        // One id from each template-id set is taken and used as a form id.
        String attachTpl = EntityIdConstants.EMP_ATTACH_TPL_SET.iterator().next();
        String empBillTpl = EntityIdConstants.EMP_BILL_TPL_SET.iterator().next();
        String orgAdjTpl = EntityIdConstants.ORG_ADJ_BILL_TPL_SET.iterator().next();
        form(empBillTpl, "tpl_empbill", null);
        // attachTpl's parent is empBillTpl, so attach1's path holds both templates.
        form(attachTpl, "tpl_attach", empBillTpl);
        form(orgAdjTpl, "tpl_orgadj", null);
        form("6ATT00001", "attach1", attachTpl);
        form("6EMB00001", "empbill1", empBillTpl);
        form("6ORG00001", "orgadj1", orgAdjTpl);
        FormMetadata fixed = new FormMetadata();
        fixed.setKey("orgadj2");
        // orgadj2 has no parent; only this entity id leads to org_adjbill.
        fixed.setEntityId("2=4500XUBSRK");
        MetadataDao.save(fixed);
        // a configured template in the path wins over the template id sets
        form("6TPL00002", "tplbill", attachTpl);
        form("6BIL00002", "bill2", "6TPL00002");
        save("hrec_billtmpconfig", "number", "tplbill", "enable", "1", "status", "C");

        // the path holds both the employee-bill and the attachment template: attachment is checked first
        assertEquals("emp_attach", service.getEntityConfigType("attach1"));
        assertEquals("emp_bill", service.getEntityConfigType("empbill1"));
        assertEquals("org_adjbill", service.getEntityConfigType("orgadj1"));
        assertEquals("org_adjbill", service.getEntityConfigType("orgadj2"));
        // bill2's path holds the configured tplbill and attachTpl, and the config gives "bill".
        assertEquals("bill", service.getEntityConfigType("bill2"));
        // A template form with no parent is itself classified as a plain entity.
        assertEquals("entity", service.getEntityConfigType("tpl_orgadj"));
    }

    @Test
    public void timeLineConfigMapsTheTemplateToItsLogicKey() {
        // Uses the first mapping; the returned time constraint mode echoes the first argument "1".
        Map.Entry<String, String> mapped = HrTimeLineConfigConstants.HRPI_TIMELINE_CONFIG_KEY_MAP.entrySet().iterator().next();

        TimeLineConfigParam param = service.getTimeLineConfigByTemplateId("1", mapped.getKey());
        assertEquals(mapped.getValue(), param.getLogicKey());
        assertEquals("1", param.getTimeConstraintMode());

        // An empty mode, an empty template id or an unmapped template each give null.
        assertNull(service.getTimeLineConfigByTemplateId("", mapped.getKey()));
        assertNull(service.getTimeLineConfigByTemplateId("1", ""));
        assertNull(service.getTimeLineConfigByTemplateId("1", "6NOTMAPPED"));
    }
}
