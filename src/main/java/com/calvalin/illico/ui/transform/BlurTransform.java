package com.calvalin.illico.ui.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that blurs the bitmap with the RenderScript intrinsic blur at a fixed
 * radius. The key is constant, so every instance shares cached results.
 */
public class BlurTransform implements Transformation {
    private static final String OPERATION_TYPE = "blur";
    /**
     * 25 is the largest radius ScriptIntrinsicBlur accepts.
     */
    private static final float BLUR_RADIUS_IN_PIXELS = 25f;
    private RenderScript rs;

    /**
     * @param context used to create the RenderScript
     */
    public BlurTransform(Context context) {
        rs = RenderScript.create(context);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Create the output bitmap
        Bitmap output = Bitmap.createBitmap(source);

        // Allocate memory for Renderscript to work with
        Allocation input = Allocation.createFromBitmap(rs, source, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
        // Uses the input's type, so the output has the same size and pixel format as the source.
        Allocation outputAllocation = Allocation.createTyped(rs, input.getType());

        // Load up an instance of the specific script that we want to use.
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setInput(input);

        // Set the blur radius
        script.setRadius(BLUR_RADIUS_IN_PIXELS);

        // Start the ScriptIntrinisicBlur
        script.forEach(outputAllocation);

        // Copy the result into the output bitmap
        outputAllocation.copyTo(output);

        input.destroy();
        outputAllocation.destroy();
        script.destroy();

        if (output != source) {
            source.recycle();
        }

        return output;
    }

    @Override
    public String key() {
        return OPERATION_TYPE;
    }
}
