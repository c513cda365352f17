/*
 * Grid adapter whose cells are ContentViewCell views of one fixed 16:9 size, computed once from
 * the screen width and the column count, with each entry bound as Media.
 */
package com.calvalin.illico.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calvalin.illico.R;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.data.business.content.media.Media;
import com.calvalin.illico.ui.view.ContentViewCell;
import com.calvalin.illico.utils.DisplayInfo;

import java.util.List;

public class DetailedContentAdapter extends DetailedGridAdapter {
    private int mWidgetWidth;
    private int mWidgetHeight;

    public DetailedContentAdapter(Context context, List<Content> contents, int columnNumber) {
        super(context, contents);
        // columnNumber must be positive. Example: a 1080 px screen with 3 columns gives width 360
        // and height 360 / (16/9) = 202.5, truncated to 202.
        mWidgetWidth = DisplayInfo.getScreenWidth() / columnNumber;
        mWidgetHeight = (int) (mWidgetWidth / (16d / 9d));
    }

    @Override
    public List<Content> getContentList() {
        return mContentList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ContentViewCell contentViewCell = new ContentViewCell(mContext);
        // Uses this fixed cell size instead of the parent's wrap-content setViewHeight.
        setViewWidthAndHeight(contentViewCell);

        return new DetailedContentAdapter.ViewHolder(contentViewCell);
    }

    /**
     * Entries must be Media for the cast to succeed.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ContentViewCell) holder.itemView).setValues((Media) mContentList.get(position));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return mContentList.size();
    }

    private void setViewWidthAndHeight(View view) {
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(mWidgetWidth, mWidgetHeight);
        view.setLayoutParams(linearLayoutParams);
        // The same spacing_xsmall padding on all four sides, taken inside the fixed cell size.
        int padding = (int) view.getContext().getResources().getDimension(R.dimen.spacing_xsmall);
        view.setPadding(padding, padding, padding, padding);
    }
}
