/*
 * Checks LicenseManager's outcomes for a licence file whose key is refused, for a missing file and
 * for a malformed file. Constructed with true, the manager answers isEnabled(P, true) with false.
 * The other lookups shown raise LicenseViolationException. Constructed with false, a missing file
 * fails at once with LicenseNotFoundException. A parse failure gives InvalidLicenseException
 * whichever mode is used.
 */
package com.telmerex.licensing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Checking a licence through the LicenseManager and the licence runtime (here its stand-in,
 * which refuses every key).
 */
public class LicenseManagerTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Each call makes a fresh file in the temporary folder, which is removed after the test.
     */
    private File licenseFile(String content) throws Exception {
        File file = temp.newFile();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void keyRefusedByTheLicenceRuntimeLeavesTheProductUnlicensed() throws Exception {
        // P has a key value, and Q has an empty key element.
        File file = licenseFile("<licenses><key product=\"P\">AAAA-BBBB</key><key product=\"Q\"/></licenses>");
        LicenseManager limited = new LicenseManager(file, true, "P");
        // The same refused key answers false when the second argument is true, and throws when it
        // is false.
        assertFalse(limited.isEnabled("P", true));
        try {
            limited.isEnabled("P", false);
            fail();
        } catch (LicenseViolationException expected) {
        }
    }

    @Test
    public void missingFileIsLimitedOrNotFound() throws Exception {
        File missing = new File(temp.getRoot(), "missing.xml");
        LicenseManager manager = new LicenseManager(missing, true, "P");
        assertFalse(manager.isEnabled("P", true));
        // Features are looked up as if not limited.
        try {
            manager.getFeature("P", "F", true);
            fail();
        } catch (LicenseViolationException expected) {
        }
        try {
            // The expiry date lookup throws rather than returning a value when there is no file.
            manager.getProductExpiryDate("P");
            fail();
        } catch (LicenseViolationException expected) {
        }
        try {
            // Without limited mode a missing file fails in the constructor, before any lookup.
            new LicenseManager(missing, false, "P");
            fail();
        } catch (LicenseNotFoundException expected) {
        }
    }

    @Test
    public void malformedLicenseFileIsInvalid() throws Exception {
        // The key element is never closed, so the file is not well-formed XML.
        File file = licenseFile("<licenses><key product=\"P\">AAAA</licenses>");
        for (boolean limited : new boolean[] { true, false }) {
            try {
                new LicenseManager(file, limited, "P");
                fail();
            } catch (InvalidLicenseException expected) {
                // Both modes report the parse failure with the same message prefix.
                assertTrue(expected.getMessage().startsWith("Parsing error reading the license file"));
            }
        }
    }
}
