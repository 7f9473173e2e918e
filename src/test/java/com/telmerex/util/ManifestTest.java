/*
 * Runs the ManifestCreator and ManifestReader programs through their main methods on temporary
 * files. The creator reads a C header and writes a manifest whose TDS-PS-version main attribute
 * holds the COMMON_FILEVERSION value; the reader prints a jar's manifest to standard output, which
 * the test captures into a buffer.
 */
package com.telmerex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The manifest creator and reader programs.
 */
public class ManifestTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void createVersionManifest() throws Exception {
        File version = temp.newFile("version.h");
        File manifest = new File(temp.getRoot(), "manifest.txt");
        // The header has a comment line before the define, and the value is expected in the
        // manifest verbatim, commas included.
        Files.write(version.toPath(), "// header\n#define COMMON_FILEVERSION 6,1,0,123\n".getBytes());
        ManifestCreator.main(new String[] { version.getPath(), manifest.getPath() });
        FileInputStream in = new FileInputStream(manifest);
        try {
            assertEquals("6,1,0,123", new Manifest(in).getMainAttributes().getValue("TDS-PS-version"));
        } finally {
            in.close();
        }
    }

    @Test
    public void readJarManifest() throws Exception {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("TDS-PS-version", "6,1");
        Attributes entry = new Attributes();
        entry.putValue("Sealed", "true");
        // The "com/telmerex/" section is a per-entry section, which the reader has to print under
        // its own Name: line.
        manifest.getEntries().put("com/telmerex/", entry);
        File jar = temp.newFile("x.jar");
        new JarOutputStream(new FileOutputStream(jar), manifest).close();

        // Standard output is swapped for a buffer and put back in finally, so a failing reader
        // does not leave the JVM's output redirected for later tests.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            ManifestReader.main(new String[] { jar.getPath() });
        } finally {
            System.setOut(out);
        }
        String text = printed.toString();
        // Manifest lines end with CRLF, so the expected text uses "\r\n"; passing the printed text
        // as the message shows it when the check fails.
        assertTrue(text, text.contains("TDS-PS-version: 6,1\r\n") && text.contains("Name: com/telmerex/\r\nSealed: true\r\n"));
    }
}
