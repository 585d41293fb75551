/*
 * Builds a small zip in the app's cache folder holding a bare directory entry, one file two levels
 * deep, one file one level deep and one top-level file. It runs Decompress.unzip into a new "out"
 * folder, then checks that the folder lists exactly the three file names, with no subfolder, and
 * that the deepest file kept its bytes.
 */
package com.norvora.school.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.norvora.school.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Decompress, which unpacks a story's zip (jobs 16 and 17): every file lands in one folder. */
@RunWith(RobolectricTestRunner.class)
public class DecompressTest {

    @Before
    public void setUp() throws Exception {
        AppHost.newDevice();
        AppHost.server();
    }

    @Test
    public void foldersAreFlattenedIntoTheTargetFolder() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File zip = new File(dir, "story.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A bare directory entry; had unzip made a folder for it, "story9" would show up in
            // the list checked below.
            out.putNextEntry(new ZipEntry("story9/"));
            out.closeEntry();
            for (String name : new String[]{"story9/i9_p1.png", "story9/sounds/a9_p1.wav", "top.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                // Each entry stores its own path as content, so reading a flattened file shows
                // which entry it came from.
                out.write(name.getBytes());
                out.closeEntry();
            }
        }
        File target = new File(dir, "out");
        new Decompress(zip.getPath(), target.getPath(), RuntimeEnvironment.getApplication()).unzip();

        String[] files = target.list();
        // File.list() gives no fixed order, so the names are sorted before the array comparison.
        Arrays.sort(files);
        assertArrayEquals(new String[]{"a9_p1.wav", "i9_p1.png", "top.txt"}, files);
        assertEquals("story9/sounds/a9_p1.wav", new String(Files.readAllBytes(new File(target, "a9_p1.wav").toPath())));
    }
}
