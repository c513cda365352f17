/*
 * Displays a full-screen tutorial as swipeable pages with a title, a page indicator, and top and
 * bottom close buttons. newInstance puts the tutorial content in the arguments, and onCreate reads
 * it back and builds the presenter. onViewCreated binds the views and listeners and then calls the
 * presenter's init, which drives the view through the setters marked for presenter communication.
 * Close clicks, page changes, the back key, and resume and pause are all forwarded to the
 * presenter. The presenter's viewing duration is saved in the instance state and handed to the new
 * presenter after recreation.
 */
package com.calvalin.illico.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.TutorialContent;
import com.calvalin.illico.ui.adapter.TutorialViewPagerAdapter;
import com.calvalin.illico.ui.presenter.TutorialFragmentPresenter;
import com.calvalin.illico.ui.view.ViewPagerIndicator;

public class TutorialDialogFragment extends DialogFragment {

    /**
     * Bundle key for the viewing duration, written in onSaveInstanceState and read in
     * onActivityCreated.
     */
    private static final String TUTORIAL_VIEWING_DURATION_TAG = "TUTORIAL_VIEWING_DURATION_TAG";

    private TutorialFragmentPresenter mTutorialFragmentPresenter;

    private Button mTopCloseButton;
    private TextView mTutorialTitle;
    private ViewPager mViewPager;
    private ViewPagerIndicator mViewPagerIndicator;
    private Button mBottomCloseButton;

    public TutorialDialogFragment() {
    }

    public static TutorialDialogFragment newInstance(TutorialContent tutorialContent) {
        TutorialDialogFragment tutorialDialogFragment = new TutorialDialogFragment();
        Bundle args = new Bundle();
        // Stored as a Serializable, so onCreate casts it back to TutorialContent using the same
        // key.
        args.putSerializable("EXTRA_TUTORIAL_CONTENT", tutorialContent);
        tutorialDialogFragment.setArguments(args);
        return tutorialDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance; if they were never set, getArguments returns
        // null and this line throws.
        TutorialContent tutorialContent = (TutorialContent) getArguments().getSerializable("EXTRA_TUTORIAL_CONTENT");
        mTutorialFragmentPresenter = new TutorialFragmentPresenter(this, tutorialContent);
        int style = android.support.v4.app.DialogFragment.STYLE_NORMAL, theme = R.style.FullScreenDialog;
        // Set in onCreate because the style and theme apply only when the dialog is created, which
        // happens later.
        setStyle(style, theme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tutorial, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();
        // init runs last so the views and listeners already exist when the presenter starts
        // calling the setters.
        mTutorialFragmentPresenter.init();
    }

    private void initViews(View view) {
        mTopCloseButton = (Button) view.findViewById(R.id.top_close_button);
        mTutorialTitle = (TextView) view.findViewById(R.id.tutorial_title);
        mViewPager = (ViewPager) view.findViewById(R.id.tutorial_view_pager);
        mViewPagerIndicator = (ViewPagerIndicator) view.findViewById(R.id.view_pager_indicator);
        mBottomCloseButton = (Button) view.findViewById(R.id.bottom_close_button);
    }

    private void initListeners() {
        mTopCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);
                mTutorialFragmentPresenter.closeButtonClicked();
                Callback.onClick_EXIT();
            }
        });

        mBottomCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);
                mTutorialFragmentPresenter.closeButtonClicked();
                Callback.onClick_EXIT();
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Every page change, whether from a swipe or a programmatic switch, is forwarded
                // with its zero-based index.
                mTutorialFragmentPresenter.onViewPagerPageSelected(position);
            }
        });

        makeSureFragmentRootViewHasFocusAndSetBackButtonListener();
    }

    /**
     * In order to get pressed button events from a Dialog Fragment
     * The view from root view of the dialog fragment must have focus
     */
    private void makeSureFragmentRootViewHasFocusAndSetBackButtonListener() {
        // getView is non-null here because onViewCreated runs after the root view has been
        // created.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release is forwarded, so each back press reaches the presenter once
                // instead of on both down and up.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    mTutorialFragmentPresenter.onBackPressed();
                }
                // Returning false leaves the event unconsumed, so later handlers, including the
                // dialog's own back handling, still receive it.
                return false;
            }
        });
    }

    /* PRESENTER COMMUNICATION */
    public void setTutorialTitle(String tutorialTitle) {
        mTutorialTitle.setText(tutorialTitle);
    }

    public void setViewPagerAdapter(TutorialViewPagerAdapter tutorialViewPagerAdapter) {
        mViewPager.setAdapter(tutorialViewPagerAdapter);
    }

    public void showTutorialTitle() {
        // The alpha animation is started, but the visibility change takes effect at once rather
        // than after the animation.
        mTutorialTitle.animate().alpha(1f);
        mTutorialTitle.setVisibility(View.VISIBLE);
    }

    public void hideTutorialTitle() {
        mTutorialTitle.animate().alpha(0f);
        mTutorialTitle.setVisibility(View.GONE);
    }

    public void showBottomCloseButton() {
        mBottomCloseButton.animate().alpha(1f);
        mBottomCloseButton.setVisibility(View.VISIBLE);
    }

    public void hideBottomCloseButton() {
        mBottomCloseButton.animate().alpha(0f);
        mBottomCloseButton.setVisibility(View.GONE);
    }

    public void initViewPagerIndicator(int numberOfPages) {
        // Sets the indicator's page count; updateViewPagerIndicatorPosition later moves its marker
        // among those pages.
        mViewPagerIndicator.init(numberOfPages);
    }

    public void hideViewPagerIndicator() {
        mViewPagerIndicator.setVisibility(View.GONE);
    }

    public void updateViewPagerIndicatorPosition(int position) {
        mViewPagerIndicator.updatePosition(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        mTutorialFragmentPresenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mTutorialFragmentPresenter.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the value survives recreation, because onCreate then builds a new presenter
        // that does not hold it.
        outState.putInt(TUTORIAL_VIEWING_DURATION_TAG, mTutorialFragmentPresenter.getTutorialViewingDuration());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The bundle is null on first creation; after recreation, the saved duration is restored
        // into the presenter that onCreate just built.
        if (savedInstanceState != null) {
            mTutorialFragmentPresenter.setTutorialViewingDuration(savedInstanceState.getInt(TUTORIAL_VIEWING_DURATION_TAG));
        }
    }

    /**
     * Returns the pager bound in initViews; it is null before onViewCreated has run.
     */
    public ViewPager getViewPager() {
        return mViewPager;
    }
}
