/*
 * Drives a tutorial dialog. init pushes the title and an image pager adapter into the dialog, sets
 * up the page indicator and applies the footer state for page 0. After that, each page selection
 * moves the indicator and swaps the title for a bottom close button, which appears only on the
 * last page. Between onResume and onPause a Handler adds one to a seconds counter every second.
 * Closing by button or by back press sends two tracker events carrying the 1-based current page
 * and that counter.
 */
package com.calvalin.illico.ui.presenter;

import android.os.Handler;

import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.data.business.TutorialContent;
import com.calvalin.illico.ui.adapter.TutorialViewPagerAdapter;
import com.calvalin.illico.ui.dialog.TutorialDialogFragment;

public class TutorialFragmentPresenter {

    /**
     * With fewer than 2 pages the indicator is hidden; for example 1 page gives 1 < 2, so it is
     * hidden.
     */
    private static final int MINIMUM_NUMBER_OF_PAGES_NEEDED_TO_SHOW_VIEW_PAGER_INDICATOR = 2;
    private static final int VIEW_PAGER_INITIAL_POSITION = 0;

    private TutorialDialogFragment mTutorialDialogFragment;
    private TutorialContent mTutorialContent;

    private int mTutorialViewingDurationInSeconds = 0;
    /**
     * A Handler built with no Looper argument binds to the looper of the constructing thread, so
     * the runnable's ticks run on that thread.
     */
    private Handler mTutorialViewingDurationHandler = new Handler();
    private Runnable mTutorialViewingDurationRunnable = new Runnable() {

        @Override
        public void run() {

            mTutorialViewingDurationInSeconds++;
            // The runnable reposts itself each time, so the counter keeps growing until onPause
            // removes the pending callback.
            mTutorialViewingDurationHandler.postDelayed(this, 1000);
        }
    };

    public TutorialFragmentPresenter(TutorialDialogFragment tutorialDialogFragment, TutorialContent tutorialContent) {
        mTutorialDialogFragment = tutorialDialogFragment;
        mTutorialContent = tutorialContent;
    }

    /**
     * With null content nothing is configured. For a single-image tutorial, page 0 is already the
     * last page, so the close button shows at once.
     */
    public void init() {
        if (mTutorialContent != null) {
            mTutorialDialogFragment.setTutorialTitle(mTutorialContent.getTitle());
            TutorialViewPagerAdapter viewPagerAdapter =
                    new TutorialViewPagerAdapter(mTutorialDialogFragment.getContext(), mTutorialContent.getImageUris());
            mTutorialDialogFragment.setViewPagerAdapter(viewPagerAdapter);
            initViewPagerIndicator(viewPagerAdapter.getCount());
            onViewPagerPageSelected(VIEW_PAGER_INITIAL_POSITION);
        }
    }

    private void initViewPagerIndicator(int numberOfViewPagerPages) {
        // The indicator is always initialised with the count, then hidden afterwards if there are
        // too few pages.
        mTutorialDialogFragment.initViewPagerIndicator(numberOfViewPagerPages);
        if (shouldHideViewPagerIndicator(numberOfViewPagerPages)) {
            mTutorialDialogFragment.hideViewPagerIndicator();
        }
    }

    public void onViewPagerPageSelected(int position) {
        mTutorialDialogFragment.updateViewPagerIndicatorPosition(position);
        setFooterViewsVisibility(position);
    }

    private void setFooterViewsVisibility(int position) {
        if (isDisplayingLastPage(position)) {
            mTutorialDialogFragment.hideTutorialTitle();
            mTutorialDialogFragment.showBottomCloseButton();
        } else {
            mTutorialDialogFragment.showTutorialTitle();
            mTutorialDialogFragment.hideBottomCloseButton();
        }
    }

    private boolean isDisplayingLastPage(int position) {
        // The last page index is size - 1; with 3 images only position 2 qualifies. Null content
        // counts as the last page. With an empty list, -1 never matches a position.
        return mTutorialContent != null ? position == (mTutorialContent.getImageUris().size() - 1) : true;
    }

    public void closeButtonClicked() {
        sendAnalyticsForClosingDialog();
        mTutorialDialogFragment.dismiss();
    }

    /**
     * Only analytics are sent here; the dialog itself handles the dismissal on back press.
     */
    public void onBackPressed() {
        sendAnalyticsForClosingDialog();
    }

    public void sendAnalyticsForClosingDialog() {
        // getCurrentItem is zero-based, so the +1 reports the first page as "1".
        int currentPageNumber = mTutorialDialogFragment.getViewPager().getCurrentItem() + 1;
        IllicoApplication.getDefaultTracker().send("Profils et préférences", "Intersticiel - Fermeture", String.valueOf(currentPageNumber));
        IllicoApplication.getDefaultTracker().sendUserTiming("Profils et préférences", "Intersticiel - Durée consultation", mTutorialViewingDurationInSeconds, String.valueOf(currentPageNumber));
    }

    public void onResume(){
        // The first tick comes one second after resume, so a stay of under a second records 0.
        mTutorialViewingDurationHandler.postDelayed(mTutorialViewingDurationRunnable, 1000);
    }

    public void onPause(){
        mTutorialViewingDurationHandler.removeCallbacks(mTutorialViewingDurationRunnable);
    }

    public int getTutorialViewingDuration() {
        return mTutorialViewingDurationInSeconds;
    }

    /**
     * Lets a caller put back a previously read count so that timing continues from it instead of
     * from 0.
     */
    public void setTutorialViewingDuration(int mTutorialViewingDurationInSeconds) {
        this.mTutorialViewingDurationInSeconds = mTutorialViewingDurationInSeconds;
    }

    private boolean shouldHideViewPagerIndicator(int numberOfViewPagerPages) {
        return numberOfViewPagerPages < MINIMUM_NUMBER_OF_PAGES_NEEDED_TO_SHOW_VIEW_PAGER_INDICATOR;
    }

}
