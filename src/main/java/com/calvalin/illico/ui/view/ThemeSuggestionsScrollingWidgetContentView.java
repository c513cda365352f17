/*
 * A tile in the theme suggestions strip that shows one Content through a
 * LandingThemeSuggestionsSelectionView. The caller decides whether the tile is selected and
 * supplies its click listener. The selected flag controls the view's selected state, the down
 * arrow and the inner view's clickability together, so all three always agree.
 */
package com.calvalin.illico.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calvalin.illico.R;
import com.calvalin.illico.data.business.content.Content;

public class ThemeSuggestionsScrollingWidgetContentView extends RelativeLayout {
    private LandingThemeSuggestionsSelectionView mSelectionView;
    private ImageView mArrow;

    public ThemeSuggestionsScrollingWidgetContentView(Context context) {
        super(context);
        init();
    }

    public ThemeSuggestionsScrollingWidgetContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThemeSuggestionsScrollingWidgetContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.theme_suggestions_scrolling_widget_content_view, this);
        mSelectionView = findViewById(R.id.selection_view);
        mArrow = findViewById(R.id.arrow_down);
    }

    /**
     * The title is set before the selection. The following refresh and update steps then run on
     * the content just assigned.
     */
    public void setValues(Content content, boolean selected, OnClickListener clickListener) {
        setSelected(selected);
        showArrow(selected);
        mSelectionView.setTitle(content.getTitle());
        mSelectionView.setSelection(content);
        mSelectionView.refreshProgressBarDisplay();
        mSelectionView.updateViewState();
        // The inner selection view's clickability follows the tile's selected flag, so it is
        // clickable only on the selected tile.
        mSelectionView.setMainSelectionViewClickable(selected);
        setOnClickListener(clickListener);
    }

    /**
     * INVISIBLE keeps the arrow's space, unlike GONE. Tiles keep the same height whether or not
     * they are selected, so the strip does not shift when selection moves.
     */
    private void showArrow(boolean show) {
        if (show) {
            mArrow.setVisibility(VISIBLE);
        } else {
            mArrow.setVisibility(INVISIBLE);
        }
    }
}
