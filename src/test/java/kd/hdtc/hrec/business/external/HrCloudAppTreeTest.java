/*
 * Builds the HR cloud tree of clouds, apps and menus from fixture apps and checks its shape, node
 * texts and node data, mostly through the shape() string. The cases cover nesting menus by parent
 * and putting an app's deepest extension for the current ISV in its place. They also cover cloud
 * ordering, the filtered variant that hangs business objects and their field data under the fixed
 * menu, and resolving an extension back to its source app number.
 */
package kd.hdtc.hrec.business.external;

import static kd.hdtc.hrec.business.common.resolver.AppFixtures.app;
import static kd.hdtc.hrec.business.common.resolver.AppFixtures.businessObject;
import static kd.hdtc.hrec.business.common.resolver.AppFixtures.cloud;
import static kd.hdtc.hrec.business.common.resolver.AppFixtures.form;
import static kd.hdtc.hrec.business.common.resolver.AppFixtures.link;
import static kd.hdtc.hrec.business.common.resolver.AppFixtures.menu;
import static kd.hdtc.hrec.business.common.resolver.AppFixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.isv.ISVService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrec.business.common.ServiceFactory;
import kd.hdtc.hrec.business.external.entity.IBosBizAppEntityService;

public class HrCloudAppTreeTest {
    /**
     * Menu id under which the filtered tree hangs business objects.
     */
    private static final String FIXED_MENU = "2153721294955497472";

    private final IHbssHrCloudAppDomainService treeService = ServiceFactory.getService(IHbssHrCloudAppDomainService.class);
    private final IBosBizAppEntityService appService = ServiceFactory.getService(IBosBizAppEntityService.class);

    @Before
    public void setUp() {
        Store.reset();
    }

    /** "type id[children...]" of a node, depth first. */
    private static String shape(TreeNode node) {
        // Leaf nodes may have null children; these are treated as empty so the recursion stops.
        List<TreeNode> children = node.getChildren() == null ? Collections.<TreeNode>emptyList() : node.getChildren();
        String inner = children.stream().map(HrCloudAppTreeTest::shape).collect(Collectors.joining(","));
        // For example, a root with one cloud c gives "root:0[hrCloud:c]"; children are joined with
        // commas inside brackets.
        return node.getType() + ":" + node.getId() + (inner.isEmpty() ? "" : "[" + inner + "]");
    }

    @Test
    public void treeHoldsCloudsAppsAndNestedMenus() {
        String c1 = cloud("c1", 1);
        // Menus are given as id, parent id and form id; M2 sits under M1 and M3 under M2, while M4
        // names a parent that doesn't exist.
        String a1 = app("app1", c1, null, ISVService.PLATFORM_ISV, menu("M1", null, "F1"), menu("M2", "M1", null),
            menu("M3", "M2", null), menu("M4", "gone", null));
        link(a1, 1);

        TreeNode root = treeService.getHrCloudRootNode();

        // M4, whose parent is missing, hangs straight under the app next to M1.
        assertEquals("root:0[hrCloud:" + c1 + "[hrApp:" + a1 + "[hrMenu:M1[hrMenu:M2[hrMenu:M3]],hrMenu:M4]]]", shape(root));
        assertEquals("全部", root.getText());
        TreeNode app = root.getChildren().get(0).getChildren().get(0);
        assertEquals("app app1", app.getText());
        // App data carries appVisible as the string "true".
        assertEquals("true", ((Map<?, ?>) app.getData()).get("appVisible"));
        TreeNode m1 = app.getChildren().get(0);
        assertEquals("no_M1", m1.getLongText());
        assertEquals("app1", ((Map<?, ?>) m1.getData()).get("appNumber"));
        // Menu data carries its app number and the menu's form id.
        assertEquals("F1", ((Map<?, ?>) m1.getData()).get("menuFormId"));
    }

    @Test
    public void appIsReplacedByItsDeepestExtensionOfTheCurrentIsv() {
        String c1 = cloud("c1", 1);
        String a1 = app("app1", c1, null, ISVService.PLATFORM_ISV, menu("M1", null, null));
        // ext1 extends app1 and ext2 extends ext1 (its inherit path holds both), while other3
        // belongs to another ISV.
        String e1 = app("ext1", c1, a1, null, menu("X1", "M1", null));
        AppMetadata deeper = new AppMetadata();
        deeper.setNumber("ext2");
        deeper.setBizCloudId(c1);
        deeper.setMasterId(a1);
        deeper.setInheritPath(a1 + "," + e1);
        String e2 = AppMetaServiceHelper.save(deeper).getId();
        AppMetadata other = new AppMetadata();
        other.setNumber("other3");
        other.setMasterId(a1);
        other.setIsv("otherisv");
        other.setInheritPath(a1 + ",x,y");
        AppMetaServiceHelper.save(other);
        link(a1, 1);

        // ext2, the deepest extension, takes app1's place under the cloud, and only M1 appears
        // below it.
        assertEquals("root:0[hrCloud:" + c1 + "[hrApp:" + e2 + "[hrMenu:M1]]]", shape(treeService.getHrCloudRootNode()));
        // queryRelExtAppData: extension apps of the given apps for an ISV (or the platform's)
        List<String> ext = Arrays.stream(appService.queryRelExtAppData(Collections.singleton(a1), "hrext"))
            .map(d -> d.getString("number")).sorted().collect(Collectors.toList());
        // other3, of ISV otherisv, is not returned.
        assertEquals(Arrays.asList("ext1", "ext2"), ext);
        // An empty app set gives an empty array.
        assertEquals(0, appService.queryRelExtAppData(Collections.<String>emptyList(), "hrext").length);
    }

    @Test
    public void cloudsFollowHbssCloudOrderAndIncompleteOnesAreLeftOut() {
        String c1 = cloud("c1", 2);
        String c2 = cloud("c2", 1);
        // c3 has order -1 and app4 has no cloud; neither appears in the list below.
        String c3 = cloud("c3", -1);
        link(app("app1", c1, null, ISVService.PLATFORM_ISV), 1);
        link(app("app2", c2, null, ISVService.PLATFORM_ISV), 2);
        link(app("app3", c3, null, ISVService.PLATFORM_ISV), 3);
        link(app("app4", null, null, ISVService.PLATFORM_ISV), 4);

        List<String> clouds = treeService.getHrCloudRootNode().getChildren().stream().map(TreeNode::getId)
            .collect(Collectors.toList());

        // c2 (order 1) comes before c1 (order 2).
        assertEquals(Arrays.asList(c2, c1), clouds);
    }

    @Test
    public void filteredTreeHangsBusinessObjectsWithTheirFieldsUnderTheFixedMenu() {
        String c1 = cloud("c1", 1);
        // B1 is a bill with one text field of max length 50, B2 a base form with no fields, and D1
        // a dynamic form.
        businessObject("B1", "abc_bill1", "BillFormModel", null, null, text("abc_name", 50));
        businessObject("B2", "abc_bill2", "BaseFormModel", null, null);
        form("D1", "abc_dyn", "DynamicFormModel", null);
        String a1 = app("app1", c1, null, ISVService.PLATFORM_ISV, menu(FIXED_MENU, null, "B1"), menu("SUB", FIXED_MENU, "B2"),
            menu("OTHER", null, "D1"));
        link(a1, 1);
        link(app("app2", c1, null, ISVService.PLATFORM_ISV, menu("M9", null, "B1")), 2);

        // Filtering on cloud c1 and number app1 leaves app2 out.
        TreeNode root = treeService.getHrCloudRootNode(new QFilter("app.bizcloud", "=", c1), new QFilter("app.number", "=", "app1"));

        // Under the fixed menu come the submenu SUB, then B2 from SUB's form and B1 from the fixed
        // menu's own form; OTHER, whose form is the dynamic D1, is not in the tree.
        assertEquals("root:0[hrCloud:" + c1 + "[hrApp:" + a1 + "[hrMenu:" + FIXED_MENU
            + "[hrMenu:SUB,hrEntity:B2,hrEntity:B1]]]]", shape(root));
        // Walks root, cloud, app and fixed menu, then takes the third child, B1.
        TreeNode b1 = root.getChildren().get(0).getChildren().get(0).getChildren().get(0).getChildren().get(2);
        assertEquals("form abc_bill1", b1.getText());
        List<?> fields = (List<?>) b1.getData();
        assertEquals(1, fields.size());
        Map<?, ?> name = (Map<?, ?>) fields.get(0);
        assertEquals("abc_bill1", name.get("rootKey"));
        assertEquals("abc_name", name.get("propsnumber"));
        assertEquals("field abc_name", name.get("propsname"));
        assertEquals("TextField", name.get("type"));
        // A max length of 50 shows as the range "[0,50]" and as MaxLength 50 in the field config.
        assertEquals(Boolean.TRUE, name.get("mustInput"));
        assertEquals("[0,50]", name.get("fieldextattrname"));
        assertTrue(String.valueOf(name.get("fieldconfig")).contains("\"MaxLength\":50"));
    }

    @Test
    public void originalAppNumberIsTheSourceAppsAndUnknownIdFails() {
        String a1 = app("app1", null, null, ISVService.PLATFORM_ISV);
        String e1 = app("ext1", null, a1, null);

        // An extension resolves to its source app's number, and a source app to its own.
        assertEquals("app1", appService.queryOriAppNumber(e1));
        assertEquals("app1", appService.queryOriAppNumber(a1));
        try {
            // An unknown id fails with a message that includes it.
            appService.queryOriAppNumber("404");
            fail();
        } catch (HRDBSBizException e) {
            assertTrue(e.getMessage().contains("根据APPID未查询到应用信息"));
            assertTrue(e.getMessage().contains("404"));
        }
    }
}
