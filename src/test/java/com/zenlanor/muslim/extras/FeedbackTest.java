/*
 * Robolectric tests of the feedback form. submit() fills the text and email fields, clicks submit,
 * idles the looper and returns the latest toast, so each rule is checked by its message. Refused
 * input must leave the activity open and create no posted folder. Valid input must finish the
 * activity and post a URL-encoded form, which the test parses back into a map.
 */
package com.zenlanor.muslim.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.zenlanor.muslim.FeedBackActivity;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.StandInServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Rule
    public final StandInServerRule server = new StandInServerRule();
    private FeedBackActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
    }

    /**
     * Returns the text of the most recent toast, so each check relies on the click having shown a
     * new one.
     */
    private String submit(String text, String email) {
        ((EditText) activity.findViewById(R.id.feedback_content_et)).setText(text);
        ((EditText) activity.findViewById(R.id.feedback_email_et)).setText(email);
        activity.findViewById(R.id.feedback_submit_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void blankTooLongOrBadEmailIsRefusedWithItsMessage() {
        // Whitespace-only text must count as empty.
        assertEquals(activity.getString(R.string.feedback_can_not_be_empty), submit("   ", ""));
        StringBuilder tooLong = new StringBuilder();
        // Builds 501 characters, one more than the 500 that the message's resource name refers to.
        for (int i = 0; i < 501; i++) {
            tooLong.append('a');
        }
        assertEquals(activity.getString(R.string.content_not_more_500), submit(tooLong.toString(), ""));
        // An address with no dot after the @ must be refused.
        assertEquals(activity.getString(R.string.email_format_incorrect), submit("Nice app", "me@nowhere"));
        assertFalse(activity.isFinishing());
        // No refused submission may reach the server, so the posted folder must not exist.
        assertFalse(new File(server.folder(), "posted").exists());
    }

    @Test
    public void validFeedbackIsPostedAsTheFormAndTheUserThanked() throws Exception {
        assertEquals(activity.getString(R.string.thanks_for_feedback),
                submit("Great <script>x</script>app", "user.name@mail.example.com"));
        assertTrue(activity.isFinishing());

        File posted = new File(server.folder(), "posted/passport_feedback.action-1");
        // The post completes asynchronously, so the test polls up to 100 times at 50 ms, about 5
        // seconds, until the recorded body is non-empty.
        for (int i = 0; i < 100 && posted.length() == 0; i++) {
            Thread.sleep(50);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(Files.readAllBytes(posted.toPath()), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            // Each pair is split at its first = only, so an encoded value containing = stays whole
            // before it is URL-decoded as UTF-8.
            form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        // The message gains a muslim: prefix and loses its tags but keeps their inner text: Great
        // <script>x</script>app becomes Great xapp.
        assertEquals("muslim:Great xapp", form.get("message"));
        assertEquals("user.name@mail.example.com", form.get("email"));
        assertEquals("15", form.get("phone_app_id"));
        assertEquals("com.zenlanor.muslim", form.get("pkg_name"));
        // 36 characters is the length of the hyphenated UUID text form.
        assertEquals(36, form.get("uuid").length());
        assertTrue(form.containsKey("hardcode") && form.containsKey("channel") && form.containsKey("model"));
    }
}
