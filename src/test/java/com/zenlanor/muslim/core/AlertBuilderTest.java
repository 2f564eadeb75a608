package com.zenlanor.muslim.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenlanor.muslim.R;
import com.zenlanor.muslim.view.AlertBuilder;
import com.zenlanor.muslim.view.AlertDialog2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertBuilderTest {

    @Test
    public void dialogShowsTitleMessageButtonsAndCallsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> clicks = new ArrayList<Integer>();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                clicks.add(which);
            }
        };
        AlertDialog2 dialog = new AlertBuilder(activity).setTitle("Title").setMessage("Message")
                .setPositiveButton("Yes", listener).setNegativeButton("No", listener).create();
        dialog.show();

        assertEquals("Title", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Message", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        Button yes = (Button) dialog.findViewById(R.id.button1);
        Button no = (Button) dialog.findViewById(R.id.button2);
        assertEquals("Yes", yes.getText().toString());
        assertEquals("No", no.getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.buttonPanel).getVisibility());

        yes.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks.size());
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dialogWithoutButtonsOrTitleHidesTheirPanels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog2 dialog = new AlertBuilder(activity).setMessage("Only text").create();
        dialog.show();

        assertEquals(View.GONE, dialog.findViewById(R.id.buttonPanel).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.content_layout).getVisibility());
    }

    @Test
    public void arrowKeyScrollsALongMessageFromTheButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder message = new StringBuilder();
        for (int i = 1; i <= 100; i++) {
            message.append("Line ").append(i).append('\n');
        }
        AlertDialog2 dialog = new AlertBuilder(activity).setMessage(message).setPositiveButton("OK", null).create();
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        ScrollView scroll = (ScrollView) dialog.findViewById(R.id.scrollView);
        // With the focus on the button, the arrow key still scrolls the message.
        assertTrue(dialog.findViewById(R.id.button1).requestFocus());
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(scroll.getScrollY() > 0);
    }
}
