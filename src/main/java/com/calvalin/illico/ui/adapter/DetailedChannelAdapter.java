/*
 * Grid adapter that shows each entry as a SearchChannelView with wrap-content size, binding it
 * with the entry cast to Channel.
 */
package com.calvalin.illico.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.data.business.content.provider.Channel;
import com.calvalin.illico.ui.view.search.SearchChannelView;

import java.util.List;

public class DetailedChannelAdapter extends DetailedGridAdapter {

    public DetailedChannelAdapter(Context context, List<Content> channels) {
        super(context, channels);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SearchChannelView searchChannelView = new SearchChannelView(mContext);
        // The inherited helper sets wrap-content for both width and height.
        setViewHeight(searchChannelView);

        return new ViewHolder(searchChannelView);
    }

    /**
     * Every entry must be a Channel; any other Content type fails the cast at bind time.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SearchChannelView)holder.itemView).setValues((Channel) mContentList.get(position));
    }

}
