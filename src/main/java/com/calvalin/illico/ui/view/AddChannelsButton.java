/*
 * Inflates a button with a text label, both driven by a page section's extra labels. Only labels
 * whose link targets the PROVIDER_SELECTIONS template count. setAddChannelsText takes its text
 * from such a label. setAddChannelsOnClickListener makes a tap navigate to that label's link and
 * send a tracking event. Both methods must be called with a section after construction, or the
 * button shows the layout's default text and does nothing when tapped.
 */
package com.calvalin.illico.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Label;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.NavigationManager;
import com.calvalin.illico.ui.navigation.TemplateFactory;

public class AddChannelsButton extends RelativeLayout {

    private TextView mAddChannelsTextView;
    private View mAddChannelsButton;

    public AddChannelsButton(Context context) {
        super(context);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.add_channels_button, this);
        mAddChannelsButton = findViewById(R.id.add_channels_button);
        mAddChannelsTextView = (TextView) findViewById(R.id.add_channels_text_view);
    }

    public void setAddChannelsText(Page.Section section) {
        // If several labels match, the last one's text wins. If none match, the text is left as it
        // was.
        for (Label label : section.getExtraLabels()) {
            if (label.getLink() != null &&
                TemplateFactory.Template.PROVIDER_SELECTIONS == label.getLink().getTemplate()) {
                mAddChannelsTextView.setText(label.getText());
            }
        }
    }

    public void setAddChannelsOnClickListener(final Page.Section section) {
        mAddChannelsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Callback enter and exit calls bracket the whole handler body and must stay
                // paired.
                Callback.onClick_ENTER(v);
                // Labels are read again at tap time. Each matching label triggers its own
                // navigation and tracking event, and a tap with no match does nothing.
                for (Label label : section.getExtraLabels()) {
                    if (label.getLink() != null &&
                        TemplateFactory.Template.PROVIDER_SELECTIONS == label.getLink().getTemplate()) {
                        NavigationManager.navigateTo(getContext(), new NavigationLink(label.getLink()));
                        IllicoApplication.getDefaultTracker().send("Mon illico", "Bouton ajouter des cha\u00eenes");
                    }
                }
                Callback.onClick_EXIT();
            }
        });
    }
}
