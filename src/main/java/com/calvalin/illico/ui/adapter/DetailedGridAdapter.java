/*
 * Base for the grid variants, adding only a helper that gives a view wrap-content layout in both
 * directions; creation and binding otherwise come from DetailedListAdapter.
 */
package com.calvalin.illico.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.calvalin.illico.data.business.content.Content;

import java.util.List;

public abstract class DetailedGridAdapter extends DetailedListAdapter {

    public DetailedGridAdapter(Context context, List<Content> contents) {
        super(context, contents);
    }

    protected void setViewHeight(View view) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
    }

}
