/*
 * Base for right-panel fragments that share a top bar. Once the subclass view exists, it finds the
 * back button, title view and right button, and wires the back button to the activity's back
 * action. Subclasses must call super.onViewCreated before any setter here, because each setter
 * uses the views found there. The last title set is also kept for getTitle.
 */
package com.calvalin.illico.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.R;
import com.calvalin.illico.okhttp.basepresenter.BaseFragment;

/**
 * BaseFragment which initializes:
 *      {@link RightPanelBaseFragment#mTopBarTitleTextView},
 *      {@link RightPanelBaseFragment#mRightButton} and
 *      {@link RightPanelBaseFragment#mBackButtonOnClickListener}
 *
 **/
public abstract class RightPanelBaseFragment extends BaseFragment {

    private Button mRightButton;
    private TextView mTopBarTitleTextView;
    private String mTitle;

    /**
     * Sends the top bar back button to the activity's own back handling, wrapped in Callback enter
     * and exit calls.
     */
    private View.OnClickListener mBackButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Callback.onClick_ENTER(view);
            getActivity().onBackPressed();
            Callback.onClick_EXIT();
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every subclass layout must contain these three ids; without the back button, the
        // setOnClickListener call fails on a null reference.
        ImageButton previousImageButton = (ImageButton) view.findViewById(R.id.top_bar_up_button);
        previousImageButton.setOnClickListener(mBackButtonOnClickListener);
        mTopBarTitleTextView = (TextView) view.findViewById(R.id.top_bar_title_text_view);
        mRightButton = (Button) view.findViewById(R.id.right_button);
    }

    /**
     * Sets topBar text view
     */
    public void setTopBarTitleTextView(String title) {
        // The title is stored as well as shown, so getTitle can return it; before the first call
        // getTitle returns null.
        mTitle = title;
        mTopBarTitleTextView.setText(title);
    }

    /**
     * Returns the title in TopBar.
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Makes rightButton visible
     */
    public void setRightButtonVisible() {
        mRightButton.setVisibility(View.VISIBLE);
    }

    /**
     * Sets a listener for the rightButton.
     */
    public void setRightButtonOnClickListener(View.OnClickListener listener){
        mRightButton.setOnClickListener(listener);
    }

    /**
     * Enables or disables rightButton
     */
    public void setRightButtonEnable(boolean enable) {
        mRightButton.setEnabled(enable);
    }

    /**
     * Returns whether rightButton is enabled.
     */
    public boolean isRightButtonEnabled(){
       return mRightButton.isEnabled();
    }

    /**
     * Sets rightButton text.
     */
    public void setRightButtonText(String rightButtonText) {
        mRightButton.setText(rightButtonText);
    }
}
