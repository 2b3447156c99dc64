package ru.welvedor.acceleration;

/**
 * 3.6 is the factor between metres per second and kilometres per hour: 10 m/s times 3.6 is 36
 * km/h.
 */
public class AppConfig {
    /** Флаг отладки.*/
    public static final boolean APP_DEBUG = false;
    /** Коэффициент перевода единиц скоростей*/
    public static final float SPEED_UNITS = 3.6f;
}
