/*
 * Carousel pager that downloads its contents while its adapter is empty, centres on the middle
 * item and auto-advances every four seconds. initCarrousel issues a GET whose callback pushes the
 * list into CarrouselViewPagerAdapter on the UI thread and jumps to the middle page. The
 * auto-swipe runnable reposts itself. It starts when the window becomes visible or scrolling goes
 * idle, and it stops when the window is hidden, the view detaches or a scroll begins. On tablets
 * the pager is padded by a quarter of the screen width on each side, and CarrouselPageTransformer
 * dims the neighbouring pages.
 */
package com.calvalin.illico.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;
import com.calvalin.illico.ui.adapter.CarrouselViewPagerAdapter;
import com.calvalin.illico.utils.ContextUnwrapper;
import com.calvalin.illico.utils.DisplayInfo;

import java.lang.reflect.Field;
import java.util.List;

public class CarrouselViewPager extends ViewPager {

    public static final String CALL_CARROUSEL_TAG = "CarrouselViewPager";

    /**
     * Set while a request is in flight so repeated initCarrousel calls issue no duplicate
     * download; both callback paths clear it.
     */
    private boolean mIsDownloadingContents;

    private final String mIllicoOkHttpRequestTag;

    // auto swipe
    private static final int VIEW_PAGER_AUTO_SWIPE_DELAY = 4000;
    private Handler mAutoSwipeHandler = new Handler();
    /**
     * Each run moves one page forward with animation and reschedules itself, so a single post
     * keeps swiping until removed.
     */
    private Runnable mAutoSwipeRunnable = new Runnable() {
        @Override
        public void run() {
            setCurrentItem(getCurrentItem() + 1, true);
            mAutoSwipeHandler.postDelayed(this, VIEW_PAGER_AUTO_SWIPE_DELAY);
        }
    };

    /**
     * Computed once at class load from the screen width. Example: width 1280 gives a tablet page
     * of 640 × 360 with 320 px side padding, and a phone pager about 720 high.
     */
    private static final int VIEW_PAGER_ITEM_WIDTH_ON_TABLET = DisplayInfo.getScreenWidth() / 2;
    private static final int VIEW_PAGER_ITEM_HEIGHT_ON_TABLET = (int)(VIEW_PAGER_ITEM_WIDTH_ON_TABLET / 1.7777777777777777);
    private static final int VIEW_PAGER_ITEM_HEIGHT_ON_PHONE = (int)(DisplayInfo.getScreenWidth() / 1.7777777777777777);

    public CarrouselViewPager(Context context, String illicoOkHttpRequestTag) {
        super(context);
        mIllicoOkHttpRequestTag = illicoOkHttpRequestTag;

        boolean mIsTablet = getResources().getBoolean(R.bool.is_tablet);
        if (mIsTablet) {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, VIEW_PAGER_ITEM_HEIGHT_ON_TABLET));
            setClipToPadding(false);
            // Half-page padding on each side with clipToPadding off lets the neighbouring pages
            // show beside the centred one.
            setPadding((VIEW_PAGER_ITEM_WIDTH_ON_TABLET / 2), 0, (VIEW_PAGER_ITEM_WIDTH_ON_TABLET / 2), 0);
        } else {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, VIEW_PAGER_ITEM_HEIGHT_ON_PHONE));
        }

        setPageTransformer(true, new CarrouselPageTransformer(mIsTablet));
        setAdapter(new CarrouselViewPagerAdapter(getContext()));
        addDefaultPageChangeListener();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Auto-swipe runs only while the window is visible, so no page changes are posted for a
        // hidden screen.
        if (visibility == VISIBLE) {
            startAutoSwipe();
        } else {
            stopAutoSwipe();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoSwipe();
    }

    public void startAutoSwipe() {
        // Removing first keeps at most one pending run, so repeated calls restart the 4 s delay
        // instead of stacking swipes.
        mAutoSwipeHandler.removeCallbacks(mAutoSwipeRunnable);
        mAutoSwipeHandler.postDelayed(mAutoSwipeRunnable, VIEW_PAGER_AUTO_SWIPE_DELAY);
    }

    public void stopAutoSwipe() {
        mAutoSwipeHandler.removeCallbacks(mAutoSwipeRunnable);
    }

    public void initCarrousel(Page.Section carrouselViewPagerSection) {
        // Fetches only when the adapter is empty and no request is pending; the request tag is the
        // caller's tag plus CALL_CARROUSEL_TAG.
        if (getAdapter().getCount() <= 0 && !mIsDownloadingContents) {
            IllicoOkHttpRequest.doGet(getContext(), carrouselViewPagerSection.getContentDownloadURL(), null, getIllicoOkHttpCallBack(), mIllicoOkHttpRequestTag + CALL_CARROUSEL_TAG);
            mIsDownloadingContents = true;
        }

    }

    private IllicoOkHttpCallBack getIllicoOkHttpCallBack() {
        return new IllicoOkHttpCallBack(getContext(), new TypeToken<JsonResponse<List<Content>>>() {}.getType()) {
            @Override
            public void onValidResponseCode(JsonResponse<?> result) {
                // The flag is cleared before the list is checked, so an empty or failed response
                // lets the next initCarrousel try again.
                mIsDownloadingContents = false;
                final List<Content> contents = (List<Content>) result.getEntity();
                if (contents != null && contents.size() > 0) {
                    // The update is posted to the UI thread through the hosting Activity; if no
                    // Activity can be found from the context, the contents are dropped.
                    Activity activity = ContextUnwrapper.getActivity(CarrouselViewPager.this.getContext());
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateCarrouselViewPagerAdapter(contents);
                            }
                        });
                    }

                }
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> result, int responseCode, String errorDescription) {
                mIsDownloadingContents = false;
            }
        };
    }

    private void updateCarrouselViewPagerAdapter(List<Content> contents) {
        ((CarrouselViewPagerAdapter) getAdapter()).setValues(contents);
        setDefaultCurrentItem();
    }

    public void setDefaultCurrentItem() {
        // Starts at the middle index, so the user can swipe both ways; for example, 7 items open
        // on page 3.
        setCurrentItem(getAdapter().getCount() / 2, false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // force layout
        try {
            // Clears ViewPager's private first-layout flag by reflection after each attach so it
            // treats the pager as already laid out; if the field is missing or inaccessible, the
            // error is printed and attach continues.
            Field mFirstLayout = ViewPager.class.getDeclaredField("mFirstLayout");
            mFirstLayout.setAccessible(true);
            mFirstLayout.set(this, false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void setValues(List<Content> contents) {
        // Unlike the download path, this replaces contents without moving to the middle page; null
        // is ignored.
        if (contents != null) {
            ((CarrouselViewPagerAdapter) getAdapter()).setValues(contents);
        }
    }

    public void addDefaultPageChangeListener() {
        addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Any scroll, including the animated auto-swipe itself, stops the timer, and
                // reaching idle restarts it with a full delay.
                if (state == SCROLL_STATE_IDLE) {
                    startAutoSwipe();
                } else {
                    stopAutoSwipe();
                }
            }
        });
    }
}
