/*
 * Toggles whether one content item is in the user's selection and keeps the star view in step.
 * onClick marks the view as loading and sends a DELETE to the item's selection URL when it is
 * already selected, or a PUT otherwise. The response callback posts back to the main looper to
 * clear the loading flag. On success it flips the cached state in SelectionsCache, redraws the
 * view and broadcasts a SelectionUpdatedEvent on the EventBus. The view is hidden unless the user
 * is authenticated and the item has a selection URL.
 */
package com.calvalin.illico.ui.presenter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.content.Selection;
import com.calvalin.illico.eventbus.SelectionUpdatedEvent;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;
import com.calvalin.illico.ui.view.SelectionView;
import com.calvalin.illico.utils.PreferencesHelper;
import com.calvalin.illico.utils.SelectionsCache;

import java.io.IOException;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class SelectionViewPresenter {
	private SelectionView mSelectionView;
	private boolean mIsLargeFormat;
	/**
	 * Handler on the main looper, so that updates coming from HTTP callbacks reach the view on the
	 * UI thread.
	 */
	private Handler mHandler;

	public SelectionViewPresenter(SelectionView selectionView, boolean isLargeFormat) {
		this.mSelectionView = selectionView;
		this.mIsLargeFormat = isLargeFormat;
		this.mHandler = new Handler(Looper.getMainLooper());
		// Visibility is settled at construction from the view's selection at that moment.
		setViewVisibility();
	}

	public int getImageResource(Selection selection) {
		if (selection.isSelection()) {
			// Both branches of each ternary give the same drawable, so the large-format flag does
			// not change the result.
			return mIsLargeFormat ? R.drawable.fiche_star_pleine : R.drawable.fiche_star_pleine;
		} else {
			return mIsLargeFormat ? R.drawable.fiche_star_vide : R.drawable.fiche_star_vide;
		}
	}

	public void onClick(Selection selection, int groupType) {
		// A null selection, a missing URL or a zero groupType makes the click do nothing.
		if (selection != null && selection.getSelectionUrl() != null && groupType != 0) {
			// The loading flag is set through the handler, while the request itself is sent right
			// away from the calling thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mSelectionView.getSelection().setLoading(true);
				    mSelectionView.refreshProgressBarDisplay();
				}
			});
			updateSelection(selection);
		}
	}

	public void updateSelection(Selection selection) {
		// The current state picks the verb: selected items are removed with DELETE, and unselected
		// ones are added with PUT carrying an empty object body.
		if (selection.isSelection()) {
			IllicoOkHttpRequest.doDelete(mSelectionView.getContext(),
					selection.getSelectionUrl(),
					null,
					getIllicoHttpCallback(),
					SelectionView.class.getSimpleName());
		} else {
			IllicoOkHttpRequest.doPut(mSelectionView.getContext(),
					selection.getSelectionUrl(),
					null,
					new Object(),
					getIllicoHttpCallback(),
					SelectionView.class.getSimpleName());
		}
	}


	public void setViewVisibility() {
		// Both conditions are checked again on every call, so callers can invoke this after login
		// or after the view's selection changes.
		if(PreferencesHelper.isAuthenticated(mSelectionView.getContext()) && mSelectionView.getSelection() != null
				&& !TextUtils.isEmpty(mSelectionView.getSelection().getSelectionUrl())) {
		    mSelectionView.setVisibility(View.VISIBLE);
		} else {
			mSelectionView.setVisibility(View.GONE);
		}
	}

	private IllicoOkHttpCallBack getIllicoHttpCallback(){
		return new IllicoOkHttpCallBack(mSelectionView.getContext(),
				new TypeToken<JsonResponse<?>>() {
				}.getType()) {

			@Override
			public void onFailure(Call call, IOException e) {
				// The base failure handling runs first, then the spinner is cleared and the
				// selection state is left as it was.
				super.onFailure(call, e);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mSelectionView.getSelection().setLoading(false);
					    mSelectionView.refreshProgressBarDisplay();
					}
				});
			}

			@Override
			public void onValidResponseCode(final JsonResponse<?> response) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The return value is discarded; the cache is then updated through a
						// static method.
						SelectionsCache.getInstance();
						// The stored state is the negation of the current one, since a valid
						// response means the toggle took effect. The view is then redrawn from it.
						SelectionsCache.setSelectionForUrl(mSelectionView.getSelection().getSelectionUrl(),
								!mSelectionView.getSelection().isSelection(),
								mSelectionView.getSelection());
						mSelectionView.getSelection().setLoading(false);
						mSelectionView.refreshProgressBarDisplay();
						mSelectionView.updateViewState();

						// Other listeners learn of the change through this event, sent after the
						// view has been refreshed.
						EventBus.getDefault().post(new SelectionUpdatedEvent(mSelectionView.getSelection()));
					}
				});
			}

			@Override
			public void onInvalidResponseCode(JsonResponse<?> response, int code, String errorLabel) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// On an error code only the loading state is reset, and the star keeps its
						// previous state.
						mSelectionView.getSelection().setLoading(false);
						mSelectionView.refreshProgressBarDisplay();
					}
				});
			}
		};
	}

}
