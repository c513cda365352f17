package com.calvalin.illico.okhttp.basepresenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * <b>BaseFragment</b> provides some Android default native methods for lifecycle management of a
 * {@link android.support.v4.app.Fragment} and ensures calling their correspondent in the
 * {@link BaseFragmentPresenter}.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The presenter is notified only after the superclass call, and only if one is returned.
        super.onActivityCreated(savedInstanceState);

        if (getFragmentPresenter() != null) {
            getFragmentPresenter().onActivityCreated();
        }
    }

    @Override
    public void onDestroy() {
        // The presenter's pending requests are cancelled after the fragment's own teardown; a null
        // presenter is skipped.
        super.onDestroy();

        if (getFragmentPresenter() != null) {
            getFragmentPresenter().onDestroy();
        }
    }

    /**
     * Return the subclass implementation of {@link BaseFragmentPresenter}.
     *
     * @return an instance of a BaseFragmentPresenter subclass
     */
    public abstract BaseFragmentPresenter getFragmentPresenter();
}
