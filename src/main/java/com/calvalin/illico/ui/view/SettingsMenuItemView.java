/*
 * Settings row with a title and an optional description. The title comes from XML attributes; the
 * description comes from XML or from setDescription in code.
 */
package com.calvalin.illico.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvalin.illico.R;

public class SettingsMenuItemView extends RelativeLayout {

    private TextView mSettingsMenuText;
    private TextView mSettingsMenuDescription;

    public SettingsMenuItemView(Context context) {
        super(context);
        init(null);
    }

    public SettingsMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SettingsMenuItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Attributes are applied after the text views are found. A null set, from the code-only
     * constructor, keeps the layout's defaults.
     */
    private void init(AttributeSet set) {
        inflate(getContext(), R.layout.settings_menu_item_view, this);

        mSettingsMenuText = (TextView) findViewById(R.id.settings_menu_text);
        mSettingsMenuDescription = (TextView) findViewById(R.id.settings_menu_description);

        setAttributes(set);
    }

    /**
     * Shows the description even when the XML left it hidden. The text is not checked for
     * emptiness here.
     */
    public void setDescription(String description) {
        mSettingsMenuDescription.setText(description);
        mSettingsMenuDescription.setVisibility(VISIBLE);
    }

    private void setAttributes(AttributeSet set) {

        if (set != null) {
            // Styleable indices used here: 0 is the description text, 1 the description color, 2
            // the title text and 3 the title color.
            TypedArray attributes = getContext().obtainStyledAttributes(set, R.styleable.SettingsMenuItemView);

            mSettingsMenuText.setText(attributes.getString(2));

            // When a color attribute is absent, the app's grey color resources are used instead.
            int textColor = attributes.getColor(3, getResources().getColor(R.color.grey_lightest));
            mSettingsMenuText.setTextColor(textColor);

            int descriptionColor = attributes.getColor(1, getResources().getColor(R.color.grey_light));
            mSettingsMenuDescription.setTextColor(descriptionColor);

            String description = attributes.getString(0);
            // The description is shown only when it is non-empty; otherwise it keeps the
            // visibility set in the layout.
            if (description != null && !description.isEmpty()) {
                mSettingsMenuDescription.setText(attributes.getString(0));
                mSettingsMenuDescription.setVisibility(VISIBLE);
            }

            attributes.recycle();

        }
    }
}
