package ru.sevoro.framework;

import android.graphics.Bitmap;
import android.graphics.Typeface;

/**
 * Draws into the 720x1280 frame.
 */
public interface Graphics {
    /**
     * Loads a bitmap from the assets.
     */
    Bitmap newBitmap(String fileName);

    /**
     * Draws the bitmap over the whole frame.
     */
    void drawBitmap(Bitmap bitmap);

    /**
     * Draws text with its baseline at y. A null typeface is the default one.
     */
    void drawText(String text, int x, int y, int size, int color, boolean italic,
                  boolean center, boolean bold, Typeface typeface);
}
