/*
 * A tile in the theme suggestions strip that shows a Label's text, with a down arrow marking the
 * selected tile. The caller passes in the selected state and the click listener, so this view
 * holds no selection logic of its own.
 */
package com.calvalin.illico.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Label;

public class ThemeSuggestionsScrollingWidgetSuggestion extends RelativeLayout {
    private TextView mTitle;
    private ImageView mArrow;

    public ThemeSuggestionsScrollingWidgetSuggestion(Context context) {
        super(context);
        init();
    }

    public ThemeSuggestionsScrollingWidgetSuggestion(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThemeSuggestionsScrollingWidgetSuggestion(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.theme_suggestions_scrolling_widget_suggestion, this);
        mTitle = findViewById(R.id.title);
        mArrow = findViewById(R.id.arrow_down);
    }

    /**
     * All state is overwritten on each call, including the listener. A null clickListener removes
     * any earlier one.
     */
    public void setValues(Label label, boolean selected, OnClickListener clickListener) {
        setSelected(selected);
        showArrow(selected);
        mTitle.setText(label.getText());
        setOnClickListener(clickListener);
    }

    /**
     * INVISIBLE rather than GONE reserves the arrow's space, so selected and unselected tiles keep
     * the same size.
     */
    private void showArrow(boolean show) {
        if (show) {
            mArrow.setVisibility(VISIBLE);
        } else {
            mArrow.setVisibility(INVISIBLE);
        }
    }
}
