/*
 * Drives ServiceHandler.main the way the native launcher does, and checks the result through
 * handler lookups and the shared STARTED list. Each test can write cd_instances_conf.xml into the
 * class-path root the test classes come from. tearDown deletes it, so a test that needs no
 * instances file finds none. Instance directories each hold an example_conf.xml with its own Site
 * value. The services under test report through started, so STARTED shows, in start order, the
 * instance each service ran in and the arguments it got.
 */
package com.telmerex.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telmerex.configuration.ConfigurationException;
import com.telmerex.configuration.XMLConfigurationReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The service host as the JNI launcher calls it.
 */
public class ServiceHandlerTest {

    /** What the recording services were started with: "instance args...". */
    static final List<String> STARTED = Collections.synchronizedList(new ArrayList<String>());

    /**
     * getInstanceIdentifier gives the instance the service object belongs to. String concatenation
     * turns a null identifier into "null", which is why a start outside any instance is recorded
     * as e.g. "null -a -b".
     */
    public static void started(Object service, String[] args) {
        STARTED.add(ServiceHandler.getInstanceIdentifier(service) + " " + String.join(" ", args));
    }

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File instancesFile;

    @Before
    public void setUp() throws Exception {
        // STARTED is static, so entries from an earlier test would otherwise remain.
        STARTED.clear();
        // Resolves the directory the test classes were loaded from. The instances file written
        // there is found by the handler on the class path.
        File classPathRoot = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
        instancesFile = new File(classPathRoot, ServiceHandler.CONFIG_FILE_NAME);
    }

    @After
    public void tearDown() {
        // Deleting the file keeps the test that runs without an instances file independent of test
        // order.
        instancesFile.delete();
    }

    /** Writes cd_instances_conf.xml onto the class path with the given Instance elements. */
    private void writeInstances(String instances) throws Exception {
        Files.write(instancesFile.toPath(), ("<Configuration><Instances>" + instances + "</Instances></Configuration>")
                .getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Each instance gets its own folder whose Site parameter differs, so reading Site back shows
     * which directory an instance's configuration came from.
     */
    private String instanceDirectory(String name, String site) throws Exception {
        File dir = temp.newFolder(name);
        Files.write(new File(dir, "example_conf.xml").toPath(), ("<Configuration><Global><Param Name=\"Site\" Value=\""
                + site + "\"/></Global></Configuration>").getBytes(StandardCharsets.UTF_8));
        return dir.getAbsolutePath();
    }

    private static Object call(Object target, String method) throws Exception {
        return target.getClass().getMethod(method).invoke(target);
    }

    @Test
    public void eachInstanceRunsTheServiceInItsOwnLoaderAndIsUsedThroughTheHandler() throws Exception {
        // live is marked as the default instance and staging is not, which the fallback check
        // below relies on.
        writeInstances("<Instance InstanceIdentifier=\"live\" ConfigurationLocation=\"" + instanceDirectory("live", "www")
                + "\" Default=\"true\"/><Instance InstanceIdentifier=\"staging\" ConfigurationLocation=\""
                + instanceDirectory("staging", "staging") + "\"/>");
        // Starts ExampleService once per listed instance, and each run creates that instance's own
        // ExampleController.
        ServiceHandler.main(new String[] { "com.telmerex.example.ExampleService" });
        ServiceHandler handler = ServiceHandler.getInstance();

        Object live = handler.getControllerInstance("live");
        Object staging = handler.getControllerInstance("staging");
        // Different Class objects for the same controller class show that each instance loaded it
        // through its own class loader.
        assertNotSame(live.getClass(), staging.getClass());
        assertEquals("live", ServiceHandler.getInstanceIdentifier(live));
        assertEquals("staging", ServiceHandler.getInstanceIdentifier(staging));
        // The controllers' classes are not the ones this test class sees, so they are called by
        // reflection; live reports its product as not enabled.
        assertEquals(Boolean.FALSE, call(live, "isProductEnabled"));
        Object global = call(staging, "getGlobalConfiguration");
        // staging's Site value comes from staging's own example_conf.xml, not from live's.
        assertEquals("staging", global.getClass().getMethod("getParameterValue", String.class).invoke(global, "Site"));
        // An unknown instance falls back to the default one.
        assertSame(live, handler.getControllerInstance("unknown"));

        // newObject takes a constructor signature "class(parameter types)" and builds the object
        // in the named instance's loader, so it reports that instance's identifier.
        Object workFolder = handler.newObject("staging", "com.telmerex.util.WorkFolder(String)", new Object[] { "w" });
        assertEquals("staging", ServiceHandler.getInstanceIdentifier(workFolder));
        ClassLoader loader = live.getClass().getClassLoader();
        // runMethod takes a "Class::method(parameter types)" signature, and null stands for no
        // arguments.
        assertEquals("ExampleProduct", handler.runMethod(loader, live, "com.telmerex.Controller::getProductName()", null));
        assertSame(live, handler.runStaticMethod(loader, "com.telmerex.example.ExampleService::getInstance()", null));
        // The instance loader returns the handler's own ServiceHandler class rather than a second
        // copy, so handler types are shared across instances.
        assertSame(ServiceHandler.class, loader.loadClass("com.telmerex.jni.ServiceHandler"));
        ServiceClassLoader serviceLoader = (ServiceClassLoader) loader;
        // shouldLoadClass decides by package which classes the instance loader loads itself:
        // Hibernate and Spring classes yes, SLF4J classes no.
        assertTrue(serviceLoader.shouldLoadClass("org.hibernate.Session") && serviceLoader.shouldLoadClass("org.springframework.A")
                && !serviceLoader.shouldLoadClass("org.slf4j.Logger"));
        try {
            // An interface with no mapping to a class cannot be instantiated, and this must
            // surface as a RuntimeException.
            handler.newObject("live", Runnable.class);
            fail("an interface without a mapping has no class to instantiate");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void defaultInstanceFirstDuplicatesAndIncompleteEntriesIgnored() throws Exception {
        String other = instanceDirectory("other", "o");
        // b is the default (Default="yes") although it is listed second. The repeated a, the entry
        // without a location and the entry without an identifier add no starts.
        writeInstances("<Instance InstanceIdentifier=\"a\" ConfigurationLocation=\"" + other + "\"/>"
                + "<Instance InstanceIdentifier=\"b\" ConfigurationLocation=\"" + instanceDirectory("b", "b")
                + "\" Default=\"yes\"/><Instance InstanceIdentifier=\"a\" ConfigurationLocation=\"" + other + "\"/>"
                + "<Instance InstanceIdentifier=\"c\"/><Instance ConfigurationLocation=\"" + other + "\"/>");
        ServiceHandler.main(new String[] { "com.telmerex.example.RecordingService", "-x" });
        // The default instance starts first, and each start gets the extra -x argument.
        assertEquals(Arrays.asList("b -x", "a -x"), STARTED);
    }

    @Test
    public void withoutInstancesFileTheServiceRunsOnceInTheHandlersLoader() {
        // With no instances file there is one start outside any instance, so the identifier is
        // null.
        ServiceHandler.main(new String[] { "com.telmerex.example.RecordingService", "-a", "-b" });
        assertEquals(Arrays.asList("null -a -b"), STARTED);
    }

    @Test
    public void transportIgnoresInstancesAndCacheChannelStartsPerInstance() throws Exception {
        writeInstances("<Instance InstanceIdentifier=\"a\" ConfigurationLocation=\"" + instanceDirectory("a", "a")
                + "\"/><Instance InstanceIdentifier=\"b\" ConfigurationLocation=\"" + instanceDirectory("b", "b") + "\"/>");
        // TransportService starts once outside the instances, even though two are listed.
        ServiceHandler.main(new String[] { "com.telmerex.transport.TransportService", "-t" });
        assertEquals(Arrays.asList("null -t"), STARTED);

        STARTED.clear();
        // CacheChannelService starts once per instance with "-instanceIdentifier=" plus the id
        // appended, and its recorded identifier is null. Sorting removes any dependence on start
        // order.
        ServiceHandler.main(new String[] { "com.telmerex.cache.CacheChannelService", "-c" });
        Collections.sort(STARTED);
        assertEquals(Arrays.asList("null -c -instanceIdentifier=a", "null -c -instanceIdentifier=b"), STARTED);
        // No controller instance is available for a after the cache channel starts.
        assertNull(ServiceHandler.getInstance().getControllerInstance("a"));
    }

    @Test
    public void instancesFileIsValidatedAgainstTheSchema() throws Exception {
        // An Instance element placed directly under Configuration, outside Instances, breaks the
        // schema.
        Files.write(instancesFile.toPath(), "<Configuration><Instance/></Configuration>".getBytes(StandardCharsets.UTF_8));
        try {
            new XMLConfigurationReader().readConfiguration(ServiceHandler.CONFIG_FILE_NAME, ServiceHandler.CONFIG_SCHEMA_NAME);
            fail("Instance outside Instances breaks the schema");
        } catch (ConfigurationException expected) {
            // The exception message is expected to name the instances file.
            assertTrue(expected.getMessage().contains(ServiceHandler.CONFIG_FILE_NAME));
        }
        // With an invalid file nothing is started at all, unlike the case with no file, where the
        // service runs once.
        ServiceHandler.main(new String[] { "com.telmerex.example.RecordingService" });
        assertEquals(Collections.emptyList(), STARTED);
    }

    @Test
    public void licenseLockDirectory() throws Exception {
        String key = "telmerex.licenselock.dir";
        String dir = temp.getRoot().getAbsolutePath();
        System.setProperty(key, dir);
        // The property points at an existing directory, so it is kept whatever the argument is.
        ServiceHandler.checkLicenseLockDirectory(".");
        assertEquals(dir, System.getProperty(key));

        System.setProperty(key, new File(dir, "missing").getPath());
        // The property points at a missing directory and the argument exists, so the argument
        // replaces it.
        ServiceHandler.checkLicenseLockDirectory(dir);
        assertEquals(dir, System.getProperty(key));

        System.setProperty(key, new File(dir, "missing").getPath());
        // When both the property and the argument name missing directories, the property is
        // removed.
        ServiceHandler.checkLicenseLockDirectory(new File(dir, "missing").getPath());
        assertNull(System.getProperty(key));
    }

    @Test
    public void nativeCodeLogs() {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // JNILogger output is expected on System.err. The format checked is level, then logger
        // name, then "source: message".
        System.setErr(new PrintStream(captured, true));
        try {
            // This debug message must not appear in the captured output, while the info, warning
            // and error messages must.
            JNILogger.debug("Native", "hidden");
            JNILogger.info("Native", "started");
            JNILogger.warning("Native", "slow");
            JNILogger.error("Native", "failed");
        } finally {
            // Restored in finally so a failing call does not leave System.err redirected.
            System.setErr(err);
        }
        String log = captured.toString();
        assertTrue(log, log.contains("INFO com.telmerex.jni.JNILogger - Native: started")
                && log.contains("WARN com.telmerex.jni.JNILogger - Native: slow")
                && log.contains("ERROR com.telmerex.jni.JNILogger - Native: failed") && !log.contains("hidden"));
    }
}
