/*
 * A TextView that applies the bold Blender typeface from BlenderFont in every constructor. The
 * face is therefore set whether the view is built in code or inflated from XML.
 */
package com.calvalin.illico.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calvalin.illico.ui.fonts.BlenderFont;

public class BlenderProBoldTextView extends TextView {

    public BlenderProBoldTextView(Context context) {
        super(context);
        initialize(context);
    }

    public BlenderProBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public BlenderProBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Runs after the super constructor has read any XML attributes, so this typeface replaces one
     * set in the layout.
     */
    private void initialize(Context context) {
        setTypeface(BlenderFont.getTypeFaceBold(context));
    }
}
