/*
 * Feeds made-up sensor readings to GradienterActivity through the shadow SensorManager and checks
 * the angle text and the view's angelShort. The setup method registers a magnetic and an
 * accelerometer sensor, so the activity finds both when it registers its listeners. tilt then
 * builds gravity vectors of length G for a chosen pitch and roll. Further tests cover a
 * comma-decimal locale and listener removal on teardown.
 */
package com.dalvevex.protractor.ui.gradienter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.dalvevex.protractor.R;
import com.dalvevex.protractor.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class GradienterActivityTest {
    /**
     * Gravity in m/s²; every vector built below has this length, for example (−c·sin r)² + (G·sin
     * p)² + (c·cos r)² = c² + G²·sin² p = G².
     */
    private static final float G = 9.81f;
    private ShadowSensorManager sensors;
    private Sensor magnetic, accelerometer;

    @Before
    public void addSensors() {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        sensors = shadowOf(manager);
        // newInstance creates a sensor of the given type, and addSensor registers it with the
        // shadow manager.
        magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(magnetic);
        sensors.addSensor(accelerometer);
    }

    /** Sends a magnetic reading, then the accelerometer's (the one that triggers the output). */
    private void tilt(float ax, float ay, float az) {
        // The magnetic vector is the same on every call, so only the accelerometer values change
        // the result.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, new float[]{0, 20, -40}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{ax, ay, az}).build());
    }

    private static String text(GradienterActivity activity) {
        return ((TextView) activity.findViewById(R.id.degree_text)).getText().toString();
    }

    @Test
    public void tiltFromTheHomeTileShowsTheAngle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.screen_root).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GradienterActivity.class.getName(), intent.getComponent().getClassName());
        GradienterActivity activity = Robolectric.buildActivity(GradienterActivity.class, intent).setup().get();

        // Top edge lowered by 12.34°: pitch 12.34, roll 0.
        double t = Math.toRadians(12.34);
        // For 12.34°, y = −9.81·0.2137 ≈ −2.096 and z = 9.81·0.9769 ≈ 9.584; the text shows one
        // decimal, 12.3.
        tilt(0, (float) (-G * Math.sin(t)), (float) (G * Math.cos(t)));
        assertEquals("12.3°", text(activity));

        // Pitch 30° (top low) and roll 40° (right edge low) together: √(30² + 40²) = 50.
        double p = Math.toRadians(30), r = Math.toRadians(40), c = G * Math.cos(p);
        // c = 9.81·cos 30° ≈ 8.496, which gives x ≈ −5.461, y ≈ −4.905 and z ≈ 6.508. A whole
        // result is shown without a decimal, as "50°".
        tilt((float) (-c * Math.sin(r)), (float) (-G * Math.sin(p)), (float) (c * Math.cos(r)));
        assertEquals("50°", text(activity));

        // Right edge low only: the filled half-disc (below the diameter, turned by angelShort)
        // faces right, the low side.
        tilt((float) (-G * Math.sin(r)), 0, (float) (G * Math.cos(r)));
        GradienterView view = activity.findViewById(R.id.gradienter_view);
        assertEquals(-90f, view.angelShort, 0.01f);
    }

    @Test
    @Config(qualifiers = "de")
    public void commaDecimalLocaleShowsTheAngle() {
        // The activity is opened directly, without MainActivity; setup alone registers its
        // listeners, so tilt reaches it.
        GradienterActivity activity = Robolectric.buildActivity(GradienterActivity.class).setup().get();
        double t = Math.toRadians(12.34);
        tilt(0, (float) (-G * Math.sin(t)), (float) (G * Math.cos(t)));
        assertEquals("12,3°", text(activity));
    }

    @Test
    public void levelShowsZeroAndClosingUnregisters() {
        ActivityController<GradienterActivity> controller = Robolectric.buildActivity(GradienterActivity.class).setup();
        tilt(0, 0, G);
        assertEquals("0°", text(controller.get()));
        assertFalse(sensors.getListeners().isEmpty());

        controller.pause().stop().destroy();
        assertTrue(sensors.getListeners().isEmpty());
    }
}
