/*
 * Exercises CompareLimitation's comparison modes, SystemValidator's order of checks and Feature's
 * typed getters. passes turns a LicenseViolationException from checkLimitation into false, so each
 * mode reads as a chain of expected outcomes. The validator test builds products whose limitations
 * are keyed by name, then removes the failing limitation that was reported, one at a time, so each
 * failure message shows which check runs next.
 */
package com.telmerex.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The limitations a licence puts on a system, and feature values.
 */
public class LimitationTest {

    private static boolean passes(CompareLimitation limitation, Object value) {
        try {
            limitation.checkLimitation(value);
            return true;
        } catch (LicenseViolationException e) {
            return false;
        }
    }

    @Test
    public void compareModesForNumbersStringsAndDates() {
        // A numeric limit of 4 accepts 4L and the numeric String "3". It rejects the Integer 5 and
        // a Date, which is not a number.
        CompareLimitation cpus = new CompareLimitation("MAX CPU COUNT", "", 4L, CompareLimitation.LESS_THAN_OR_EQUAL);
        assertTrue(passes(cpus, 4L) && passes(cpus, "3") && !passes(cpus, 5) && !passes(cpus, new Date()));
        CompareLimitation less = new CompareLimitation("n", "", 4, CompareLimitation.LESS_THAN);
        // LESS_THAN is strict: 3 passes and 4 fails against a limit of 4.
        assertTrue(passes(less, 3) && !passes(less, 4));
        CompareLimitation greater = new CompareLimitation("n", "", 4, CompareLimitation.GREATER_THAN);
        assertTrue(passes(greater, 5) && !passes(greater, 4));
        // EQUAL_TO is tested first, so it wins over the other flags.
        CompareLimitation equal = new CompareLimitation("n", "", 4, CompareLimitation.EQUAL_TO | CompareLimitation.LESS_THAN);
        // With EQUAL_TO and LESS_THAN both set, 3 fails although LESS_THAN alone would pass it,
        // and 4 passes.
        assertTrue(passes(equal, 4) && !passes(equal, 3));

        CompareLimitation host = new CompareLimitation("ALLOWED HOSTNAME", "", "web", CompareLimitation.EQUAL_TO);
        // String matching here ignores case and is not exact: against "web", both "WEB" and
        // "web01" pass, while "db01" and "db" fail.
        assertTrue(passes(host, "WEB") && passes(host, "web01") && !passes(host, "db01") && !passes(host, "db"));

        Date now = new Date();
        CompareLimitation expiry = new CompareLimitation("EXPIRY DATE", "", now, CompareLimitation.LESS_THAN);
        // Dates compare by time: one millisecond before the limit passes, the limit itself fails
        // LESS_THAN, and a String that is not a date fails.
        assertTrue(passes(expiry, new Date(now.getTime() - 1)) && !passes(expiry, now) && !passes(expiry, "not a date"));
    }

    /**
     * Limitations are keyed by name, so a later limitation with the same name replaces an earlier
     * one. The product gets no features.
     */
    private static Product product(String name, Limitation... limitations) {
        Map<String, Limitation> map = new HashMap<String, Limitation>();
        for (Limitation limitation : limitations) {
            map.put(limitation.getName(), limitation);
        }
        return new Product(name, "5.3", "key", new HashMap<String, Feature>(), map);
    }

    @Test
    public void systemValidatorChecksExpiryThenCpusThenHostOfTheProductOnly() {
        // The expiry limit is the epoch, so a check against the current time fails.
        Limitation expired = new CompareLimitation("EXPIRY DATE", "", new Date(0), CompareLimitation.LESS_THAN);
        Limitation oneCpu = new CompareLimitation("MAX CPU COUNT", "", 1L, CompareLimitation.LESS_THAN_OR_EQUAL);
        Limitation host = new CompareLimitation("ALLOWED HOSTNAME", "", "web", CompareLimitation.EQUAL_TO);
        Map<String, Product> products = new HashMap<String, Product>();
        products.put("P", product("P", host, oneCpu, expired));
        products.put("Other", product("Other", oneCpu));
        // 4 CPUs and host db01 break all three of P's limitations, but expiry must be the one
        // reported.
        SystemInfo system = new SystemInfo(4L, "db01");
        try {
            // Lowercase "p" still selects product P, as the expiry failure shows.
            new SystemValidator(products, system, "p").validateProducts();
            fail();
        } catch (LicenseViolationException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("EXPIRY DATE"));
        }
        // With expiry removed, the CPU count is checked next: 4 exceeds the limit of 1.
        products.put("P", product("P", host, oneCpu));
        try {
            new SystemValidator(products, system, "P").validateProducts();
            fail();
        } catch (LicenseViolationException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("MAX CPU COUNT"));
        }
        // With only the host limit left, db01 fails against "web".
        products.put("P", product("P", host));
        try {
            new SystemValidator(products, system, "P").validateProducts();
            fail();
        } catch (LicenseViolationException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("ALLOWED HOSTNAME"));
        }
        // With only the host limit left, host web01 passes and nothing is thrown.
        new SystemValidator(products, new SystemInfo(1L, "web01"), "P").validateProducts();
        // Q names no product, and Other is not checked even though 4 CPUs break its limit, so
        // nothing is thrown.
        new SystemValidator(products, system, "Q").validateProducts();
    }

    @Test
    public void featureValues() {
        Feature yes = new Feature("F", "Y", Collections.emptyMap());
        Feature number = new Feature("N", "12", Collections.emptyMap());
        // "Y" reads as true, "n" as false and "on" as true, whatever default is passed.
        assertTrue(yes.getBooleanValue(false));
        assertFalse(new Feature("F", "n", Collections.emptyMap()).getBooleanValue(true));
        assertTrue(new Feature("F", "on", Collections.emptyMap()).getBooleanValue(true));
        assertEquals(12, number.getIntValue(-1));
        // "Y" is not a number, so the default -1 comes back. A null value likewise gives the
        // String default.
        assertEquals(-1, yes.getIntValue(-1));
        assertEquals("d", new Feature("F", null, Collections.emptyMap()).getStringValue("d"));
    }
}
