/*
 * Runs a DownloadTask through DownloadTaskManager against the server rule. A recorder checks what
 * DownloadManager reports to its listeners: progress steps, and completion or failure keyed by the
 * full URL. The tests also check that the file lands in the folder with no .tmp file left over,
 * and that a failed task is removed from the manager's task map. DownloadManager is a singleton,
 * so the recorder is registered before each test and removed after it; otherwise it would keep
 * receiving events in later tests.
 */
package com.zenlanor.muslim.base;

import static com.zenlanor.muslim.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenlanor.muslim.StandInServerRule;
import com.zenlanor.muslim.download.DownloadFile;
import com.zenlanor.muslim.download.DownloadListener;
import com.zenlanor.muslim.download.DownloadManager;
import com.zenlanor.muslim.download.DownloadTask;
import com.zenlanor.muslim.download.DownloadTaskManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Downloads through DownloadTaskManager from the stand-in server, as the adhan screen does. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    /**
     * The events are keyed by BASE joined to the file name with a slash, as the completed and
     * failed asserts show.
     */
    static final String BASE = "http://download.app.example/download/quran/adhan";

    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private final Recorder recorder = new Recorder();
    private byte[] content;

    /** Every event DownloadManager hands out, in order. */
    static final class Recorder implements DownloadListener {
        /**
         * Each entry is {offset, size}, one per progress report, kept in the order received.
         */
        final List<int[]> progress = new ArrayList<int[]>();
        final List<String> completed = new ArrayList<String>();
        final List<String> failed = new ArrayList<String>();

        public void onProgressChanged(String id, int offset, int size) {
            progress.add(new int[] { offset, size });
        }

        public void onCompleted(String id) {
            completed.add(id);
        }

        public void onFailed(String id) {
            failed.add(id);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Over two 10 KB buffers, so progress comes in several steps.
        content = new byte[25000];
        // A fixed seed gives the same bytes on every run.
        new Random(7).nextBytes(content);
        // Served under the path that BASE plus the file name points to.
        server.put("download/quran/adhan/adhan_makkah.mp3", content);
        DownloadManager.getInstance().addListener(recorder);
    }

    @After
    public void tearDown() {
        DownloadManager.getInstance().removeListener(recorder);
    }

    private void download(File dir, String name) {
        ArrayList<DownloadFile> files = new ArrayList<DownloadFile>();
        files.add(new DownloadFile(name));
        DownloadTaskManager.getInstance().addTask(new DownloadTask(dir.getPath(), BASE, files));
        // Waits up to 5 s for either outcome. It does not fail on a timeout, so the asserts that
        // follow show which outcome was missing.
        idleUntil(5000, () -> !recorder.completed.isEmpty() || !recorder.failed.isEmpty());
    }

    @Test
    public void fetchesFileIntoFolderWithProgress() throws Exception {
        File dir = new File(server.folder(), "adhan");
        download(dir, "adhan_makkah.mp3");

        assertEquals(List.of(BASE + "/adhan_makkah.mp3"), recorder.completed);
        assertArrayEquals(content, Files.readAllBytes(new File(dir, "adhan_makkah.mp3").toPath()));
        assertFalse(new File(dir, "adhan_makkah.mp3.tmp").exists());
        // A 25000-byte file must produce at least three progress reports, with offsets that never
        // decrease.
        assertTrue(recorder.progress.size() >= 3);
        for (int i = 1; i < recorder.progress.size(); i++) {
            assertTrue(recorder.progress.get(i)[0] >= recorder.progress.get(i - 1)[0]);
        }
        // The last report is the whole file: offset equals size.
        int[] last = recorder.progress.get(recorder.progress.size() - 1);
        assertArrayEquals(new int[] { 25000, 25000 }, last);
    }

    @Test
    public void missingFileReportsFailureAndFreesItsKey() throws Exception {
        File dir = new File(server.folder(), "adhan");
        download(dir, "adhan_missing.mp3");

        assertEquals(List.of(BASE + "/adhan_missing.mp3"), recorder.failed);
        assertTrue(recorder.completed.isEmpty());
        assertFalse(new File(dir, "adhan_missing.mp3").exists());
        // The failed task was dropped, so the same file can be asked for again.
        assertFalse(DownloadTaskManager.getInstance().tasks.containsKey(BASE + "/adhan_missing.mp3"));
    }
}
