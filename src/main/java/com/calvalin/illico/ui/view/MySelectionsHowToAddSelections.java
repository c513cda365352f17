/*
 * A fixed-size placeholder view that inflates the instructions layout for adding selections. It
 * takes the default content width for tablet or phone, based on the is_tablet resource flag, and a
 * height derived from that width. For example, a width of 320 gives (int)(320 / 1.777…) = 180.
 */
package com.calvalin.illico.ui.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calvalin.illico.Constants;
import com.calvalin.illico.R;

/**
 * The view for adding selection
 *
 */
public class MySelectionsHowToAddSelections extends RelativeLayout {

    // Heights follow a 16:9 ratio of the default content widths
    private static final int MY_SELECTIONS_HOW_TO_ADD_HEIGHT_ON_TABLET = (int) (Constants.HORIZONTAL_SCROLLING_WIDGET_DEFAULT_CONTENT_WIDTH_ON_TABLET / 1.7777777777777777);
    private static final int MY_SELECTIONS_HOW_TO_ADD_HEIGHT_ON_PHONE = (int) (Constants.HORIZONTAL_SCROLLING_WIDGET_DEFAULT_CONTENT_WIDTH_ON_PHONE / 1.7777777777777777);

    public MySelectionsHowToAddSelections(Context context) {
        super(context);
        init();
        // The size is set here in the constructor, so the view brings its own layout params; a
        // parent that applies other params will override them.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            setLayoutParams(new ViewGroup.LayoutParams(Constants.HORIZONTAL_SCROLLING_WIDGET_DEFAULT_CONTENT_WIDTH_ON_TABLET, MY_SELECTIONS_HOW_TO_ADD_HEIGHT_ON_TABLET));
        } else {
            setLayoutParams(new ViewGroup.LayoutParams(Constants.HORIZONTAL_SCROLLING_WIDGET_DEFAULT_CONTENT_WIDTH_ON_PHONE, MY_SELECTIONS_HOW_TO_ADD_HEIGHT_ON_PHONE));
        }
    }

    private void init() {
        inflate(getContext(), R.layout.my_selections_how_to_add_selections, this);
    }
}
