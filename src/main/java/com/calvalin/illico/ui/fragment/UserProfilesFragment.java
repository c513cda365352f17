/*
 * Shows the user profiles as a two-column grid and routes taps on them. Choosing a profile goes to
 * the presenter by name, and adding one posts an event carrying a profile form for a new profile
 * with the default avatar. The presenter is built in onCreate from this fragment and the base
 * class's navigation link. It supplies the list through setAdapter, which needs onViewCreated to
 * have found the RecyclerView.
 */
package com.calvalin.illico.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Profile;
import com.calvalin.illico.eventbus.AddFragmentToContainerEvent;
import com.calvalin.illico.okhttp.basepresenter.BaseFragmentPresenter;
import com.calvalin.illico.ui.adapter.UserProfilesAdapter;
import com.calvalin.illico.ui.presenter.UserProfilesFragmentPresenter;
import com.calvalin.illico.utils.Utils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UserProfilesFragment extends NavigationBaseFragment {
    /**
     * With two columns, four profiles fill two full rows.
     */
    private static final int GRIDVIEW_NB_COLUMNS = 2;

    private RecyclerView mUserProfilesRecyclerView;
    private UserProfilesFragmentPresenter mUserProfilesFragmentPresenter;


    public static UserProfilesFragment newInstance() {
        return new UserProfilesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mNavigationLink is passed as the base class holds it after super.onCreate.
        mUserProfilesFragmentPresenter = new UserProfilesFragmentPresenter(this, mNavigationLink);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_profiles_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUserProfilesRecyclerView = (RecyclerView) view.findViewById(R.id.userProfilesRecycleView);
        // The layout manager is attached before any adapter arrives, so the grid can lay out items
        // as soon as setAdapter runs.
        setLayoutManager();
    }

    @Override
    public BaseFragmentPresenter getFragmentPresenter() {
        return mUserProfilesFragmentPresenter;
    }

    private void setLayoutManager() {
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), GRIDVIEW_NB_COLUMNS, GridLayoutManager.VERTICAL, false);
        mUserProfilesRecyclerView.setHasFixedSize(true);
        mUserProfilesRecyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(List<Profile> profiles) {
        // Builds a new adapter on every call and replaces the previous one, so no state kept in
        // the old adapter carries over.
        final UserProfilesAdapter userProfilesAdapter = new UserProfilesAdapter(getContext(), profiles, new UserProfilesAdapter.UserProfileAdapterListener() {
            @Override
            public void onSelectUserProfile(String profileName) {
                // Profiles are identified to the presenter by name only.
                mUserProfilesFragmentPresenter.selectUserProfile(profileName);
            }

            @Override
            public void onAddUserProfile() {
                // The new profile starts with only the default avatar set.
                Profile profile = new Profile();
                profile.setAvatar(Utils.getDefaultAvatar());
                // Posted on the default EventBus; a subscriber to AddFragmentToContainerEvent
                // places the form fragment, and this fragment does not add it itself.
                EventBus.getDefault().post(new AddFragmentToContainerEvent(AddModifyProfileFragment.newInstance(profile, true)));
            }

            @Override
            public void onModifyUserProfile(Profile userProfileEditItem) {

            }
        });


        mUserProfilesRecyclerView.setAdapter(userProfilesAdapter);
    }
}
