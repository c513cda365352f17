/*
 * Builds the profile-and-settings list from up to two menu sections plus an optional tutorial
 * button, and renders each entry with its own kind of view holder. The constructor flattens the
 * sections into SettingsListItemView entries in display order: the first-section items, where a
 * user-profile link becomes a profile row, then a separator and the second-section items, then the
 * tutorial button. getItemViewType maps each entry's enum to an int view type, and
 * onCreateViewHolder and onBindViewHolder switch on that int. A click on an entry navigates, posts
 * an EventBus event or sends a tracking hit.
 */
package com.calvalin.illico.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.Constants;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Menu;
import com.calvalin.illico.data.business.Profile;
import com.calvalin.illico.data.business.Tutorial;
import com.calvalin.illico.data.business.TutorialContent;
import com.calvalin.illico.eventbus.AddFragmentToRightFragmentContainerEvent;
import com.calvalin.illico.eventbus.TutorialButtonClickedEvent;
import com.calvalin.illico.ui.fragment.SettingsFragment;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.NavigationManager;
import com.calvalin.illico.ui.navigation.TemplateFactory;
import com.calvalin.illico.ui.view.SettingsMenuItemView;
import com.calvalin.illico.utils.PreferencesHelper;
import com.calvalin.illico.utils.ProfileManager;
import com.calvalin.illico.utils.TutorialUtils;
import com.calvalin.illico.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ProfileAndSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Integer view types handed to RecyclerView. Separators have no constant of their own and map
     * to VIEW_TYPE_NONE.
     */
    public static final int VIEW_TYPE_NONE = -1;
    public static final int VIEW_TYPE_ITEM_SECTION_1 = 0;
    public static final int VIEW_TYPE_ITEM_SECTION_2 = 1;
    public static final int VIEW_TYPE_ITEM_PROFILE = 2;
    public static final int VIEW_TYPE_TUTORIAL = 3;

    private Context mContext;
    private List<SettingsListItemView> mSettingsListItemViews;

    /**
     * The kind of each list entry; getItemViewType translates it into the int constants above.
     */
    private enum SettingsListItemViewType {
        TYPE_PROFILE,
        TYPE_SECTION_1,
        TYPE_SECTION_2,
        TYPE_SEPARATOR,
        TYPE_TUTORIAL
    }

    /**
     * One flattened list entry. Its menu is null for separator and tutorial entries, which are
     * bound without reading it.
     */
    private class SettingsListItemView {
        private SettingsListItemViewType settingsListItemViewType;
        private Menu menu;

        public SettingsListItemView(SettingsListItemViewType settingsListItemViewType, Menu menu) {
            this.settingsListItemViewType = settingsListItemViewType;
            this.menu = menu;
        }
    }

    public ProfileAndSettingsAdapter(Context context, List<Menu> sections) {
        super();
        mContext = context;
        mSettingsListItemViews = new ArrayList<>();

        // An empty section list yields no menu rows, though the tutorial button can still be
        // added; sections after the second are ignored.
        if (!sections.isEmpty()) {
            addFirstSectionMenuItems(sections.get(0).getSubmenus());

            if (sections.size() > 1) {
                addSecondSectionMenuItems(sections.get(1).getSubmenus());
            }
        }

        // Added after every menu row, so when present the tutorial button is the last entry.
        if (shouldAddTutorialButton()) {
            addTutorialButton();
        }
    }

    /**
     * True only when a tutorial for this device and locale exists and its content passes the
     * validity check.
     */
    private boolean shouldAddTutorialButton() {
        // if there's a tutorial available to show then add the Tutorial button
        Tutorial currentTutorial = PreferencesHelper.getCurrentTutorial(mContext);
        TutorialContent appropriateTutorial = TutorialUtils.getAppropriateTutorialForDeviceAndLocale(currentTutorial, mContext);
        return (appropriateTutorial != null
                && TutorialUtils.isTutorialContentValid(appropriateTutorial));
    }

    private void addTutorialButton() {
        mSettingsListItemViews.add(new SettingsListItemView(SettingsListItemViewType.TYPE_TUTORIAL, null));
    }

    private void addFirstSectionMenuItems(List<Menu> submenus) {
        for (Menu menu : submenus) {
            // A menu whose link template is USER_PROFILE becomes the profile row, and every other
            // first-section menu becomes a plain row; each menu here must have a non-null link.
            if (TemplateFactory.Template.USER_PROFILE == menu.getLink().getTemplate()) {
                mSettingsListItemViews.add(new SettingsListItemView(SettingsListItemViewType.TYPE_PROFILE, menu));
            } else {
                mSettingsListItemViews.add(new SettingsListItemView(SettingsListItemViewType.TYPE_SECTION_1, menu));
            }
        }
    }

    private void addSecondSectionMenuItems(List<Menu> submenus) {
        // add a separator
        mSettingsListItemViews.add(new SettingsListItemView(SettingsListItemViewType.TYPE_SEPARATOR, null));
        for (Menu menu : submenus) {
            mSettingsListItemViews.add(new SettingsListItemView(SettingsListItemViewType.TYPE_SECTION_2, menu));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder;
        // Only the profile row is inflated from XML; the other rows are built in code.
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The int is the value from getItemViewType. A separator's VIEW_TYPE_NONE has no case, so
        // it falls to default and gets a plain View.
        switch (i) {
            // return a row item ViewHolder
            case VIEW_TYPE_ITEM_SECTION_1:
            case VIEW_TYPE_ITEM_SECTION_2:
                // Both sections share this holder; they differ only in the text colour applied
                // when binding.
                SettingsMenuItemView settingsMenuItemView = new SettingsMenuItemView(mContext);
                viewHolder = new ViewHolderRowItem(settingsMenuItemView);
                break;
            case VIEW_TYPE_TUTORIAL:
                TextView tutorialButtonView = new TextView(mContext);
                viewHolder = new ViewHolderTutorial(tutorialButtonView);
                break;
            case VIEW_TYPE_ITEM_PROFILE:
                View profileView = inflater.inflate(R.layout.settings_profile_item_view, null);
                viewHolder = new ViewHolderProfile(profileView);
                break;
            // return a separator ViewHolder
            default:
                View separator = new View(mContext);
                viewHolder = new ViewHolderSeparator(separator);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The holder casts below rely on getItemViewType giving the same type that
        // onCreateViewHolder used to build the holder for this position.
        int viewType = getItemViewType(position);
        SettingsListItemView settingsListItemView = mSettingsListItemViews.get(position);

        switch (viewType) {
            case VIEW_TYPE_ITEM_PROFILE:
                bindProfile(((ViewHolderProfile) viewHolder), settingsListItemView);
                break;

            case VIEW_TYPE_TUTORIAL:
                bindTutorial(((ViewHolderTutorial) viewHolder));
                break;

            case VIEW_TYPE_ITEM_SECTION_1:
                bindItemSection(((ViewHolderRowItem)viewHolder), settingsListItemView, R.color.grey_lightest);
                break;

            case VIEW_TYPE_ITEM_SECTION_2:
                bindItemSection(((ViewHolderRowItem)viewHolder), settingsListItemView, R.color.grey_light);
                break;

            // Separators need no binding.
            default:
                break;
        }
    }

    /**
     * The click listener is set on the text view, so the click area is the text view, whose height
     * ViewHolderRowItem sets.
     */
    private void bindItemSection(ViewHolderRowItem viewHolder, final SettingsListItemView settingsListItemView, int textColorId) {
        final Menu menu = settingsListItemView.menu;
        viewHolder.textView.setText(menu.getLabel());
        viewHolder.textView.setTextColor(ContextCompat.getColor(mContext, textColorId));

        viewHolder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Callback enter and exit calls bracket the handler so the monitoring library
                // records the click.
                Callback.onClick_ENTER(view);
                // A menu with no submenus navigates to its link. A menu with submenus instead
                // posts an event asking for a SettingsFragment built from that menu to be added to
                // the right fragment container.
                if (menu.getSubmenus().isEmpty()) {
                    //navigate when no sub section
                   NavigationManager.navigateTo(mContext, new NavigationLink(menu.getLink()));
                } else {
                    EventBus.getDefault().post(new AddFragmentToRightFragmentContainerEvent(SettingsFragment.newInstance(menu)));
                }
                Callback.onClick_EXIT();
            }
        });
    }

    private void bindProfile(ViewHolderProfile viewHolderProfile, SettingsListItemView settingsListItemView) {
        // With a current profile, the row shows the profile name, its initials and its avatar
        // colour. Without one, it falls back to the menu label, empty initials and the colour of
        // the default avatar.
        Profile profile = ProfileManager.getCurrentProfile(mContext);
        final Menu menu = settingsListItemView.menu;

        if (profile != null) {
            setProfileView(viewHolderProfile, profile.getName(), menu, Utils.getInitials(profile.getName()), Constants.PROFILE_AVATAR_COLOR_MAP.get(profile.getAvatar()));
        }
        else {
            setProfileView(viewHolderProfile, settingsListItemView.menu.getLabel(), menu, "", Constants.PROFILE_AVATAR_COLOR_MAP.get(Utils.getDefaultAvatar()));
        }
        viewHolderProfile.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Callback.onClick_ENTER(view);
                // Navigates only when the menu has a link; otherwise the click does nothing.
                if (menu.getLink() != null) {
                    NavigationManager.navigateTo(mContext, (new NavigationLink(menu.getLink())));
                }
                Callback.onClick_EXIT();
            }
        });
    }

    private void bindTutorial(ViewHolderTutorial viewHolder) {
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Callback.onClick_ENTER(view);
                EventBus.getDefault().post(new TutorialButtonClickedEvent());
                // Reports the tutorial click to the application's default tracker as a category
                // and action pair.
                IllicoApplication.getDefaultTracker().send("Profils et pr\u00e9f\u00e9rences",
                        "Intersticiel - Clic sur Nouvelles Fonctionnalit\u00e9s");
                Callback.onClick_EXIT();
            }
        });
    }

    private void setProfileView(ViewHolderProfile viewHolderProfile, String name, Menu menu, String initials, String color) {
        viewHolderProfile.profileName.setText(name);
        viewHolderProfile.profileInitials.setText(initials);
        // MULTIPLY tinting multiplies each pixel by the avatar colour, so white parts of the image
        // take that colour. The colour string must be a format Color.parseColor accepts, such as
        // "#RRGGBB".
        viewHolderProfile.profileImageView.setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public int getItemViewType(int position) {
        // Separator entries fall to default and get VIEW_TYPE_NONE.
        SettingsListItemViewType settingsListItemViewType = mSettingsListItemViews.get(position).settingsListItemViewType;

        switch (settingsListItemViewType) {
            case TYPE_PROFILE:
                return VIEW_TYPE_ITEM_PROFILE;
            case TYPE_SECTION_1:
                return VIEW_TYPE_ITEM_SECTION_1;
            case TYPE_SECTION_2:
                return VIEW_TYPE_ITEM_SECTION_2;
            case TYPE_TUTORIAL:
                return VIEW_TYPE_TUTORIAL;
            default:
                return VIEW_TYPE_NONE;
        }
    }

    @Override
    public int getItemCount() {
        return mSettingsListItemViews.size();
    }

    /**
     * ViewHolder's definitions
     */
    private class ViewHolderRowItem extends RecyclerView.ViewHolder {

        private TextView textView;

        /**
         * The view passed in must contain settings_menu_text. The row height is applied to that
         * text view rather than to the item view.
         */
        public ViewHolderRowItem(View itemView) {
            super(itemView);

            // Sets the view height
            int viewHeight = (int) (mContext.getResources().getDimension(R.dimen.profile_settings_item_view_height));
            textView = (TextView) itemView.findViewById(R.id.settings_menu_text);
            textView.setHeight(viewHeight);
        }
    }

    private class ViewHolderSeparator extends RecyclerView.ViewHolder {

        public ViewHolderSeparator(View itemView) {
            // The separator is an empty View whose only size comes from this minimum height, taken
            // from the settings padding dimension.
            super(itemView);

            // Sets the view height
            int viewHeight = (int) (mContext.getResources().getDimension(R.dimen.profile_settings_view_padding));
            itemView.setMinimumHeight(viewHeight);
        }
    }

    private class ViewHolderTutorial extends RecyclerView.ViewHolder {

        public ViewHolderTutorial(View itemView) {
            // The item view must be a TextView, as onCreateViewHolder creates it. Its label,
            // colour and padding are set once here, because binding only attaches the click
            // listener.
            super(itemView);
            // Sets the top padding
            int marginTop = (int) (mContext.getResources().getDimension(R.dimen.tutorial_menu_button_padding_top));
            itemView.setPadding(0, marginTop, 0, 0);
            TextView tutorialButtonView = (TextView) itemView;
            tutorialButtonView.setTextColor(ContextCompat.getColor(mContext, R.color.yellow));
            tutorialButtonView.setText(mContext.getString(R.string.tutorial_menu_item_label));
        }
    }

    private class ViewHolderProfile extends RecyclerView.ViewHolder {

        private ImageView profileImageView;
        private TextView profileName;
        private TextView profileInitials;
        private RelativeLayout profileRelativeLayout;

        /**
         * Subviews are looked up once here, so binding can set them without searching the layout
         * again.
         */
        public ViewHolderProfile(View itemView) {
            super(itemView);
            profileInitials = (TextView) itemView.findViewById(R.id.profile_initials);
            profileName = (TextView) itemView.findViewById(R.id.profile_name);
            profileImageView = (ImageView) itemView.findViewById(R.id.profile_imageView);
            profileRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.profileRelativeLayout);
        }
    }
}
