package com.calvalin.illico.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.R;
import com.calvalin.illico.eventbus.OpenToolbarSearchEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Last tile of a search row; a tap asks the screen to open its toolbar search. It has only a code
 * constructor, so it cannot be inflated from XML.
 */
public class SearchButton extends RelativeLayout {

    public SearchButton(Context context) {
        super(context);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.search_button, this);
        // As tall as the content tiles of the row.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        findViewById(R.id.search_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);
                EventBus.getDefault().post(new OpenToolbarSearchEvent());
                Callback.onClick_EXIT();
            }
        });
    }
}
