/*
 * Spinner adapter for channels that shows each channel's broadcast region as text. The closed
 * spinner uses the layout passed to the constructor, and the drop-down list uses
 * spinner_dropdown_item. Both go through one helper that reuses a recycled view when one is given.
 */
package com.calvalin.illico.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvalin.illico.R;
import com.calvalin.illico.data.business.content.provider.Channel;

import java.util.List;

public class NetworkRegionsSpinnerAdapter extends ArrayAdapter<Channel> {

    private final LayoutInflater mInflater;
    private int mResource;

    public NetworkRegionsSpinnerAdapter(Context context, int layoutId, List<Channel> channels) {
        super(context, layoutId, channels);
        mInflater = LayoutInflater.from(context);
        mResource = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(mInflater, position, convertView, parent, mResource);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(mInflater, position, convertView, parent, R.layout.spinner_dropdown_item);
    }

    /**
     * The layout root must be a TextView, because the inflated or recycled view is cast to one
     * directly. A recycled view is reused as is, and only its text is replaced.
     */
    private View createViewFromResource(LayoutInflater inflater, int position, View convertView, ViewGroup parent, int resource) {
        TextView textView;

        if (convertView == null) {
            textView = (TextView) inflater.inflate(resource, parent, false);
        } else {
            textView = (TextView) convertView;
        }

        textView.setText(getItem(position).getBroadcastRegion());

        return textView;
    }
}
