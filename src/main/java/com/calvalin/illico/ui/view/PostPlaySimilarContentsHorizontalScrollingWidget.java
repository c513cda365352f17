/*
 * A titled, horizontally scrolling strip of similar content for the post-play screen, backed by a
 * RecyclerView. Each constructor runs the same setup: inflate the layout, look up the title and
 * list, attach a horizontal LinearLayoutManager, then wire the title click. Callers supply the
 * adapter through setAdapter and can fetch it back, already cast, with getAdapter. Tapping the
 * title smooth-scrolls the list back to its first item.
 */
package com.calvalin.illico.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.R;
import com.calvalin.illico.ui.adapter.PostPlaySimilarContentsAdapter;

/**
 * The widget for displaying similar contents, user can scroll horizontally.
 */
public class PostPlaySimilarContentsHorizontalScrollingWidget extends RelativeLayout {

    private BlenderProBoldTextView mTitleTextView;
    private RecyclerView mRecyclerView;

    public PostPlaySimilarContentsHorizontalScrollingWidget(Context context) {
        super(context);
        init();
    }

    public PostPlaySimilarContentsHorizontalScrollingWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PostPlaySimilarContentsHorizontalScrollingWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflation must come before initViews, which finds the title and list inside the inflated
        // layout; the later steps use those references.
        inflateView();
        initViews();
        initRecyclerView();
        setTitleTextViewClickListener();
    }

    public void inflateView() {
        // Attaches the layout as children of this view, so each call adds another copy of it.
        inflate(getContext(), R.layout.post_play_similar_contents_horizontal_scrolling_widget, this);
    }

    private void initViews() {
        mTitleTextView = (BlenderProBoldTextView) findViewById(R.id.title);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Fixed size means adapter content changes do not make the RecyclerView remeasure itself,
        // only relayout its items.
        mRecyclerView.setHasFixedSize(true);
    }

    public void setTitleText(String title) {
        // A null or empty title leaves whatever text the layout already shows.
        if (!TextUtils.isEmpty(title)) {
            mTitleTextView.setText(title);
        }
    }

    public void setAdapter(PostPlaySimilarContentsAdapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public PostPlaySimilarContentsAdapter getAdapter() {
        // Returns null if no adapter has been set, and the cast expects the adapter given to
        // setAdapter.
        return ((PostPlaySimilarContentsAdapter) mRecyclerView.getAdapter());
    }

    private void setTitleTextViewClickListener() {
        mTitleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Callback enter and exit calls bracket the click for instrumentation around
                // the scroll.
                Callback.onClick_ENTER(v);
                mRecyclerView.smoothScrollToPosition(0);
                Callback.onClick_EXIT();
            }
        });
    }

}
