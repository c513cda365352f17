/*
 * Fills one VOD bucket row in a BucketView from a LandingVodRowItem. initBucket stores the row
 * item and the caller's display position and sets the refresh listener. When contents exist, it
 * then fills the title and content views and switches between the no-data refresh message and the
 * contents. Content updates are posted to the activity's UI thread, found through
 * ContextUnwrapper, and nothing is updated when no activity is found. The view-all button appears
 * only when contents exceed 5 on tablet or 3 on mobile, and tablets may also redraw the bucket
 * layout.
 */
package com.calvalin.illico.ui.presenter;

import android.app.Activity;
import android.view.View;

import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.ui.adapter.VodBucketListBaseAdapter;
import com.calvalin.illico.ui.view.BucketView;
import com.calvalin.illico.utils.ContextUnwrapper;

import java.util.List;

public class BucketViewPresenter {

    /**
     * A tablet bucket holds up to 5 contents without a view-all button.
     */
    private final int TABLET_NUMBER_OF_CONTENTS = 5;
    private final int MOBILE_NUMBER_OF_CONTENTS = 3;

    private final boolean mIsTablet;
    private BucketView mBucketView;
    private VodBucketListBaseAdapter.LandingVodRowItem mLandingVodRowItem;
    /**
     * The layout the bucket currently draws, given by the caller; it is compared with the row
     * item's type to decide whether to redraw.
     */
    private VodBucketListBaseAdapter.LandingVodBucketDisplayType mCurrentBucketPosition;

    public BucketViewPresenter(BucketView bucketView, boolean isTablet) {
        mBucketView = bucketView;
        mIsTablet = isTablet;
    }

    public void initBucket(VodBucketListBaseAdapter.LandingVodRowItem landingVodRowItem, View.OnClickListener onRefreshClickListener,
                           VodBucketListBaseAdapter.LandingVodBucketDisplayType currentBucketPosition) {

        mLandingVodRowItem = landingVodRowItem;

        setRefreshClickListenerForBucket(onRefreshClickListener);
        mCurrentBucketPosition = currentBucketPosition;

        // A null or empty list skips the title and contents.
        if (landingVodRowItem.contents != null && !landingVodRowItem.contents.isEmpty()) {
            setBucketTitleViewValues(landingVodRowItem.section);
            setContentViewsValues(landingVodRowItem.contents);
        }
        // Always runs: a null or non-empty list hides the refresh message, and only an empty
        // non-null list shows it.
        toggleContentsNoDataFoundMessageVisibility(landingVodRowItem.contents);
    }

    public void setRefreshClickListenerForBucket(View.OnClickListener onRefreshClickListener) {

        mBucketView.setRefreshClickListenerForBucket(onRefreshClickListener);
    }

    public void setBucketTitleViewValues(Page.Section section) {

        mBucketView.setBucketTitleViewValues(section);
    }

    /**
     * Updates the view-all button, the tablet layout and the content views on the UI thread.
     */
    public void setContentViewsValues(final List<Content> contents) {

        // All view changes run inside one runnable on the UI thread, so the view-all state, layout
        // and contents change together.
        final Activity activity = ContextUnwrapper.getActivity(mBucketView.getContext());
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    manageViewAllButtonVisibility(contents);
                    if (mIsTablet) {
                        manageTabletLayout(contents);
                    }
                    mBucketView.addContentsToContentViews(contents);
                }
            });
        }
    }

    private void toggleContentsNoDataFoundMessageVisibility(final List<Content> contents) {

        Activity activity = ContextUnwrapper.getActivity(mBucketView.getContext());
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (contents == null || !contents.isEmpty()) {
                        mBucketView.hideRefresh();
                    } else {
                        mBucketView.showRefresh();
                    }
                }
            });
        }
    }

    /**
     * Example: on mobile, 3 contents hide view-all and 4 show it; on tablet, 5 hide it and 6 show
     * it.
     */
    private void manageViewAllButtonVisibility(List<Content> contents) {

        if (mIsTablet) {
            if (contents.size() <= TABLET_NUMBER_OF_CONTENTS) {
                mBucketView.hideViewAllButton();
            } else {
                mBucketView.showViewAllButton();
            }
        } else {
            if (contents.size() <= MOBILE_NUMBER_OF_CONTENTS) {
                mBucketView.hideViewAllButton();
            } else {
                mBucketView.showViewAllButton();
            }
        }
    }

    /**
     * With 5 or fewer contents the bucket is forced to LEFT, and LEFT is written back into the row
     * item so later binds of that item also draw left. With more contents it redraws only when the
     * row item's type differs from the current position.
     */
    private void manageTabletLayout(List<Content> contents) {

        if (contents.size() <= TABLET_NUMBER_OF_CONTENTS) {
            if (mCurrentBucketPosition != VodBucketListBaseAdapter.LandingVodBucketDisplayType.LEFT) {
                mLandingVodRowItem.landingVodBucketDisplayType = VodBucketListBaseAdapter.LandingVodBucketDisplayType.LEFT;
                mBucketView.drawLeftLayout();
            }
        } else if (mCurrentBucketPosition != mLandingVodRowItem.landingVodBucketDisplayType) {
            drawLayout();
        }
    }

    /**
     * Runs on the calling thread, not through runOnUiThread.
     */
    public void resetBucket() {

        mBucketView.resetBucketTitleView();
        mBucketView.resetContentViews();
        mBucketView.hideRefresh();
    }

    /**
     * Does nothing without a row item; any type other than MIDDLE or RIGHT draws the left layout.
     */
    private void drawLayout() {

        if (mLandingVodRowItem != null) {
            switch (mLandingVodRowItem.landingVodBucketDisplayType) {
                case LEFT:
                    mBucketView.drawLeftLayout();
                    break;
                case MIDDLE:
                    mBucketView.drawMiddleLayout();
                    break;
                case RIGHT:
                    mBucketView.drawRightLayout();
                    break;
                default:
                    mBucketView.drawLeftLayout();
                    break;
            }
        }
    }
}
