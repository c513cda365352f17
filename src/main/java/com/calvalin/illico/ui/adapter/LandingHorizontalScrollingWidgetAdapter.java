/*
 * Common contract for the landing screen's horizontal RecyclerView adapters: setValues fills rows
 * from a section's contents, and clearAdapter empties them.
 */
package com.calvalin.illico.ui.adapter;

import android.support.v7.widget.RecyclerView;

import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.data.business.Tip;
import com.calvalin.illico.data.business.content.Content;

import java.util.List;

public abstract class LandingHorizontalScrollingWidgetAdapter extends RecyclerView.Adapter {
    public abstract void setValues(Page.Section section, List<Content> contents, List<Tip> tips, Integer maxResults);

    public abstract void clearAdapter();
}
