/*
 * Tests HRMenuMetaResolver against apps built with AppFixtures. The cases cover the apps of each
 * requested cloud, with a platform app left out when it is extended in the same cloud; an app's
 * menus, including those inherited from its master app; and form metadata maps keyed by form
 * number whether the forms are found by id or by number.
 */
package kd.hdtc.hrec.business.common.resolver;

import static kd.hdtc.hrec.business.common.resolver.AppFixtures.app;
import static kd.hdtc.hrec.business.common.resolver.AppFixtures.businessObject;
import static kd.hdtc.hrec.business.common.resolver.AppFixtures.cloud;
import static kd.hdtc.hrec.business.common.resolver.AppFixtures.form;
import static kd.hdtc.hrec.business.common.resolver.AppFixtures.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.isv.ISVService;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.orm.Store;
import kd.hdtc.hrec.business.common.model.HRApp;
import kd.hdtc.hrec.business.common.model.MenuFormMetadata;

public class HRMenuMetaResolverTest {

    @Before
    public void setUp() {
        // Starts each test with an empty Store so apps and forms from other tests do not show up.
        Store.reset();
    }

    @Test
    public void appsByCloudLeaveOutSourcesExtendedInTheSameCloud() {
        String c1 = cloud("c1", -1);
        String c2 = cloud("c2", -1);
        String c3 = cloud("c3", -1);
        // a is a platform app in c1 and b extends it in c1, so c1 is expected to list only b, with
        // a as its master id.
        String a = app("a", c1, null, ISVService.PLATFORM_ISV);
        String b = app("b", c1, a, null);
        String x = app("x", c2, null, ISVService.PLATFORM_ISV);
        // y names a as master but sits in another cloud: it hides nothing in c1
        String y = app("y", c2, a, null);
        // z's cloud c3 is not requested, so the map is expected to have exactly two keys.
        app("z", c3, null, ISVService.PLATFORM_ISV);

        Map<String, List<HRApp>> map = HRMenuMetaResolver.getCloudId2AppMapByCloudIds(Arrays.asList(c1, c2));

        assertEquals(2, map.size());
        assertEquals(Collections.singletonList(b), ids(map.get(c1)));
        assertEquals(a, map.get(c1).get(0).getMasterid());
        // c2 keeps both x and y, in the order they were saved.
        assertEquals(Arrays.asList(x, y), ids(map.get(c2)));
    }

    private static List<String> ids(List<HRApp> apps) {
        return apps.stream().map(HRApp::getId).collect(Collectors.toList());
    }

    @Test
    public void appMenusIncludeInheritedOnesAndUnknownAppHasNone() {
        String a = app("a", null, null, ISVService.PLATFORM_ISV, menu("M1", null, "F1"));
        // e extends a and adds M2 under M1, so e's menus are expected to be a's M1 followed by e's
        // own M2.
        String e = app("e", null, a, null, menu("M2", "M1", "F2"));

        List<AppMenuElement> menus = HRMenuMetaResolver.getAppMenusByAppId(e);

        assertEquals(Arrays.asList("M1", "M2"), menus.stream().map(AppMenuElement::getId).collect(Collectors.toList()));
        assertEquals("F2", menus.get(1).getFormId());
        // An unknown app id gives an empty list, not null.
        assertTrue(HRMenuMetaResolver.getAppMenusByAppId("404").isEmpty());
    }

    @Test
    public void formMetasAreKeyedByNumberWhetherFoundByIdOrNumber() {
        businessObject("B1", "b1", "BillFormModel", "t_b", null);
        form("L1", "l1", "BillFormModel", "B1");

        Map<String, MenuFormMetadata> byId = HRMenuMetaResolver.getFormMetasByFormIds(Arrays.asList("L1", "nosuch"));
        Map<String, MenuFormMetadata> byNumber = HRMenuMetaResolver.getFormMetasByFormNumbers(Arrays.asList("b1", "l1"));

        // The lookup by id drops ids that have no form and keys the result by number, l1, not by
        // id.
        assertEquals(Collections.singleton("l1"), byId.keySet());
        MenuFormMetadata l1 = byId.get("l1");
        assertEquals("L1", l1.getId());
        assertEquals("form l1", l1.getName());
        assertEquals("BillFormModel", l1.getModelType());
        assertEquals(2, byNumber.size());
        assertEquals("B1", byNumber.get("b1").getId());
        assertTrue(HRMenuMetaResolver.getFormMetasByFormNumbers(Collections.singletonList("nosuch")).isEmpty());
    }
}
