/*
 * Turns accelerometer readings and optional GPS fixes into a current acceleration and a speed
 * estimate that never goes below zero. After calibrate(), the next 51 accelerometer samples are
 * only averaged into per-axis offsets; from then on each sample is offset-corrected, low-pass
 * filtered with KCoeff and integrated over the sensor timestamps into speedAcc. Each GPS fix with
 * non-zero accuracy replaces speedAcc with an extrapolated GPS speed, and integration continues
 * from that value. resume() adds the GPS listeners only if setIsUseGPS(true) came first, and
 * pause() removes every listener and clears the timestamp.
 */
package ru.welvedor.acceleration.sensor.impl;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import ru.welvedor.acceleration.sensor.Measurer;

public class MeasurerImpl implements Measurer, SensorEventListener, LocationListener, GpsStatus.Listener {

    private static final boolean IS_THIS_CLASS_DEBUG = true;
    private static final boolean IS_DEBUG = false;
    private static final String LOG_TAG = "logMeasurerImpl";

    private SensorManager sensorManager;

    private Sensor accelerometer;

    private LocationManager locationManager;

    /**
     * The change between the last two raw GPS speeds; it is kept so the next fix can recover the
     * previous raw speed from the extrapolated one.
     */
    public float deltaSpeedGPS;

    private float accX, accY, accZ, acc;

    private float sumDX, sumDY, sumDZ;

    private float dX, dY, dZ;

    private float speedAcc;

    private float speedGPS;

    private int countCalibrate;

    /**
     * Weight of each new sample in the filter; with the default 0 the filtered components stay at
     * 0, and with 0.1 a step from 0 to 1 gives 0.1 on the first sample.
     */
    private float KCoeff;

    private long timeStampAcc;

    private boolean isCalibrated;

    private boolean isReadyGPS;

    private int countSatellites;

    private boolean isUseGPS;

    public MeasurerImpl(Context context){
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() != 0) {
            accelerometer = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
        }
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Starts out calibrated with all offsets at zero, so raw readings are used until
        // calibrate() is called.
        isCalibrated = true;
        isReadyGPS = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        long prevTimeStamp = timeStampAcc;
        timeStampAcc = event.timestamp;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];


        //Если калибровка завершена
        if (isCalibrated) {
            //Нормализуем расчет ускорения
            x -= dX;
            y -= dY;
            z -= dZ;
            z *= -1;

            //Определяем положительное или отрицательное значение ускорения
            boolean isNegative = (x + y + z < 0);

            //Применяем фильтр НЧ и вычисляем ускорение по модулю
            accX = KCoeff * x + (1 - KCoeff) * accX;
            accY = KCoeff * y + (1 - KCoeff) * accY;
            accZ = KCoeff * z + (1 - KCoeff) * accZ;
            // The sign is taken from the sum of the corrected raw components, not from the
            // filtered ones, and is then applied to the filtered magnitude.
            acc = (float) Math.sqrt(accX * accX + accY * accY + accZ * accZ);
            if (isNegative) {
                acc *= -1;
            }

            //Рассчитываем приблизительную скорость
            // With no previous reading (after creation or pause) this one only starts the clock.
            if (prevTimeStamp != 0) {
                // Sensor timestamps are in nanoseconds, so the factor converts to seconds: 2 m/s²
                // held over 10,000,000 ns adds 0.02 m/s.
                speedAcc = speedAcc + acc * (timeStampAcc - prevTimeStamp) * 0.000000001F;
            }

            //Ограничиваемся положительной проекцией скорости
            if (speedAcc < 0) {
                speedAcc = 0;
            }
            //Режим калибровки
        } else {
            countCalibrate++;
            //Рассчитываем "нулевое" положение (среднее значение по более чем 50 срабатываниям датчика)
            sumDX += x;
            sumDY += y;
            sumDZ += z;
            //Как только количество срабатываний превысило 50, завершаем калибровку
            if (countCalibrate > 50) {
                // countCalibrate is 51 at this point, so each offset is the mean of 51 samples.
                dX = sumDX / countCalibrate;
                dY = sumDY / countCalibrate;
                dZ = sumDZ / countCalibrate;
                isCalibrated = true;
                // Speed and filter state restart from zero so values gathered before calibration
                // do not carry over.
                speedAcc = 0;
                countCalibrate = 0;
                sumDZ = sumDY = sumDX = 0;
                accZ = accY = accX = 0;
            }
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        //Определяем - готов ли GPS трекер. Если точность == 0 тогда не готов
        if (location.getAccuracy() == 0) {
            isReadyGPS = false;
        } else {
            isReadyGPS = true;
            //Рассчитываем скорость
            // The previous fix's own speed, without its extrapolation.
            float oldSpeedGPS = speedGPS - deltaSpeedGPS;
            // Location speed is in m/s. The stored value is extrapolated by the change since the
            // previous fix, so 10 then 12 gives 14.
            speedGPS = location.getSpeed();
            deltaSpeedGPS = speedGPS - oldSpeedGPS;
            speedGPS = speedGPS + deltaSpeedGPS;
            // The GPS value overwrites the integrated speed, so the following accelerometer
            // samples integrate on top of it.
            speedAcc = speedGPS;
            //Ограничиваемся положительной проекцией скорости
            if (speedAcc < 0) speedAcc = 0;
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }


    @Override
    public void onGpsStatusChanged(int event) {
        // The count starts again from zero on every status event and includes only satellites used
        // in the current fix.
        countSatellites = 0;
        for (GpsSatellite sat : locationManager.getGpsStatus(null).getSatellites()) {
            if (sat.usedInFix()) {
                countSatellites++;
            }
        }
    }

    @Override
    public void pause() {
        sensorManager.unregisterListener(this);
        // Cleared so that the first reading after resume() does not integrate across the paused
        // interval.
        timeStampAcc = 0;
        locationManager.removeGpsStatusListener(this);
        locationManager.removeUpdates(this);
    }

    @Override
    public void resume() {
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
        // isUseGPS is read only here, so a later change takes effect at the next resume().
        if (isUseGPS) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            locationManager.addGpsStatusListener(this);
        }
    }


    @Override
    public float getAcc() {
        return acc;
    }

    @Override
    public float getSpeedAcc() {
        return speedAcc;
    }

    @Override
    public float getSpeedGPS() {
        return speedGPS;
    }

    @Override
    public int getCountSatellites() {
        return countSatellites;
    }

    @Override
    public boolean isGPSEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public boolean isReadyGPS() {
        return isReadyGPS;
    }

    @Override
    public boolean isCalibrate() {
        return isCalibrated;
    }

    @Override
    public void calibrate() {
        // The next 51 sensor samples go into the offset average instead of the speed.
        isCalibrated = false;
    }

    @Override
    public void setKCoeff(float k) {
        this.KCoeff = k;
    }

    @Override
    public boolean isUseGPS() {
        return isUseGPS;
    }

    @Override
    public void setIsUseGPS(boolean useGPS) {
        this.isUseGPS = useGPS;
    }
}
