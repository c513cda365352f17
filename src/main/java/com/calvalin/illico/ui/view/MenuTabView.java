/*
 * A tab strip of radio buttons in which each button carries a page URL as its tag, and checking
 * one loads that page's sections and buckets. A checked tab is first looked up in mPageCache; on a
 * miss it is fetched with an HTTP GET, and the parsed Page is cached once it is displayed. Results
 * are handed to the MenuTabListener, which must be set before any tab is checked because the
 * listener is called without a null test. Before each new load, pending requests are cancelled
 * using the tag prefix set by initPresenter.
 */
package com.calvalin.illico.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.dynatrace.android.callback.Callback;
import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.eventbus.MenuTabSelectedEvent;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;
import com.calvalin.illico.ui.adapter.LandingVodBucketsDownloadManager;
import com.calvalin.illico.ui.presenter.MenuTabViewPresenter;
import com.calvalin.illico.utils.ContextUnwrapper;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * The view for menu tab
 *
 * @link MenuTabViewPresenter
 */
public class MenuTabView extends RelativeLayout {

    private RadioGroup mRadioGroup;
    /**
     * Receives every display change: adapter reset, loading removal, page display and
     * refresh-section swaps.
     */
    private MenuTabListener mMenuTabListener;
    private MenuTabViewPresenter mMenuTabViewPresenter;
    /**
     * Prefix joined with CALL_MENU_TAB_ITEM_TAG or the bucket tag, so that cancelling only hits
     * this view's requests.
     */
    private String mIllicoOkHttpRequestTag;
    /**
     * Keyed by a button's tag, which is the URL passed to addRadioButton, so each tab's page is
     * fetched at most once until clearPageCache.
     */
    private Map<Object, Page> mPageCache = new HashMap<>();

    /**
     * Suffix that groups this view's menu tab page requests so they can be cancelled together.
     */
    public static final String CALL_MENU_TAB_ITEM_TAG = "CALL_MENU_TAB_ITEM_TAG";

    public MenuTabView(Context context) {
        super(context);
        init();
    }

    public MenuTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Attaching the layout to this view must come before initViews, which looks up the radio
        // group inside it.
        inflate(this.getContext(), R.layout.landing_vod_menu_tab_view, this);
        initViews();
    }

    public void setMenuTabListener(MenuTabListener menuTabListener) {
        mMenuTabListener = menuTabListener;
    }

    public void initPresenter(Page.Section section, String illicoOkHttpRequestTag) {
        mIllicoOkHttpRequestTag = illicoOkHttpRequestTag;
        mMenuTabViewPresenter = new MenuTabViewPresenter(this, section);
    }

    private void initViews() {
        mRadioGroup = (RadioGroup) findViewById(R.id.filter_group);
        // The radio group's check listener, not the buttons' click listeners, drives page loading.
        mRadioGroup.setOnCheckedChangeListener(getMenuTabCheckChangeListener());
    }

    public void addRadioButton(String title, String url, final boolean shouldPerformOnClick) {
        final RadioButton rb = (RadioButton) inflate(getContext(), R.layout.landing_vod_menu_tab_view_radio_item, null);
        rb.setText(title);
        // The tag doubles as the request URL and as the mPageCache key.
        rb.setTag(url);
        rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The Callback enter and exit calls bracket the click for instrumentation; the
                // handler itself only sends the subsection name as a navigation event.
                Callback.onClick_ENTER(v);
            	String subsectionName = (String) rb.getText();
    			IllicoApplication.getDefaultTracker().send("Navigation", "Onglet/filtres",subsectionName);
                Callback.onClick_EXIT();
            }
        });
        // Weight 1 gives each button an equal share of the group's space.
        mRadioGroup.addView(rb, new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT, 1));
        if (shouldPerformOnClick) {
            // The click is deferred until the first layout pass, after the button has been laid
            // out; the listener removes itself, so the click happens once.
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Clicking an unchecked radio button checks it, which fires the group listener
                    // and starts loading that tab.
                    rb.performClick();
                }
            });
        }
    }

    public void addSeparator() {
        // The separator is added to the radio group between buttons; it is never a checked view,
        // so the listener never looks it up.
        View view = inflate(getContext(), R.layout.landing_vod_menu_tab_separator, null);
        mRadioGroup.addView(view);
    }

    private RadioGroup.OnCheckedChangeListener getMenuTabCheckChangeListener() {
        return new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The adapter is reset on every check change, even when the tab has no URL tag and
                // nothing is loaded.
                mMenuTabListener.resetAdapter();
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                if (radioButton.isChecked() && radioButton.getTag() != null) {
                    // Cancelling pending bucket and tab requests first keeps a slow response for
                    // the previous tab from landing after the new tab is shown.
                    IllicoOkHttpRequest.cancelRequestsByTag(mIllicoOkHttpRequestTag + LandingVodBucketsDownloadManager.CALL_BUCKET_ITEMS_TAG);
                    IllicoOkHttpRequest.cancelRequestsByTag(mIllicoOkHttpRequestTag + CALL_MENU_TAB_ITEM_TAG);
                    Page cachedPage = mPageCache.get(radioButton.getTag());
                    if (cachedPage == null) {
                        IllicoOkHttpRequest.doGet(getContext(), String.valueOf(radioButton.getTag()), null, getIllicoOkHttpCallBackMenuTabItem(radioButton.getTag()), mIllicoOkHttpRequestTag + CALL_MENU_TAB_ITEM_TAG);
                    }
                    else {
                        // Only the cache path posts MenuTabSelectedEvent; the network path updates
                        // the list from its callback without posting it.
                        EventBus.getDefault().post(new MenuTabSelectedEvent(mIllicoOkHttpRequestTag));
                        updateBucketList(cachedPage);
                    }
                }
            }
        };
    }

    private void updateBucketList(Page page) {
        // The loading section is removed before the page views are added.
        mMenuTabListener.removeLoadingSection();
        mMenuTabListener.addSectionsSubSectionAndBucketView(page);
    }

    private IllicoOkHttpCallBack getIllicoOkHttpCallBackMenuTabItem(final Object tag) {
        return new IllicoOkHttpCallBack(getContext(), new TypeToken<JsonResponse<Page>>() {
        }.getType()) {
            @Override
            public void onValidResponseCode(final JsonResponse<?> jsonResponse) {
                // Network callbacks run off the UI thread, so view updates are posted to the
                // activity; if the context does not unwrap to an activity, the response is
                // dropped.
                Activity activity = ContextUnwrapper.getActivity(getContext());
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateBucketList((Page) jsonResponse.getEntity());
                            // The page is cached only after a valid response, so a failed load is
                            // retried the next time the tab is checked.
                            mPageCache.put(tag, (Page) jsonResponse.getEntity());
                        }
                    });
                }
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int statusCode, String message) {
                Activity activity = ContextUnwrapper.getActivity(getContext());
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any existing refresh section is removed before one is added, so
                            // repeated failures leave a single refresh section in place of the
                            // loading one.
                            mMenuTabListener.removeRefreshSection();
                            mMenuTabListener.removeLoadingSection();
                            mMenuTabListener.addRefreshSection();
                        }
                    });
                }
            }
        };
    }

    public void performRefresh() {
        // Re-runs the selection logic for the currently checked tab without changing its checked
        // state; it serves the cached page unless clearPageCache ran first.
        getMenuTabCheckChangeListener().onCheckedChanged(mRadioGroup, mRadioGroup.getCheckedRadioButtonId());
    }

    public void clearPageCache() {
        mPageCache.clear();
    }

    public interface MenuTabListener {
        void removeLoadingSection();

        void addSectionsSubSectionAndBucketView(Page page);

        void removeRefreshSection();

        void addRefreshSection();

        void resetAdapter();
    }
}
