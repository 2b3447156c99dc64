/*
 * Contract between the screens and their host: the context, drawing, touch input, and switching
 * which single screen runs each frame.
 */
package ru.sevoro.framework;

import android.content.Context;

/**
 * The host of the screens: one screen at a time is updated and presented every frame.
 */
public interface App {
    /**
     * Lets screens start activities, as the menu does for results and settings.
     */
    Context getContext();

    Graphics getGraphics();

    Input getInput();

    /**
     * Pauses and disposes the current screen, then resumes the given one.
     */
    void setScreen(Screen screen);
}
