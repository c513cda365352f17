/*
 * Spinner adapter that shows a localized label for each EnpSpinnerDataInterface item, picking the
 * normal or alternative string resource through one flag fixed at construction. getView draws the
 * closed spinner with enp_spinner_item and getDropDownView draws each open-list row with
 * enp_spinner_dropdown_item. Both reuse convertView when given and write the label into
 * android.R.id.text1.
 */
package com.calvalin.illico.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvalin.illico.R;
import com.calvalin.illico.data.business.enp.EnpSpinnerDataInterface;

import java.util.List;

public class EnpSpinnerAdapter extends ArrayAdapter<EnpSpinnerDataInterface> {

    private Context mContext;
    /**
     * When true every label comes from getAlternativeTextResourceId, otherwise from
     * getTextResourceId.
     */
    private boolean mIsAlternative;

    public EnpSpinnerAdapter(Context context, List<EnpSpinnerDataInterface> dataList, boolean isAlternative) {
        // This layout is never used for drawing, because getView and getDropDownView both inflate
        // their own layouts.
        super(context, android.R.layout.simple_spinner_dropdown_item, dataList);
        mContext = context;
        mIsAlternative = isAlternative;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if(view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.enp_spinner_item, parent, false);
        }

        EnpSpinnerDataInterface enpSpinnerData = getItem(position);
        if (enpSpinnerData != null) {
            // If the layout has no TextView with id text1, or the item is null, the view is
            // returned without a new label.
            TextView textView = (TextView) view.findViewById(android.R.id.text1);

            if (textView != null) {
                // getString throws Resources.NotFoundException if the chosen id is not a string
                // resource.
                String text = mIsAlternative ? mContext.getString(enpSpinnerData.getAlternativeTextResourceId()) : mContext.getString(enpSpinnerData.getTextResourceId());
                textView.setText(text);
            }

        }

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if(view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.enp_spinner_dropdown_item, parent, false);
        }

        EnpSpinnerDataInterface enpSpinnerData = getItem(position);
        if (enpSpinnerData != null) {
            TextView textView = (TextView) view.findViewById(android.R.id.text1);

            if (textView != null) {
                String text = mIsAlternative ? mContext.getString(enpSpinnerData.getAlternativeTextResourceId()) : mContext.getString(enpSpinnerData.getTextResourceId());
                textView.setText(text);
            }

        }

        return view;
    }
}
