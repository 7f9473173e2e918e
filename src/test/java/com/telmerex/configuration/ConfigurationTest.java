package com.telmerex.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

/**
 * Reading a configuration file and working with {@link Configuration}.
 */
public class ConfigurationTest {

    static Configuration read() throws ConfigurationException {
        return new XMLConfigurationReader().readConfiguration("test_conf.xml");
    }

    @Test
    public void readsAttributesParamsAndEncryptedValues() throws Exception {
        Configuration root = read();
        assertEquals("Configuration", root.getName());
        assertEquals(2, root.getAttributeAsInt("Version"));
        Configuration global = root.getChild("Global");
        assertEquals("www", global.getParameterValue("Site"));
        assertEquals(4, global.getParameterValueAsInt("Threads"));
        assertEquals(4, root.getChildren().size());
        assertEquals("s3cret", root.getChild("Database").getAttribute("password"));
    }

    @Test
    public void missingFilesAreConfigurationErrors() {
        for (String[] names : new String[][] { { "missing.xml", null }, { "test_conf.xml", "missing.xsd" } }) {
            try {
                new XMLConfigurationReader().readConfiguration(names[0], names[1]);
                fail(names[0]);
            } catch (ConfigurationException expected) {
            }
        }
    }

    @Test
    public void booleansIntsAndDefaults() throws Exception {
        Configuration root = read();
        Configuration global = root.getChild("Global");
        Configuration database = root.getChild("Database");
        assertTrue(global.getBooleanValue("Secure", false));
        assertTrue(database.getBooleanValue("Pool", false));
        assertTrue(database.getBooleanValue("User", true));
        assertFalse(database.getBooleanValue("Missing", false));
        assertEquals(7, root.getAttributeAsInt("Port", 7));
        assertEquals(7, database.getAttributeAsInt("Timeout", 7));
        assertEquals("d", global.getParameterValue("None", "d"));
        assertEquals(-1, global.getParameterValueAsInt("Bad", -1));
        for (String name : new String[] { "None", "Bad" }) {
            try {
                global.getParameterValueAsInt(name);
                fail(name);
            } catch (ConfigurationException expected) {
            }
        }
        try {
            root.getAttribute("Missing");
            fail();
        } catch (ConfigurationException expected) {
        }
        // A child that is not there is an empty stand-in, never null.
        assertFalse(root.getChild("Global", 1).hasAttribute("x"));
    }

    @Test
    public void toStringMasksPasswords() throws Exception {
        Configuration root = read();
        String database = root.getChild("Database").toString();
        assertTrue(database, database.contains("password=******") && !database.contains("oOo"));
        assertTrue(root.getChild("Global").toString().contains("Password[******]"));
    }

    @Test
    public void edits() {
        Configuration root = new Configuration("root");
        for (String name : new String[] { "a", "b", "c", "d" }) {
            root.addConfiguration(new Configuration(name));
        }
        Configuration child = new Configuration("e");
        child.setAttribute("k", "v");
        root.addConfiguration(child);
        assertEquals("root(k=v)[a, b, c, d, e(k=v)]", root.toString());

        root.removeValue("b");
        root.removeValue("k");
        root.setAttribute("n", 1);
        assertEquals("root(n=1)[a, c, d, e(k=v)]", root.toString());

        root.setConfigurations(Arrays.asList(new Configuration("x")));
        assertEquals("root(n=1)[x]", root.toString());
    }
}
