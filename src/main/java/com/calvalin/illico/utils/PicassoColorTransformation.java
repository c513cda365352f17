/*
 * Recolours a Picasso image into a flat silhouette of one colour. Each distinct colour gets its
 * own cache key.
 */
package com.calvalin.illico.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that paints every visible pixel of the source with one colour, keeping
 * its alpha.
 */
public class PicassoColorTransformation implements Transformation {
    private static final String OPERATION_TYPE = "color";
    private int mColor;

    public PicassoColorTransformation(int color) {
        mColor = color;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        // SRC_IN keeps the source alpha and replaces the colour. A fully transparent pixel stays
        // transparent, and a pixel at half alpha becomes mColor at half alpha.
        paint.setColorFilter(new PorterDuffColorFilter(mColor, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        // Picasso requires the source to be recycled when a different bitmap is returned.
        source.recycle();

        return output;
    }

    @Override
    public String key() {
        // The colour is part of the key, so the same image tinted red ("color:-65536") and tinted
        // blue are cached separately.
        return OPERATION_TYPE + ":" + mColor;
    }
}
