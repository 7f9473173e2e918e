/*
 * Checks ZipUtils archiving a folder named by a relative path, archiving a single file, keeping or
 * replacing an existing archive, removing a failed archive, and refusing an entry whose path
 * leaves the unzip destination. The first test works in the current directory and deletes what it
 * made in finally; the second stays in the temporary folder.
 */
package com.telmerex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Zip archives.
 */
public class ZipUtilsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void folderNamedRelativelyIsArchivedBesideItAndUnzipped() throws Exception {
        // A folder named by a bare relative path, as from the folder that holds it.
        File site = new File("ziptest-site");
        File archive = new File("ziptest-site.zip");
        try {
            new File(site, "a").mkdirs();
            Files.write(new File(site, "a/b.txt").toPath(), "bee".getBytes());
            // 20000 zero bytes give a file that must come back at exactly that length after
            // unzipping.
            Files.write(new File(site, "c.txt").toPath(), new byte[20000]);
            assertEquals(archive.getCanonicalFile(), ZipUtils.createArchive("ziptest-site"));

            // Entries start with the folder's own name, so the files come out under "ziptest-site"
            // in the destination.
            ZipUtils.unzip(archive, temp.getRoot());
            assertArrayEquals("bee".getBytes(), Files.readAllBytes(new File(temp.getRoot(), "ziptest-site/a/b.txt").toPath()));
            assertEquals(20000, new File(temp.getRoot(), "ziptest-site/c.txt").length());
        } finally {
            new File(site, "a/b.txt").delete();
            new File(site, "a").delete();
            new File(site, "c.txt").delete();
            site.delete();
            archive.delete();
        }
    }

    @Test
    public void singleFilesExistingAndFailedArchivesAndEntriesOutsideTheDestination() throws Exception {
        File file = temp.newFile("one.txt");
        File archive = ZipUtils.createArchive(file);
        // A single file's archive goes beside it, named from its canonical path plus ".zip".
        assertEquals(file.getCanonicalPath() + ".zip", archive.getPath());
        long length = archive.length();
        Files.write(file.toPath(), new byte[5000]);
        // The file grew to 5000 bytes, yet the archive keeps its old length: an existing archive
        // is not rewritten unless the overwrite flag is true, as in the next line.
        assertEquals(length, ZipUtils.createArchive(file.getPath(), archive.getPath()).length());
        assertTrue(length != ZipUtils.createArchive(file.getPath(), archive.getPath(), true).length());

        // A link to a missing file cannot be read, so no archive is left behind.
        File broken = temp.newFolder("broken");
        // The link points to a file that does not exist, so reading it fails; the check after the
        // catch requires that no partial archive remains.
        Files.createSymbolicLink(new File(broken, "gone.txt").toPath(), new File(broken, "missing").toPath());
        try {
            ZipUtils.createArchive(broken);
            fail();
        } catch (IOException expected) {
        }
        assertFalse(new File(broken.getPath() + ".zip").exists());

        File evil = temp.newFile("evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(evil))) {
            // The entry name "../outside.txt" would land in the parent of the destination; unzip
            // must throw and must not write that file into the temporary root.
            out.putNextEntry(new ZipEntry("../outside.txt"));
            out.write(1);
        }
        try {
            ZipUtils.unzip(evil, temp.newFolder("out"));
            fail();
        } catch (IOException expected) {
        }
        assertFalse(new File(temp.getRoot(), "outside.txt").exists());
    }
}
