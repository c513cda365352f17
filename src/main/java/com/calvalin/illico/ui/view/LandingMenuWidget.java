/*
 * A full-width, wrap-height LinearLayout that holds the landing menu, padded from dimension
 * resources. The menu entries are filled in by the presenter created in initPresenter.
 */
package com.calvalin.illico.ui.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Menu;
import com.calvalin.illico.ui.presenter.LandingMenuWidgetPresenter;

import java.util.List;

public class LandingMenuWidget extends LinearLayout {

    /**
     * Holding the presenter here keeps a reference to it for as long as the widget exists.
     */
    private LandingMenuWidgetPresenter mLandingMenuWidgetPresenter;

    public LandingMenuWidget(Context context) {
        super(context);
        initLayoutParams();
    }

    private void initLayoutParams() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // getDimension returns float pixels and the cast truncates toward zero, so 16.75 becomes
        // 16. Left and right padding share this one value.
        int paddingLeftRight = (int) this.getResources().getDimension(R.dimen.my_landing_padding_left_right);
        int paddingTop = (int) this.getResources().getDimension(R.dimen.landing_widget_padding_top);
        int paddingBottom = (int) this.getResources().getDimension(R.dimen.landing_widget_padding_bottom);
        this.setPadding(paddingLeftRight, paddingTop, paddingLeftRight, paddingBottom);
        this.setLayoutParams(layoutParams);
    }

    public void initPresenter(List<Menu> menus) {
        mLandingMenuWidgetPresenter = new LandingMenuWidgetPresenter(this, menus);
    }
}
