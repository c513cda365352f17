/*
 * RecyclerView adapter over a caller-supplied list of Content, showing each entry as a
 * ContentViewRow bound as Media together with an optional template. The list is kept by reference,
 * so addContents appends into the caller's own list.
 */
package com.calvalin.illico.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.data.business.content.media.Media;
import com.calvalin.illico.ui.navigation.TemplateFactory;
import com.calvalin.illico.ui.view.ContentViewRow;

import java.util.List;

public class DetailedListAdapter extends RecyclerView.Adapter {
    protected List<Content> mContentList;
    protected Context mContext;
    protected TemplateFactory.Template mTemplate;

    public DetailedListAdapter(Context context, List<Content> mContents) {
        // Without a template, null is stored and later passed to ContentViewRow.setValues.
        this(context, mContents, null);
    }

    public DetailedListAdapter(Context context, List<Content> mContents, TemplateFactory.Template template) {
        mContext = context;
        mContentList = mContents;
        mTemplate = template;
    }

    public List<Content> getContentList() {
        return mContentList;
    }

    public void addContents(List<Content> contents) {
        // notifyDataSetChanged rebinds every row rather than only the appended range.
        mContentList.addAll(contents);
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ContentViewRow contentViewRow = new ContentViewRow(mContext);
        return new ViewHolder(contentViewRow);
    }

    /**
     * Entries must be Media for the cast to succeed.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ContentViewRow) holder.itemView).setValues((Media) mContentList.get(position), mTemplate);
    }

    @Override
    public int getItemCount() {
        return mContentList.size();
    }
}
