/*
 * A concrete SimilarContentView that adds its children from the similar_content_view_cell layout;
 * all binding and click handling come from the base class.
 */
package com.calvalin.illico.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calvalin.illico.R;

public class SimilarContentViewCell extends SimilarContentView {

    public SimilarContentViewCell(Context context) {
        super(context);
    }

    public SimilarContentViewCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimilarContentViewCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SimilarContentViewCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void inflateLayout() {
        // This runs during the base constructor. Passing this as the root attaches the inflated
        // children directly, so the base class's findViewById calls can find them.
        inflate(getContext(), R.layout.similar_content_view_cell, this);
    }
}
