package com.telmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;
import com.telmerex.licensing.InvalidLicenseException;
import com.telmerex.licensing.LicenseViolationException;
import com.telmerex.licensing.events.LicenseFileEvent;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A product controller over test_conf.xml, whose licence file test_licenses.xml holds a
 * key that the licence runtime refuses.
 */
public class ControllerTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    static class TestController extends Controller {
        static URL manifest;

        TestController(boolean limited) throws ConfigurationException {
            super(limited);
        }

        @Override
        public void configure(Configuration configuration) {
        }

        @Override
        protected String getConfigFileName() {
            return "test_conf.xml";
        }

        @Override
        protected String getConfigSchemaName() {
            return null;
        }

        @Override
        protected void flushInstance() {
        }

        @Override
        public String getProductName() {
            return "TestProduct";
        }

        @Override
        public Configuration getConfiguration(int itemType) {
            return getConfiguration();
        }

        @Override
        public URL getManifestURL() {
            return manifest;
        }
    }

    @Test
    public void limitedControllerLoadsConfigurationAndLicence() throws Exception {
        File manifest = temp.newFile();
        Files.write(manifest.toPath(), "TCD-release-version: 8.5\nTCD-build-version: 1234\n".getBytes());
        TestController.manifest = manifest.toURI().toURL();
        TestController controller = new TestController(true);
        assertFalse(controller.isProductEnabled());
        assertEquals("www", controller.getGlobalConfiguration().getParameterValue("Site"));
        assertEquals("TestProduct 8.5 (1234)", controller.getVersion());
        assertTrue(controller.getConfigurationFile().toString().endsWith("test_conf.xml"));
        TestController.manifest = null;
        assertEquals("TestProduct", controller.getVersion());

        // A changed licence file is read again.
        File changed = temp.newFile();
        Files.write(changed.toPath(), "<licenses>".getBytes());
        try {
            controller.updateLicenseFile(new LicenseFileEvent(changed, LicenseFileEvent.FILE_CHANGED));
            fail();
        } catch (InvalidLicenseException expected) {
        }
    }

    @Test
    public void fullControllerWithoutAcceptedKeyIsRefused() throws Exception {
        try {
            new TestController(false);
            fail();
        } catch (LicenseViolationException expected) {
        }
    }
}
