/*
 * Robolectric tests of the message centre, the splash cache and the external message page. Before
 * each test the singletons are reset and the server rule is given a two-message list, a detail
 * JSON for message 7 at version 3, and the medium-density image it names. Stopping the server
 * before a later read shows that the data then comes from the copy saved under the config
 * directory. The last test calls MessageExternalActivity's WebView clients directly.
 */
package com.zenlanor.muslim.extras;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;
import android.webkit.WebViewClient;

import com.zenlanor.muslim.R;
import com.zenlanor.muslim.StandInServerRule;
import com.zenlanor.muslim.TestSupport;
import com.zenlanor.muslim.cache.SplashImageHelper;
import com.zenlanor.muslim.cache.SplashInfo;
import com.zenlanor.muslim.messagecenter.FileDownloader;
import com.zenlanor.muslim.messagecenter.MessageCenter;
import com.zenlanor.muslim.messagecenter.MessageClient;
import com.zenlanor.muslim.messagecenter.MessageExternalActivity;
import com.zenlanor.muslim.messagecenter.MessageSyncManager;
import com.zenlanor.muslim.util.StoragePaths;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Bytes served as the image, compared byte for byte with the downloaded file.
     */
    private static final byte[] IMAGE = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };

    @Rule
    public final StandInServerRule server = new StandInServerRule();
    private Application app;
    private String configDir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The message classes are process-wide singletons; start each test from new ones.
        TestSupport.resetStatics(MessageSyncManager.class, MessageClient.class, MessageCenter.class, SplashImageHelper.class);
        server.put("message/messages.json", "{\"messages\":[{\"id\":7,\"type\":1,\"title\":\"Eid\",\"url\":\"\",\"version\":\"3\"},"
                + "{\"id\":5,\"type\":1,\"title\":\"Ramadan\",\"url\":\"\",\"version\":\"1\"}]}");
        // The detail path joins the message id and version, msg_7_3 for id 7 at version 3. Only
        // the url_m image is put on the server.
        server.put("download/commends/msg_7_3.json", "{\"msg\":{\"id\":7,\"name\":\"eid_7.png\",\"url_xh\":\"img/eid_xh.png\","
                + "\"url_h\":\"img/eid_h.png\",\"url_m\":\"img/eid_m.png\",\"is_use_logo\":true,\"slogan\":\"Eid Mubarak\","
                + "\"slogan_color\":\"#FFFFFF\",\"date_text\":\"1 Shawwal\",\"date_text_color\":\"#FFEB3B\"}}");
        server.put("download/commends/img/eid_m.png", IMAGE);
        configDir = StoragePaths.getConfigDir(app);
    }

    @Test
    public void syncIfDueFetchesTheMessageListAtOnce() throws Exception {
        // syncIfDue must fetch at once on a fresh manager. The test polls up to about 5 s for
        // messages.json, then stops the server so that the load below reads only the saved file.
        MessageSyncManager.getInstance(app).syncIfDue();
        File list = new File(configDir, "messages.json");
        for (int i = 0; i < 100 && list.length() == 0; i++) {
            Thread.sleep(50);
        }
        server.stop();

        MessageCenter.getInstance(app).loadMessages();
        assertEquals(2, MessageCenter.getMessages().size());
        // Message 7 must come first, with its version kept as the string 3.
        assertEquals(7, MessageCenter.getMessages().get(0).id);
        assertEquals("3", MessageCenter.getMessages().get(0).version);
    }

    @Test
    public void newestSplashMessageJsonAndImageAreFetchedAndCached() throws Exception {
        SplashInfo splash = SplashImageHelper.getInstance(app).loadSplash();
        assertEquals(7, splash.id);
        assertEquals("Eid Mubarak", splash.slogan);
        assertEquals("#FFFFFF", splash.sloganColor);
        assertTrue(splash.useLogo);
        assertEquals("1 Shawwal", splash.dateText);
        // The relative url_m path must be resolved against the download base, giving the medium
        // image as the splash url.
        assertEquals("http://download.vendor.example/download/commends/img/eid_m.png", splash.url);
        // The fetched detail JSON must be cached under its msg_7_3.json name in the config
        // directory.
        assertTrue(new File(configDir, "msg_7_3.json").exists());

        // init is called before each download in these tests. The file is written to configDir
        // under the splash's name, eid_7.png.
        FileDownloader.init(app);
        assertTrue(FileDownloader.download(splash.url, configDir, splash.name));
        assertArrayEquals(IMAGE, Files.readAllBytes(new File(configDir, "eid_7.png").toPath()));

        // With the server stopped, the slogan must still load from the cached JSON.
        server.stop();
        assertEquals("Eid Mubarak", SplashImageHelper.getInstance(app).loadSplash().slogan);
    }

    @Test
    public void aBrokenSplashJsonGivesNoSplashAndAMissingImageNoFile() throws Exception {
        // This detail JSON carries only id, name and url_m, and loadSplash must return null for
        // it.
        server.put("download/commends/msg_7_3.json", "{\"msg\":{\"id\":7,\"name\":\"eid_7.png\",\"url_m\":\"img/none.png\"}}");
        assertNull(SplashImageHelper.getInstance(app).loadSplash());

        FileDownloader.init(app);
        // img/none.png was never put on the server, so the download must fail and leave no file
        // behind.
        assertFalse(FileDownloader.download("http://download.vendor.example/download/commends/img/none.png",
                configDir, "none.png"));
        assertFalse(new File(configDir, "none.png").exists());
    }

    @Test
    public void externalMessageShowsThePageAndHandsOtherSchemesToOtherApps() {
        String page = "http://www.app-backend.example/message/page.html";
        // The page URL arrives as the intent data and must be loaded into the WebView with id
        // content.
        MessageExternalActivity activity = Robolectric.buildActivity(MessageExternalActivity.class,
                new Intent(app, MessageExternalActivity.class).setData(Uri.parse(page))).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.content);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // The chrome client's title callback is called by hand, and the received title must become
        // the header text.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Ramadan timetable");
        assertEquals("Ramadan timetable", ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // An http link returns true from the override, yet it is still loaded in the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://www.app-backend.example/message/next.html"));
        assertEquals("http://www.app-backend.example/message/next.html", shadowOf(web).getLastLoadedUrl());

        // Each other scheme must go out in a chooser whose inner intent has the paired action and
        // the URL unchanged as its data: tel maps to DIAL, market to VIEW and mailto to SENDTO.
        String[][] cases = { { "tel:123", Intent.ACTION_DIAL }, { "market://details?id=x", Intent.ACTION_VIEW },
                { "mailto:a@b.example", Intent.ACTION_SENDTO } };
        for (String[] c : cases) {
            assertTrue(client.shouldOverrideUrlLoading(web, c[0]));
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(c[1], target.getAction());
            assertEquals(c[0], target.getDataString());
        }
    }
}
