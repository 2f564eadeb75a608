/*
 * Plain JUnit tests, run without Robolectric. They cover the qibla bearing from a latitude and
 * longitude, and ZipUtil.extractFirstEntry. Bearings are in degrees from north, with west of north
 * negative. Extraction returns true and writes only the first entry. A file that is not a zip
 * returns false and creates no output. Neither case leaves a .tmp file behind.
 */
package com.zenlanor.muslim.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenlanor.muslim.util.QiblaCalculator;
import com.zenlanor.muslim.util.ZipUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GeoAndFilesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void qiblaBearingFromKnownCities() {
        // Published qibla bearings: London about 119.0 degrees, New York about 58.5 degrees
        // (east of north); Jakarta about 295.2, i.e. -64.8 west of north.
        assertEquals(119.0, QiblaCalculator.qiblaDirection(51.5074, -0.1278), 0.3);
        assertEquals(58.5, QiblaCalculator.qiblaDirection(40.7128, -74.0060), 0.3);
        assertEquals(-64.8, QiblaCalculator.qiblaDirection(-6.2088, 106.8456), 0.3);
    }

    @Test
    public void extractFirstEntryUnpacksOnlyTheFirstEntry() throws Exception {
        File zip = tmp.newFile("data.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("first.db"));
        out.write("first entry".getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
        out.putNextEntry(new ZipEntry("second.db"));
        out.write("second entry".getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
        out.close();

        File dest = new File(tmp.getRoot(), "out.db");
        // dest does not exist before this call, and the extraction creates it.
        assertTrue(ZipUtil.extractFirstEntry(zip.getPath(), dest.getPath()));
        assertEquals("first entry", new String(Files.readAllBytes(dest.toPath()), StandardCharsets.UTF_8));
        // No .tmp file may remain beside dest after a successful extraction.
        assertFalse(new File(dest.getPath() + ".tmp").exists());
    }

    @Test
    public void extractFirstEntryFailsForAFileThatIsNotAZip() throws Exception {
        File notZip = tmp.newFile("plain.zip");
        Files.write(notZip.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        File dest = new File(tmp.getRoot(), "out.db");

        // A plain-text file gives false, and neither dest nor dest.tmp is left behind.
        assertFalse(ZipUtil.extractFirstEntry(notZip.getPath(), dest.getPath()));
        assertFalse(dest.exists());
        assertFalse(new File(dest.getPath() + ".tmp").exists());
    }
}
