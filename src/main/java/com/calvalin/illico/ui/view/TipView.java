/*
 * A fixed-size dark panel that shows a tip's title. A "more info" area appears only when the tip's
 * info text is non-empty. Tapping that area opens a cancelable confirm dialog with the tip's title
 * and info. setValues applies the text, visibility and listener together from one Tip. setTipText
 * can also be called on its own to change only the text.
 */
package com.calvalin.illico.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Tip;
import com.calvalin.illico.ui.dialog.DialogUtils;

public class TipView extends LinearLayout {
    private TextView mTipTextView;
    private LinearLayout mMoreInfoLayout;

    public TipView(Context context) {
        super(context);
        init();
    }

    public TipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public TipView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.tip_view, this);
        mTipTextView = findViewById(R.id.tip_text_view);
        mMoreInfoLayout = findViewById(R.id.more_info_layout);
        // Both sizes come from the landing scrolling widget's empty-content dimensions.
        // getDimension returns float pixels, and the int cast truncates, so 120.75 becomes 120.
        // These params can be replaced if a parent adds the view with params of its own.
        setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.landing_horizontal_scrolling_widget_empty_content_view_width),
                (int) getResources().getDimension(R.dimen.landing_horizontal_scrolling_widget_empty_content_view_height)));
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_darkest));
    }

    /**
     * The visibility and the listener use the same isEmpty test on getInfo(), so a visible area
     * always has a listener. A null info would throw in both helpers.
     */
    public void setValues(final Tip tip) {
        setTipText(tip.getTitle());
        manageMoreInfoLayoutVisibility(tip);
        manageMoreInfoClickListener(tip);
    }

    public void setTipText(String text) {
        mTipTextView.setText(text);
    }

    private void manageMoreInfoLayoutVisibility(Tip tip) {
        // An empty info string gives GONE, which collapses the area instead of leaving a blank gap
        // below the text.
        int visibility = tip.getInfo().isEmpty() ? View.GONE : View.VISIBLE;
        mMoreInfoLayout.setVisibility(visibility);
    }

    private void manageMoreInfoClickListener(final Tip tip) {
        // Clearing the listener for empty info stops a reused view from opening the previous tip's
        // dialog.
        if (tip.getInfo().isEmpty()) {
            mMoreInfoLayout.setOnClickListener(null);
        } else {
            mMoreInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Callback.onClick_ENTER(v);
                    DialogUtils.displayCancelableConfirmDialog(getContext(), tip.getTitle(), tip.getInfo());
                    Callback.onClick_EXIT();
                }
            });
        }
    }
}
