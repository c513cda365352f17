/*
 * Minimal RecyclerView view holder that keeps only the item view it wraps.
 */
package com.calvalin.illico.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LandingVodViewHolder extends RecyclerView.ViewHolder {

    public LandingVodViewHolder(View itemView) {
        super(itemView);
    }
}
