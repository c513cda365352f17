package com.calvalin.illico.ui.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.dynatrace.android.callback.OkCallback;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.calvalin.illico.Constants;
import com.calvalin.illico.IllicoConfiguration;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Init;
import com.calvalin.illico.data.business.Menu;
import com.calvalin.illico.data.business.Profile;
import com.calvalin.illico.data.business.Tutorial;
import com.calvalin.illico.data.business.TutorialContent;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.http.json.TutorialJsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;
import com.calvalin.illico.okhttp.basepresenter.BasePresenter;
import com.calvalin.illico.ui.activity.MainActivity;
import com.calvalin.illico.ui.adapter.MainMenuTabsPagerAdapter;
import com.calvalin.illico.utils.GsonUtils;
import com.calvalin.illico.utils.PreferencesHelper;
import com.calvalin.illico.utils.ProfileManager;
import com.calvalin.illico.utils.TutorialUtils;
import com.calvalin.illico.utils.Utils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Presenter for the MainActivity
 */
public class MainActivityPresenter extends BasePresenter {

    /**
     * Delay before displaying the tutorial after refreshing the profile demand
     */
    private static final long DELAY_MS_TO_SHOW_TUTORIAL = 1500;

    /**
     * The MainActivity
     */
    private MainActivity mainActivity;
    /**
     * A handler used only for displaying the tutorial after a delay
     */
    private Handler mHandler = new Handler();
    /**
     * The runnable to display the tutorial asynchronously after a delay
     */
    private Runnable mRunnableShowTutorial;

    /**
     * Constructor
     *
     * @param mainActivity The MainActivity instance
     */
    public MainActivityPresenter(MainActivity mainActivity) {
        // The activity also serves as this presenter's Context (see getContext), so requests and
        // preference access go through it.
        this.mainActivity = mainActivity;
    }

    /**
     * Do on create
     */
    public void onCreate() {
        // We need to manage tutorial...
        // 1- clear the previous tutorial from storage
        PreferencesHelper.clearCurrentTutorial(getContext());
        // When the launching intent asks for it, init is fetched and saved first. initOrRefresh
        // then runs from the init callback, so the menu request always follows the saved init
        // data.
        if (shouldUpdateInit()) {
            updateInit();
        } else {
            initOrRefresh();
        }
    }

    /**
     * Gets if updating the init part of the app is imperative. Based on the extra saved into the data intent
     *
     * @return return true if updating the init part of the app is imperative, false otherwise
     */
    private boolean shouldUpdateInit() {
        if (mainActivity != null) {
            Intent intent = mainActivity.getIntent();
            if (intent != null) {
                // A missing extra reads as false, so a plain launch skips the init request.
                return intent.getBooleanExtra("EXTRA_SHOULD_UPDATE_INIT", false);
            }
        }

        return false;
    }

    /**
     * Updates the init part of the app.
     */
    private void updateInit() {
        // Hides any earlier retry layout, so a second call from the init retry button starts from
        // the loading state.
        hideRefresh();
        showLoading();

        // init http request
        String initUri = IllicoConfiguration.getInstance().getInitUrl();
        // Tagged with this instance's request tag, like the other requests made by this presenter.
        IllicoOkHttpRequest.doGet(getContext(), initUri, null, getUpdateInitIllicoHttpCallBack(), getIllicoOkHttpRequestTag());
    }

    /**
     * Gets the IllicoHttpCallBack for updating the data from init
     *
     * @return Return the IllicoHttpCallBack for updating the data from init
     */
    private IllicoOkHttpCallBack getUpdateInitIllicoHttpCallBack() {
        // The body is read as JsonResponse<Init>, and the cast to Init in onValidResponseCode
        // relies on this type.
        return new IllicoOkHttpCallBack(getContext(), new TypeToken<JsonResponse<Init>>() {
        }.getType()) {

            @Override
            public void onValidResponseCode(final JsonResponse<?> jsonResponse) {
                if (mainActivity != null) {
                    mainActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Init entity = (Init) jsonResponse.getEntity();

                            // Init data is saved before initOrRefresh starts the menu request, so
                            // that request sees the new values.
                            PreferencesHelper.saveInitPrefs(mainActivity, entity);
                            initOrRefresh();
                        }
                    });
                }
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> response, int errorCode, String errorUserMessage) {
                if (mainActivity != null) {
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On init failure the tab view is hidden and the retry button is bound
                            // to updateInit rather than initOrRefresh, so retrying redoes the init
                            // step.
                            hideLoading();
                            mainActivity.getLandingTabView().setVisibility(View.GONE);
                            showRefreshForInit();
                        }
                    });
                }
            }

        };
    }

    @Override
    public View getMainView() {
        return mainActivity.getMainView();
    }

    @Override
    public String getRelativeUri() {
        return IllicoConfiguration.getInstance().getMenuPath();
    }

    @Override
    public Type getJsonType() {
        // Must match the cast to Menu in the valid-response callback below.
        return new TypeToken<JsonResponse<Menu>>() {
        }.getType();
    }

    @Override
    public IllicoOkHttpCallBack getIllicoOkHttpCallBack() {
        return new IllicoOkHttpCallBack(getContext(), getJsonType()) {

            @Override
            public void onValidResponseCode(JsonResponse<?> response) {
                if (mainActivity != null) {
                    Menu menu = (Menu) response.getEntity();
                    mainActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            hideLoading();

                            View landingTabView = mainActivity.getLandingTabView();
                            landingTabView.setVisibility(View.VISIBLE);

                            List<Menu> menuList = menu.getMenuList();

                            // An existing adapter is kept and given the new list, so a refresh
                            // does not rebuild the pager.
                            if (mainActivity.getLandingTabViewPager().getAdapter() != null) {
                                ((MainMenuTabsPagerAdapter) mainActivity.getLandingTabViewPager().getAdapter()).updateData(menuList);
                            } else {
                                // Only phones with 3 or more menus get margin index 0; every other
                                // case keeps 1. For example, a phone with 4 menus gives 0 and a
                                // tablet with 4 menus gives 1.
                                int indexItemMargin = 1;
                                if (!mainActivity.getResources().getBoolean(R.bool.is_tablet) && menuList.size() > 2) {
                                    indexItemMargin = 0;
                                }
                                // Only tablets with at most 2 menus open on position 1; all other
                                // cases open on 0.
                                int initialTabPosition = 0;
                                if (mainActivity.getResources().getBoolean(R.bool.is_tablet) && menuList.size() <= 2) {
                                    initialTabPosition = 1;
                                }
                                MainMenuTabsPagerAdapter pagerAdapter = new MainMenuTabsPagerAdapter(
                                        mainActivity.getSupportFragmentManager(), mainActivity, menuList);
                                mainActivity.initViewPagerAndTabs(pagerAdapter, indexItemMargin, initialTabPosition);
                            }
                        }
                    });
                }
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> response, int errorCode, String errorUserMessage) {
                if (mainActivity != null) {
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();

                            // On menu failure the tab view is hidden and the retry button reruns
                            // initOrRefresh.
                            View landingTabView = mainActivity.getLandingTabView();
                            landingTabView.setVisibility(View.GONE);
                            showRefresh();
                        }
                    });
                }
            }
        };
    }

    /**
     * Occurs when you go to background...
     * In this case we need to remove the runnable for the tutorial in order to avoid using it when
     * activity is destroyed.
     */
    public void onPause() {
        // Remove previous runnables
        mHandler.removeCallbacks(mRunnableShowTutorial);
    }

    /**
     * This method fetches the current profile from the backend and refresh the toolbar profile button
     * (picture & name) with appropriate data depending on the current user profile.
     */
    public void refreshToolbarCurrentProfile() {
        // Only an authenticated user has a profile to fetch; otherwise the toolbar stays as
        // onCreateOptionsMenu left it.
        if (PreferencesHelper.isAuthenticated(getContext())) {
            ProfileManager.requestCurrentProfile(getContext(), new ProfileManager.OnProfileListener() {
                @Override
                public void onCurrentProfile(final Profile profile) {
                    // A null profile leaves the default avatar in place and does not start the
                    // tutorial check.
                    if (profile != null) {
                        // The tutorial check starts only once a profile is known, since the
                        // tutorial callback decides per current profile.
                        manageTutorial();
                        final String initials = Utils.getInitials(profile.getName());
                        final String color = Constants.PROFILE_AVATAR_COLOR_MAP.get(profile.getAvatar());

                        if (mainActivity != null) {
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Update the UI
                                    mainActivity.setProfileButton(color, initials);
                                    mainActivity.showProfileButton();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onInvalidResponseCode(JsonResponse<?> response, int errorCode, String errorUserMessage) {
                    // nothing for the moment.
                }
            }, getIllicoOkHttpRequestTag());
        }
    }

    /**
     * Manages the tutorial, that means find the appropriate tutorial and display it depending on the language used by the
     * current profile or depending on the version to display.
     */
    public void manageTutorial() {
        // 2 - verify if we need to fetch tutorial.json content
        String tutorialPath = PreferencesHelper.getPreference(getContext(), "tutorialPath");
        // An empty or absent path means there is no tutorial to fetch, and the tutorial cleared in
        // onCreate stays cleared.
        if (!TextUtils.isEmpty(tutorialPath)) {
            // 3 - fetch tutorial.json content
            PreferencesHelper.clearCurrentTutorial(getContext());
            // Unlike the presenter's relative paths, this uses an absolute URI and a plain OkHttp
            // Callback. That callback moves to the UI thread itself before posting the tutorial.
            IllicoOkHttpRequest.doGetAbsoluteUri(mainActivity, tutorialPath, null, getTutorialCallBack(), getIllicoOkHttpRequestTag());
        }
    }

    /**
     * This method builds the callback for retrieving the appropriate tutorial to display.
     *
     * @return the callback for retrieving the appropriate tutorial to display.
     */
    private Callback getTutorialCallBack() {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                // nothing for the moment
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any exception from reading or parsing, such as malformed tutorial JSON, is
                // swallowed, so the tutorial is simply not shown.
                try {
                    JsonReader reader = new JsonReader(new InputStreamReader(response.body().byteStream(), "UTF-8"));

                    final TutorialJsonResponse tutorialJsonResponse = GsonUtils.getGsonFromGsonBuilder().
                            fromJson(reader, new TypeToken<TutorialJsonResponse>() {
                            }.getType());

                    // The chosen tutorial is saved before the profile check, so the tutorial
                    // button can show it even when it is not displayed automatically.
                    final Tutorial tutorialForAppVersion = TutorialUtils.
                            getLatestTutorialForAppVersion(tutorialJsonResponse.getTutorialList());

                    // save the tutorial
                    PreferencesHelper.saveCurrentTutorial(getContext(), tutorialForAppVersion);

                    if (tutorialForAppVersion != null) {
                        // Automatic display depends on the current profile and the tutorial's
                        // minimum version. The tutorial button path does not make this check.
                        if (TutorialUtils.userProfileNeedsToSeeTutorial(PreferencesHelper.getCurrentProfile(getContext()), tutorialForAppVersion.getMinVersion(), getContext())) {
                            final TutorialContent tutorialContent =
                                    TutorialUtils.getAppropriateTutorialForDeviceAndLocale(tutorialForAppVersion, getContext());

                            // Content must be valid for this device and locale, and the activity
                            // must still be set.
                            if (TutorialUtils.isTutorialContentValid(tutorialContent) && mainActivity != null) {
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Kept in a field so onPause can cancel it. A later
                                        // response replaces the reference, so only the newest
                                        // pending runnable can be removed.
                                        mRunnableShowTutorial = new Runnable() {
                                            @Override
                                            public void run() {
                                                showTutorialAndUpdateLastSeenTutorialVersionForProfile(tutorialForAppVersion, tutorialContent);
                                            }
                                        };
                                        // display the tutorial with little delay so that the ui can be updated prior to showing the tutorial
                                        mHandler.postDelayed(mRunnableShowTutorial, DELAY_MS_TO_SHOW_TUTORIAL);
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    // sometimes the tutorial can be malformed in terms of json. let's not crash the app for that matter.
                } finally {
                    response.body().close();
                }
            }
        };
    }

    /**
     * Shows the tutorial and updates profile last seen tutorial version
     *
     * @param tutorialForAppVersion The tutorial whose minimum version is recorded for the current profile
     * @param tutorialContent       The tutorial content to display
     */
    private void showTutorialAndUpdateLastSeenTutorialVersionForProfile(Tutorial tutorialForAppVersion, TutorialContent tutorialContent) {
        // Showing the tutorial records its minimum version for the current profile, whether it was
        // opened automatically or from the button.
        mainActivity.showTutorial(tutorialContent);
        PreferencesHelper.updateLastSeenTutorialVersionForProfile(PreferencesHelper.getCurrentProfile(getContext()), tutorialForAppVersion.
                getMinVersion(), getContext());
    }

    /**
     * To be called when onCreateOptionsMenu is invoked in the activity
     */
    public void onCreateOptionsMenu() {
        // The profile request is asynchronous, so the buttons appear at once with the default
        // avatar color and empty initials. refreshToolbarCurrentProfile replaces them when the
        // profile arrives.
        if (PreferencesHelper.isAuthenticated(mainActivity)) {
            // update the toolbar & profile button in case we can't get current profile from backend
            refreshToolbarCurrentProfile();
            mainActivity.showRemoteButton();
            mainActivity.setProfileButton(Constants.PROFILE_AVATAR_COLOR_MAP.get(Utils.getDefaultAvatar()), "");
            mainActivity.showProfileButton();
        }
    }

    /**
     * Does on destroy stuff
     */
    public void onDestroy() {
    }

    @Override
    public Context getContext() {
        return mainActivity;
    }

    @Override
    public String getIllicoOkHttpRequestTag() {
        // Class name plus identity hash gives each presenter instance its own tag, so two
        // MainActivity instances never share one.
        return MainActivity.class.getSimpleName() + System.identityHashCode(this);
    }

    @Override
    public void showRefresh() {
        // getMainView may be null before the layout exists; in that case nothing is shown.
        if (getMainView() != null) {
            View refreshLayout = getMainView().findViewById(R.id.refresh_layout_main);
            if (refreshLayout != null) {
                refreshLayout.setVisibility(View.VISIBLE);
                Button tryAgainButton = (Button) refreshLayout.findViewById(R.id.button_try_again);
                tryAgainButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This retry reruns only the menu request, not init.
                        initOrRefresh();
                    }
                });
            }
        }
    }

    @Override
    public void hideRefresh() {
        if (getMainView() != null) {
            View refreshLayout = getMainView().findViewById(R.id.refresh_layout_main);
            if (refreshLayout != null) {
                refreshLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showLoading() {
        if (getMainView() != null) {
            View loadingLayout = getMainView().findViewById(R.id.loading_layout_main);
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void hideLoading() {
        if (getMainView() != null) {
            View loadingLayout = getMainView().findViewById(R.id.loading_layout_main);
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same layout as showRefresh, but the retry button reruns updateInit.
     */
    public void showRefreshForInit() {
        if (getMainView() != null) {
            View refreshLayout = getMainView().findViewById(R.id.refresh_layout_main);
            if (refreshLayout != null) {
                refreshLayout.setVisibility(View.VISIBLE);
                Button tryAgainButton = (Button) refreshLayout.findViewById(R.id.button_try_again);
                tryAgainButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateInit();
                    }
                });
            }
        }
    }

    /**
     * Occurs when user clicks on tutorial button
     */
    public void onTutorialButtonClickedEvent() {
        // Uses the tutorial saved by the last tutorial response and skips the profile version
        // check, so the user can replay it.
        Tutorial tutorial = PreferencesHelper.getCurrentTutorial(getContext());
        TutorialContent tutorialContent = TutorialUtils.getAppropriateTutorialForDeviceAndLocale(tutorial, getContext());

        // Nothing happens when there is no valid content for this device and locale.
        if (TutorialUtils.isTutorialContentValid(tutorialContent)) {
            showTutorialAndUpdateLastSeenTutorialVersionForProfile(tutorial, tutorialContent);
        }
    }
}
