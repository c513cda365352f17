/*
 * Landing header that greets the user, shows the current profile and offers shortcuts to other
 * profiles. setValues stores the section and the listener, shows the section title as the
 * greeting, and calls refreshWelcomeProfileView. That method hides every profile view and then
 * reveals only those that match the state read from ProfileManager. On the right side, the
 * previous profile button shows when there is one; on tablets without one, a hint shows instead.
 * Then either the show-all button appears when there are more than two profiles, which hides the
 * hint again, or the add button appears.
 */
package com.calvalin.illico.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Label;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.data.business.Profile;
import com.calvalin.illico.eventbus.AddFragmentToRightFragmentContainerEvent;
import com.calvalin.illico.ui.fragment.ProfileAndSettingsFragment;
import com.calvalin.illico.ui.fragment.SettingsProfilesFragment;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.utils.ProfileManager;

import org.greenrobot.eventbus.EventBus;

public class LandingWelcomeUserWidget extends RelativeLayout {

    private TextView mHelloMessage;
    private TextView mCurrentProfileName;
    private ProfileButtonView mCurrentProfile;

    private Button mAddProfileButton;
    private Button mShowAllProfilesButton;

    private LinearLayout mProfileHintTextLayout;
    private ProfileButtonView mPreviousProfile;

    /**
     * Set by setValues. The shared add and show-all click handler reads its extra labels at click
     * time.
     */
    private Page.Section mSection;
    private PreviousProfileSelectionListener mPreviousProfileSelectionListener;

    public LandingWelcomeUserWidget(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.landing_welcome_profile, this);
        mCurrentProfile = (ProfileButtonView) findViewById(R.id.current_profile_button);
        mHelloMessage = (TextView) findViewById(R.id.hello_profile);
        mCurrentProfileName = (TextView) findViewById(R.id.current_profile_name);

        mPreviousProfile = (ProfileButtonView) findViewById(R.id.secondary_profile_button);
        mProfileHintTextLayout = (LinearLayout) findViewById(R.id.profile_hint_text_layout);
        mAddProfileButton = (Button) findViewById(R.id.add_profile_button);
        mShowAllProfilesButton = (Button) findViewById(R.id.all_profile_button);
    }

    public void setValues(Page.Section section, PreviousProfileSelectionListener previousProfileSelectionListener) {
        mSection = section;
        mPreviousProfileSelectionListener = previousProfileSelectionListener;
        bindHelloMessage();
        refreshWelcomeProfileView();
    }

    private void bindHelloMessage() {
        if (mSection != null) {
            mHelloMessage.setText(mSection.getTitle());
        }
    }

    //Previous Profile
    private void setPreviousProfile(Profile previousProfile) {
        // With no previous profile the button stays hidden from hideAllViews; tablets show the
        // hint instead and phones show neither.
        if (previousProfile != null) {
            mPreviousProfile.setProfile(previousProfile);
            mPreviousProfile.setVisibility(VISIBLE);
        } else {
            if (getResources().getBoolean(R.bool.is_tablet)) {
                mProfileHintTextLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * This runs after setPreviousProfile, so setting the hint to GONE here overrides the tablet
     * hint when more than two profiles exist. Only one of the two buttons becomes visible; the
     * other stays hidden from hideAllViews.
     */
    private void changeRightButtonsVisibility(boolean hasMoreThanTwoProfiles) {
        if (hasMoreThanTwoProfiles) {
            mShowAllProfilesButton.setVisibility(VISIBLE);
            mProfileHintTextLayout.setVisibility(GONE); //re-hide
        } else {
            mAddProfileButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Each refresh starts with everything hidden, because the bind steps only turn views visible,
     * apart from the hint. Without this reset, views from an earlier profile state would stay on
     * screen.
     */
    private void hideAllViews() {
        mCurrentProfile.setVisibility(GONE);
        mCurrentProfileName.setVisibility(GONE);

        mPreviousProfile.setVisibility(GONE);

        mProfileHintTextLayout.setVisibility(GONE);
        mShowAllProfilesButton.setVisibility(GONE);
        mAddProfileButton.setVisibility(GONE);
    }

    //Current Profile
    private void bindWelcomeProfile() {
        Profile profile = ProfileManager.getCurrentProfile(getContext());
        // Without a current profile, the button and name stay hidden and no click listener is set
        // on them.
        if (mCurrentProfile != null && profile != null) {
            mCurrentProfile.setProfile(profile);
            mCurrentProfileName.setText(profile.getName());
            mCurrentProfile.setVisibility(VISIBLE);
            mCurrentProfileName.setVisibility(VISIBLE);
            setCurrentProfileClickListener();
        }
    }

    //Click Listener
    //EXPLICIT: Open the profile and settings fragment
    private void setCurrentProfileClickListener() {
        mCurrentProfile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);
                EventBus.getDefault().post(new AddFragmentToRightFragmentContainerEvent(ProfileAndSettingsFragment.newInstance()));
                IllicoApplication.getDefaultTracker().send("Mon illico", "Ouvrir profil (bouton in-page)");
                Callback.onClick_EXIT();
            }
        });
    }

    //Click Listener
    //EXPLICIT: Open the settings profile fragment
    //IMPLICIT: Selection of the previous profile
    private void bindRightButtons() {
        // The order matters: the previous profile is set first, then button visibility is settled,
        // then the listeners are attached.
        setPreviousProfile(ProfileManager.getPreviousProfile(getContext()));
        changeRightButtonsVisibility(ProfileManager.hasMoreThanTwoProfiles());
        setRightButtonsClickListener();
    }

    private void setRightButtonsClickListener() {
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);
                // The first extra label with a non-null link is the one used; labels without a
                // link are skipped, and if none has a link the click posts nothing. The
                // add-profile event depends on the profile count at click time, not on which
                // button was tapped.
                for (Label label : mSection.getExtraLabels()) {
                    if (label.getLink() == null) {
                        continue;
                    }
                    EventBus.getDefault().post(new AddFragmentToRightFragmentContainerEvent(SettingsProfilesFragment.newInstance(
                            new NavigationLink(label.getLink()))));
                    if (!ProfileManager.hasMoreThanTwoProfiles()) {
                        IllicoApplication.getDefaultTracker().send("Mon illico", "Ajouter un profil (bouton in-page)");
                    }
                    break;
                }
                Callback.onClick_EXIT();
            }
        };
        mPreviousProfile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);
                IllicoApplication.getDefaultTracker().send("Profils et préférences", "Sélection de profil", "Mon illico");
                // The previous profile is looked up again at click time instead of being captured,
                // so its id reflects ProfileManager at the moment of the tap.
                mPreviousProfileSelectionListener.onSelectPreviousProfile(ProfileManager.getPreviousProfile(getContext()).getId());
                Callback.onClick_EXIT();
            }
        });
        mAddProfileButton.setOnClickListener(onClickListener);
        mShowAllProfilesButton.setOnClickListener(onClickListener);
    }

    /**
     * Can be called on its own to re-read profile state from ProfileManager while keeping the
     * current section and listener.
     */
    public void refreshWelcomeProfileView() {
        hideAllViews();
        bindWelcomeProfile();
        bindRightButtons();
    }

    /**
     * The listener passed to setValues receives the previous profile's id when its button is
     * tapped.
     */
    public interface PreviousProfileSelectionListener {
        void onSelectPreviousProfile(String previousProfileId);
    }
}
