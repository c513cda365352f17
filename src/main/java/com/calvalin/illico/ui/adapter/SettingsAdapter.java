/*
 * Shows the submenus of one settings Menu as a RecyclerView list, with one SettingsMenuItemView
 * row per submenu, all of a single view type. Each bound row displays the submenu label in light
 * grey and navigates to the submenu's link when tapped. For a connection entry, when the user is
 * authenticated and a current profile exists, the row also shows a connected-as line with the
 * profile name.
 */
package com.calvalin.illico.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Menu;
import com.calvalin.illico.data.business.Profile;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.NavigationManager;
import com.calvalin.illico.ui.navigation.TemplateFactory;
import com.calvalin.illico.ui.view.SettingsMenuItemView;
import com.calvalin.illico.utils.PreferencesHelper;
import com.calvalin.illico.utils.ProfileManager;

import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<Menu> mMenus;

    /**
     * Only the submenu list returned by getSubmenus is kept; getItemCount and binding read it
     * directly.
     */
    public SettingsAdapter(Context context, Menu menu) {
        mContext = context;
        mMenus = menu.getSubmenus();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SettingsMenuItemView view = new SettingsMenuItemView(mContext);
        return new ViewHolderRowItem(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Menu menu = mMenus.get(position);
        ViewHolderRowItem rowItemView = (ViewHolderRowItem) holder;
        bindItemSection(rowItemView, menu, R.color.grey_light);
    }

    private void bindItemSection(ViewHolderRowItem rowItemView, final Menu menu, int colorResId) {
        rowItemView.titleTextView.setText(menu.getLabel());
        rowItemView.titleTextView.setTextColor(ContextCompat.getColor(mContext, colorResId));

        // The click body is bracketed by the Dynatrace enter and exit callbacks. A menu without a
        // link does nothing on tap.
        rowItemView.menuRowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);
                if (menu.getLink() != null) {
                    NavigationManager.navigateTo(mContext, new NavigationLink(menu.getLink()));
                }
                Callback.onClick_EXIT();
            }
        });


        Profile profile = ProfileManager.getCurrentProfile(mContext);
        
        // The else branch clears and hides the description because RecyclerView reuses holders.
        // Without it, a row previously bound to the connection entry would keep showing the
        // profile name.
        if (menu.getLink() != null && TemplateFactory.Template.NT_CONNECTION == menu.getLink().getTemplate()
                && PreferencesHelper.isAuthenticated(mContext) && profile != null) {
            String connected = mContext.getResources().getString(R.string.parameters_connected_as);
            rowItemView.descriptionTextView.setText(connected + " " + profile.getName());
            rowItemView.descriptionTextView.setVisibility(View.VISIBLE);
        } else {
            rowItemView.descriptionTextView.setText("");
            rowItemView.descriptionTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mMenus.size();
    }

    private class ViewHolderRowItem extends RecyclerView.ViewHolder {
        private TextView titleTextView;
        private TextView descriptionTextView;
        private LinearLayout menuRowLayout;

        public ViewHolderRowItem(View itemView) {
            super(itemView);
            // Each row's title gets a fixed height from the profile_settings_item_view_height
            // dimension, set once when the holder is created.
            int height = (int) mContext.getResources().getDimension(R.dimen.profile_settings_item_view_height);
            titleTextView = (TextView) itemView.findViewById(R.id.settings_menu_text);
            titleTextView.setHeight(height);
            descriptionTextView = (TextView) itemView.findViewById(R.id.settings_menu_description);
            menuRowLayout = (LinearLayout) itemView.findViewById(R.id.settings_menu_row_layout);
        }
    }
}
