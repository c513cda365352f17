/*
 * Backs a ListView of filter menus: a menu with submenus becomes a spinner row offering its keyed
 * submenus' labels, and any other menu becomes a switch row. Each row view is recorded once, when
 * first inflated, in an index-aligned pair of lists (spinner with its menu, switch with its
 * criteria value), so these lists grow per inflated view, not per filter. Later bindings update an
 * entry when a recycled row shows another filter. Listeners send a tracker event and call
 * onFilterChanged on the host context, and resetAllFilters and setPreviouslySelectedFilters walk
 * the recorded views in inflation order.
 */
package com.calvalin.illico.ui.adapter;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.FilterMenu;
import com.calvalin.illico.ui.FilterChangeInterface;
import com.calvalin.illico.utils.PicassoHelper;

import java.util.ArrayList;
import java.util.List;

public class FilterListViewAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_SPINNER = 1;
    private static final int VIEW_TYPE_SWITCHCOMPAT = 2;
    /**
     * The selection each spinner gets when its options are bound or reset.
     */
    private static final int FIRST_ITEM = 0;

    private Context mContext;
    private List<FilterMenu> mFilterList;

    /**
     * Entry i of mSpinnerFilterMenuList is the menu that spinner i currently shows; the getters
     * hand out these same list objects.
     */
    private List<Spinner> mSpinnerList = new ArrayList<Spinner>();
    private List<FilterMenu> mSpinnerFilterMenuList = new ArrayList<FilterMenu>();

    /**
     * Same pairing for switches: entry i is the criteria value of the filter that switch i
     * currently shows.
     */
    private List<String> mSwitchCompatValueList = new ArrayList<String>();
    private List<SwitchCompat> mSwitchCompatList = new ArrayList<SwitchCompat>();

    public FilterListViewAdapter(Context context, List<FilterMenu> filterList) {
        this.mContext = context;
        this.mFilterList = filterList;
    }

    /**
     * Return list of spinners
     *
     * @return mSpinnerList
     */
    public List<Spinner> getSpinnerList() {
        return mSpinnerList;
    }

    /**
     * Return list of filter menus shown as spinners
     *
     * @return mSpinnerFilterMenuList
     */
    public List<FilterMenu> getSpinnerFilterList() {
        return mSpinnerFilterMenuList;
    }

    /**
     * Return list of switch compact
     *
     * @return mSwitchCompatList
     */
    public List<SwitchCompat> getSwitchCompatList() {
        return mSwitchCompatList;
    }

    /**
     * Return criteria values of the switches.
     *
     * @return mSwitchCompatValueList
     */

    public List<String> getSwitchCompatValueList() {
        return mSwitchCompatValueList;
    }

    /**
     * Return type view. Two possibilities (spinner or switchcompact).
     */
    @Override
    public int getItemViewType(int position) {
        // getSubmenus must not return null; an empty list means a switch row.
        if (getItem(position).getSubmenus().size() > 0) {
            return VIEW_TYPE_SPINNER;
        }

        return VIEW_TYPE_SWITCHCOMPAT;
    }

    @Override
    public int getViewTypeCount() {
        // Types 1 and 2 leave 0 unused; returning 3 keeps both inside the 0..count-1 range
        // ListView expects from getItemViewType.
        return VIEW_TYPE_SWITCHCOMPAT + 1;
    }

    @Override
    public int getCount() {
        return mFilterList.size();
    }

    @Override
    public FilterMenu getItem(int position) {

        return mFilterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        switch (getItemViewType(position)) {
            case VIEW_TYPE_SPINNER:
                // Only freshly inflated rows are registered, so the spinner lists hold one entry
                // per row view even after it shows other filters.
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    convertView = inflater.inflate(R.layout.filter_list_view_spinner_row, parent, false);

                    SpinnerViewHolder spinnerViewHolder = new SpinnerViewHolder(convertView);
                    mSpinnerList.add(spinnerViewHolder.filterSpinner);
                    mSpinnerFilterMenuList.add(getItem(position));

                    convertView.setTag(spinnerViewHolder);
                }
                SpinnerViewHolder spinnerViewHolder = (SpinnerViewHolder) convertView.getTag();
                int spinnerIndex = mSpinnerList.indexOf(spinnerViewHolder.filterSpinner);
                // Options are rebound when the spinner has no adapter yet or the recycled row last
                // showed a different menu by equals; otherwise the current selection is kept.
                // Right after inflation the stored menu equals this item, so only the missing
                // adapter triggers binding.
                boolean rebindOptions = spinnerViewHolder.filterSpinner.getAdapter() == null
                        || !getItem(position).equals(mSpinnerFilterMenuList.get(spinnerIndex));
                // Records the menu now shown so the next recycle compares against it.
                mSpinnerFilterMenuList.set(spinnerIndex, getItem(position));

                // Options are built from the submenus that have a criteria key and bound only when
                // the row first shows this menu.
                ArrayAdapter<String> dataAdapterSpinner = new ArrayAdapter<>(mContext, R.layout.spinner_item, getFilterOptionsList(getItem(position)));
                // Built on every call but applied only when rebindOptions is true.
                dataAdapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                PicassoHelper.bindMenuImage(mContext, spinnerViewHolder.filterImageView, getItem(position).getImage());
                setSpinnerRowTitle(getSpinnerRowTitle(position), spinnerViewHolder);
                // setSpinnerDataAdapter also skips an empty option list, which leaves the
                // spinner's current adapter in place.
                if (rebindOptions) {
                    setSpinnerDataAdapter(dataAdapterSpinner, spinnerViewHolder);
                }
                setSpinnerItemSelectedListener(spinnerViewHolder);

                break;

            case VIEW_TYPE_SWITCHCOMPAT:
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    convertView = inflater.inflate(R.layout.filter_list_view_switch_row, parent, false);

                    SwitchViewHolder switchViewHolder = new SwitchViewHolder(convertView);
                    convertView.setTag(switchViewHolder);

                    mSwitchCompatList.add(switchViewHolder.filtrerSwitchCompat);
                    // Stored at inflation, next to its switch in mSwitchCompatList, and updated when
                    // the row is recycled for another filter.
                    mSwitchCompatValueList.add(getItem(position).getCriteria().getValue());
                    switchViewHolder.filtrerSwitchCompat.setOnCheckedChangeListener(onCheckedChangedListener);
                }
                SwitchViewHolder switchViewHolder = (SwitchViewHolder) convertView.getTag();
                int switchIndex = mSwitchCompatList.indexOf(switchViewHolder.filtrerSwitchCompat);
                String criteriaValue = getItem(position).getCriteria().getValue();
                // Values match right after inflation, so a mismatch means a recycled row now shows
                // another filter. The stored value is updated and the switch unchecked with its
                // listener removed, so clearing it neither notifies the host nor sends a tracker
                // event. TextUtils.equals treats two nulls as equal; getCriteria must be non-null
                // here.
                if (!TextUtils.equals(mSwitchCompatValueList.get(switchIndex), criteriaValue)) {
                    mSwitchCompatValueList.set(switchIndex, criteriaValue);
                    switchViewHolder.filtrerSwitchCompat.setOnCheckedChangeListener(null);
                    switchViewHolder.filtrerSwitchCompat.setChecked(false);
                    switchViewHolder.filtrerSwitchCompat.setOnCheckedChangeListener(onCheckedChangedListener);
                }

                PicassoHelper.bindMenuImage(mContext, switchViewHolder.filterImageView, getItem(position).getImage());
                setSwitchRowTitle(getSwitchRowTitle(position), switchViewHolder);
                // The label tag names the filter in tracker events; a null label leaves the tag
                // null, and the tracker call is skipped.
                switchViewHolder.filtrerSwitchCompat.setTag(getSwitchRowTitle(position));

                break;

        }
        return convertView;
    }

    /**
     * Return the title of spinner row
     */
    private String getSpinnerRowTitle(int position) {
        return getItem(position).getLabel();
    }

    /**
     * Set title to spinner row
     */
    private void setSpinnerRowTitle(String spinnerRowTitle, SpinnerViewHolder svh) {
        // A null label keeps whatever text the row view already shows.
        if (spinnerRowTitle != null) {
            svh.filterTextView.setText(spinnerRowTitle);
        }
    }

    /**
     * Set adapter to the spinner
     */
    private void setSpinnerDataAdapter(ArrayAdapter<String> adapter, SpinnerViewHolder svh) {
        // A menu whose submenus all lack a criteria key gives an empty adapter, which is not set.
        if (!adapter.isEmpty()) {
            svh.filterSpinner.setAdapter(adapter);
            svh.filterSpinner.setSelection(FIRST_ITEM, false);
        }
    }

    /**
     * Set the listener for spinner selection
     */
    private void setSpinnerItemSelectedListener(SpinnerViewHolder svh) {
        // Sets the shared listener only once per spinner instead of on every bind.
        if (svh.filterSpinner.getOnItemSelectedListener() == null) {

            svh.filterSpinner.setOnItemSelectedListener(onItemSelectedListener);
        }
    }

    /**
     * Return the title of switch row
     */
    private String getSwitchRowTitle(int position) {
        return getItem(position).getLabel();
    }

    /**
     * Set tittle of switch row
     */
    private void setSwitchRowTitle(String switchRowTitle, SwitchViewHolder swvh) {
        if (switchRowTitle != null) {
            swvh.filterTextView.setText(switchRowTitle);
        }
    }

    /**
     * Generic listener for spinners
     */
    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            Callback.onItemSelected_ENTER(view, position);
            // Sends the "Filtres" category with the selected option's label, then calls
            // onFilterChanged on mContext; a context that does not implement FilterChangeInterface
            // throws ClassCastException.
            IllicoApplication.getDefaultTracker().send("Filtres", adapterView.getItemAtPosition(position).toString());

            ((FilterChangeInterface) mContext).onFilterChanged();
            Callback.onItemSelected_EXIT();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Generic listener for switch buttons
     */
    private SwitchCompat.OnCheckedChangeListener onCheckedChangedListener = new SwitchCompat.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton switchCompat, boolean b) {
            // The tag holds the row label set in getView, and checked maps to "oui", unchecked to
            // "non". The host is notified whether or not a tag is present.
            if (switchCompat.getTag() != null) {
                String optionValue = b ? "oui" : "non";
                IllicoApplication.getDefaultTracker().send("Filtres", switchCompat.getTag().toString(), optionValue);
            }
            ((FilterChangeInterface) mContext).onFilterChanged();
        }
    };

    /**
     * Returns every recorded spinner to its first option and unchecks every recorded switch,
     * removing each listener during the change and restoring it after. It then calls
     * notifyDataSetChanged so visible rows rebind.
     */
    public void resetAllFilters() {

        for (Spinner spinner : mSpinnerList) {
            spinner.setOnItemSelectedListener(null);
            spinner.setSelection(FIRST_ITEM, false);
            spinner.setOnItemSelectedListener(onItemSelectedListener);
            spinner.invalidate();
        }

        for (SwitchCompat switchCompat : mSwitchCompatList) {
            // setChecked calls a switch's listener at once, so detaching it keeps the reset from
            // calling onFilterChanged once per switch.
            switchCompat.setOnCheckedChangeListener(null);
            switchCompat.setChecked(false);
            switchCompat.setOnCheckedChangeListener(onCheckedChangedListener);
        }

        notifyDataSetChanged();
    }

    /**
     * spinnerPositions[i] applies to mSpinnerList.get(i) and switchChecked[j] to
     * mSwitchCompatList.get(j), both in inflation order, and each array must be at least as long
     * as its list or ArrayIndexOutOfBoundsException is thrown. Example: with two spinner rows, {2,
     * 0} selects option 2 in the first and option 0 in the second, indexing getFilterOptionsList's
     * filtered list. Unlike resetAllFilters, no notifyDataSetChanged follows.
     */
    public void setPreviouslySelectedFilters(int[] spinnerPositions, boolean[] switchChecked) {

        for (int i = 0; i < mSpinnerList.size(); i++) {
            Spinner spinnerItem = mSpinnerList.get(i);
            spinnerItem.setOnItemSelectedListener(null);
            spinnerItem.setSelection(spinnerPositions[i], false);
            spinnerItem.setOnItemSelectedListener(onItemSelectedListener);
        }

        for (int j = 0; j < mSwitchCompatList.size(); j++) {
            SwitchCompat compat = mSwitchCompatList.get(j);
            compat.setOnCheckedChangeListener(null);
            compat.setChecked(switchChecked[j]);
            compat.setOnCheckedChangeListener(onCheckedChangedListener);
        }
    }

    /**
     * Found once at inflation and kept as the row view's tag; the switch is looked up by
     * filter_active_spinner, the same id the spinner row uses.
     */
    static class SwitchViewHolder {
        private ImageView filterImageView;
        private TextView filterTextView;
        private SwitchCompat filtrerSwitchCompat;

        public SwitchViewHolder(View view) {
            filterImageView = (ImageView) view.findViewById(R.id.filter_image);
            filterTextView = (TextView) view.findViewById(R.id.filter_label_text);
            filtrerSwitchCompat = (SwitchCompat) view.findViewById(R.id.filter_active_spinner);
        }
    }

    static class SpinnerViewHolder {
        private ImageView filterImageView;
        private TextView filterTextView;
        private Spinner filterSpinner;

        public SpinnerViewHolder(View view) {
            filterImageView = (ImageView) view.findViewById(R.id.filter_image);
            filterTextView = (TextView) view.findViewById(R.id.filter_label_text);
            filterSpinner = (Spinner) view.findViewById(R.id.filter_active_spinner);
        }
    }

    /**
     * Keeps, in submenu order, the label of each submenu whose criteria key is non-empty, so
     * spinner positions index this list and not getSubmenus. Example: submenus A (key "x"), B (key
     * "") and C (key "y") give [A, C], so position 1 means C, submenu index 2. Every submenu must
     * have a non-null criteria.
     */
    public List<String> getFilterOptionsList(FilterMenu parent) {
        List<String> filterOptionList = new ArrayList<>();
        List<FilterMenu> filterSubMenuList = parent.getSubmenus();

        for (FilterMenu filterSubMenu : filterSubMenuList) {
            if (!TextUtils.isEmpty(filterSubMenu.getCriteria().getKey())) {
                filterOptionList.add(filterSubMenu.getLabel());
            }
        }
        return filterOptionList;
    }
}
