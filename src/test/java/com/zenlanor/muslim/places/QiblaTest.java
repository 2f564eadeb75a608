/*
 * Tests the qibla compass screen. The bearing comes from the stored place, and accelerometer and
 * magnetometer events turn the dial (qibla_view1) and the arrow (qibla_view2). A place picked
 * later moves the arrow to a new bearing, and with no sensors the screen shows a dialog and then
 * finishes. turn feeds sensor readings and redraws frame by frame, and angle reads each view's
 * private currentAngle by reflection.
 */
package com.zenlanor.muslim.places;

import static com.zenlanor.muslim.TestSupport.*;
import static com.zenlanor.muslim.places.PlacesTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenlanor.muslim.R;
import com.zenlanor.muslim.pray.LocationBean;
import com.zenlanor.muslim.qibla.QiblaActivity;
import com.zenlanor.muslim.view.Qibla2DView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QiblaTest {

    private ShadowSensorManager sensors;
    /**
     * The sensors are created for every test, but only the compass test adds them to the manager.
     * The other test therefore runs with no sensors.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

    @Before
    public void setUp() throws Exception {
        resetStatics();
        sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
    }

    /**
     * Sensor readings for a device lying flat, the field's horizontal part pointing north as seen
     * from the device, delivered frame by frame while the screen draws the turning views.
     */
    private void turn(QiblaActivity activity, float northX, float northY) {
        // A small canvas is enough: drawing is needed only so the views update their angles.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // 120 frames of 40 ms give 4.8 s of looper time for the views to turn. The angles are read
        // only after the loop ends.
        for (int i = 0; i < 120; i++) {
            // Gravity of 9.81 along z alone means the device is lying flat, face up.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9.81f }).build());
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[] { northX, northY, -40 }).build());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            ((View) activity.findViewById(R.id.qibla_view1).getParent()).draw(canvas);
        }
    }

    /** Where a view has turned to, in 0..360. */
    private static float angle(QiblaActivity activity, int id) throws Exception {
        Field f = Qibla2DView.class.getDeclaredField("currentAngle");
        f.setAccessible(true);
        // Normalises any angle into 0..360. For example, -90 % 360 = -90, then +360 = 270, then %
        // 360 = 270.
        return (((Float) f.get(activity.findViewById(id))) % 360 + 360) % 360;
    }

    private static String bearing(QiblaActivity activity) {
        return ((TextView) activity.findViewById(R.id.activity_qibla_bearing_tv)).getText().toString();
    }

    @Test
    public void storedPlaceGivesTheBearingAndTheCompassTurnsDialAndArrow() throws Exception {
        storePlace("London", "United Kingdom", 51.5074, -0.1278, "Europe/London");
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        QiblaActivity activity = Robolectric.buildActivity(QiblaActivity.class).setup().get();
        assertEquals("London,United Kingdom", ((TextView) activity.findViewById(R.id.qibla_location_label_tv)).getText().toString());

        // With the horizontal field along -x, north lies to the device's left, so its top faces
        // east at a heading of 90°. The dial then turns to 270 to point north.
        turn(activity, -20, 0); // facing east
        // From London, the bearing to Makkah is about 119°.
        assertTrue(bearing(activity), bearing(activity).endsWith("119°"));
        assertEquals(270, angle(activity, R.id.qibla_view1), 1);
        // The arrow's angle is the qibla bearing minus the heading: 119 − 90 = 29.
        assertEquals(119 - 90, angle(activity, R.id.qibla_view2), 1);

        // With the field along +y, the heading is 0, so the dial sits at 0 and the arrow at the
        // full 119°.
        turn(activity, 0, 20); // facing north
        assertEquals(0, angle(activity, R.id.qibla_view1), 1);
        assertEquals(119, angle(activity, R.id.qibla_view2), 1);

        // a place picked in the picker turns the arrow to its own bearing (Jakarta: -64.8, shown as 295)
        LocationBean jakarta = new LocationBean();
        jakarta.setLatitude(-6.2088);
        jakarta.setLongitude(106.8456);
        jakarta.setCountry("Jakarta");
        // The picker's callback is called directly, without opening the picker dialog.
        activity.onLocationPicked(jakarta);
        turn(activity, 0, 20);
        assertTrue(bearing(activity), bearing(activity).endsWith("295°"));
        assertEquals(295, angle(activity, R.id.qibla_view2), 1);
    }

    @Test
    public void noCompassSensorSaysSoAndCloses() {
        // No sensors were added, so the screen is expected to show its no-sensor dialog on
        // creation.
        QiblaActivity activity = Robolectric.buildActivity(QiblaActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_sensor_tip_content),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.button1).performClick();
        // The dialog button's effect runs through the looper, so the test idles before checking
        // finishing.
        idle();
        assertTrue(activity.isFinishing());
    }
}
