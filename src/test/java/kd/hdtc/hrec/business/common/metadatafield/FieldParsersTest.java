/*
 * Checks the field config parsers that MetaDataFieldParserFactory returns. For each field type the
 * parser writes a config string from a field item, parses it back into items and renders it as an
 * alias, and the test compares the alias and selected item values. Items are built through item(),
 * which also records them in the shared all list, so parsers that follow references to other
 * fields (currency, base data) can find them. The second test checks which factory lookups yield a
 * parser and which yield null.
 */
package kd.hdtc.hrec.business.common.metadatafield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.id.ID;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.orm.Store;
import kd.hdtc.hrec.business.common.metadatafield.parse.BaseDataMetaDataFieldParser;
import kd.hdtc.hrec.business.common.metadatafield.parse.ComboMetaDataFieldParser;
import kd.hdtc.hrec.business.common.metadatafield.parse.IMetaDataFieldParser;
import kd.hdtc.hrec.business.common.metadatafield.parse.MetaDataFieldParserFactory;
import kd.hdtc.hrec.business.domain.extcase.caserule.MetadataFixtures;

/** Each field type the parser factory names: config written from a field item, read back, shown as alias. */
public class FieldParsersTest {
    /**
     * Every item made by item() in this test instance, passed to fieldConfigContent so a parser
     * can resolve a reference by field id, e.g. AmountField's CurrencyFieldId to the cur item and
     * its key. JUnit makes a new instance per test, so the list starts empty each time.
     */
    private final List<EntityItem<?>> all = new ArrayList<>();

    @Before
    public void setUp() {
        // Empties the Store before each test so forms saved by page() or MetadataFixtures in one
        // test are not seen by the next.
        Store.reset();
    }

    private EntityItem<?> item(String type, String key, Object... props) {
        EntityItem<?> item = EntityItem.create(type);
        item.setId(ID.genStringId());
        item.setKey(key);
        item.setName(new LocaleString("name " + key));
        // props are read as key/value pairs, so an odd count throws ArrayIndexOutOfBoundsException
        // on the last key, and a key that is not a String fails the cast.
        for (int i = 0; i < props.length; i += 2) {
            item.setProp((String) props[i], props[i + 1]);
        }
        all.add(item);
        return item;
    }

    /**
     * Builds one combo option in the Value/Caption map shape that the combo parsers read;
     * option("1", "Male") puts Male into the alias.
     */
    private static Map<String, Object> option(String value, String caption) {
        Map<String, Object> m = new HashMap<>();
        m.put("Value", value);
        m.put("Caption", caption);
        return m;
    }

    /** The parser of that type name writes the item's config; returns {config, items, alias}. */
    private List<Object> roundTrip(String type, EntityItem<?> item) {
        // The factory gives null for a type with no parser, such as DateField, and the next line
        // would then throw NullPointerException.
        IMetaDataFieldParser<?> parser = MetaDataFieldParserFactory.getMetaDataFieldParser(type);
        String config = parser.fieldConfigContent(item, all);
        // The list order is fixed: index 0 is the config string, 1 the parsed items and 2 the
        // alias; the asserts below index into it.
        return Arrays.asList(config, parser.parseItems(config), parser.parseAlias(config));
    }

    @Test
    public void eachFieldTypeWritesReadsAndShowsItsConfig() {
        // dept's BaseEntityId points at the saved hr_dept form, so the base data alias is expected
        // to be that form's name, "form hr_dept".
        String deptId = MetadataFixtures.form("hr_dept", "BaseFormModel", null, null);
        EntityItem<?> dept = item("BasedataField", "dept", "BaseEntityId", deptId);
        EntityItem<?> cur = item("CurrencyField", "cur");
        // These pages hold the combo options (v0 Zero, v1 One) that the person, position and
        // employee parsers use to show a stored value; the items below store v1, so each expected
        // alias is One.
        page("hrec_hrperson_page", "personentityname");
        page("hrec_position_page", "showbasedata");
        page("hrec_employee_page", "employeeentityname");

        // The text alias is [min,max]; TextAreaField sets no MinLength, so its expected minimum is
        // 0.
        assertEquals("[1,40]", roundTrip("TextField", item("TextField", "t", "MinLength", 1, "MaxLength", 40)).get(2));
        assertEquals("[0,300]", roundTrip("TextAreaField", item("TextAreaField", "ta", "MaxLength", 300)).get(2));
        // LargeTextField has a parser but is expected to write no config, so index 0 is null.
        assertNull(roundTrip("LargeTextField", item("LargeTextField", "lt")).get(0));
        List<Object> baseData = roundTrip("BasedataField", dept);
        assertEquals(deptId, ((Map<?, ?>) baseData.get(1)).get("BaseEntityId"));
        assertEquals("form hr_dept", baseData.get(2));
        assertEquals("[23,10]", roundTrip("DecimalField", item("DecimalField", "d", "Precision", 23, "Scale", 10)).get(2));
        List<Object> amount = roundTrip("AmountField", item("AmountField", "a", "CurrencyFieldId", cur.getId()));
        assertEquals("cur", ((Map<?, ?>) amount.get(1)).get("currencyFieldKey"));
        assertEquals("name cur", amount.get(2));
        List<Object> options = Arrays.asList(option("1", "Male"), option("2", "Female"));
        assertEquals("Male,Female", roundTrip("MulComboField", item("MulComboField", "c", "Items", options)).get(2));
        assertEquals("Male,Female", roundTrip("BillStatusField", item("BillStatusField", "bs", "Items", options)).get(2));
        // The base data prop alias joins the base data field's key and the prop key: dept plus
        // number gives dept.number.
        assertEquals("dept.number",
            roundTrip("BasedataPropField", item("BasedataPropField", "p", "BaseDataFieldId", dept.getId(), "BaseDataPropKey", "number")).get(2));
        assertEquals("t1", roundTrip("AssistantField", item("AssistantField", "as", "AsstTypeId", "t1")).get(2));
        assertEquals("One", roundTrip("MulPersonField", item("MulPersonField", "pe", "PersonEntityName", "v1")).get(2));
        assertEquals("One", roundTrip("HRPositionField", item("HRPositionField", "po", "ShowBasedata", "v1")).get(2));
        List<Object> employee = roundTrip("EmployeeField", item("EmployeeField", "em", "EmployeeEntityName", "v1", "BillFormId", "bf"));
        assertEquals("bf", ((Map<?, ?>) employee.get(1)).get("billFormId"));
        assertEquals("One", employee.get(2));
    }

    @Test
    public void parserIsFoundByTypeNameClassNameOrItemAndIsNullForOthers() {
        // A lookup by full class name maps a radio group to the combo parser, and an unknown class
        // gives null.
        assertTrue(MetaDataFieldParserFactory.getMetaDataFieldParserByClassName("kd.bos.metadata.entity.commonfield.RadioGroupField")
            instanceof ComboMetaDataFieldParser);
        assertNull(MetaDataFieldParserFactory.getMetaDataFieldParserByClassName("x.Unknown"));
        assertNull(MetaDataFieldParserFactory.getMetaDataFieldParser("DateField"));
        // A lookup by item maps AdminDivisionField to the base data parser; DateField has none
        // either by type name or by item.
        assertTrue(MetaDataFieldParserFactory.getMetaDataFieldParserByFieldType(item("AdminDivisionField", "ad"))
            instanceof BaseDataMetaDataFieldParser);
        assertNull(MetaDataFieldParserFactory.getMetaDataFieldParserByFieldType(item("DateField", "dt")));
    }

    /**
     * Saves a page form whose root entity shares the form's id and key and holds one combo field,
     * comboKey. The combo's parent id is the root's id, which places it in that entity.
     */
    private static void page(String number, String comboKey) {
        EntityMetadata em = new EntityMetadata();
        String id = ID.genStringId();
        em.setId(id);
        em.setKey(number);
        BaseEntity root = new BaseEntity();
        root.setId(id);
        root.setKey(number);
        em.getItems().add(root);
        EntityItem<?> combo = EntityItem.create("ComboField");
        combo.setKey(comboKey);
        combo.setParentId(id);
        combo.setProp("Items", Arrays.asList(option("v0", "Zero"), option("v1", "One")));
        em.getItems().add(combo);
        MetadataDao.save(em);
    }
}
