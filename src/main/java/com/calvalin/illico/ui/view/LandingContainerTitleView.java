package com.calvalin.illico.ui.view;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Page;

/**
 * Title row of a container section, shown above the rows of its subsections. It has only a code
 * constructor, so it cannot be inflated from XML.
 */
public class LandingContainerTitleView extends RelativeLayout {

    private TextView mTitleTextView;

    public LandingContainerTitleView(Context context) {
        super(context);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.landing_container_title_view, this);
        mTitleTextView = (TextView) findViewById(R.id.landing_container_title);
    }

    public void setTitle(Page.Section section) {
        mTitleTextView.setText(section.getTitle());
    }
}
