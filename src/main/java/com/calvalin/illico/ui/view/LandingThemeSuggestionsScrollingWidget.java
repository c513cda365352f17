/*
 * Horizontal widget for theme suggestions that scrolls its list to the item the user taps and,
 * when rebound, to the adapter's selected item. It has no title and no title click behavior from
 * the base class. Both scrolls are posted through a Handler, so they run on a later turn of the
 * thread's message loop instead of inside the current call.
 */
package com.calvalin.illico.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Parcelable;

import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.data.business.Tip;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.ui.adapter.LandingThemeSuggestionsScrollingWidgetAdapter;

import java.util.List;

public class LandingThemeSuggestionsScrollingWidget extends LandingHorizontalScrollingWidget {

    /**
     * The adapter is kept here as its concrete type to reach its selection API. It is assigned
     * only after super returns, so it is still null while the base constructor calls inflateView
     * and setTitleClickListener.
     */
    private final LandingThemeSuggestionsScrollingWidgetAdapter mAdapter;

    public LandingThemeSuggestionsScrollingWidget(Context context, LandingThemeSuggestionsScrollingWidgetAdapter adapter) {
        super(context, adapter);
        mAdapter = adapter;
        setLandingThemeSelectionsScrollingWidgetCallback();
    }

    private void setLandingThemeSelectionsScrollingWidgetCallback() {
        mAdapter.setLandingThemeSelectionsScrollingWidgetItemClickListener(new LandingThemeSuggestionsScrollingWidgetAdapter.LandingThemeSelectionsScrollingWidgetItemClickListener() {
            @Override
            public void onItemClickScrollToItem(final int position) {
                // new Handler() binds to the current thread's Looper, so this must run on a thread
                // that has one, such as the main thread.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getRecyclerView().smoothScrollToPosition(position);
                    }
                });
            }
        });
    }

    @Override
    public void inflateView() {
        inflate(getContext(), R.layout.landing_theme_suggestions_scrolling_widget, this);
    }

    @Override
    public void setTitle(String title) {
        //do nothing
    }

    /**
     * Leaving this empty means the base constructor never installs the tablet title click
     * listener.
     */
    @Override
    protected void setTitleClickListener() {
        //do nothing
    }

    @Override
    public void initPresenter(Page.Section section, List<Content> content, List<Tip> tips, Integer maxItemCount, Parcelable savedMLayoutManagerState) {
        // With null content, nothing is done: no presenter is created and the scroll position is
        // left as it is.
        if (content != null) {
            super.initPresenter(section, content, tips, maxItemCount, savedMLayoutManagerState);

            // A value of -1 means nothing is selected. Otherwise the list jumps to the selection
            // without animation, and the posted Runnable reads the position again at run time, so
            // it picks up any change made in between.
            int currentItemSelectedPosition = mAdapter.getCurrentItemSelectedPosition();
            if (currentItemSelectedPosition != -1) {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getRecyclerView().scrollToPosition(mAdapter.getCurrentItemSelectedPosition());
                    }
                });
            }
        }
    }
}
