/*
 * Declares the readings and controls of an acceleration and speed source, with optional GPS,
 * calibration, a filter coefficient and a resume/pause lifecycle.
 */
package ru.welvedor.acceleration.sensor;

public interface Measurer {

    public float getAcc();

    public float getSpeedAcc();

    public float getSpeedGPS();

    public int getCountSatellites();

    public boolean isGPSEnabled();

    public boolean isReadyGPS();

    public boolean isUseGPS();

    public void setIsUseGPS(boolean useGPS);

    public void calibrate();

    public boolean isCalibrate();

    public void setKCoeff(float k);

    public void resume();

    public void pause();
}
