/*
 * Feeds a horizontal RecyclerView of similar contents. Each item is a SimilarContentViewCell with
 * a fixed width from resources and its parent's full height, filled from the Content at its
 * position. The contents list is held by reference, and its size sets the item count.
 */
package com.calvalin.illico.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.calvalin.illico.R;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.ui.view.SimilarContentViewCell;

import java.util.List;

public class PostPlaySimilarContentsAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<Content> mContents;

    public PostPlaySimilarContentsAdapter(Context context, List<Content> contents) {
        super();
        mContext = context;
        mContents = contents;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        SimilarContentViewCell similarContentViewCell = new SimilarContentViewCell(mContext);

        // getDimension returns pixels as a float, which is truncated to an int here.
        similarContentViewCell.setLayoutParams(new ViewGroup.LayoutParams((int) mContext.getResources().getDimension(R.dimen.horizontal_scrolling_content_view_width), ViewGroup.LayoutParams.MATCH_PARENT));
        return new PostPlaySimilarContentsAdapter.ViewHolder(similarContentViewCell);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cell is reset before new values are set, since a recycled cell can still hold the
        // values of the content it showed before.
        Content content = mContents.get(position);

        ((SimilarContentViewCell) viewHolder.itemView).resetValues();
        ((SimilarContentViewCell) viewHolder.itemView).setValues(content);
    }

    @Override
    public int getItemCount() {
        return mContents.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View v) {
            super(v);
        }
    }
}
