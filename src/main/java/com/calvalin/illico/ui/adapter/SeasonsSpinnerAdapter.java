/*
 * Feeds a list of seasons to a spinner and labels each item with the season string followed by the
 * season number. The closed view picks its layout from the list size, while the dropdown always
 * uses a single dropdown row layout.
 */
package com.calvalin.illico.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvalin.illico.R;
import com.calvalin.illico.data.business.content.media.Season;

import java.util.List;

public class SeasonsSpinnerAdapter extends ArrayAdapter<Season> {

    /**
     * The same list given to the super constructor; count, items and labels are all read from it.
     */
    private List<Season> mSeasons;

    public SeasonsSpinnerAdapter(Context context, int textViewResourceId, List<Season> objects) {
        super(context, textViewResourceId, objects);
        mSeasons = objects;
    }

    @Override
    public int getCount() {
        return mSeasons.size();
    }

    @Override
    public Season getItem(int position) {
        return mSeasons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not tied to any season.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A list of one gets the one-element layout, and a list of two or more gets the
            // many-element one. The choice is made only when a view is inflated.
            int layoutId = mSeasons.size() == 1 ? R.layout.season_spinner_one_element_text_view : R.layout.season_spinner_many_element_text_view;
            convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }

        setText(convertView, position);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_dropdown_item, parent, false);
        }
        setText(convertView, position);
        return convertView;
    }

    /**
     * Both layouts must hold a TextView with id android.R.id.text1. The label is the string
     * resource, a space, then the season number.
     */
    private void setText(View convertView, int position) {
        TextView seasonTextView = (TextView) convertView.findViewById(android.R.id.text1);
        Season item = mSeasons.get(position);
        seasonTextView.setText(getContext().getResources().getString(R.string.season) + " " + item.getSeasonNo());
    }

}
