/*
 * Abstract presenter for a details screen that fetches a single Content from the URI of the
 * fragment's navigation link. On a valid response it works on the UI thread: it hides loading,
 * sends an analytics event built from the content's analytics action suffix, title and language,
 * and then passes the content to the subclass through updateLayout. On an invalid response it
 * hides loading and shows the refresh option. Subclasses only decide how the loaded content is
 * shown.
 */
package com.calvalin.illico.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.basepresenter.BaseFragmentPresenter;
import com.calvalin.illico.ui.fragment.DetailsFragment;

import java.lang.reflect.Type;

/**
 * Details fragment presenter.
 */
public abstract class DetailsFragmentPresenter extends BaseFragmentPresenter {
    // region MEMBERS
    private final DetailsFragment mDetailsFragment;
    // endregion

    // region CONSTRUCTOR
    /**
     * Instantiates a new details fragment presenter.
     *
     * @param detailsFragment the details fragment
     */
    public DetailsFragmentPresenter(DetailsFragment detailsFragment) {
        mDetailsFragment = detailsFragment;
    }
    // endregion

    // region IMPLEMENTATIONS
    @Override
    public String getRelativeUri() {
        // The navigation link held by the fragment decides which content is requested.
        return mDetailsFragment.getNavigationLink().getUri();
    }

    @Override
    public Type getJsonType() {
        return new TypeToken<JsonResponse<Content>>() {
        }.getType();
    }

    @Override
    public IllicoOkHttpCallBack getIllicoOkHttpCallBack() {
        return new IllicoOkHttpCallBack(getContext(), getJsonType()) {
            @Override
            public void onValidResponseCode(final JsonResponse<?> jsonResponse) {
                // The fragment's activity is read once. If it has been detached the response is
                // dropped without touching any views.
                final Activity activity = mDetailsFragment != null ? mDetailsFragment.getActivity() : null;
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            Content content = (Content) jsonResponse.getEntity();
                            // The event label joins title and language with "|", and the action
                            // text ends with the content's own analytics suffix.
                            IllicoApplication.getDefaultTracker().send("Types de fiches",
                                "Voir " + content.getAnalyticsActionSuffix(),
                                content.getTitle() + "|" + content.getLang());
                            // Runs after hideLoading on the UI thread, so subclasses may update
                            // views directly.
                            updateLayout(content);
                        }
                    });
                }
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> response, int httpCode, String message) {
                final Activity activity = mDetailsFragment != null ? mDetailsFragment.getActivity() : null;
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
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
        // The context is the fragment's activity, so it is null while the fragment is detached.
        return mDetailsFragment.getActivity();
    }

    @Override
    public String getIllicoOkHttpRequestTag() {
        // Adding the instance's identity hash gives each presenter its own request tag, so two
        // details presenters alive at once do not share one.
        return DetailsFragment.class.getSimpleName() + System.identityHashCode(this);
    }

    @Override
    public View getMainView() {
        return mDetailsFragment.getView();
    }
    // endregion

    // region ABSTRACT METHODS
    protected abstract void updateLayout(Content content);
    // endregion
}
