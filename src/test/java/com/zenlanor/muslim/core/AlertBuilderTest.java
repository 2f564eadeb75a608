/*
 * Builds AlertDialog2 through AlertBuilder on a started activity and checks which views show. The
 * title, message and both buttons appear with their text when set. The button panel and
 * content_layout are gone when their parts are not set. A button click calls its listener once
 * with its which value, and the dialog then closes.
 */
package com.zenlanor.muslim.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenlanor.muslim.R;
import com.zenlanor.muslim.view.AlertBuilder;
import com.zenlanor.muslim.view.AlertDialog2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        // button1 carries the positive text and button2 the negative, as the asserts below show.
        Button yes = (Button) dialog.findViewById(R.id.button1);
        Button no = (Button) dialog.findViewById(R.id.button2);
        assertEquals("Yes", yes.getText().toString());
        assertEquals("No", no.getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.buttonPanel).getVisibility());

        yes.performClick();
        // Idles so that any posted dismiss has run before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks.size());
        // The listener receives BUTTON_POSITIVE for the yes button: one click gives one call.
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dialogWithoutButtonsOrTitleHidesTheirPanels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog2 dialog = new AlertBuilder(activity).setMessage("Only text").create();
        dialog.show();

        assertEquals(View.GONE, dialog.findViewById(R.id.buttonPanel).getVisibility());
        // With no title set, content_layout is gone, just as buttonPanel is gone with no buttons.
        assertEquals(View.GONE, dialog.findViewById(R.id.content_layout).getVisibility());
    }
}
