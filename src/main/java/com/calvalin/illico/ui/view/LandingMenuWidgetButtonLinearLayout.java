/*
 * One landing menu button made of an image and a label, inflated from a layout and given TableRow
 * layout params. setValues binds the label, the image and the click target from a Menu. A click
 * navigates to the menu's link and, for two specific templates, also sends an analytics event.
 */
package com.calvalin.illico.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Link;
import com.calvalin.illico.data.business.Menu;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.NavigationManager;
import com.calvalin.illico.ui.navigation.TemplateFactory;
import com.calvalin.illico.utils.PicassoHelper;

public class LandingMenuWidgetButtonLinearLayout extends LinearLayout {

    public LandingMenuWidgetButtonLinearLayout(Context context) {
        super(context);
        init();
    }

    public LandingMenuWidgetButtonLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LandingMenuWidgetButtonLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The layout must be inflated before initViews so that findViewById can locate button_image
     * and button_text.
     */
    private void init() {
        inflate(getContext(), R.layout.landing_menu_widget_button_linear_layout, this);
        initViews();
        manageLayoutParams();
    }

    private ImageView mImageView;
    private TextView mTextView;

    private void initViews() {
        mImageView = (ImageView)findViewById(R.id.button_image);
        mTextView = (TextView)findViewById(R.id.button_text);
    }

    /**
     * On tablets each button gets width 0 and weight 1, so buttons in one row share its width
     * equally; three buttons each get a third. On phones each button takes the full width.
     */
    private void manageLayoutParams() {
        if (getContext().getResources().getBoolean(R.bool.is_tablet)) {
            setLayoutParams(new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        } else {
            setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * A later call replaces the click listener, because a view keeps only one OnClickListener.
     * Rebinding to another Menu therefore also changes the navigation target.
     */
    public void setValues(final Menu menu) {
        mTextView.setText(menu.getLabel());
        PicassoHelper.bindCustomImage(getContext(), mImageView, menu.getImage());
        setClickListener(menu.getLink());
    }

    /**
     * Only the label's enabled state changes; the button itself stays clickable.
     */
    public void setTextEnabled(boolean isEnabled) {
        mTextView.setEnabled(isEnabled);
    }

    private void setClickListener(final Link link) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);
                // With a null link, the click does nothing except the Callback enter and exit
                // calls.
                if (link != null) {
                    NavigationManager.navigateTo(getContext(), new NavigationLink(link));
                    // An analytics event is sent only for these two templates, after navigation
                    // has started; other templates navigate without one.
                    if (TemplateFactory.Template.TAB_EPG_RESULT == link.getTemplate()) {
                        IllicoApplication.getDefaultTracker().send("Mon illico", "Bouton \"Mes enregistrements\"");
                    } else if (TemplateFactory.Template.RESUME_LIST == link.getTemplate()) {
                        IllicoApplication.getDefaultTracker().send("Mon illico", "Bouton \"Reprendre visionnements\"");
                    }
                }
                Callback.onClick_EXIT();
            }
        });
    }
}
