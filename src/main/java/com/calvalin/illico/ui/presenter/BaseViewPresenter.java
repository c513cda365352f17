/*
 * Abstract presenter whose init() simply runs the inherited initOrRefresh().
 */
package com.calvalin.illico.ui.presenter;

import com.calvalin.illico.okhttp.basepresenter.BasePresenter;

public abstract class BaseViewPresenter extends BasePresenter {
    public void init() {
        initOrRefresh();
    }
}
