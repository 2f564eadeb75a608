package com.zenlanor.muslim;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.server.StandInServer;

/**
 * The stand-in server on a temporary folder of its own, with the app's http:// requests routed to it.
 * After each test it stops and the proxy goes back to the build's port 9, where nothing answers, so
 * later tests stay on this machine.
 */
public final class StandInServerRule extends ExternalResource {

    private final TemporaryFolder folder = new TemporaryFolder();
    private final boolean startAtOnce;
    private StandInServer server;

    /** Starts the server before each test. */
    public StandInServerRule() {
        this(true);
    }

    private StandInServerRule(boolean startAtOnce) {
        this.startAtOnce = startAtOnce;
    }

    /** A server that only answers once the test calls start(). */
    public static StandInServerRule startedByTest() {
        return new StandInServerRule(false);
    }

    @Override
    public Statement apply(Statement base, Description description) {
        return folder.apply(super.apply(base, description), description);
    }

    @Override
    protected void before() throws IOException {
        if (startAtOnce) {
            start();
        }
    }

    @Override
    protected void after() {
        stop();
        StandInServer.useAsProxy(9);
    }

    public void start() throws IOException {
        server = new StandInServer(folder.getRoot());
        StandInServer.useAsProxy(server.start(0));
    }

    /** Stops answering, as a server that is down. */
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /** The folder the server answers from. */
    public File folder() {
        return folder.getRoot();
    }

    /** Makes folder/path, with its folders, hold the data; the server answers it at /path. */
    public File put(String path, byte[] data) throws IOException {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    public File put(String path, String text) throws IOException {
        return put(path, text.getBytes(StandardCharsets.UTF_8));
    }
}
