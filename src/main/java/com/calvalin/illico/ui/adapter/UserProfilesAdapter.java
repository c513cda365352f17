/*
 * Shows user profiles as avatar items in a RecyclerView, with a placeholder Profile at the end of
 * the list that renders as an add-profile button. The constructor appends the placeholder to the
 * caller's list, and setIsInEditMode removes it or appends it again, so the list itself holds the
 * state that onBindViewHolder reads by position. Each bound item gets a click listener chosen by
 * the current edit mode: select in normal mode, modify in edit mode, or add for the placeholder.
 * Every click is reported through UserProfileAdapterListener.
 */
package com.calvalin.illico.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.Constants;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Profile;
import com.calvalin.illico.utils.Utils;

import java.util.List;

public class UserProfilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * The caller's list is used directly, not copied, and is mutated by the constructor and
     * setIsInEditMode; after construction the placeholder sits at its end.
     */
    private List<Profile> mProfilesList;
    private UserProfileAdapterListener mUserProfileAdapterListener;
    /**
     * Placeholder whose only set field is its name, the add-profile label; isAddProfileButton
     * recognizes it through Profile.equals.
     */
    private Profile mFakeProfileForAddButton;
    /**
     * Read only at bind time, so toggling it changes items only as they are rebound.
     */
    private boolean mIsInEditMode;

    /**
     * Callbacks fired from item clicks; onSelectUserProfile receives only the profile id, while
     * onModifyUserProfile receives the whole Profile.
     */
    public interface UserProfileAdapterListener {
        void onSelectUserProfile(String id);
        void onModifyUserProfile(Profile profile);
        void onAddUserProfile();
    }

    public UserProfilesAdapter(Context context, List<Profile> profilesList,
                               UserProfileAdapterListener userProfileAdapterListener) {
        mProfilesList = profilesList;
        mContext = context;
        mUserProfileAdapterListener = userProfileAdapterListener;

        // add a fake profile to display the add Profile Button
        mFakeProfileForAddButton = initFakeProfileForAddButton();
        // Appended last, so with two real profiles A and B the list becomes [A, B, placeholder]
        // and getItemCount returns 3.
        mProfilesList.add(mFakeProfileForAddButton);
    }

    private Profile initFakeProfileForAddButton() {
        Profile fakeProfile = new Profile();
        // The label also serves as the item name that bindViewHolder displays.
        fakeProfile.setName(mContext.getString(R.string.add_profile_button_label));

        return fakeProfile;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.user_profile_item_view, null);

        return new ViewHolderItem(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolderItem viewHolderItem = (ViewHolderItem) holder;
        // The position indexes straight into the shared list, placeholder included.
        viewHolderItem.bindViewHolder(mProfilesList.get(position));
    }

    @Override
    public int getItemCount() {
        return mProfilesList.size();
    }

    private class ViewHolderItem extends RecyclerView.ViewHolder {
        private LinearLayout profileMainLayout;
        private RelativeLayout profileRelativeLayout;
        private ImageView profileImageView;
        private TextView profileInitialsView;
        private TextView profileNameView;
        private TextView editProfileTextView;
        private ImageView profilePlusImageView;
        private ColorStateList defaultNameTextColors;


        public ViewHolderItem(View view) {
            super(view);
            profileMainLayout = (LinearLayout) view.findViewById(R.id.user_profiles_main_Layout);
            profileRelativeLayout = (RelativeLayout) view.findViewById(R.id.user_profiles_relative_layout);
            profileImageView = (ImageView) view.findViewById(R.id.user_profiles_image_view);
            profileInitialsView = (TextView) view.findViewById(R.id.user_profiles_initials_view);
            profileNameView = (TextView) view.findViewById(R.id.user_profiles_name_view);
            editProfileTextView = (TextView) view.findViewById(R.id.edit_user_profiles_view);
            profilePlusImageView = (ImageView) view.findViewById(R.id.user_profiles_plus_image_view);
            // Captured before any binding, so a recycled holder that last showed the yellow
            // add-button name can be given back the layout's original colors.
            defaultNameTextColors = profileNameView.getTextColors();
        }

        /**
         * Each branch resets every view it touches, because a holder may be reused between the
         * placeholder and a real profile, or across edit modes.
         */
        private void bindViewHolder(final Profile profile) {

            if(isAddProfileButton(profile)) {
                profileRelativeLayout.setBackground(null);
                profilePlusImageView.setVisibility(View.VISIBLE);
                editProfileTextView.setVisibility(View.INVISIBLE);
                // Clears initials left from a real profile that was bound earlier to this holder.
                profileInitialsView.setText("");
                profileImageView.setColorFilter(ContextCompat.getColor(mContext, R.color.grey));
                profileNameView.setTextColor(ContextCompat.getColor(mContext, R.color.yellow));

                profileMainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Callback.onClick_ENTER(v);
                        // user clicked on add profile button
                        mUserProfileAdapterListener.onAddUserProfile();
                        Callback.onClick_EXIT();
                    }
                });
            } else {
                // Undo the add-button look by hiding the plus icon and restoring the saved name
                // colors.
                profilePlusImageView.setVisibility(View.GONE);
                profileNameView.setTextColor(defaultNameTextColors);

                // The current profile gets a yellow bordered circle; other profiles have the
                // background cleared, because a recycled holder may still show that border.
                if(profile.isCurrentProfile()) {
                    profileRelativeLayout.setBackground(ContextCompat.getDrawable(mContext,
                            R.drawable.circle_with_yellow_border));
                } else {
                    profileRelativeLayout.setBackground(null);
                }

                profileInitialsView.setText(Utils.getInitials(profile.getName()));

                // In edit mode the edit label is shown and clicks go to modification; otherwise
                // clicks select the profile by id. The placeholder is removed in edit mode, so it
                // never takes the edit path.
                if(mIsInEditMode) {
                    editProfileTextView.setVisibility(View.VISIBLE);
                    profileMainLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Callback.onClick_ENTER(v);
                            mUserProfileAdapterListener.onModifyUserProfile(profile);
                            Callback.onClick_EXIT();
                        }
                    });

                } else {
                    editProfileTextView.setVisibility(View.INVISIBLE);
                    profileMainLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Callback.onClick_ENTER(v);
                            mUserProfileAdapterListener.onSelectUserProfile(profile.getId());
                            Callback.onClick_EXIT();
                        }
                    });
                }

                // color user avatar with appropriate color
                String avatarColor = Constants.PROFILE_AVATAR_COLOR_MAP.get(profile.getAvatar());

                // An avatar key that is missing from the map falls back to the color of
                // Utils.getDefaultAvatar().
                if(avatarColor == null) {
                    avatarColor = Constants.PROFILE_AVATAR_COLOR_MAP.get(
                            Utils.getDefaultAvatar());
                }

                // MULTIPLY mode tints the avatar image with the parsed color, whereas the
                // placeholder gets a plain grey filter.
                profileImageView.setColorFilter(Color.parseColor(avatarColor), PorterDuff.Mode.MULTIPLY);
            }

            // For the placeholder this shows the add-profile label.
            profileNameView.setText(profile.getName());
        }
    }

    private boolean isAddProfileButton(Profile profile) {
        return profile.equals(mFakeProfileForAddButton);
    }

    public boolean isInEditMode() {
        return mIsInEditMode;
    }

    /**
     * Removing the placeholder on entering edit mode and appending it on leaving keeps it last.
     * The adapter is not notified here, so the caller must refresh the RecyclerView for the change
     * to show.
     */
    public void setIsInEditMode(boolean mIsInEditMode) {
        this.mIsInEditMode = mIsInEditMode;

        if(mIsInEditMode) {
            mProfilesList.remove(mFakeProfileForAddButton); // remove add profile button
        } else {
            mProfilesList.add(mFakeProfileForAddButton); // display add profile button
        }
    }

}
