/*
 * Hosts the screens in one Activity and drives them from a main-thread Handler loop. onCreate
 * builds the 720x1280 frame buffer, the graphics that draw into it, the input that listens to the
 * full-screen view, and the start screen. onResume starts the loop and onPause stops it. Each
 * frame swaps in the touches, updates and then presents the current screen into the buffer, and
 * invalidates the view, whose onDraw stretches the buffer to the view's size.
 */
package ru.sevoro.framework.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import ru.sevoro.framework.App;
import ru.sevoro.framework.Graphics;
import ru.sevoro.framework.Input;
import ru.sevoro.framework.Screen;

/**
 * Runs the current screen on the main thread: every frame its update, then its present, into a
 * 720x1280 frame that the view shows scaled to its size.
 */
public abstract class AndroidApp extends Activity implements App {
    public static final int FRAME_WIDTH = 720;
    public static final int FRAME_HEIGHT = 1280;
    private static final long FRAME_MS = 16;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Bitmap frameBuffer;
    private View view;
    private AndroidGraphics graphics;
    private AndroidInput input;
    private Screen screen;
    private long lastFrame;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            // Seconds since the last frame: a frame run 16 ms after the previous one gets 0.016.
            float deltaTime = (now - lastFrame) / 1000f;
            lastFrame = now;
            // Touches are swapped in before update, so the screen reads everything collected since
            // the last frame.
            input.nextFrame();
            screen.update(deltaTime);
            // The screen field is read again here, so if update switched screens, the new screen
            // presents this frame.
            screen.present(deltaTime);
            view.invalidate();
            // The next frame is posted 16 ms after this one ends, so the period is 16 ms plus the
            // frame's own work.
            handler.postDelayed(this, FRAME_MS);
        }
    };

    public abstract Screen getStartScreen();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        frameBuffer = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
        graphics = new AndroidGraphics(getAssets(), frameBuffer);
        input = new AndroidInput(FRAME_WIDTH, FRAME_HEIGHT);
        view = new View(this) {
            @Override
            protected void onDraw(Canvas canvas) {
                // A null source takes the whole buffer, stretched to the view: a 1080x1920 view
                // scales it by 1.5.
                canvas.drawBitmap(frameBuffer, null, new Rect(0, 0, getWidth(), getHeight()), null);
            }
        };
        view.setOnTouchListener(input);
        setContentView(view);
        screen = getStartScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        screen.resume();
        // The clock restarts here so the first frame after a pause does not count the paused time
        // in its deltaTime.
        lastFrame = SystemClock.uptimeMillis();
        handler.post(frame);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The loop stops before the screen is paused, so no update or present runs on a paused
        // screen.
        handler.removeCallbacks(frame);
        screen.pause();
        // The screen is disposed only when the activity is finishing; otherwise onResume resumes
        // it again.
        if (isFinishing()) {
            screen.dispose();
        }
    }

    @Override
    public void setScreen(Screen screen) {
        this.screen.pause();
        this.screen.dispose();
        screen.resume();
        this.screen = screen;
    }

    public Screen getCurrentScreen() {
        return screen;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Graphics getGraphics() {
        return graphics;
    }

    @Override
    public Input getInput() {
        return input;
    }
}
