/*
 * Effects preset case 1402, which generates a new entity, hrpi_perskill, from a business entity
 * row and the template named in the case data rule. A passing run is checked through its task
 * steps, its run parameter and context, the generated entity's properties, its permission rows and
 * the joins of the assignment query. A rule with no template must be rejected before any task
 * record or entity is written.
 */
package kd.hdtc.hrec.business.domain.extcase.caserule.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.orm.Store;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdbs.common.exception.HDTCBizException;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

/** Effects the preset person base-data case (1402): a new entity from the business entity row. */
public class PersonBaseCaseTest {
    /**
     * Number of the entity to generate. The host data holds nothing of this number before the case
     * runs.
     */
    private static final String NUMBER = "hrpi_perskill";

    @Before
    public void setUp() {
        Store.reset();
        PersonFixtures.host();
    }

    /**
     * Tree rows: head field skill (id 1), entry certentry (id 2), and field cert, whose pid 2
     * places it inside that entry.
     */
    static DynamicObject bizEntity() {
        DynamicObject biz = BusinessDataServiceHelper.newDynamicObject("hrec_bizentity");
        biz.set("number", NUMBER);
        biz.set("name", "Skills");
        DynamicObjectCollection tree = biz.getDynamicObjectCollection("treeentryentity");
        row(tree, 1L, 0L, "headfield", "skill", "Skill", "TextField");
        row(tree, 2L, 0L, "entity", "certentry", "Certificates", "");
        row(tree, 3L, 2L, "entityfield", "cert", "Certificate", "TextField");
        return biz;
    }

    /**
     * Every row gets status "0".
     */
    static void row(DynamicObjectCollection tree, long id, long pid, String dataType, String number, String name, String fieldType) {
        DynamicObject r = tree.addNew();
        r.set("id", id);
        r.set("pid", pid);
        r.set("datatype", dataType);
        r.set("fieldnumber", number);
        r.set("fieldname", name);
        r.set("fieldtype", fieldType);
        r.set("fieldstatus", "0");
    }

    /**
     * Attach type "employee" with mulline and timeline both false. With timeline false, the first
     * test expects no iscurrentdata join in the query.
     */
    static Map<String, Object> rule(String tplNumber) {
        Map<String, Object> rule = new HashMap<>();
        rule.put("tplNumber", tplNumber);
        rule.put("attachtype", "employee");
        rule.put("mulline", Boolean.FALSE);
        rule.put("timeline", Boolean.FALSE);
        return rule;
    }

    @Test
    public void effectGeneratesTheEntityAndItsPermissionRowsAndQuery() {
        assertTrue(PersonFixtures.effect(PersonFixtures.PB_CASE, bizEntity(), rule(PersonFixtures.BASE_TPL)));

        DynamicObject task = PersonFixtures.lastTask(PersonFixtures.PB_CASE);
        // Six steps in run order; doneSteps fails the test if any detail did not end "1".
        assertEquals(Arrays.asList("op_metagen", "op_menurel", "op_person_forbid", "op_person_massperm", "op_person_attachperm",
            "op_person_assign_query"), PersonFixtures.doneSteps(task));
        JSONObject param = JSON.parseObject(task.getString("execparam"));
        assertEquals("generate_isv_entity", param.getString("mappingRule"));
        // The permission dimension's published-app list is compared as the raw text of a
        // one-element JSON array.
        assertEquals("[\"1WXBPN7+OHJZ\"]", param.getJSONObject("data").getJSONObject("permissionDimension").getString("PublishApps"));
        assertEquals(NUMBER, JSON.parseObject(task.getString("execctx")).getString("premRelateEntityNumber"));
        // the new entity inherits the template and carries the row's field and entry
        MainEntityType type = EntityMetadataCache.getDataEntityType(NUMBER);
        // employee is not one of the row's fields. It comes from the template hrpi_persontpl,
        // whose only field it is.
        assertNotNull(type.getProperties().get("employee"));
        assertNotNull(type.getProperties().get("skill"));
        assertTrue(type.getProperties().get("certentry") instanceof EntryProp);
        assertEquals(1, PersonFixtures.rowsWith("hrcs_entityforbid", "entitytypeid", NUMBER));
        // One forbid row and five permission relation rows are expected for the new entity.
        assertEquals(5, PersonFixtures.rowsWith("hrcs_permrelat", "entitytype.id", NUMBER));
        String queryId = MetadataDao.getIdByNumber("hspm_assignmentquery", MetaCategory.Entity);
        String joins = String.valueOf(((EntityMetadata) MetadataDao.readRuntimeMeta(queryId, MetaCategory.Entity)).getRootEntity()
            .getProp("JoinEntities"));
        // The joins text is used as the failure message. A join on the entity's employee is
        // expected, and no iscurrentdata join because timeline is false.
        assertTrue(joins, joins.contains(NUMBER + ".employee") && !joins.contains("iscurrentdata"));
    }

    @Test
    public void newEntityWithoutTemplateIsRejectedBeforeAnyTask() {
        try {
            // A null tplNumber; the expected message says no template to inherit was matched.
            PersonFixtures.effect(PersonFixtures.PB_CASE, bizEntity(), rule(null));
            fail();
        } catch (HDTCBizException e) {
            assertEquals("未匹配到继承模版。", e.getMessage());
        }
        // No task record and no entity, so the rejection happens before any generation.
        assertTrue(Store.rows("hrec_taskrecord").isEmpty());
        assertFalse(MetadataUtils.isExist(NUMBER));
    }
}
