/*
 * Tests how MenuFormMetadataResolver and EmbedFormMetadataResolver collect the forms related to a
 * menu or to a layout page, and how each result is tagged. describe() turns each result into its
 * id, resolve rule, related metadata key and three t/f flags (business object, layout page, filter
 * list), so each expected list fixes both the order and the tags. setUp saves app1 with menus M1
 * (form F1) and M2 (form Q1). Each test then saves forms and config rows and checks the resolved
 * list.
 */
package kd.hdtc.hrec.business.common.resolver;

import static kd.hdtc.hrec.business.common.resolver.AppFixtures.app;
import static kd.hdtc.hrec.business.common.resolver.AppFixtures.businessObject;
import static kd.hdtc.hrec.business.common.resolver.AppFixtures.embed;
import static kd.hdtc.hrec.business.common.resolver.AppFixtures.entity;
import static kd.hdtc.hrec.business.common.resolver.AppFixtures.form;
import static kd.hdtc.hrec.business.common.resolver.AppFixtures.menu;
import static kd.hdtc.hrec.business.common.resolver.AppFixtures.menuRelCfg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.isv.ISVService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.orm.Store;
import kd.hdtc.hrec.business.common.model.RelatedFormMetadata;

public class MenuFormMetadataResolverTest {
    /**
     * Id of app1 as saved in setUp. It is passed along with the app number, except in
     * appIdIsLookedUpByNumberWithoutOne, where the resolver must find it by number.
     */
    private String appId;

    @Before
    public void setUp() {
        Store.reset();
        appId = app("app1", null, null, ISVService.PLATFORM_ISV, menu("M1", null, "F1"), menu("M2", null, "Q1"));
    }

    /** "id rule relateKey bo/layout/filter" per result. */
    private static List<String> describe(List<RelatedFormMetadata> result) {
        // For example, "F2 MenuRelated MenuRelated ttt" reads as F2, reached from the menu, being
        // a business object, a layout page and a filter list.
        return result.stream().map(r -> r.getId() + " " + r.getResolveRule() + " " + r.getRelateMetadata() + " "
            + flag(r.isBusinessObject()) + flag(r.isLayoutPage()) + flag(r.isFilterList())).collect(Collectors.toList());
    }

    private static String flag(boolean b) {
        return b ? "t" : "f";
    }

    @Test
    public void menuResolvesItsFormThenConfiguredAndPageDataForms() {
        form("F1", "f1", "DynamicFormModel", null);
        businessObject("F2", "f2", "BillFormModel", null, null);
        form("F3", "f3", "BaseFormModel", "F2");
        form("F4", "f4", "DynamicFormModel", null);
        // pagedata: records of hrec_pagesrc name the forms in their "page" field; only enabled, audited ones count
        form("PS", "hrec_pagesrc", "BaseFormModel", null);
        // Only f3's record is both enabled (1) and audited (C), so F3 is expected and F4 is not.
        pageRecord("f3", "1", "C");
        pageRecord("f4", "0", "C");
        // The munu row adds F2 to M1. The pagedata row points at PS and names page as the field
        // that holds form numbers.
        menuRelCfg("M1", "munu", "F2", null);
        menuRelCfg("M1", "pagedata", "PS", "page");

        List<RelatedFormMetadata> result = new MenuFormMetadataResolver("M1", "app1", appId).resolve();

        // F1, a dynamic form, has only the layout flag. F2, a bill business object, has all three
        // flags. F3, a base form over F2, is not its own business object.
        assertEquals(Arrays.asList("F1 MenuRelated MenuRelated ftf", "F2 MenuRelated MenuRelated ttt",
            "F3 MenuRelated MenuRelated ftt"), describe(result));
    }

    private static void pageRecord(String page, String enable, String status) {
        DynamicObject row = new DynamicObject(Store.type("hrec_pagesrc"));
        row.set("page", page);
        row.set("enable", enable);
        row.set("status", status);
        Store.save(row);
    }

    @Test
    public void passesAddEmbeddedConfiguredLayoutAndTabledRootForms() {
        form("F9", "f9", "DynamicFormModel", null);
        form("F1", "f1", "DynamicFormModel", null, embed("F9"));
        // R (tabled, entity only) <- B1 (business object); L1 is a layout page over B1
        entity("R", "root_r", "t_r", null);
        businessObject("B1", "b1", "BillFormModel", "t_r", "R");
        form("L1", "l1", "BillFormModel", "B1");
        // A page row ties the source form F1 to the layout L1, so L1 comes in as ConfigRelated
        // under f1.
        DynamicObject page = new DynamicObject(Store.type("hrec_menurelcfg"));
        page.set("type", "page");
        page.set("sourceform", "F1");
        page.set("form", "L1");
        page.set("status", "C");
        page.set("enable", "1");
        Store.save(page);

        List<RelatedFormMetadata> result = new MenuFormMetadataResolver("M1", "app1", appId).resolve();

        // Expected order: the menu form, its embedded form, the configured layout, the layout's
        // business object B1, then the tabled root R that B1 inherits from.
        assertEquals(Arrays.asList("F1 MenuRelated MenuRelated ftf", "F9 EmbedControl f1 ftf", "L1 ConfigRelated f1 ftt",
            "B1 LayoutEntity l1 ftt", "R RootTableEntity root_r ttt"), describe(result));
        assertTrue(result.get(4).getEntityMetadata() instanceof EntityMetadata);
    }

    @Test
    public void rootTableSearchStopsAtTheFirstUntabledAncestor() {
        // R0 has no table, so the upward search from B2 is expected to stop at R1, the last tabled
        // ancestor.
        entity("R0", "r0", null, null);
        entity("R1", "r1", "t_r", "R0");
        businessObject("B2", "b2", "BaseFormModel", "t_r", "R1");
        form("F1", "f1", "DynamicFormModel", null);
        menuRelCfg("M1", "munu", "B2", null);

        List<String> result = describe(new MenuFormMetadataResolver("M1", "app1", appId).resolve());

        assertEquals(Arrays.asList("F1 MenuRelated MenuRelated ftf", "B2 MenuRelated MenuRelated ftt",
            "R1 RootTableEntity r1 ttt"), result);
    }

    @Test
    public void queryListFormResolvesToItsJoinedAndMainEntityForms() {
        businessObject("B1", "b1", "BillFormModel", null, null);
        businessObject("B2", "b2", "BaseFormModel", null, null);
        // Query entity with main entity b1 and joined entity b2. The expected list has the joined
        // b2 before the main b1, both tagged QueryConfig under q1.
        EntityMetadata qe = new EntityMetadata();
        qe.setId("QE");
        qe.setKey("q1");
        qe.setQueryMainEntity("b1");
        qe.getQueryJoinEntities().add("b2");
        MetadataDao.save(qe);
        form("Q1", "q1", "QueryListModel", "QE");

        List<String> result = describe(new MenuFormMetadataResolver("M2", "app1", appId).resolve());

        assertEquals(Arrays.asList("Q1 MenuRelated MenuRelated fft", "B2 QueryConfig q1 ttt",
            "B1 QueryConfig q1 ttt"), result);
    }

    @Test
    public void firstConfigWithPageKeySkipsTheMenuFormForGood() {
        form("F1", "f1", "DynamicFormModel", null);
        form("F2", "f2", "DynamicFormModel", null);
        // The first row carries a page key, so the menu form F1 is left out. The later row naming
        // F1 does not bring it back, and only F2 is expected.
        menuRelCfg("M1", "munu", "F2", "somekey");
        menuRelCfg("M1", "munu", "F1", null);

        assertEquals(Arrays.asList("F2 MenuRelated MenuRelated ftf"),
            describe(new MenuFormMetadataResolver("M1", "app1", appId).resolve()));
    }

    @Test
    public void appIdIsLookedUpByNumberWithoutOne() {
        form("F1", "f1", "DynamicFormModel", null);
        form("F2", "f2", "DynamicFormModel", null);
        menuRelCfg("M1", "munu", "F2", null);

        // Without an app id the resolver finds app1 by its number and still yields the menu form
        // F1.
        assertEquals(Arrays.asList("F1 MenuRelated MenuRelated ftf", "F2 MenuRelated MenuRelated ftf"),
            describe(new MenuFormMetadataResolver("M1", "app1").resolve()));
        // unknown app number: no menu form, the configured forms still
        assertEquals(Arrays.asList("F2 MenuRelated MenuRelated ftf"),
            describe(new MenuFormMetadataResolver("M1", "nosuch").resolve()));
    }

    @Test
    public void layoutPageResolvesItselfItsEmbeddedFormsAndItsEntity() {
        businessObject("E9", "e9", "BillFormModel", null, null);
        businessObject("E1", "e1", "BillFormModel", null, null);
        form("L2", "l2", "BillFormModel", "E1");
        // L1 embeds E9 and L2, and both L1 and L2 have E1 as their entity.
        form("L1", "l1", "BillFormModel", "E1", embed("E9"), embed("L2"));

        // a bill reached through an embedded control is never a filter list; E1, behind both layouts, is listed once
        assertEquals(Arrays.asList("L1 MenuRelated MenuRelated ftt", "L2 EmbedControl l1 ftf", "E9 EmbedControl l1 ttf",
            "E1 LayoutEntity l1 ttt"),
            describe(new EmbedFormMetadataResolver("l1").resolve()));
        // An unknown layout number gives an empty list.
        assertTrue(new EmbedFormMetadataResolver("nosuch").resolve().isEmpty());
    }
}
