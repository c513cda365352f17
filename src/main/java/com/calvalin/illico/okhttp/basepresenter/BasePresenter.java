package com.calvalin.illico.okhttp.basepresenter;

import android.view.View;
import android.widget.Button;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.R;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;

/**
 * Base implementation of a presenter. {@link BasePresenter} implements {@link IllicoOkHttpRequest.PresenterInterface}
 * to add support for <code>showLoading</code> and <code>showRefresh</code>.
 */
public abstract class BasePresenter implements IllicoOkHttpRequest.PresenterInterface {

    /**
     * These fields only hold the latest lookup; every show or hide call looks the view up again.
     */
    private View mLoadingLayout;
    private View mRefreshLayout;

    /**
     * Call the initialization or refresh of this presenter.
     */
    public void initOrRefresh() {
        // The retry layout is hidden before the spinner shows so both are never visible together.
        // The request carries the presenter's tag so cancelIllicoOkHttpRequestCall can drop it.
        hideRefresh();
        showLoading();
        IllicoOkHttpRequest.doGet(getContext(), getRelativeUri(), null, getIllicoOkHttpCallBack(), getIllicoOkHttpRequestTag());
    }

    /**
     * displays the <b>Loading</b> layout
     */
    public void showLoading() {
        // Does nothing when there is no main view or it has no loading_layout.
        if (getMainView() != null) {
            mLoadingLayout = getMainView().findViewById(R.id.loading_layout);
            if (mLoadingLayout != null) {
                mLoadingLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * hides the <b>Loading</b> layout
     */
    public void hideLoading() {
        if (getMainView() != null) {
            mLoadingLayout = getMainView().findViewById(R.id.loading_layout);
            if (mLoadingLayout != null) {
                mLoadingLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * displays the <b>Refresh</b> layout
     */
    public void showRefresh() {
        if (getMainView() != null) {
            mRefreshLayout = getMainView().findViewById(R.id.refresh_layout);
            if (mRefreshLayout != null) {
                mRefreshLayout.setVisibility(View.VISIBLE);
                // The refresh layout must contain button_try_again. The listener is replaced on
                // each call, so repeated shows do not stack retries.
                Button tryAgainButton = (Button) mRefreshLayout.findViewById(R.id.button_try_again);
                tryAgainButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The Callback enter and exit calls wrap the retry; keep them paired.
                        Callback.onClick_ENTER(view);
                        initOrRefresh();
                        Callback.onClick_EXIT();
                    }
                });
            }
        }
    }

    /**
     * hides the <b>Refresh</b> layout
     */
    public void hideRefresh() {
        if (getMainView() != null) {
            mRefreshLayout = getMainView().findViewById(R.id.refresh_layout);
            if (mRefreshLayout != null) {
                mRefreshLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cancel all pending requests for the request tag.
     */
    public void cancelIllicoOkHttpRequestCall() {
        IllicoOkHttpRequest.cancelRequestsByTag(getIllicoOkHttpRequestTag());
    }

    /**
     * Return an instance of the main view for the presenter,
     * e.g. a <code>getView()</code> method.
     *
     * @return an instance of the {@link View}.
     */
    public abstract View getMainView();

}
