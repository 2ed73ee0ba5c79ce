/*
 * Checks two lookups taken from ServiceFactory, each reading rows put into the reset Store: base
 * config values by key, and menu relation configs grouped by menu id.
 */
package kd.hdtc.hrec.business.domain.baseconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.Store;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrec.business.common.ServiceFactory;
import kd.hdtc.hrec.business.domain.menurelcfg.entity.IMenuRelCfgEntityService;

public class LookupServicesTest {
    @Before
    public void setUp() {
        Store.reset();
    }

    /**
     * Same alternating name-value pairs as the other tests' save helpers; the saved row is not
     * returned.
     */
    private static void row(String entity, Object... keyValues) {
        DynamicObject dy = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            dy.set((String) keyValues[i], keyValues[i + 1]);
        }
        Store.save(dy);
    }

    @Test
    public void baseConfigValues() {
        // getValueByKey returns the stored text "a,b,a" unchanged, while getValueSetByKey splits
        // on "," and gives a then b, dropping the repeat and keeping first-seen order.
        row("hrec_baseconfig", "number", "k1", "value", "a,b,a");
        IBaseConfigDomainService config = ServiceFactory.getService(IBaseConfigDomainService.class);

        assertEquals("a,b,a", config.getValueByKey("k1"));
        // A missing key gives an empty string rather than null, and getValueByKeyList leaves
        // missing keys out of its map.
        assertEquals("", config.getValueByKey("absent"));
        assertEquals(Collections.singleton("k1"), config.getValueByKeyList(Arrays.asList("k1", "absent")).keySet());
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(config.getValueSetByKey("k1", ",").toArray()));
    }

    @Test
    public void menuRelationConfigsGroupedByMenu() {
        // Only the first two M1 rows are expected back: the third has enable "0", and the M2 row
        // has type "other", so M2 gets no key at all.
        row("hrec_menurelcfg", "menuid", "M1", "type", "munu", "ispublished", false, "status", "C", "enable", "1");
        row("hrec_menurelcfg", "menuid", "M1", "type", "pagedata", "ispublished", false, "status", "C", "enable", "1");
        row("hrec_menurelcfg", "menuid", "M1", "type", "munu", "ispublished", false, "status", "C", "enable", "0");
        row("hrec_menurelcfg", "menuid", "M2", "type", "other", "ispublished", false, "status", "C", "enable", "1");
        IMenuRelCfgEntityService service = ServiceFactory.getService(IMenuRelCfgEntityService.class);

        Map<String, List<DynamicObject>> byMenu = service.batchLoadMenuRelCfgs(Arrays.asList("M1", "M2"));
        assertEquals(Collections.singleton("M1"), byMenu.keySet());
        assertEquals(2, byMenu.get("M1").size());
        // An empty menu list gives an empty map.
        assertTrue(service.batchLoadMenuRelCfgs(Collections.emptyList()).isEmpty());
    }
}
