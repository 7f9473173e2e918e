package com.telmerex.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Querying a configuration by XPath.
 */
public class ConfigurationHelperTest {

    enum Item implements ConfigurationItem {
        SITE("Global/Param[@Name='Site']/@Value"), THREADS("Global/Param[@Name='Threads']/@Value"), SECURE("Global/Secure");

        private final String location;

        Item(String location) {
            this.location = location;
        }

        @Override
        public String getXPathLocation() {
            return location;
        }
    }

    @Test
    public void getAndSetByXPathOrItem() throws Exception {
        Configuration root = ConfigurationTest.read();
        assertEquals("www", ConfigurationHelper.getStringValue(root, Item.SITE, "d"));
        assertEquals(4, ConfigurationHelper.getIntValue(root, Item.THREADS, -1));
        assertEquals("Global", ConfigurationHelper.getConfiguration(root, "Global").getName());
        assertEquals(3, ConfigurationHelper.getConfigurations(root, "Global/Param").size());
        assertEquals("s3cret", ConfigurationHelper.getStringValue(root, "/Configuration/Database/@password", "d"));

        ConfigurationHelper.setStringValue(root, Item.SITE.getXPathLocation(), "cdn");
        ConfigurationHelper.setStringValue(root, "Global/Secure", "true");
        assertEquals("cdn", root.getChild("Global").getParameterValue("Site"));
        assertTrue(ConfigurationHelper.getBooleanValue(root, Item.SECURE, false));
    }

    @Test
    public void resultsForMissingOddAndInvalidValues() throws Exception {
        Configuration root = ConfigurationTest.read();
        assertNull(ConfigurationHelper.getConfiguration(root, "Nothing"));
        assertNull(ConfigurationHelper.getConfiguration(root, "[["));
        assertNull(ConfigurationHelper.getConfiguration(null, "Global"));
        assertTrue(ConfigurationHelper.getConfigurations(root, "[[").isEmpty());
        assertEquals("d", ConfigurationHelper.getStringValue(root, "Nothing", "d"));
        assertEquals(5, ConfigurationHelper.getIntValue(root, "Database/@Timeout", -1));
        assertEquals(-1, ConfigurationHelper.getIntValue(root, "Global/Param[@Name='Bad']/@Value", -1));
        // Only "true" is true here, unlike Configuration.getBooleanValue.
        assertFalse(ConfigurationHelper.getBooleanValue(root, Item.SECURE, true));
        assertTrue(ConfigurationHelper.getBooleanValue(root, "Nothing", true));
    }
}
