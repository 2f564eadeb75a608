package com.zenlanor.muslim.extras;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenlanor.muslim.crash.CrashUploader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.server.StandInServer;

public class CrashUploadTest {

    private static final String URL = "http://www.app-backend.example/crash/upload.action";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;
    private File site;
    private File crash;

    @Before
    public void startServer() throws Exception {
        site = tmp.newFolder("site");
        server = new StandInServer(site);
        StandInServer.useAsProxy(server.start(0));
        crash = tmp.newFile("crash_20240101.txt");
        Files.write(crash.toPath(), "java.lang.NullPointerException at Foo.bar".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void uploadPostsTheFileAsMultipartAndSucceedsOnReplyZero() throws Exception {
        assertTrue(CrashUploader.uploadCrash(URL, crash));

        String body = new String(Files.readAllBytes(new File(site, "posted/crash_upload.action-1").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(body.contains("name=\"crash_anr\"; filename=\"crash_20240101.txt\""));
        assertTrue(body.contains("java.lang.NullPointerException at Foo.bar"));
        assertTrue(body.trim().endsWith("--***mobo-security***--"));
    }

    @Test
    public void uploadFailsOnAnyOtherReplyOrWhenTheServerIsDown() throws Exception {
        File reply = new File(site, "crash/upload.action");
        reply.getParentFile().mkdirs();
        Files.write(reply.toPath(), "1\n".getBytes(StandardCharsets.UTF_8));
        assertFalse(CrashUploader.uploadCrash(URL, crash));

        server.stop();
        assertFalse(CrashUploader.uploadCrash(URL, crash));
    }
}
