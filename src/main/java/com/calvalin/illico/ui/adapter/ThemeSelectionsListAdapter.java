/*
 * Lists themes, one row per Theme, each with its title and a SelectionView bound to that theme.
 * The title is drawn in grey_lightest when the theme's isSelection() is true and in grey_light
 * otherwise. Tapping anywhere on the row performs a click on the SelectionView's main view. Rows
 * are reused through a ViewHolder kept in the view's tag.
 */
package com.calvalin.illico.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.content.Theme;
import com.calvalin.illico.ui.view.SelectionView;

import java.util.List;

public class ThemeSelectionsListAdapter extends BaseAdapter {

    private List<Theme> mThemes;

    private Context mContext;

    public ThemeSelectionsListAdapter(Context context, List<Theme> themes){
        mThemes = themes;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mThemes.size();
    }

    @Override
    public Object getItem(int i) {
        return mThemes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // reuse views
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.row_theme_selections_list, viewGroup, false);
            view.setTag(new ViewHolder(view));
        }

        Theme theme = mThemes.get(i);

        // set text values
        final ThemeSelectionsListAdapter.ViewHolder viewHolder = (ThemeSelectionsListAdapter.ViewHolder) view.getTag();

        // Both colours are set explicitly because a reused row may still carry the other one.
        if (theme.isSelection()) {
            viewHolder.themeName.setTextColor(ContextCompat.getColor(mContext, R.color.grey_lightest));
        } else {
            viewHolder.themeName.setTextColor(ContextCompat.getColor(mContext, R.color.grey_light));
        }

        viewHolder.themeName.setText(theme.getTitle());

        setSelectionView(theme,viewHolder.selectionView);

        setOnCLickListener(view, viewHolder.selectionView);

        return view;
    }

    class ViewHolder {
        // setting items
        TextView themeName;
        SelectionView selectionView;

        public ViewHolder(View view){
            themeName   = (TextView) view.findViewById(R.id.theme_name);
            selectionView = (SelectionView) view.findViewById(R.id.selection_view);
        }
    }

    /**
     * A reused row keeps its SelectionView, so the view is pointed at the current theme first and
     * only then refreshed.
     */
    private void setSelectionView(Theme theme, final SelectionView selectionView){
        // Set the selection view with the theme
        selectionView.setSelection(theme);

        // update the displayed progress bar
        selectionView.refreshProgressBarDisplay();

        // Update the view
        selectionView.updateViewState();
    }

    /**
     * Makes the whole row act as the selection control by forwarding the tap to the main view of
     * the row's own SelectionView.
     */
    private void setOnCLickListener(View view, final SelectionView selectionView){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Callback.onClick_ENTER(view);
                selectionView.getMainSelectionView().performClick();
                Callback.onClick_EXIT();
            }
        });
    }
}
