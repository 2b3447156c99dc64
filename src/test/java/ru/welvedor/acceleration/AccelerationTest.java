/*
 * Robolectric tests of a whole acceleration run and of the measurer alone. Accelerometer readings
 * go in through the shadow sensor manager with a shared nanosecond timestamp, and GPS fixes and
 * satellite status through the shadow location manager. The launcher's frames are driven by idling
 * the main looper and tapping frame points. A run goes from the menu to the test screen, a tap on
 * START, calibration at rest, then acceleration, and the saved runs are read back from the
 * database.
 */
package ru.welvedor.acceleration;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;

import ru.welvedor.acceleration.activity.MainActivity;
import ru.welvedor.acceleration.activity.PrefActivity;
import ru.welvedor.acceleration.model.Measurement;
import ru.welvedor.acceleration.sensor.impl.MeasurerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccelerationTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    private final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    /**
     * Sensor time in nanoseconds. It only grows across feeds and pauses, so readings stay in
     * order.
     */
    private long timestamp;

    @Before
    public void addAccelerometer() {
        // Registers the accelerometer so the code under test finds one to listen to.
        shadowOf(sensorManager).addSensor(accelerometer);
        // AsyncTask work then runs at once on the calling thread, so anything it saves is in place
        // before the asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Readings 10 ms apart: x along the car, gravity on z. */
    private void feed(int count, float x) {
        for (int i = 0; i < count; i++) {
            // 10_000_000 ns is 10 ms, so 50 readings cover 0.5 s.
            timestamp += 10_000_000L;
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{x, 0, 9.81f}).setTimestamp(timestamp).build());
        }
    }

    private MainActivity openTestScreen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Lets the start screen run its frames before the menu tap.
        Frames.run(100);
        // The point 360,460 lies inside the menu's first box, which opens the test screen.
        Frames.tap(activity, 360, 460);
        return activity;
    }

    /** START, calibration at rest, 0.5 s at 10 m/s², a pause, then 3 s more at 10 m/s². */
    private void drive(MainActivity activity, long pauseMillis) throws InterruptedException {
        Frames.tap(activity, 170, 670);
        accelerate(pauseMillis);
    }

    private void accelerate(long pauseMillis) throws InterruptedException {
        // 51 readings at rest: the measurer test shows that calibration needs 51 readings and 50
        // are too few.
        feed(51, 0);
        Frames.run(20);
        // 50 readings of 10 m/s² for 10 ms each give 5 m/s, which is 18 km/h.
        feed(50, 10);
        Frames.run(20);
        // The pause is real time, not looper time. The tests rely on points being recorded during
        // it and on it running past a time limit.
        Thread.sleep(pauseMillis);
        // 300 more readings add 30 m/s, reaching 35 m/s, which is 126 km/h.
        feed(300, 10);
        Frames.run(20);
    }

    private Cursor saved(DB db) {
        // Opens a fresh handle on the database the app saved to.
        db.open();
        return db.getAllMeasurement();
    }

    private void setPreferences(String targetSpeed, String maxTime, boolean useGps) {
        // The values are stored as strings, the form the preference screen's text fields keep.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PrefActivity.PREF_TARGET_SPEED, targetSpeed)
                .putString(PrefActivity.PREF_MAX_TIME_ACC, maxTime).putBoolean(PrefActivity.PREF_IS_USE_GPS, useGps).apply();
    }

    @Test
    public void runWithSettingsIsSavedWithItsPoints() throws Exception {
        // The values are set through the preference screen itself rather than written to the
        // shared preferences.
        PrefActivity prefs = Robolectric.setupActivity(PrefActivity.class);
        ((EditTextPreference) prefs.findPreference(PrefActivity.PREF_TARGET_SPEED)).setText("60");
        ((EditTextPreference) prefs.findPreference(PrefActivity.PREF_INERTNESS_ACC)).setText("1");
        ((CheckBoxPreference) prefs.findPreference(PrefActivity.PREF_IS_USE_GPS)).setChecked(false);

        // 126 km/h at the end passes the 60 km/h target, so the run completes and is saved.
        drive(openTestScreen(), 350);

        DB db = new DBImpl(context);
        Cursor cursor = saved(db);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // Column 0 of the list cursor is read as the run's id.
        Measurement run = db.getMeasurementById(cursor.getLong(0));
        assertEquals(60, run.getTargetSpeed());
        assertTrue(run.getResult() > 0);
        // With inertness 1 the speed is the plain integral: 50 readings of 10 m/s² for 10 ms
        // each give 5 m/s, 18 km/h, while the timer records points during the pause.
        assertTrue(run.getListPoints().size() >= 2);
        for (float point : run.getListPoints()) {
            assertEquals(18f, point, 0.05f);
        }
        db.close();
    }

    @Test
    public void runPastTimeLimitFailsAndSavesNothing() throws Exception {
        // Target 200 km/h, a 1 s limit, GPS off.
        setPreferences("200", "1", false);
        MainActivity activity = openTestScreen();
        // The 1300 ms pause alone passes the 1 s limit.
        drive(activity, 1300);
        // 3.5 s at 10 m/s² stays under 200 km/h: the run failed on time, and speed above the
        // target afterwards saves nothing.
        feed(300, 10);
        Frames.run(20);
        // Even at 65 m/s, 234 km/h, the failed run leaves no row.
        assertEquals(0, saved(new DBImpl(context)).getCount());
    }

    @Test
    public void gpsFixIsAwaitedBeforeTapsCount() throws Exception {
        setPreferences("100", "20", true);
        MainActivity activity = openTestScreen();
        // With no fix yet, the tap and the acceleration after it save nothing.
        drive(activity, 0);
        assertEquals(0, saved(new DBImpl(context)).getCount());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // Accuracy is set because, as the measurer test shows, a fix without it does not make GPS
        // ready.
        fix.setAccuracy(5);
        shadowOf(locationManager).simulateLocation(fix);
        Frames.run(20);
        // The tap while searching was dropped: no run without a new one.
        accelerate(0);
        assertEquals(0, saved(new DBImpl(context)).getCount());
        // A new tap now that GPS is ready, so this run is saved.
        drive(activity, 0);
        assertEquals(1, saved(new DBImpl(context)).getCount());
    }

    @Test
    public void gpsOffShowsDialogThatOpensSettingsOrCloses() {
        setPreferences("100", "20", true);
        // With the GPS provider off and the GPS setting on, opening the test screen shows the
        // dialog.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            // Each button gets a new activity, so the dialog found is the one this iteration
            // opened.
            MainActivity activity = openTestScreen();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(button).performClick();
            Frames.run(20);
            // Either button finishes the activity.
            assertTrue(activity.isFinishing());
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (button == DialogInterface.BUTTON_POSITIVE) {
                assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.getAction());
            } else {
                assertNull(started);
            }
        }
    }

    @Test
    public void measurerCalibratesIntegratesAndClampsSpeed() {
        MeasurerImpl measurer = new MeasurerImpl(context);
        // With factor 1 the speed is the plain integral of acceleration, as the 0.02 m/s step
        // below shows.
        measurer.setKCoeff(1);
        measurer.resume();
        measurer.calibrate();
        feed(50, 0.3f);
        // Calibration completes on the 51st reading, not the 50th.
        assertFalse(measurer.isCalibrate());
        feed(1, 0.3f);
        assertTrue(measurer.isCalibrate());

        // The 0.3 offset is taken off: 2.3 m/s² for 10 ms adds 0.02 m/s.
        feed(1, 2.3f);
        assertEquals(2f, measurer.getAcc(), 1e-4f);
        assertEquals(0.02f, measurer.getSpeedAcc(), 1e-5f);
        feed(10, -4.7f);
        // -4.7 less the 0.3 offset is -5. Each step would take 0.05 m/s off 0.02, but the speed
        // stops at 0 and never goes negative.
        assertEquals(-5f, measurer.getAcc(), 1e-4f);
        assertEquals(0f, measurer.getSpeedAcc(), 0f);

        // 100 s paused add nothing: the first reading after resume only starts the clock.
        measurer.pause();
        timestamp += 100_000_000_000L;
        measurer.resume();
        // The first of these readings only restarts the clock; the second adds 0.02 m/s to 0.
        feed(2, 2.3f);
        assertEquals(0.02f, measurer.getSpeedAcc(), 1e-5f);
        measurer.pause();
    }

    @Test
    public void measurerTakesGpsFixesAndCountsSatellitesUsedInFix() {
        MeasurerImpl measurer = new MeasurerImpl(context);
        measurer.setIsUseGPS(true);
        measurer.resume();

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setSpeed(10);
        shadowOf(locationManager).simulateLocation(location);
        Frames.run(20);
        // A fix without accuracy does not make GPS ready.
        assertFalse(measurer.isReadyGPS());

        location.setAccuracy(5);
        shadowOf(locationManager).simulateLocation(location);
        Frames.run(20);
        assertTrue(measurer.isReadyGPS());
        assertTrue(measurer.getSpeedGPS() > 0);
        // On the first ready fix, the accelerometer speed is set to the GPS speed.
        assertEquals(measurer.getSpeedGPS(), measurer.getSpeedAcc(), 0f);
        // At a steady 10 m/s the next fixes report 10.
        for (int fix = 0; fix < 2; fix++) {
            shadowOf(locationManager).simulateLocation(location);
            Frames.run(20);
            assertEquals(10f, measurer.getSpeedGPS(), 1e-5f);
        }

        GnssStatus.Builder status = new GnssStatus.Builder();
        for (int svid = 1; svid <= 3; svid++) {
            // The eighth argument marks use in the fix: satellites 1 and 3 are used and 2 is not,
            // so the count is 2.
            status.addSatellite(GnssStatus.CONSTELLATION_GPS, svid, 30, 45, 90, true, true, svid != 2, false, 0, false, 0);
        }
        shadowOf(locationManager).simulateGnssStatus(status.build());
        assertEquals(2, measurer.getCountSatellites());
        measurer.pause();
    }
}
