/*
 * Horizontal scrolling landing widget for content selections. It only swaps in its own layout,
 * which the base constructor inflates before it looks up the shared view ids.
 */
package com.calvalin.illico.ui.view;

import android.content.Context;

import com.calvalin.illico.R;
import com.calvalin.illico.ui.adapter.LandingContentSelectionHorScrollingWidgetAdapter;

public class LandingContentSelectionsHorScrollingWidget extends LandingHorizontalScrollingWidget {

    public LandingContentSelectionsHorScrollingWidget(Context context, LandingContentSelectionHorScrollingWidgetAdapter adapter) {
        super(context, adapter);
    }

    @Override
    public void inflateView() {
        inflate(getContext(), R.layout.landing_content_selections_hor_scrolling_widget, this);
    }

}
