/*
 * Launches the app as an AndroidApp whose first screen is the loading screen, which the host then
 * runs frame by frame.
 */
package ru.welvedor.acceleration.activity;

import ru.sevoro.framework.Screen;
import ru.sevoro.framework.impl.AndroidApp;
import ru.welvedor.acceleration.activity.screen.LoadingScreen;

/**
 * The launcher: runs the screens, starting with the loading screen.
 */
public class MainActivity extends AndroidApp {
    @Override
    public Screen getStartScreen() {
        return new LoadingScreen(this);
    }
}
