/*
 * Exercises generateMulBySourceNumber, which maps each source number to an inner map holding the
 * generated number under KEY, and SplitNumberUtil.buildContainerNumber. The ISV is chosen through
 * a system property that generate sets and tearDown clears, and setUp registers app "hrpi" so its
 * prefix is one the cut keeps.
 */
package kd.hdtc.hrec.business.domain.baseconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.isv.ISVService;
import kd.bos.orm.Store;
import kd.hdtc.hrec.business.common.ServiceFactory;
import kd.hdtc.hrec.business.common.util.SplitNumberUtil;
import kd.hdtc.hrec.business.domain.extcase.caserule.MetadataFixtures;

/** Number generation: ISV prefix, cut to the length budget keeping ISV and app prefixes, check digit. */
public class NumberGenerateTest {
    /**
     * Inner-map key under which each generated number is read.
     */
    private static final String KEY = INumberGenerateDomainService.CURRENT_ENTITY_NUMBER_FUNC_COIN;

    @Before
    public void setUp() {
        Store.reset();
        // Registers app "hrpi"; this is why "hrpi_" survives the cut in the first test.
        MetadataFixtures.app("hrpi");
    }

    @After
    public void tearDown() {
        // Removes the ISV property that generate set, so it cannot leak into later tests.
        System.clearProperty(ISVService.ISV_PROPERTY);
    }

    /** Generates in a new thread: SplitNumberUtil keeps the app numbers it read once per thread. */
    private static Map<String, Map<String, String>> generate(String isv, String... sources) throws InterruptedException {
        // Set before the thread starts so the new thread reads this ISV.
        System.setProperty(ISVService.ISV_PROPERTY, isv);
        AtomicReference<Map<String, Map<String, String>>> result = new AtomicReference<>();
        Thread thread = new Thread(() -> result.set(ServiceFactory.getService(INumberGenerateDomainService.class)
            .generateMulBySourceNumber(new HashSet<>(Arrays.asList(sources)))));
        thread.start();
        // join makes the value stored by the thread visible here; if the service throws inside the
        // thread, the result stays null.
        thread.join();
        return result.get();
    }

    @Test
    public void otherIsvGetsItsPrefixAndLongNumbersAreCutKeepingIsvAndAppPrefix() throws InterruptedException {
        // "xy_own" already carries the ISV prefix and is not prefixed again; the 30-character hrpi
        // number becomes 20 characters: "xy_hrpi_" plus "abcdef", the tail "vwxyz" and a trailing
        // check character.
        Map<String, Map<String, String>> numbers = generate("xy", "hr_emp", "hrpi_abcdefghijklmnopqrstuvwxyz", "xy_own");

        assertEquals("xy_hr_emp", numbers.get("hr_emp").get(KEY));
        assertEquals("xy_hrpi_abcdefvwxyz6", numbers.get("hrpi_abcdefghijklmnopqrstuvwxyz").get(KEY));
        assertEquals("xy_own", numbers.get("xy_own").get(KEY));
    }

    @Test
    public void platformIsvKeepsTheNumberButStillCutsIt() throws InterruptedException {
        // Under the platform ISV no prefix is added, but the 26-letter number is still cut to 20
        // characters: the first 10 letters, the last 9 and a check character.
        Map<String, Map<String, String>> numbers = generate(ISVService.PLATFORM_ISV, "hr_emp", "abcdefghijklmnopqrstuvwxyz");

        assertEquals("hr_emp", numbers.get("hr_emp").get(KEY));
        assertEquals("abcdefghijrstuvwxyz6", numbers.get("abcdefghijklmnopqrstuvwxyz").get(KEY));
        // An empty source set gives null rather than an empty map.
        assertNull(ServiceFactory.getService(INumberGenerateDomainService.class).generateMulBySourceNumber(Collections.emptySet()));
    }

    @Test
    public void containerNumbersAreCappedAt25WithAHashOfTheKey() {
        // A short key stays as "acp_e1"; a long one is cut so that 22 characters of "acp_" plus
        // the key are followed by three hex digits of key.hashCode() & 0xFFF, making 25 in all.
        assertEquals("acp_e1", SplitNumberUtil.buildContainerNumber("acp", "e1"));
        String key = "entry_abcdefghijklmnopqrstuvwxyz";
        String number = SplitNumberUtil.buildContainerNumber("acp", key);
        assertEquals(25, number.length());
        assertTrue(number, number.startsWith("acp_entry_abcdefghijkl"));
        assertEquals(String.format("%03x", key.hashCode() & 0xFFF), number.substring(22));
    }
}
