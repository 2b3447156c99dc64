/*
 * Touch input for screens: each frame sees a list of touch-down and touch-up events with their
 * type and frame position.
 */
package ru.sevoro.framework;

import java.util.List;

public interface Input {
    /**
     * A touch in frame coordinates.
     */
    class TouchEvent {
        public static final int TOUCH_DOWN = 0;
        public static final int TOUCH_UP = 1;

        public int type;
        public int x, y;
    }

    /**
     * The touches since the previous frame.
     */
    List<TouchEvent> getTouchEvents();
}
