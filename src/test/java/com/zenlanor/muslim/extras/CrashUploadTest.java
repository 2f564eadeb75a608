/*
 * Plain JUnit tests of CrashUploader.uploadCrash against a StandInServerRule. A crash text file
 * with a known line is written to a TemporaryFolder before each test. The first test reads back
 * the request body that the rule records under posted/ and checks the multipart form. The second
 * test checks the false result for a reply of 1 and for a stopped server.
 */
package com.zenlanor.muslim.extras;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenlanor.muslim.StandInServerRule;
import com.zenlanor.muslim.crash.CrashUploader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CrashUploadTest {

    private static final String URL = "http://www.app-backend.example/crash/upload.action";

    @Rule
    public final StandInServerRule server = new StandInServerRule();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File crash;

    @Before
    public void writeCrash() throws Exception {
        crash = tmp.newFile("crash_20240101.txt");
        Files.write(crash.toPath(), "java.lang.NullPointerException at Foo.bar".getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void uploadPostsTheFileAsMultipartAndSucceedsOnReplyZero() throws Exception {
        // uploadCrash must return true here. The recorded body is read from
        // posted/crash_upload.action-1 under the rule's folder.
        assertTrue(CrashUploader.uploadCrash(URL, crash));

        String body = new String(Files.readAllBytes(new File(server.folder(), "posted/crash_upload.action-1").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(body.contains("name=\"crash_anr\"; filename=\"crash_20240101.txt\""));
        assertTrue(body.contains("java.lang.NullPointerException at Foo.bar"));
        // The body must end with the closing boundary, which is the boundary text followed by two
        // dashes.
        assertTrue(body.trim().endsWith("--***mobo-security***--"));
    }

    @Test
    public void uploadFailsOnAnyOtherReplyOrWhenTheServerIsDown() throws Exception {
        // A reply body of 1 makes the upload report false, and so does a server that has been
        // stopped.
        server.put("crash/upload.action", "1\n");
        assertFalse(CrashUploader.uploadCrash(URL, crash));

        server.stop();
        assertFalse(CrashUploader.uploadCrash(URL, crash));
    }
}
