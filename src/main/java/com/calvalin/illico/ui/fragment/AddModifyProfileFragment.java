/*
 * Shows a form for creating or editing a profile and sends every user action to an
 * AddModifyProfileFragmentPresenter, which fills the form back through the public setters here.
 * The profile, and a flag telling whether other profiles exist, arrive in the arguments bundle and
 * are restored in onCreate. onViewCreated then binds the views, lets the presenter populate them
 * and only then attaches listeners. Name edits update the initials badge and report the trimmed
 * length to the presenter, avatar taps pass the chosen key to the presenter and tint the avatar
 * image, and the host's right button acts as the save button.
 */
package com.calvalin.illico.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Profile;
import com.calvalin.illico.okhttp.basepresenter.BaseFragmentPresenter;
import com.calvalin.illico.ui.adapter.ProfileAvatarGridAdapter;
import com.calvalin.illico.ui.presenter.AddModifyProfileFragmentPresenter;
import com.calvalin.illico.ui.view.IllicoSwitchCompat;
import com.calvalin.illico.ui.view.NonScrollableGridView;
import com.calvalin.illico.utils.SaveStateUtils;
import com.calvalin.illico.utils.Utils;

/**
 * The fragment displays the profile details information
 *
 */
public class AddModifyProfileFragment extends RightPanelBaseFragment {

    private AddModifyProfileFragmentPresenter mAddModifyProfileFragmentPresenter;
    private EditText mUserName;
    private Button mDeleteButton;
    private IllicoSwitchCompat mShowAdultContentSwitch;
    private TextView mInitialsView;
    /**
     * Read in onCreate and applied in initViews as the delete button's enabled state.
     */
    private boolean mHasMoreThanOneProfile;
    private NonScrollableGridView mAvatarsGridView;
    private ImageView mAvatarImageView;

    /**
     * @param profile             the profile that needs to be modified.
     * @param hasMoreThanOneProfile whether user has more than one profile
     * @return the newly created instance of {@link AddModifyProfileFragment}
     */
    public static AddModifyProfileFragment newInstance(Profile profile, boolean hasMoreThanOneProfile) {
        AddModifyProfileFragment addModifyProfileFragment = new AddModifyProfileFragment();
        Bundle bundle = new Bundle();
        // The profile is serialized under "profile" and the flag under "HasMoreThanOneProfile";
        // onCreate reads the same keys back.
        SaveStateUtils.serializeIntoBundle(profile, bundle, "profile");
        bundle.putBoolean("HasMoreThanOneProfile", hasMoreThanOneProfile);
        addModifyProfileFragment.setArguments(bundle);
        return addModifyProfileFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAddModifyProfileFragmentPresenter = new AddModifyProfileFragmentPresenter(this);
        // A saved state holding the profile takes precedence over the creation arguments.
        // Bundle.getBoolean returns false for a missing key, which leaves the delete button disabled.
        Bundle bundle = savedInstanceState != null && savedInstanceState.containsKey("profile")
                ? savedInstanceState : getArguments();
        mAddModifyProfileFragmentPresenter.setProfile(SaveStateUtils.restoreFromBundle(bundle, "profile", Profile.class));
        mHasMoreThanOneProfile = bundle.getBoolean("HasMoreThanOneProfile");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_modify_profile_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: views are bound first so the presenter's calls to the setters below find
        // their fields assigned. Listeners are added last, so values set at this point (name text,
        // switch state) fire neither the text watcher nor the checked-change listener.
        initViews(view);
        mAddModifyProfileFragmentPresenter.onViewCreated();
        initListeners();
    }

    @Override
    public BaseFragmentPresenter getFragmentPresenter() {
        //No implementation needed since AddModifyProfileFragment has presenter
        return null;
    }

    /**
     * @return the text in the user's name edit text
     */
    public String getUserNameText() {
        return mUserName.getText().toString();
    }

    /**
     * Programmatically click on a certain avatar
     *
     * @param avatarPath The path of the avatar that needs to be clicked
     */
    public void performGridViewItemClick(String avatarPath) {
        // Finds the avatar's position, builds a throwaway item view for it via getView with no
        // convertView or parent, and calls performItemClick. That runs the same item listener as a
        // real tap and, in single choice mode, marks that position checked.
        ProfileAvatarGridAdapter adapter = (ProfileAvatarGridAdapter) mAvatarsGridView.getAdapter();
        int position = adapter.findAvatarPosition(avatarPath);
        View avatarThumbnailView = adapter.getView(position, null, null);
        mAvatarsGridView.performItemClick(avatarThumbnailView, position, adapter.getItemId(position));
    }

    private void initViews(View view) {
        mInitialsView = (TextView) view.findViewById(R.id.user_profiles_initials_view);
        mUserName = (EditText) view.findViewById(R.id.user_name);
        mDeleteButton = (Button) view.findViewById(R.id.delete_profile_button);
        mShowAdultContentSwitch = (IllicoSwitchCompat) view.findViewById(R.id.show_adult_content_switch);
        mAvatarImageView = (ImageView) view.findViewById(R.id.avatar);
        mAvatarsGridView = (NonScrollableGridView) view.findViewById(R.id.gridview);
        // Single choice mode lets the grid keep one avatar checked at a time.
        mAvatarsGridView.setAdapter(new ProfileAvatarGridAdapter(getContext()));
        mAvatarsGridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        // Disabled when this is the only profile, so the button cannot be used on the last one.
        mDeleteButton.setEnabled(mHasMoreThanOneProfile);
        // The host's right button doubles as this screen's save button; enableSaveButton and
        // disableSaveButton drive its enabled state.
        setRightButtonVisible();
        setRightButtonText(getString(R.string.create_profile_button));
    }

    private void initListeners() {
        mUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Initials come from the untrimmed text, while the presenter gets the trimmed
                // length: typing "Ann " reports 3, and a name of only spaces reports 0.
                mInitialsView.setText(Utils.getInitials(String.valueOf(charSequence)));
                mAddModifyProfileFragmentPresenter.onUserNameTextChanged(charSequence.toString().trim().length());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click handler wraps its presenter call in a Callback ENTER/EXIT pair, with
                // EXIT running after the presenter returns.
                Callback.onClick_ENTER(view);
                mAddModifyProfileFragmentPresenter.onSaveButtonClick();
                Callback.onClick_EXIT();
            }
        });
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Callback.onClick_ENTER(view);
                mAddModifyProfileFragmentPresenter.onDeleteButtonClick();
                Callback.onClick_EXIT();
            }
        });
        mShowAdultContentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                mAddModifyProfileFragmentPresenter.setShowAdultContent(checked);
            }
        });
        mAvatarsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                Callback.onItemClick_ENTER(view, index);
                // Each grid item is a key/value pair. The key identifies the avatar for the
                // presenter, and the value is a color string that Color.parseColor must accept
                // (for example "#RRGGBB"), otherwise it throws IllegalArgumentException.
                String color = ((ProfileAvatarGridAdapter) mAvatarsGridView.getAdapter()).getItem(index).getValue();
                mAddModifyProfileFragmentPresenter.updateCurrentProfileAvatar(((ProfileAvatarGridAdapter) mAvatarsGridView.getAdapter()).getItem(index).getKey());
                // MULTIPLY tints the avatar image by the chosen color, the same way setAvatarColor
                // does.
                mAvatarImageView.setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
                Callback.onItemClick_EXIT();
            }
        });
    }

    /**
     * Sets the initials for this fragment layout's initial icon
     *
     * @param initials the initials
     */
    public void setInitials(String initials) {
        mInitialsView.setText(initials);
    }

    /**
     * @param userName sets the name for this profile
     */
    public void setUserName(String userName) {
        mUserName.setText(userName);
    }

    /**
     * @param checked the checked state of mShowAdultContentSwitch
     */
    public void setShowAdultContentSwitch(boolean checked) {
        mShowAdultContentSwitch.setChecked(checked);
    }

    /**
     * Sets this fragment layout's initial icon's color
     *
     * @param color the string representing the hexadecimal color
     */
    public void setAvatarColor(String color) {
        // Same parsing rule as the grid click: the string must be a color format that
        // Color.parseColor accepts.
        mAvatarImageView.setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Hides the delete button
     */
    public void hideDeleteButton() {
        mDeleteButton.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard using this fragment's view window token, so it does not stay
        // open once the screen is paused.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the end of the fragment's life on to the presenter after the base class has
        // finished its own onDestroy.
        mAddModifyProfileFragmentPresenter.onDestroy();
    }

    /**
     * Both methods toggle the right button set up in initViews, which is the save button on this
     * screen.
     */
    public void enableSaveButton() {
        setRightButtonEnable(true);
    }

    public void disableSaveButton() {
        setRightButtonEnable(false);
    }

}
