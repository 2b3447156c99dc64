/*
 * Listens to the view's touches on the main thread and keeps down and up events in a pending list.
 * nextFrame hands that list to the screen as the frame's touches.
 */
package ru.sevoro.framework.impl;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.sevoro.framework.Input;

/**
 * Collects the view's touches, scaled back to the frame, and hands them to the next frame.
 */
public class AndroidInput implements Input, View.OnTouchListener {
    private final int frameWidth, frameHeight;
    private List<TouchEvent> pending = new ArrayList<TouchEvent>();
    private List<TouchEvent> touchEvents = new ArrayList<TouchEvent>();

    public AndroidInput(int frameWidth, int frameHeight) {
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // Only the gesture's first down and final up are kept; moves and extra pointers are
        // ignored.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            TouchEvent touch = new TouchEvent();
            touch.type = action == MotionEvent.ACTION_DOWN ? TouchEvent.TOUCH_DOWN : TouchEvent.TOUCH_UP;
            // Float scaling, then truncation: on a 1080-wide view, a touch at x 540 becomes
            // 540*720/1080 = 360.
            touch.x = (int) (event.getX() * frameWidth / v.getWidth());
            touch.y = (int) (event.getY() * frameHeight / v.getHeight());
            pending.add(touch);
        }
        // Returning true consumes the gesture, so the view keeps receiving its later events,
        // including the up.
        return true;
    }

    /**
     * Touches that the current screen does not read in its frame are dropped.
     */
    void nextFrame() {
        touchEvents = pending;
        // A fresh list replaces the pending one, so the list a screen was given is never added to
        // afterwards.
        pending = new ArrayList<TouchEvent>();
    }

    @Override
    public List<TouchEvent> getTouchEvents() {
        return touchEvents;
    }
}
