/*
 * Lays out a row of content tiles under a title view. Phones get three tiles; tablets get five,
 * arranged as one double-size tile plus a two-by-two grid of single tiles. init inflates the
 * layout, collects the tiles into mContentViewList and builds a BucketViewPresenter over this
 * view, which then drives it through the public setters and reset methods. managePreDraw must run
 * before drawLeftLayout, drawMiddleLayout or drawRightLayout, because those act only once mWidth
 * is known and they read the tile sizes it derives. The arrangement they choose is remembered and
 * passed to the presenter by initBucket.
 */
package com.calvalin.illico.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.ui.adapter.VodBucketListBaseAdapter;
import com.calvalin.illico.ui.presenter.BucketViewPresenter;

import java.util.ArrayList;
import java.util.List;

public class BucketView extends RelativeLayout {

    /**
     * Single-tile size on tablets, derived from mWidth in managePreDraw; the large tile is twice
     * each dimension, and rowHeightDouble keeps the height before it is cast to int.
     */
    int contentViewWidth;
    int contentViewHeight;
    double rowHeightDouble;


    private ContentView contentView1;
    private ContentView contentView2;
    private ContentView contentView3;
    private ContentView contentView4;
    private ContentView contentView5;

    private BucketTitleView mBucketTitleView;
    private BucketViewPresenter mBucketViewPresenter;
    /**
     * Tiles in screen order, with 3 entries on phones and 5 on tablets; addContentsToContentViews
     * and resetContentViews walk this list, so its order decides which content lands in which
     * tile.
     */
    private List<ContentView> mContentViewList = new ArrayList<>();
    private View mBucketItemsContainer;

    /**
     * Container size in pixels; both being zero means not yet measured, which managePreDraw uses
     * to decide whether to wait for a draw pass.
     */
    private int mWidth, mHeight;
    /**
     * Last large-tile arrangement applied; stays NONE until a draw*Layout call runs with mWidth
     * above zero.
     */
    private VodBucketListBaseAdapter.LandingVodBucketDisplayType mCurrentBucketPosition = VodBucketListBaseAdapter.LandingVodBucketDisplayType.NONE;
    private boolean mIsTablet = false;

    public BucketView(Context context) {
        super(context);
        init();
    }

    public BucketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The fourth and fifth tiles are looked up only on tablets, so on phones contentView4 and
        // contentView5 stay null.
        mIsTablet = getResources().getBoolean(R.bool.is_tablet);
        inflate(getContext(), R.layout.landing_vod_sub_section_bucket, this);
        mBucketTitleView = (BucketTitleView) findViewById(R.id.bucket_title_view);
        mBucketItemsContainer = findViewById(R.id.bucket_items_container);
        contentView1 = (ContentView) mBucketItemsContainer.findViewById(R.id.content_view_1);
        contentView2 = (ContentView) mBucketItemsContainer.findViewById(R.id.content_view_2);
        contentView3 = (ContentView) mBucketItemsContainer.findViewById(R.id.content_view_3);
        if (mIsTablet) {
            contentView4 = (ContentView) mBucketItemsContainer.findViewById(R.id.content_view_4);
            contentView5 = (ContentView) mBucketItemsContainer.findViewById(R.id.content_view_5);
        }
        addContentViewsToList();
        // Created after the tiles are found and listed, so everything this view exposes to the
        // presenter is ready.
        mBucketViewPresenter = new BucketViewPresenter(this, mIsTablet);
    }

    private void addContentViewsToList() {
        mContentViewList.add(contentView1);
        mContentViewList.add(contentView2);
        mContentViewList.add(contentView3);
        if (mIsTablet) {
            mContentViewList.add(contentView4);
            mContentViewList.add(contentView5);
        }
    }

    /**
     * On the first call both stored dimensions are zero, so sizing waits for the next pre-draw
     * pass, when the container has a measured width; later calls reuse the stored size and only
     * recompute tile sizes. Tablet example: width 1600 gives 1600 / 1.777… ≈ 900, so mHeight ≈
     * 450, tiles of 400 × 225 and a large tile of 800 × 450. The large tile plus two columns of
     * small tiles then fill 1600 × 450.
     */
    public void managePreDraw() {
        if (mWidth == 0 && mHeight == 0) {
            mBucketItemsContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself first so it runs on one pass only; left
                    // registered, it would recompute and relayout on every frame.
                    mBucketItemsContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                    mWidth = mBucketItemsContainer.getWidth();
                    if (mIsTablet) {
                        mHeight = (int) (mWidth / 1.7777777777777777) / 2;
                        contentViewWidth = mWidth / 4;
                        rowHeightDouble = contentViewWidth / 1.7777777777777777;
                        contentViewHeight = (int) rowHeightDouble;
                    } else {
                        // On phones the container keeps the height it measured; only tablets force
                        // the 16:9-derived height.
                        mHeight = mBucketItemsContainer.getHeight();
                    }
                    mBucketItemsContainer.getLayoutParams().width = mWidth;
                    mBucketItemsContainer.getLayoutParams().height = mHeight;
                    // requestLayout makes the new layout params take effect on the next layout
                    // pass.
                    mBucketItemsContainer.requestLayout();
                    // Returning false skips this frame so the next one draws at the new size.
                    return false;
                }
            });
        } else {
            // The stored size is reused without another measure, so a size set through
            // setContainerItemW/H is applied as is.
            if (mIsTablet) {
                contentViewWidth = mWidth / 4;
                rowHeightDouble = contentViewWidth / 1.7777777777777777;
                contentViewHeight = (int) rowHeightDouble;
            }
            mBucketItemsContainer.getLayoutParams().width = mWidth;
            mBucketItemsContainer.getLayoutParams().height = mHeight;
        }
    }

    /**
     * Hands the presenter the arrangement from the most recent draw*Layout call, so calling a draw
     * method first changes what it receives; before any such call it is NONE.
     */
    public void initBucket(VodBucketListBaseAdapter.LandingVodRowItem vodRowItem, OnClickListener mOnLandingVodRowItemClickListener) {
        mBucketViewPresenter.initBucket(vodRowItem, mOnLandingVodRowItemClickListener, mCurrentBucketPosition);
    }

    /**
     * Fills tiles in list order with the content of the same index. Tiles beyond the list, or all
     * tiles when it is null, stay invisible on tablets, keeping their space in the grid, and stay
     * visible on phones. Example: a tablet given 3 contents fills tiles 1–3 and hides tiles 4 and
     * 5. Contents beyond the tile count are ignored.
     */
    public void addContentsToContentViews(List<Content> contentList) {
        if (mContentViewList != null && !mContentViewList.isEmpty()) {
            for (int i = 0; i < mContentViewList.size(); i++) {
                if (contentList != null && i < contentList.size()) {
                    mContentViewList.get(i).setValues(contentList.get(i));
                    mContentViewList.get(i).setVisibility(View.VISIBLE);
                } else {
                    if (mIsTablet) {
                        mContentViewList.get(i).setVisibility(View.INVISIBLE);
                    } else {
                        mContentViewList.get(i).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    public void resetBucket() {
        mBucketViewPresenter.resetBucket();
    }

    public void resetBucketTitleView() {
        mBucketTitleView.resetBucketTitleView();
    }

    /**
     * Blanks every tile and hides it with INVISIBLE, so the tiles still hold their space until
     * addContentsToContentViews shows them again.
     */
    public void resetContentViews() {
        for (ContentView contentView : mContentViewList) {
            contentView.blankImageView();
            contentView.blankContentViewPlayButton();
            contentView.blankText();
            contentView.setVisibility(View.INVISIBLE);
            contentView.blankClickListener();
            contentView.blankSelection();
        }
    }

    public void setBucketTitleViewValues(Page.Section bucketTitleSection) {
        mBucketTitleView.setValues(bucketTitleSection);
    }

    public void hideViewAllButton() {
        mBucketTitleView.hideViewAllButton();
    }

    public void showViewAllButton() {
        mBucketTitleView.showViewAllButton();
    }

    public int getContainerItemW() {
        return mWidth;
    }

    /**
     * Setting either dimension to a non-zero value before managePreDraw makes it skip the pre-draw
     * wait and use these values.
     */
    public void setContainerItemW(int containerItemW) {
        this.mWidth = containerItemW;
    }

    public int getContainerItemH() {
        return mHeight;
    }

    public void setContainerItemH(int containerItemH) {
        this.mHeight = containerItemH;
    }

    /**
     * Places the large HD tile first, with two columns of SD tiles to its right: tile 2 over 3,
     * then tile 4 over 5. It uses all five tiles, so it is for tablets only, and it does nothing
     * until managePreDraw has stored a width above zero.
     */
    public void drawLeftLayout() {
        if (mWidth > 0) {
            mCurrentBucketPosition = VodBucketListBaseAdapter.LandingVodBucketDisplayType.LEFT;
            RelativeLayout.LayoutParams contentViewLP1 = new RelativeLayout.LayoutParams(contentViewWidth * 2, contentViewHeight * 2);
            contentView1.setLayoutParams(contentViewLP1);
            contentView1.setBackgroundImageQuality(ContentView.BackgroundImageQuality.HD);
            RelativeLayout.LayoutParams contentViewLP2 = new RelativeLayout.LayoutParams(contentViewWidth, contentViewHeight);
            // RIGHT_OF and BELOW are resolved against sibling ids, so each tile's position depends
            // on the tile it references, not on the order the params are set.
            contentViewLP2.addRule(RelativeLayout.RIGHT_OF, contentView1.getId());
            contentView2.setLayoutParams(contentViewLP2);
            contentView2.setBackgroundImageQuality(ContentView.BackgroundImageQuality.SD);
            RelativeLayout.LayoutParams contentViewLP3 = new RelativeLayout.LayoutParams(contentViewWidth, contentViewHeight);
            contentViewLP3.addRule(RelativeLayout.RIGHT_OF, contentView1.getId());
            contentViewLP3.addRule(RelativeLayout.BELOW, contentView2.getId());
            contentView3.setLayoutParams(contentViewLP3);
            contentView3.setBackgroundImageQuality(ContentView.BackgroundImageQuality.SD);
            RelativeLayout.LayoutParams contentViewLP4 = new RelativeLayout.LayoutParams(contentViewWidth, contentViewHeight);
            contentViewLP4.addRule(RelativeLayout.RIGHT_OF, contentView2.getId());
            contentView4.setLayoutParams(contentViewLP4);
            contentView4.setBackgroundImageQuality(ContentView.BackgroundImageQuality.SD);
            RelativeLayout.LayoutParams contentViewLP5 = new RelativeLayout.LayoutParams(contentViewWidth, contentViewHeight);
            contentViewLP5.addRule(RelativeLayout.RIGHT_OF, contentView2.getId());
            contentViewLP5.addRule(RelativeLayout.BELOW, contentView4.getId());
            contentView5.setLayoutParams(contentViewLP5);
            contentView5.setBackgroundImageQuality(ContentView.BackgroundImageQuality.SD);
        }
    }

    /**
     * Same grid with the large HD tile in the middle: tiles 1 and 2 are stacked on the left, tile
     * 3 is at double size to their right, and tiles 4 over 5 sit to its right.
     */
    public void drawMiddleLayout() {
        if (mWidth > 0) {
            mCurrentBucketPosition = VodBucketListBaseAdapter.LandingVodBucketDisplayType.MIDDLE;
            RelativeLayout.LayoutParams contentViewLP1 = new RelativeLayout.LayoutParams(contentViewWidth, contentViewHeight);
            contentView1.setLayoutParams(contentViewLP1);
            contentView1.setBackgroundImageQuality(ContentView.BackgroundImageQuality.SD);
            RelativeLayout.LayoutParams contentViewLP2 = new RelativeLayout.LayoutParams(contentViewWidth, contentViewHeight);
            contentViewLP2.addRule(RelativeLayout.BELOW, contentView1.getId());
            contentView2.setLayoutParams(contentViewLP2);
            contentView2.setBackgroundImageQuality(ContentView.BackgroundImageQuality.SD);
            RelativeLayout.LayoutParams contentViewLP3 = new RelativeLayout.LayoutParams(contentViewWidth * 2, contentViewHeight * 2);
            contentViewLP3.addRule(RelativeLayout.RIGHT_OF, contentView1.getId());
            contentView3.setLayoutParams(contentViewLP3);
            contentView3.setBackgroundImageQuality(ContentView.BackgroundImageQuality.HD);
            RelativeLayout.LayoutParams contentViewLP4 = new RelativeLayout.LayoutParams(contentViewWidth, contentViewHeight);
            contentViewLP4.addRule(RelativeLayout.RIGHT_OF, contentView3.getId());
            contentView4.setLayoutParams(contentViewLP4);
            contentView4.setBackgroundImageQuality(ContentView.BackgroundImageQuality.SD);
            RelativeLayout.LayoutParams contentViewLP5 = new RelativeLayout.LayoutParams(contentViewWidth, contentViewHeight);
            contentViewLP5.addRule(RelativeLayout.RIGHT_OF, contentView3.getId());
            contentViewLP5.addRule(RelativeLayout.BELOW, contentView4.getId());
            contentView5.setLayoutParams(contentViewLP5);
            contentView5.setBackgroundImageQuality(ContentView.BackgroundImageQuality.SD);
        }
    }

    /**
     * Large HD tile on the right: tiles 1 over 2 form the first column, 3 over 4 the second, and
     * tile 5 sits at double size right of them.
     */
    public void drawRightLayout() {
        if (mWidth > 0) {
            mCurrentBucketPosition = VodBucketListBaseAdapter.LandingVodBucketDisplayType.RIGHT;
            RelativeLayout.LayoutParams contentViewLP1 = new RelativeLayout.LayoutParams(contentViewWidth, contentViewHeight);
            contentView1.setLayoutParams(contentViewLP1);
            contentView1.setBackgroundImageQuality(ContentView.BackgroundImageQuality.SD);
            RelativeLayout.LayoutParams contentViewLP2 = new RelativeLayout.LayoutParams(contentViewWidth, contentViewHeight);
            contentViewLP2.addRule(RelativeLayout.BELOW, contentView1.getId());
            contentView2.setLayoutParams(contentViewLP2);
            contentView2.setBackgroundImageQuality(ContentView.BackgroundImageQuality.SD);
            RelativeLayout.LayoutParams contentViewLP3 = new RelativeLayout.LayoutParams(contentViewWidth, contentViewHeight);
            contentViewLP3.addRule(RelativeLayout.RIGHT_OF, contentView1.getId());
            contentView3.setLayoutParams(contentViewLP3);
            contentView3.setBackgroundImageQuality(ContentView.BackgroundImageQuality.SD);
            RelativeLayout.LayoutParams contentViewLP4 = new RelativeLayout.LayoutParams(contentViewWidth, contentViewHeight);
            contentViewLP4.addRule(RelativeLayout.RIGHT_OF, contentView1.getId());
            contentViewLP4.addRule(RelativeLayout.BELOW, contentView3.getId());
            contentView4.setLayoutParams(contentViewLP4);
            contentView4.setBackgroundImageQuality(ContentView.BackgroundImageQuality.SD);
            RelativeLayout.LayoutParams contentViewLP5 = new RelativeLayout.LayoutParams(contentViewWidth * 2, contentViewHeight * 2);
            contentViewLP5.addRule(RelativeLayout.RIGHT_OF, contentView3.getId());
            contentView5.setLayoutParams(contentViewLP5);
            contentView5.setBackgroundImageQuality(ContentView.BackgroundImageQuality.HD);
        }
    }

    /**
     * The refresh view is looked up on each call; if the inflated layout has no view with that id,
     * these methods do nothing.
     */
    public void showRefresh() {
        View refreshLayout = findViewById(R.id.refresh_layout);
        if (refreshLayout != null) {
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideRefresh() {
        View refreshlayout = findViewById(R.id.refresh_layout);
        if (refreshlayout != null) {
            refreshlayout.setVisibility(View.GONE);
        }
    }

    /**
     * The try-again button is wired only when the refresh view exists, and it is then looked up
     * from this view.
     */
    public void setRefreshClickListenerForBucket(OnClickListener onClickListener) {
        if (findViewById(R.id.refresh_layout) != null) {
            Button refreshButton = (Button) findViewById(R.id.button_try_again);
            refreshButton.setOnClickListener(onClickListener);
        }
    }
}
