/*
 * A selection view for theme suggestions that adds a title whose color tracks state. The title is
 * darkest grey when the view is selected, lightest grey when mSelection reports isSelection, and
 * light grey otherwise. The color is recomputed on every updateViewState, after the base class has
 * updated its own state.
 */
package com.calvalin.illico.ui.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calvalin.illico.R;

public class LandingThemeSuggestionsSelectionView extends SelectionView {

    private TextView mTitleTextView;

    public LandingThemeSuggestionsSelectionView(Context context) {
        super(context);
    }

    public LandingThemeSuggestionsSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LandingThemeSuggestionsSelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateView() {
        inflate(getContext(), R.layout.landing_theme_suggestions_selection_view, this);
    }

    @Override
    protected void initViews() {
        // Calling the base first resolves its views before the title is looked up.
        super.initViews();
        mTitleTextView = (TextView) findViewById(R.id.title);
    }

    @Override
    public void updateViewState() {
        super.updateViewState();
        updateTitle();
    }

    /**
     * isSelected is checked first, so a view that is selected and whose mSelection.isSelection()
     * is also true gets the darkest grey.
     */
    private void updateTitle() {
        if (isSelected()) {
            mTitleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_darkest));
        } else if (mSelection.isSelection()) {
            mTitleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_lightest));
        } else {
            mTitleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_light));
        }
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    /**
     * Only the main sub-view's clickability changes; the rest of the view is not affected.
     */
    public void setMainSelectionViewClickable(boolean bool) {
        mMainSelectionView.setClickable(bool);
    }
}
