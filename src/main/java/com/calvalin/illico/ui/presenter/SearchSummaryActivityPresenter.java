/*
 * Loads a search results page for the search summary screen and renders it into the activity. The
 * base presenter uses the relative URI, the JSON type and the callback defined here to make the
 * request. On success the callback switches to the UI thread, hides loading and rebuilds the
 * layout from the returned Page. On failure it shows a refresh control. The keywords in the result
 * count are read back from the request URI's "keywords" query parameter.
 */
package com.calvalin.illico.ui.presenter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.basepresenter.BasePresenter;
import com.calvalin.illico.ui.activity.SearchSummaryActivity;
import com.calvalin.illico.ui.view.search.SearchSectionTitleView;
import com.calvalin.illico.ui.view.search.SearchSectionView;

import java.lang.reflect.Type;

public class SearchSummaryActivityPresenter extends BasePresenter {
	private final SearchSummaryActivity mSearchSummaryActivity;

	public SearchSummaryActivityPresenter(final SearchSummaryActivity searchSummaryActivity) {
		this.mSearchSummaryActivity = searchSummaryActivity;
	}

	@Override
	public String getRelativeUri() {
		// The request path comes from the activity's navigation link, and updateLayout parses it
		// again to recover the keywords.
		return mSearchSummaryActivity.getNavigationLink().getUri();
	}

	@Override
	public Type getJsonType() {
		// An anonymous TypeToken subclass keeps the generic argument so Gson can deserialize the
		// entity as a Page.
		return new TypeToken<JsonResponse<Page>>() {
		}.getType();
	}

	@Override
	public IllicoOkHttpCallBack getIllicoOkHttpCallBack() {
		return new IllicoOkHttpCallBack(getContext(), getJsonType()) {
			@Override
			public void onValidResponseCode(final JsonResponse<?> jsonResponse) {
				if (mSearchSummaryActivity != null) {
					// View changes are posted to the activity's UI thread because they happen
					// inside a network callback.
					mSearchSummaryActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideLoading();
							updateLayout((Page) jsonResponse.getEntity());
						}
					});
				}

			}

			@Override
			public void onInvalidResponseCode(final JsonResponse<?> response, final int code, final String errorLabel) {
				if (mSearchSummaryActivity != null) {
					mSearchSummaryActivity.runOnUiThread(new Runnable() {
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

	private void updateLayout(final Page page) {
		// Clears views from any earlier response so a refresh does not append duplicate sections.
		mSearchSummaryActivity.removeViews();
		int totalSectionCount = page.getTotalSectionCount();

		// Example: a URI ending in "?keywords=abc" yields "abc"; without that parameter the value
		// is null.
		String keywords = Uri.parse(getRelativeUri()).getQueryParameter("keywords");
		// The count shown is the page's total section count, not the number of section views added
		// below.
		String resultFound = String.format(getContext().getResources().getString(R.string.search_fragment_result_found), totalSectionCount, keywords);
		mSearchSummaryActivity.setResultFound(Html.fromHtml(resultFound));
		mSearchSummaryActivity.setResultFoundVisibility(View.VISIBLE);

		// A section whose widget type yields no view gets neither a title nor a body; a section
		// with an empty download URL gets only its title.
		for (Page.Section section : page.getSections()) {
			View view = getViewWidgetType(section);
			if (view != null) {
				SearchSectionTitleView searchSectionTitleView = new SearchSectionTitleView(getContext(), section);
				mSearchSummaryActivity.addView(searchSectionTitleView);
				if (!section.getContentDownloadURL().isEmpty()) {
					mSearchSummaryActivity.addView(view);
				}
			}
		}
	}

	@Override
	public Context getContext() {
		return mSearchSummaryActivity;
	}

	@Override
	public String getIllicoOkHttpRequestTag() {
		return SearchSummaryActivity.class.getSimpleName();
	}

	@Override
	public View getMainView() {
		return mSearchSummaryActivity.getMainView();
	}

	private View getViewWidgetType(final Page.Section section) {
		// Only BUCKET sections produce a view; every other widget type returns null and is skipped
		// by updateLayout.
		switch (section.getWidgetType()) {
			case BUCKET:
				return new SearchSectionView(getContext(), section);
		}
		return null;
	}
}
