/*
 * Tests IBillTemplateRelService, which finds bills built on configured bill templates and builds
 * the bill view list, and IBillEntityMirrorService.isMirrorAdvVisible. setUp stores cloud CORE_HR,
 * an app with index 1, an enabled basebill config with status "C" for template "tplbill", and its
 * form meta 6T1. Tests then add bill form meta rows whose inheritpath lists template ids, using
 * the save helper shared with EntityObjectDomainServiceTest.
 */
package kd.hdtc.hrec.business.domain.entityobject;

import static kd.hdtc.hrec.business.domain.entityobject.EntityObjectDomainServiceTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.isv.ISVService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.Store;
import kd.hdtc.hrec.business.common.ServiceFactory;
import kd.hdtc.hrec.common.constants.ExtConfigListConstants;
import kd.hdtc.hrec.common.pojo.entityobject.EntityObjectShowParam;

public class BillTemplateServiceTest {
    /**
     * Id given both to the cloud row numbered HR and to the config's bizcloud; row bizcloud values
     * are checked against it.
     */
    static final String CORE_HR = "11FWSEDXBS99";
    private final IBillTemplateRelService relService = ServiceFactory.getService(IBillTemplateRelService.class);
    private final IBillEntityMirrorService mirrorService = ServiceFactory.getService(IBillEntityMirrorService.class);
    /**
     * Kept so tests can change enable or billclasstype and save it again.
     */
    private DynamicObject cfg;

    @Before
    public void setUp() {
        Store.reset();
        save("bos_devportal_bizcloud", "id", CORE_HR, "number", "HR");
        save("bos_devportal_bizapp", "id", "6APP00001", "number", "app1");
        cfg = save("hrec_billtmpconfig", "number", "tplbill", "enable", "1", "status", "C", "bizcloud", CORE_HR,
                "bizapp", "6APP00001", "billclasstype", "basebill");
        save("hbss_cloud_app", "app", "6APP00001", "index", 1);
        formMeta("6T1", "tplbill", ISVService.PLATFORM_ISV, "", null);
    }

    /**
     * The name is set to the number; modifyDate is null or a yyyy-mm-dd text parsed by
     * java.sql.Date.valueOf, which throws on any other format.
     */
    static DynamicObject formMeta(String id, String number, String isv, String inheritPath, String modifyDate) {
        return save("hrec_formmeta", "id", id, "number", number, "name", number, "isv", isv, "inheritpath", inheritPath,
                "modifydate", modifyDate == null ? null : java.sql.Date.valueOf(modifyDate));
    }

    private static List<String> numbers(List<DynamicObject> rows, String field) {
        return rows.stream().map(r -> r.getString(field)).collect(Collectors.toList());
    }

    @Test
    public void inheritedBillsAreThoseWhosePathHoldsTheTemplateId() {
        // 6B2's path "6X,6T1" lists 6T1 among its ids and counts, 6B3's "6X" does not; results
        // come sorted by number, and an unknown template adds nothing.
        formMeta("6B1", "bill1", ISVService.PLATFORM_ISV, "6T1", null);
        formMeta("6B2", "abill", "abc", "6X,6T1", null);
        formMeta("6B3", "other", "abc", "6X", null);

        assertEquals(Arrays.asList("abill", "bill1"), numbers(relService.queryInheritedBill("tplbill"), "number"));
        assertEquals(Arrays.asList("abill", "bill1"),
                numbers(relService.queryInheritedBills(Arrays.asList("tplbill", "nosuch")), "number"));
        assertTrue(relService.queryInheritedBills(Collections.emptyList()).isEmpty());
        assertTrue(relService.queryInheritedBill("nosuch").isEmpty());
    }

    @Test
    public void billViewListShowsSourceBillsWithExtensionStatusInOrder() {
        formMeta("6B1", "bill1", ISVService.PLATFORM_ISV, "6T1", "2023-01-01");
        // With masterid 6B1 and type "2", bill1_ext is the extension of bill1: bill1's row shows
        // EXT_STATUS and the extension gets no row of its own.
        DynamicObject ext = formMeta("6B1X", "bill1_ext", "abc", "6T1", "2024-05-01");
        ext.set("masterid", "6B1");
        ext.set("type", "2");
        Store.save(ext);
        formMeta("6B2", "bill2", "abc", "6T1", "2024-01-01");
        formMeta("6B4", "bill4", ISVService.PLATFORM_ISV, "6T1", null);
        save("hbss_cloud_app", "app", "6APP00001", "index", 5);

        DynamicObjectCollection rows = relService.queryBillEntityCol();

        assertEquals("entryentity", rows.getDynamicObjectType().getName());
        // The template form itself is listed after its bills; rows copy bizcloud and billclasstype
        // from the config, and bill4, which has no extension, shows INIT_STATUS.
        assertEquals(Arrays.asList("bill1", "bill2", "bill4", "tplbill"), numbers(rows, "billnumber"));
        DynamicObject bill1 = rows.get(0);
        assertEquals(ExtConfigListConstants.EXT_STATUS, bill1.getInt("extstatus"));
        assertTrue(bill1.getBoolean("ispresetbill"));
        assertEquals(CORE_HR, bill1.getString("bizcloud"));
        assertEquals("basebill", bill1.getString("billclasstype"));
        assertEquals("bill1", bill1.getString("billname"));
        assertFalse(rows.get(1).getBoolean("ispresetbill"));
        assertEquals("abc", rows.get(1).getString("isv"));
        assertEquals(ExtConfigListConstants.INIT_STATUS, rows.get(2).getInt("extstatus"));
    }

    @Test
    public void preSetBillsWithoutExtensionSortByAppIndexThenNumber() {
        // tplzero's app has index 0, so it comes before the index-1 rows bill5 and tplbill, which
        // sort by number; tploff's config has enable "0" and is left out.
        formMeta("6B5", "bill5", ISVService.PLATFORM_ISV, "6T1", null);
        save("bos_devportal_bizapp", "id", "6APP00000", "number", "app0");
        save("hbss_cloud_app", "app", "6APP00000", "index", 0);
        save("hrec_formmeta", "id", "6T0", "number", "tplzero", "isv", ISVService.PLATFORM_ISV, "inheritpath", "");
        save("hrec_billtmpconfig", "number", "tplzero", "enable", "1", "bizapp", "6APP00000");
        save("hrec_billtmpconfig", "number", "tploff", "enable", "0");
        save("hrec_formmeta", "id", "6T9", "number", "tploff", "isv", ISVService.PLATFORM_ISV, "inheritpath", "");

        assertEquals(Arrays.asList("tplzero", "bill5", "tplbill"), numbers(relService.queryBillEntityCol(), "billnumber"));
    }

    @Test
    public void billViewListIsEmptyWithoutAnEnabledConfig() {
        // Disabling the only config empties the list, but the collection still has the entryentity
        // type, so callers can use it as is.
        cfg.set("enable", "0");
        Store.save(cfg);

        DynamicObjectCollection rows = relService.queryBillEntityCol();

        assertTrue(rows.isEmpty());
        assertEquals("entryentity", rows.getDynamicObjectType().getName());
    }

    @Test
    public void mirrorAnalysisIsVisibleForACoreHrBaseBill() {
        // A bill from ISV abc built on the enabled basebill template in the CORE_HR cloud is
        // visible even with a null param.
        formMeta("6B1", "bill1", "abc", "6T1", null);

        assertTrue(mirrorService.isMirrorAdvVisible("bill1", null));
    }

    @Test
    public void mirrorAnalysisIsHiddenOtherwise() {
        formMeta("6B1", "bill1", ISVService.PLATFORM_ISV, "6T1", null);
        EntityObjectShowParam param = new EntityObjectShowParam();
        param.setOriginalEntityNumber("bill1");
        // only preset rows match the number
        assertFalse(mirrorService.isMirrorAdvVisible("xx", param));
        // the original id also finds the extension of the preset bill
        DynamicObject ext = formMeta("6B1X", "bill1_ext", "abc", "6T1", null);
        ext.set("masterid", "6B1");
        Store.save(ext);
        param.setOriginalEntityId("6B1");
        assertTrue(mirrorService.isMirrorAdvVisible("xx", param));
        // the caller's cloud wins over the config's
        param.setBizCloudId("6OTHERCLOUD");
        assertFalse(mirrorService.isMirrorAdvVisible("xx", param));
        param.setBizCloudId(null);
        // Once the config's billclasstype is no longer basebill, the same original id no longer
        // makes the analysis visible.
        cfg.set("billclasstype", "specialbill");
        Store.save(cfg);
        assertFalse(mirrorService.isMirrorAdvVisible("xx", param));
        // An empty number with an empty param finds nothing and gives false.
        assertFalse(mirrorService.isMirrorAdvVisible("", new EntityObjectShowParam()));
    }
}
