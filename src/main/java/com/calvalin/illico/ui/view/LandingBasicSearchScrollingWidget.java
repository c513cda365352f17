/*
 * Horizontal scrolling landing widget that picks its layout by device class: tablets get the
 * shared horizontal-scrolling layout and phones get the basic-search layout.
 */
package com.calvalin.illico.ui.view;

import android.content.Context;

import com.calvalin.illico.R;
import com.calvalin.illico.ui.adapter.LandingHorizontalScrollingWidgetAdapter;

public class LandingBasicSearchScrollingWidget extends LandingHorizontalScrollingWidget {

    public LandingBasicSearchScrollingWidget(Context context, LandingHorizontalScrollingWidgetAdapter adapter) {
        super(context, adapter);
    }

    @Override
    public void inflateView() {
        // The base constructor calls this before any subclass field is set, so only the context
        // and resources are safe to use here.
        if (this.getResources().getBoolean(R.bool.is_tablet)) {
            inflate(getContext(), R.layout.landing_horizontal_scrolling_widget, this);
        } else {
            inflate(getContext(), R.layout.landing_basic_search_scrolling_widget, this);
        }
    }
}
