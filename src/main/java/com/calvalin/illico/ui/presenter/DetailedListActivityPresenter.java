/*
 * Loads a Page for a detailed-list screen and turns its sections and controls into fragments and a
 * filter button on the owning DetailedListActivity. The BasePresenter parent uses the relative
 * URI, JSON type, request tag and callback supplied here. On a valid response, the callback
 * records the page's lists and then switches to the UI thread to add fragments. The two URLs kept
 * from that response are later handed to the filter fragment, so the filter menu only gets real
 * URLs after a response has been handled.
 */
package com.calvalin.illico.ui.presenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.basepresenter.BasePresenter;
import com.calvalin.illico.ui.activity.DetailedListActivity;
import com.calvalin.illico.ui.fragment.DetailedListFragment;
import com.calvalin.illico.ui.fragment.FilterFragment;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.utils.DisplayInfo;

import java.lang.reflect.Type;
import java.util.List;

public class DetailedListActivityPresenter extends BasePresenter {

    private DetailedListActivity mDetailedListActivity;

    private NavigationLink mNavigationLink;

    /**
     * Download URL of the last result-type section added; passed to the filter fragment as its
     * base list URL.
     */
    private String mResultDetailUrl;

    /**
     * Set from a MENU_FILTER_TOP control; stays null if the page had none.
     */
    private String mMenuFilterTopUrl;

    private List<Page.Section> mSectionList;

    private List<Page.Section> mControlList;

    public DetailedListActivityPresenter(DetailedListActivity detailedListActivity, NavigationLink navigationLink) {
        mDetailedListActivity = detailedListActivity;
        mNavigationLink = navigationLink;
    }

    @Override
    public String getRelativeUri() {
        return mNavigationLink.getUri();
    }

    @Override
    public View getMainView() {
        return null;
    }

    @Override
    public Type getJsonType() {
        return new TypeToken<JsonResponse<Page>>() {
        }.getType();
    }

    @Override
    public IllicoOkHttpCallBack getIllicoOkHttpCallBack() {
        // Both outcomes hide the loading indicator; an invalid response code also offers a
        // refresh.
        IllicoOkHttpCallBack callback = new IllicoOkHttpCallBack(getContext(), getJsonType()) {
            @Override
            public void onValidResponseCode(JsonResponse<?> jsonResponse) {
                hideLoading();
                final Page page = (Page) jsonResponse.getEntity();

                mControlList = page.getControls();
                mSectionList = page.getSections();

                if (mDetailedListActivity != null) {
                    // Fragment transactions and view changes must run on the main thread. The
                    // destroyed check skips them if the activity was closed while the request was
                    // in flight.
                    mDetailedListActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!mDetailedListActivity.isDestroyed()) {
                                // A page with no sections shows the activity's message in place of
                                // a list.
                                if (mSectionList != null && !mSectionList.isEmpty()) {
                                    addSections(page.getSections());
                                    mDetailedListActivity.setMessageVisibility(View.GONE);
                                } else {
                                    mDetailedListActivity.setMessageVisibility(View.VISIBLE);
                                }

                                if (mControlList != null && !mControlList.isEmpty()) {
                                    addControls(page.getControls());
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int i, String s) {
                hideLoading();
                showRefresh();
            }
        };
        return callback;
    }

    @Override
    public Context getContext() {
        return mDetailedListActivity;
    }

    @Override
    public String getIllicoOkHttpRequestTag() {
        return DetailedListActivity.class.getSimpleName();
    }

    private void addControls(List<Page.Section> sections) {
        for (Page.Section section : sections) {
            // Any MENU_FILTER_TOP control shows the filter button; if several match, the last
            // one's URL is kept.
            if (section.getWidgetType() == Page.WidgetType.MENU_FILTER_TOP) {
                mDetailedListActivity.showFilterButton();
                mMenuFilterTopUrl = section.getContentDownloadURL();
            }
        }
    }

    /**
     * Reuses any arguments the factory already set and adds the two stored URLs. It then replaces
     * whatever fragment sits in the filter frame.
     */
    public void addFilterFragment() {
        FilterFragment filterFragment = FilterFragment.newInstance(DisplayInfo.getScreenWidth(), 0);
        Bundle args = new Bundle();
        if (filterFragment.getArguments() != null) {
            args = filterFragment.getArguments();
        }
        args.putString("KEY_FILTER_MENU_URL", mMenuFilterTopUrl);
        args.putString("KEY_DETAILED_LIST_BASE_URL", mResultDetailUrl);
        filterFragment.setArguments(args);
        FragmentManager supportFragmentManager = mDetailedListActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.replace(mDetailedListActivity.getFilterFrameLayout().getId(), filterFragment, FilterFragment.class.getName());
        fragmentTransaction.commit();
    }

    /**
     * Each RESULT_DETAIL, CONTENT_SELECTIONS or RESUME_LIST section replaces the fragment in the
     * same frame, so with several matches the last one is what remains shown.
     */
    private void addSections(List<Page.Section> sections) {
        for (Page.Section section : sections) {
            if (section.getWidgetType() == Page.WidgetType.RESULT_DETAIL || section.getWidgetType() == Page.WidgetType.CONTENT_SELECTIONS || section.getWidgetType() == Page.WidgetType.RESUME_LIST) {
                mResultDetailUrl = section.getContentDownloadURL();
                addDetailedListFragment(mResultDetailUrl);
            }
        }
    }

    private void addDetailedListFragment(String detailedListUrl) {
        DetailedListFragment detailedListFragment = new DetailedListFragment();
        Bundle args = new Bundle();
        if (detailedListFragment.getArguments() != null) {
            args = detailedListFragment.getArguments();
        }
        args.putString("KEY_DETAILED_LIST_BASE_URL", detailedListUrl);
        detailedListFragment.setArguments(args);
        FragmentManager supportFragmentManager = mDetailedListActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.replace(mDetailedListActivity.getDetailedListFrameLayout().getId(), detailedListFragment, DetailedListFragment.class.getName());
        // commitAllowingStateLoss is used because this runs from a network response that may
        // arrive after the activity saved its state, where a plain commit throws
        // IllegalStateException.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * A null fragment means no filter fragment exists yet, so one is created; otherwise the
     * existing one is shown again. The tracker event is sent in both cases.
     */
    public void onFilterMenuClick(Fragment fragment) {
        IllicoApplication.getDefaultTracker().send("Navigation", "Filtres");
        if (fragment == null) {
            addFilterFragment();
        } else {
            mDetailedListActivity.showFilterFragment();
        }
    }
}
