/*
 * A tile that shows a Label's text and, when tapped, navigates to the label's link through
 * NavigationManager. It builds its own click listener, whereas the sibling suggestion views take a
 * listener from the caller.
 */
package com.calvalin.illico.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Label;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.NavigationManager;

public class ThemeSuggestionsScrollingWidgetAddMore extends RelativeLayout {
    private TextView mTitle;

    public ThemeSuggestionsScrollingWidgetAddMore(Context context) {
        super(context);
        init();
    }

    public ThemeSuggestionsScrollingWidgetAddMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThemeSuggestionsScrollingWidgetAddMore(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.theme_suggestions_scrolling_widget_add_more, this);
        mTitle = findViewById(R.id.title);
    }

    /**
     * Each call replaces the click listener, and the new listener captures this label. A recycled
     * tile therefore always navigates for the label it shows now.
     */
    public void setValues(final Label label) {
        mTitle.setText(label.getText());

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);
                // The link is read at click time, not when binding. A null link makes the tap do
                // nothing except the enter and exit callbacks.
                if (label.getLink() != null) {
                    NavigationManager.navigateTo(getContext(), new NavigationLink(label.getLink()));
                }
                Callback.onClick_EXIT();
            }
        });
    }
}
