/*
 * A vertical list for the video player information panel that leaves scrolling to its layout
 * manager and any enclosing parent. setValues binds a PostPlayPage by creating a
 * VideoPlayerInformationPanelAdapter for it. Every constructor sets up the layout manager before
 * any adapter is attached.
 */
package com.calvalin.illico.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.calvalin.illico.ui.adapter.VideoPlayerInformationPanelAdapter;
import com.calvalin.illico.utils.PostPlayPage;

public class VideoPlayerInformationPanelRecyclerView extends RecyclerView {

    public VideoPlayerInformationPanelRecyclerView(Context context) {
        super(context);
        init();
    }

    public VideoPlayerInformationPanelRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoPlayerInformationPanelRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        initLayoutManager();
    }

    private void initLayoutManager() {
        NonScrollableLinearLayoutManager layoutManager = new NonScrollableLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // With nested scrolling off, the list does not take part in the nested scroll of an
        // enclosing scrolling parent.
        setNestedScrollingEnabled(false);
        setLayoutManager(layoutManager);
    }

    public void setValues(PostPlayPage postPlayPage) {
        // A null page or one with no similar contents leaves the current adapter in place.
        // Otherwise a new adapter replaces the old one on every call.
        if (postPlayPage != null && !postPlayPage.getSimilarContents().isEmpty()) {
            VideoPlayerInformationPanelAdapter adapter = new VideoPlayerInformationPanelAdapter(postPlayPage);
            setAdapter(adapter);
        }
    }
}
