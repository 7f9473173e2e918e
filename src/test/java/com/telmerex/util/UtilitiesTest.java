/*
 * Checks the small helpers in this package one area per test: time units and dates, string and
 * path helpers, Windows codepage mapping, collections, errors and the package's own Enum class,
 * reflection and the package-access security property, and finally work folders, file filters,
 * process id, the RMI socket factory and timer output. Several tests capture standard output and
 * error into a buffer and restore the originals in finally.
 */
package com.telmerex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telmerex.configuration.Configuration;
import com.telmerex.util.timer.ActionTimerLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.security.Security;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

/**
 * The small utilities.
 */
public class UtilitiesTest {

    @Test
    public void timeUnitsAndDates() {
        // Spaces are trimmed and "sec", "MIN" and "h" are accepted, but "7MS" gives -1, as do a
        // missing unit and a missing number: the string form signals failure by returning -1.
        assertEquals(5000, TimeUtils.convertTimeToMs(" 5 sec "));
        assertEquals(120000, TimeUtils.convertTimeToMs("2MIN"));
        assertEquals(3600000, TimeUtils.convertTimeToMs("1h"));
        assertEquals(7, TimeUtils.convertTimeToMs("7ms"));
        assertEquals(-1, TimeUtils.convertTimeToMs("7MS"));
        assertEquals(-1, TimeUtils.convertTimeToMs("10"));
        assertEquals(-1, TimeUtils.convertTimeToMs("sec"));
        // 1000 hours is 3,600,000,000 ms, beyond the int range, hence the long literal.
        assertEquals(3600000000L, TimeUtils.convertTimeToMs(1000, "hours"));
        try {
            // The two-argument form throws IllegalArgumentException for an unknown unit instead of
            // returning -1.
            TimeUtils.convertTimeToMs(1, "days");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // The formatter writes UTC with a Z suffix, so epoch 0 gives "1970-01-01T00:00:00Z".
        assertEquals("1970-01-01T00:00:00Z", TimeUtils.getDateTimeFormatter().format(new Date(0)));
    }

    /**
     * The timeout makes a helper that loops forever, such as a replace with an empty pattern, fail
     * the test instead of hanging the build.
     */
    @Test(timeout = 10000)
    public void stringsAndPaths() throws Exception {
        // Depth is counted case-insensitively and ignores the empty segment of "//": "/A/B/c//d"
        // under "/a/b" has c and d, so 2; "/a/bc" is not below "/a/b", so -1.
        assertEquals(2, StringUtils.depthBelowCurrentPath("/a/b", "/A/B/c//d", "/"));
        assertEquals(-1, StringUtils.depthBelowCurrentPath("/a/b", "/a/bc", "/"));
        // Matches are replaced left to right without overlap, so "aaa" gives "xa"; an empty
        // pattern leaves the text unchanged.
        assertEquals("xa", StringUtils.replace("aaa", "aa", "x"));
        assertEquals("ab", StringUtils.replace("ab", "", "x"));
        assertEquals("h/p", StringUtils.joinHostStringAndPath("h/", "/p"));
        // A null scheme means http and port 80 is left out; a non-default port is kept; a file URL
        // with no host gets three slashes; a path without a leading slash gets one.
        assertEquals("http://host/p", StringUtils.getFullURLString(null, "host", 80, "p"));
        assertEquals("ftp://host:21/p", StringUtils.getFullURLString("ftp", "host", 21, "/p"));
        assertEquals("file:///dir", StringUtils.getFullURLString("file", null, 0, "dir"));
        assertEquals("/data" + File.separator + "meta/x", StringUtils.joinMetaPaths("/data", "meta", "/x"));
        assertEquals("'a'", StringUtils.addQuotations("a"));
        assertEquals("a", StringUtils.removeQuotations("'a'"));
        assertEquals(Long.valueOf(5), StringUtils.parseLong("5L"));
        assertTrue(StringUtils.stringArrayContains(new String[] { "A" }, "a", false));
        try {
            // An end index past the string's length is reported as ParseException.
            StringUtils.safeSubstring("abc", 2, 4);
            fail();
        } catch (ParseException expected) {
        }
    }

    @Test
    public void codepages() {
        // Windows codepage numbers map to Java charset names and back; an unknown number such as
        // "9999" falls back to the platform's default charset.
        assertEquals("windows-1252", CodepageMapUtil.get("1252"));
        assertEquals("65001", CodepageMapUtil.getCodepage("UTF-8"));
        assertEquals("Shift_JIS", CodepageMapUtil.get("932"));
        assertEquals(Charset.defaultCharset().name(), CodepageMapUtil.get("9999"));
        // Each mapped name must also be a charset this JVM supports.
        for (String codepage : new String[] { "65001", "1200", "1201", "20127", "28591", "1250", "1258", "936", "949", "950" }) {
            assertTrue(codepage, Charset.isSupported(CodepageMapUtil.get(codepage)));
        }
    }

    /**
     * Enum here is this package's class, not java.lang.Enum; the assertions below expect its
     * constants to be numbered in creation order, linked by getNext and found by name through
     * forName.
     */
    static class Season extends Enum {
        static final Season WINTER = new Season("WINTER");
        static final Season SPRING = new Season("SPRING");

        private Season(String name) {
            super(name);
        }
    }

    @Test
    public void collectionsErrorsAndEnums() {
        assertArrayEquals(new String[] { "a", "b", "c" }, ArrayUtils.concat(new String[] { "a" }, new String[] { "b", "c" }));
        assertArrayEquals(new byte[] { 1, 2 }, ArrayUtils.concat(new byte[] { 1 }, new byte[] { 2 }));
        assertFalse(ArrayUtils.checkElementIndexIsInRange(0, 3));

        // Pop returns "a", the oldest item, even after "c" was pushed: items leave in the order
        // they came in.
        FiFoStack<String> stack = new FiFoStack<String>(Arrays.asList("a", "b"));
        stack.push("c");
        assertEquals("a", stack.pop());
        assertEquals(2, stack.size());

        ErrorList errors = new ErrorList();
        // Messages are appended, so "one " and "two" give "one two"; an exception adds its message
        // and a stack trace, and resetLastError clears the error flag.
        errors.setError("one ");
        errors.setError(new IllegalStateException("two"));
        assertEquals("one two", errors.getLastErrorMessage());
        assertTrue(errors.getLastStackTrace().contains("IllegalStateException"));
        errors.resetLastError();
        assertFalse(errors.getLastError());

        assertSame(Season.SPRING, Season.WINTER.getNext());
        assertEquals(Season.WINTER.toInt() + 1, Season.SPRING.toInt());
        assertSame(Season.SPRING, Enum.forName("SPRING"));

        // An empty variant id becomes the default id and ids are lowered in case; "[#DEF#]" is
        // expected to come back as null.
        assertEquals(BinaryVariantUtils.DEFAULT_VARIANT_ID_VALUE, BinaryVariantUtils.normalizeVariantId(""));
        assertEquals("mobile", BinaryVariantUtils.normalizeVariantId("Mobile"));
        assertNull(BinaryVariantUtils.denormalizeVariantId("[#DEF#]"));
    }

    /**
     * The private field and method are reached only through ReflectionUtil; Renamed hides name
     * with its own field, so the lookup must find the subclass field first, while the anonymous
     * subclass has none and the search climbs to Named.
     */
    public static class Named {
        private String name = "n";

        private String greet(String who) {
            return "hi " + who;
        }
    }

    public static class Renamed extends Named {
        private String name = "r";
    }

    @Test
    public void reflectionAndSecurityPolicy() throws Exception {
        // The class is built with the given argument and checked against the expected type: an
        // unknown class gives TelmerexReflectionException, a type that does not fit gives
        // ClassCastException.
        assertEquals("ab", ReflectionUtil.loadClassInstance("java.lang.StringBuilder", CharSequence.class, "ab").toString());
        assertEquals("hi x", ReflectionUtil.invokePrivateMethod(new Named(), "greet", new Object[] { "x" }));
        assertEquals("n", ReflectionUtil.getPrivateFieldWithinSuperClasses(new Named() { }, "name"));
        assertEquals("r", ReflectionUtil.getPrivateFieldWithinSuperClasses(new Renamed(), "name"));
        try {
            ReflectionUtil.loadClassInstance("no.Such", Object.class);
            fail();
        } catch (TelmerexReflectionException expected) {
        }
        try {
            ReflectionUtil.loadClassInstance("java.lang.StringBuilder", Number.class);
            fail();
        } catch (ClassCastException expected) {
        }

        // The prefix is appended to the package.access security property, and the second call must
        // leave the property as it was instead of appending again.
        SecurityPolicyUtil.enforcePackageAccessPolicy("com.telmerex.test.");
        String access = Security.getProperty("package.access");
        SecurityPolicyUtil.enforcePackageAccessPolicy("com.telmerex.test.");
        assertTrue(access.endsWith(",com.telmerex.test."));
        assertEquals(access, Security.getProperty("package.access"));
    }

    @Test
    public void filesFoldersProcessesSocketsAndTimers() throws Exception {
        Configuration config = new Configuration("WorkFolder");
        config.setAttribute("Location", "work");
        config.setAttribute("Cleanup", "off");
        WorkFolder folder = new WorkFolder(config);
        // The relative Location stays relative, and Cleanup "off" reads as false.
        assertEquals(new File("work"), folder.getFolder());
        assertFalse(folder.isCleanup());

        FileExtensionFilter filter = new FileExtensionFilter(".xml");
        // Names are accepted by suffix, and a directory such as "." is accepted by the File form.
        assertTrue(filter.accept(null, "a.xml") && !filter.accept(null, "a.txt") && filter.accept(new File(".")));

        assertEquals(ProcessHandle.current().pid(), ProcessorIdUtil.getIntegerProcessorId());

        int port;
        // A free port is found by binding port 0 and closing the socket; the factory must then
        // open on that port although 0 was asked for.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        try (ServerSocket socket = new TelmerexRMISocketFactory(port).createServerSocket(0)) {
            assertEquals(port, socket.getLocalPort());
        }

        // The simple SLF4J logger reads this level setting when the logger is created, so it is
        // set before ActionTimerLogger is made; it writes to standard error, which is sent to the
        // same buffer.
        System.setProperty("org.slf4j.simpleLogger.log." + Named.class.getName(), "trace");
        ActionTimerLogger actionTimer = new ActionTimerLogger(Named.class);
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        System.setErr(System.out);
        try {
            new Timer().stop("task", 2);
            actionTimer.startAction("load");
            actionTimer.stopAndReportAction("load");
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        String text = printed.toString();
        // The (?s) flag lets ".*" span lines: the Timer's benchmark line comes first, then the
        // action timer's report in nanoseconds.
        assertTrue(text, text.matches("(?s)Benchmark for task: \\d+ ms\\s+.*\\[ActionTimer\\] load time: \\d+ nanoseconds.*"));
    }
}
