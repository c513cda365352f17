/*
 * Loads a theme-selections screen in two requests. The first fetches a Page from the fragment's
 * navigation-link URI. When the Page has sections, only the first one is used. The second request
 * takes that section's content download URL and fetches a list of Theme objects. The themes then
 * fill the fragment's list adapter, and the section subtitle becomes the list header. Every
 * callback checks that the fragment still has an activity before posting work to the UI thread.
 * Either failure hides loading and calls showRefresh.
 */
package com.calvalin.illico.ui.presenter;

import android.content.Context;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.data.business.Label;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.data.business.content.Theme;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;
import com.calvalin.illico.okhttp.basepresenter.BaseFragmentPresenter;
import com.calvalin.illico.ui.adapter.ThemeSelectionsListAdapter;
import com.calvalin.illico.ui.fragment.ThemeSelectionsFragment;
import com.calvalin.illico.ui.navigation.NavigationLink;

import java.lang.reflect.Type;
import java.util.List;

public class ThemeSelectionsFragmentPresenter extends BaseFragmentPresenter {


    /**
     * Only the section at this index is shown. Any later sections in the Page are ignored.
     */
    private final int FIRST_SECTION = 0;
    private ThemeSelectionsFragment mThemeSelectionsFragment;

    public ThemeSelectionsFragmentPresenter(ThemeSelectionsFragment themeSelectionsFragment) {
        mThemeSelectionsFragment = themeSelectionsFragment;
    }

    @Override
    public View getMainView() {
        return mThemeSelectionsFragment.getView();
    }

    @Override
    public String getRelativeUri() {
        // The page URL comes from the navigation link the fragment was opened with, so a fragment
        // without a link cannot build this request.
        return mThemeSelectionsFragment.getNavigationLink().getUri();
    }

    @Override
    public Type getJsonType() {
        return new TypeToken<JsonResponse<Page>>() {
        }.getType();
    }

    @Override
    public IllicoOkHttpCallBack getIllicoOkHttpCallBack() {
        return new IllicoOkHttpCallBack(getContext(), getJsonType()) {

            @Override
            public void onValidResponseCode(final JsonResponse<?> jsonResponse) {
                if (mThemeSelectionsFragment != null && mThemeSelectionsFragment.getActivity() != null) {
                    mThemeSelectionsFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            Page page = (Page) jsonResponse.getEntity();
                            List<Page.Section> sections = page.getSections();
                            // A Page with no sections just hides loading and leaves the list
                            // empty, with no second request.
                            if (!sections.isEmpty()) {
                                Page.Section section = sections.get(FIRST_SECTION);
                                processThemeSelections(section);
                            }
                        }
                    });
                }
            }

            @Override
            public void onInvalidResponseCode(final JsonResponse<?> jsonResponse, int jsonStatus, String errorMessage) {
                if (mThemeSelectionsFragment != null && mThemeSelectionsFragment.getActivity() != null) {
                    mThemeSelectionsFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            // Failure of the page request and failure of the themes request both
                            // end the same way, so the user can retry.
                            showRefresh();
                        }
                    });
                }
            }
        };
    }

    @Override
    public Context getContext() {
        return mThemeSelectionsFragment.getContext();
    }

    @Override
    public String getIllicoOkHttpRequestTag() {
        return ThemeSelectionsFragment.class.getSimpleName();
    }

    /**
     * The top-bar title comes from the navigation link and is set independently of the network
     * requests.
     */
    public void onViewCreated() {
        NavigationLink navigationLink = mThemeSelectionsFragment.getNavigationLink();
        mThemeSelectionsFragment.setTopBarTitleTextView(navigationLink.getTitle());
    }

    /**
     * The second request runs after the page response, using the section's own download URL. The
     * section is captured so its subtitle can build the header once the themes arrive.
     */
    private void processThemeSelections(final Page.Section section) {
        showLoading();
        IllicoOkHttpRequest.doGet(getContext(), section.getContentDownloadURL(), null,
                new IllicoOkHttpCallBack(getContext(), new TypeToken<JsonResponse<List<Theme>>>() {
                }.getType()) {
                    @Override
                    public void onValidResponseCode(final JsonResponse<?> jsonResponse) {
                        if (mThemeSelectionsFragment != null && mThemeSelectionsFragment.getActivity() != null) {
                            mThemeSelectionsFragment.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    // The raw List cast relies on the TypeToken of JsonResponse of
                                    // List of Theme, so the entity is expected to hold Theme
                                    // objects.
                                    setListAdapter((List) jsonResponse.getEntity());
                                    setHeaderView(section);
                                }
                            });
                        }
                    }

                    @Override
                    public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int jsonStatus, String errorMessage) {
                        if (mThemeSelectionsFragment != null && mThemeSelectionsFragment.getActivity() != null) {
                            mThemeSelectionsFragment.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    showRefresh();
                                }
                            });
                        }
                    }
                }, getIllicoOkHttpRequestTag());
    }

    private void setListAdapter(List<Theme> themes) {
        ThemeSelectionsListAdapter themeSelectionsListAdapter = new ThemeSelectionsListAdapter(getContext(), themes);
        mThemeSelectionsFragment.setListViewAdapter(themeSelectionsListAdapter);
    }

    /**
     * A section without a subtitle label gets an empty-string header rather than none, so
     * setListViewHeader is always called with a non-null value.
     */
    private void setHeaderView(Page.Section section) {
        String subtitle = "";
        Label subtitleLabel = section.getSubtitleLabel();
        if (subtitleLabel != null) {
            subtitle = subtitleLabel.getText();
        }
        mThemeSelectionsFragment.setListViewHeader(subtitle);
    }
}
