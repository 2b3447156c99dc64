/*
 * Test helpers that advance the paused main looper, which runs the launcher's 16 ms frame loop,
 * and send taps given in frame coordinates to its view.
 */
package ru.welvedor.acceleration;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Drives the frames of the launcher activity as a user's touches and the main Looper would. */
final class Frames {
    private Frames() {
    }

    static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Touches down and up at a point of the 720x1280 frame, then runs a frame. */
    static void tap(Activity activity, int frameX, int frameY) {
        // The launcher's only content view is the one its touch listener is set on.
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // This inverts AndroidInput's scaling: frame x 360 on a 1080-wide view is 540, which maps
        // back to 360.
        float x = frameX * view.getWidth() / 720f;
        float y = frameY * view.getHeight() / 1280f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // 20 ms covers at least one frame, whose update reads the tap.
        run(20);
    }
}
