/*
 * Fetches one search section's contents and hands them to its SearchSectionView. The constructor
 * stores the view and the section before calling the inherited init. The overrides supply what the
 * base presenter works with: the paged URI, the Gson type for the response body, the response
 * callback, a request tag and the main view. Both callback paths post their work to the UI thread
 * through the hosting Activity and hide the loading state. On success the entity list goes to
 * addContents, and on failure a refresh is shown instead.
 */
package com.calvalin.illico.ui.view.search;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.http.IllicoUrl;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.ui.activity.SearchSummaryActivity;
import com.calvalin.illico.ui.presenter.BaseViewPresenter;
import com.calvalin.illico.utils.ContextUnwrapper;

import java.lang.reflect.Type;
import java.util.List;

public class SearchSectionViewPresenter extends BaseViewPresenter {

    private final SearchSectionView mSearchSectionView;
    private final Page.Section      mSection;

    public SearchSectionViewPresenter(SearchSectionView searchSectionView, Page.Section section) {
        this.mSearchSectionView = searchSectionView;
        this.mSection = section;
        // init is called last because the overrides read mSection and mSearchSectionView, which
        // must already be assigned.
        init();
    }

    @Override
    public String getRelativeUri() {

        // The section's own download URL is the base, narrowed to a page that starts at 0 and ends
        // at the configured download count.
        IllicoUrl.IllicoUrlBuilder illicoUrlBuilder = new IllicoUrl
            .IllicoUrlBuilder(mSection.getContentDownloadURL());
        illicoUrlBuilder.from(0);
        illicoUrlBuilder.to(getContext().getResources().getInteger(R.integer.search_bucket_number_of_content_to_download));
        return illicoUrlBuilder.build().getUrl();
    }

    @Override
    public Type getJsonType() {
        // The anonymous TypeToken subclass keeps the full generic type, so Gson can deserialize
        // the entity as a List of Content.
        return new TypeToken<JsonResponse<List<Content>>>() {}.getType();
    }

    @Override
    public IllicoOkHttpCallBack getIllicoOkHttpCallBack() {
        return new IllicoOkHttpCallBack(getContext(), getJsonType()) {
            @Override
            public void onValidResponseCode(final JsonResponse<?> jsonResponse) {
                // View changes are posted through the Activity's runOnUiThread. If the context
                // does not unwrap to an Activity, the response is dropped and the loading state
                // stays visible.
                Activity activity = ContextUnwrapper.getActivity(SearchSectionViewPresenter.this.getContext());
                if(activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            // The unchecked cast relies on getJsonType having declared the entity
                            // as a List of Content.
                            updateLayout((List<Content>) jsonResponse.getEntity());
                    }
                    });
                }

            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int responseCode, String errorString) {
                Activity activity = ContextUnwrapper.getActivity(SearchSectionViewPresenter.this.getContext());
                if(activity != null) {
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            hideLoading();
                            // On failure addContents is never called, so any tiles already in the
                            // section stay in place alongside the refresh control.
                            showRefresh();
                        }
                    });
                }
            }
        };
    }

    private void updateLayout(List<Content> contents) {
        mSearchSectionView.addContents(contents);
    }

    @Override
    public Context getContext() {
        // The context comes from the view, so it is the same one the view uses when it inflates
        // children.
        return mSearchSectionView.getContext();
    }

    @Override
    public String getIllicoOkHttpRequestTag() {
        // Every section presenter returns this same tag, so the requests from all sections on the
        // screen share one tag.
        return SearchSummaryActivity.class.getSimpleName();
    }

    @Override
    public View getMainView() {
        return mSearchSectionView;
    }
}
