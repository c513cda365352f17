/*
 * Loads a page description from the URI in the fragment's navigation link and builds the
 * fragment's content from it. The base presenter is given the URI, the JSON type and the callback;
 * on success the callback switches to the UI thread, hides the loading view and turns each section
 * that has a widget type into a child fragment placed in the primary container. On an error
 * response it hides the loading view and shows the refresh view instead.
 */
package com.calvalin.illico.ui.presenter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.basepresenter.BaseFragmentPresenter;
import com.calvalin.illico.ui.fragment.PageFragment;
import com.calvalin.illico.ui.navigation.TemplateFactory;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Presenter for a PageFragment
 */
public class PageFragmentPresenter extends BaseFragmentPresenter {

    /**
     * The PageFragment
     */
    private PageFragment mPageFragment;

    /**
     * Constructor
     *
     * @param pageFragment The PageFragment of this presenter
     */
    public PageFragmentPresenter(PageFragment pageFragment) {
        mPageFragment = pageFragment;
    }

    @Override
    public View getMainView() {
        return mPageFragment.getView();
    }

    @Override
    public String getRelativeUri() {
        return mPageFragment.getNavigationLink().getUri();
    }

    @Override
    public Type getJsonType() {
        return new TypeToken<JsonResponse<Page>>() {
        }.getType();
    }

    @Override
    public IllicoOkHttpCallBack getIllicoOkHttpCallBack() {
        // The Context is read once, when the callback is built, so a presenter asked for a
        // callback while its fragment is detached gets a null context from the fragment.
        return new IllicoOkHttpCallBack(getContext(), getJsonType()) {

            @Override
            public void onValidResponseCode(JsonResponse<?> jsonResponse) {
                final Page page = (Page) jsonResponse.getEntity();
                final List<Page.Section> mControlList = page.getControls();
                final List<Page.Section> mSectionList = page.getSections();

                // The response may arrive after the fragment has left its activity; without an
                // activity there is nowhere to post the UI work, so the page is dropped.
                if (mPageFragment != null && mPageFragment.getActivity() != null) {
                    mPageFragment.getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            hideLoading();
                            // Checked again inside the runnable because the activity can be
                            // destroyed between posting and running, and fragment transactions on
                            // a destroyed activity would fail.
                            if (mPageFragment.getActivity() != null && !mPageFragment.getActivity().isDestroyed()) {
                                if (mControlList != null && !mControlList.isEmpty()) {
                                    addControls(page.getControls());
                                }
                                if (mSectionList != null && !mSectionList.isEmpty()) {
                                    addSections(page, page.getSections());
                                }
                            }
                        }

                    });
                }
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> response, int errorCode, String errorUserMessage) {
                if (mPageFragment != null && mPageFragment.getActivity() != null) {
                    mPageFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            showRefresh();
                        }
                    });
                }
            }
        };
    }

    @Override
    public Context getContext() {
        return mPageFragment.getContext();
    }

    @Override
    public String getIllicoOkHttpRequestTag() {
        // Every PageFragment presenter shares this tag, so requests from different page fragments
        // cannot be told apart by it.
        return PageFragment.class.getSimpleName();
    }

    private void addControls(List<Page.Section> controls) {
        for (Page.Section section : controls) {

        }
    }

    private void addSections(Page page, List<Page.Section> sections) {
        for (Page.Section section : sections) {
            if (section.getWidgetType() != null) {
                // The page's template and the section's widget type together pick the fragment;
                // the download URL and extra labels are handed to it for its own loading.
                Fragment fragment = TemplateFactory.getFragmentByWidgetType(page.getTemplate(), section.getWidgetType(),
                        section.getContentDownloadURL(), section.getExtraLabels());
                // Each call replaces what the primary container holds, so with several eligible
                // sections the last one committed is the one left showing.
                addPrimaryFragment(fragment);
            }
        }
    }

    public void addPrimaryFragment(Fragment fragmentToAdd) {
        FragmentTransaction transaction = mPageFragment.getChildFragmentManager().beginTransaction();
        mPageFragment.getPrimaryFragmentFrameLayout().removeAllViewsInLayout();
        transaction.replace(mPageFragment.getPrimaryFragmentFrameLayout().getId(), fragmentToAdd, fragmentToAdd.getClass().getSimpleName());
        // The response can land after the activity has saved its state, where a plain commit would
        // throw; this commit is kept even though it may not survive a state restore.
        transaction.commitAllowingStateLoss();
    }

    public void addSecondaryFragment(Fragment fragmentToAdd) {
        FragmentTransaction transaction = mPageFragment.getChildFragmentManager().beginTransaction();
        mPageFragment.getSecondaryFragmentFrameLayout().removeAllViewsInLayout();
        transaction.replace(mPageFragment.getSecondaryFragmentFrameLayout().getId(),
                fragmentToAdd, fragmentToAdd.getClass().getSimpleName());

        transaction.commitAllowingStateLoss();
    }

}
