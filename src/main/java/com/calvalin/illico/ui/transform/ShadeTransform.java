/*
 * Darkens a bitmap for Picasso by drawing it into a new ARGB_8888 bitmap of the same size and
 * painting black over the whole canvas at a set alpha. The source bitmap is then recycled and the
 * new one returned.
 */
package com.calvalin.illico.ui.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

public class ShadeTransform implements Transformation {
    private static final String OPERATION_TYPE = "shade";
    private static final float ALPHA_PERCENTAGE = 0.3f;
    private int mAlpha;

    public ShadeTransform(int alpha) {
        // Clamps the caller's alpha to 0..255, so 300 becomes 255 and -5 becomes 0.
        mAlpha = Math.max(0, Math.min(255, alpha));
    }

    public ShadeTransform() {
        // Default alpha is 255 × 0.3 = 76.5, which the int cast truncates to 76.
        mAlpha = (int) (255f * Math.max(0f, Math.min(1f, ALPHA_PERCENTAGE)));
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Paint paint = new Paint();
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(source, 0, 0, paint);
        paint.setColor(Color.BLACK);
        paint.setAlpha(mAlpha);
        canvas.drawPaint(paint);
        source.recycle();

        return output;
    }

    @Override
    public String key() {
        // The alpha is part of the key so that shades of different strength get separate Picasso
        // cache entries, e.g. "shade:76".
        return OPERATION_TYPE + ":" + mAlpha;
    }
}
