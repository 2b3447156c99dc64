/*
 * Two static bitmap slots shared across the app; nothing here loads them.
 */
package ru.welvedor.acceleration;

import android.graphics.Bitmap;

public class Assets {
    public static Bitmap menuBackground;
    public static Bitmap testAccBackground;
}
