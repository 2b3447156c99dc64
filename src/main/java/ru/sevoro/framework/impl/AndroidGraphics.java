/*
 * Draws into the frame buffer bitmap through a Canvas wrapped around it, so everything drawn here
 * reaches the display when the view next draws that buffer. Bitmaps are decoded from the app's
 * assets.
 */
package ru.sevoro.framework.impl;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.io.IOException;
import java.io.InputStream;

import ru.sevoro.framework.Graphics;

public class AndroidGraphics implements Graphics {
    private final AssetManager assets;
    private final Canvas canvas;
    private final Rect frameRect;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AndroidGraphics(AssetManager assets, Bitmap frameBuffer) {
        this.assets = assets;
        this.canvas = new Canvas(frameBuffer);
        this.frameRect = new Rect(0, 0, frameBuffer.getWidth(), frameBuffer.getHeight());
    }

    @Override
    public Bitmap newBitmap(String fileName) {
        // Try-with-resources closes the stream on both paths, and a missing asset becomes an
        // unchecked exception naming the file.
        try (InputStream in = assets.open(fileName)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            throw new RuntimeException("Couldn't load bitmap from asset '" + fileName + "'", e);
        }
    }

    @Override
    public void drawBitmap(Bitmap bitmap) {
        // A null source means the whole bitmap, stretched over the whole frame whatever its own
        // size.
        canvas.drawBitmap(bitmap, null, frameRect, null);
    }

    @Override
    public void drawText(String text, int x, int y, int size, int color, boolean italic,
                         boolean center, boolean bold, Typeface typeface) {
        // One Paint is shared by every call, so each text attribute is set anew and nothing
        // carries over from the previous call.
        paint.setTextSize(size);
        paint.setColor(color);
        paint.setTypeface(typeface);
        // A negative skew slants the glyphs like italic; 0 draws them upright.
        paint.setTextSkewX(italic ? -0.25f : 0);
        paint.setFakeBoldText(bold);
        // With CENTER, x is the middle of the text; with LEFT, it is the left edge.
        paint.setTextAlign(center ? Paint.Align.CENTER : Paint.Align.LEFT);
        canvas.drawText(text, x, y, paint);
    }
}
