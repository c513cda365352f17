package com.calvalin.illico.okhttp.basepresenter;

/**
 * Extension of {@link BasePresenter} to add native lifecycle
 * callbacks as for {@link android.support.v4.app.Fragment},
 * namely {@link #onActivityCreated()} and {@link #initOrRefresh()}
 * as a convenient method for {@link android.support.v4.app.Fragment#onActivityCreated(Bundle)}.
 */
public abstract class BaseFragmentPresenter extends BasePresenter {

    public void onActivityCreated() {
        // The first load starts once the host activity exists.
        initOrRefresh();
    }

    public void onDestroy() {
        // Cancels every pending request carrying this presenter's tag.
        cancelIllicoOkHttpRequestCall();
    }
}
