package com.calvalin.illico.ui.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvalin.illico.R;
import com.calvalin.illico.ui.fragment.ProviderLandingTabFragment;
import com.calvalin.illico.utils.PicassoHelper;

import java.util.List;

/**
 * ProviderLandingTabsAdapter allow the fragment Manager to provides the fragments corresponding to each one of the tabs .
 */
public class ProviderLandingTabsAdapter extends FragmentPagerAdapter {
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * The list order is the tab order. The fragments are built by the caller, not by getItem.
     */
    private List<ProviderLandingTabFragment> mProviderLandingTabFragments;

    /**
     * Instantiates a new ProviderLandingTabsAdapter  object.
     *
     * @param fm
     *         the fragment Manager
     * @param providerLandingTabFragments
     *         the fragment corresponding to each one of the tabs
     * @param context
     *         the context
     */
    public ProviderLandingTabsAdapter(FragmentManager fm, List<ProviderLandingTabFragment> providerLandingTabFragments, Context context) {
        super(fm);
        mContext = context;
        mProviderLandingTabFragments = providerLandingTabFragments;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Return the fragment corresponding at position .
     *
     * @param position
     *         the position of the fragment to return
     *
     * @return the fragment
     */
    @Override
    public ProviderLandingTabFragment getItem(int position) {
        // Returns the caller's instance. FragmentPagerAdapter calls this only when no fragment is
        // attached yet for the position.
        return mProviderLandingTabFragments.get(position);
    }

    /**
     * Gets the number count of fragments owned by this adapter.
     *
     * @return the fragments count
     */
    @Override
    public int getCount() {
        return mProviderLandingTabFragments.size();
    }

    /**
     * Return modified tab view, the view will show titles and an optional drawable for each tab.
     *
     * @param position
     *         the position
     *
     * @return the tab custom view
     */
    public View getTabCustomView(int position) {
        // Inflated with no parent, so the root layout params in the XML are not applied until the
        // tab layout attaches the view.
        View tab = mLayoutInflater.inflate(R.layout.provider_landing_tab_item, null);
        TextView title = (TextView) tab.findViewById(R.id.label);
        ImageView drawable = (ImageView) tab.findViewById(R.id.icon);

        ProviderLandingTabFragment providerLandingTabFragment = getItem(position);

        setTabTitle(providerLandingTabFragment, title);
        setTabDrawable(providerLandingTabFragment, drawable);
        return tab;
    }

    private void setTabTitle(ProviderLandingTabFragment providerLandingTabFragment, TextView title) {
        String fragmentTitle = providerLandingTabFragment.getTitle();
        // With a null or empty title, the label keeps the text from the layout.
        if (!TextUtils.isEmpty(fragmentTitle)) {
            title.setText(fragmentTitle);
        }
    }
    private void setTabDrawable(ProviderLandingTabFragment providerLandingTabFragment, ImageView drawable) {
        int tabDrawable = providerLandingTabFragment.getTabDrawable();
        // A resource id of 0 means no icon, so the icon is hidden and only the label shows.
        if (tabDrawable != 0) {
            drawable.setVisibility(View.VISIBLE);
            PicassoHelper.bindImage(mContext, drawable, providerLandingTabFragment.getTabDrawable());
        } else {
            drawable.setVisibility(View.GONE);
        }

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Can be null or empty, the same as the custom tab label.
        return mProviderLandingTabFragments.get(position).getTitle();
    }

}
