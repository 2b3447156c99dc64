/*
 * Preference screen built from the preference_main_screen XML resource; the four key constants
 * below are the SharedPreferences keys that TestScreen reads in updateFromPreferences.
 */
package ru.welvedor.acceleration.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import ru.welvedor.acceleration.R;

public class PrefActivity extends PreferenceActivity {
    public final static String PREF_TARGET_SPEED = "PREF_TARGET_SPEED";
    public final static String PREF_INERTNESS_ACC = "PREF_INERTNESS_ACC";
    public final static String PREF_MAX_TIME_ACC = "PREF_MAX_TIME_ACC";
    public final static String PREF_IS_USE_GPS = "PREF_IS_USE_GPS";

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        addPreferencesFromResource(R.xml.preference_main_screen);
    }
}
