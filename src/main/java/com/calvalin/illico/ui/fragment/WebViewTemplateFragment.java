/*
 * Shows the page of a NavigationLink in a WebView that is inflated once and then reused when the
 * view is rebuilt, and talks to the page's script through a JavaScript bridge. onCreateView reads
 * the arguments that newInstance stored, configures the WebView, registers the bridge object under
 * the configured "out" name and loads the link's URI, copying stored cookies in first for two
 * templates. Calls into the page are "javascript:" URLs on the "in" name: an 'init' reply when the
 * page calls the bridge, 'appWakeUp' on resume and 'updateData' when a SelectionUpdatedEvent
 * arrives. The fragment is registered on the EventBus only between onResume and onPause. Back
 * presses walk the WebView history before leaving the fragment, and onDestroy detaches and
 * destroys the WebView.
 */
package com.calvalin.illico.ui.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.IllicoConfiguration;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.BridgeInitParameters;
import com.calvalin.illico.data.business.Label;
import com.calvalin.illico.eventbus.SelectionUpdatedEvent;
import com.calvalin.illico.http.cookie.PersistentCookieStore;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.NavigationManager;
import com.calvalin.illico.ui.navigation.TemplateFactory;
import com.calvalin.illico.utils.EnpJavascriptInterface;
import com.calvalin.illico.utils.GsonUtils;
import com.calvalin.illico.utils.PreferencesHelper;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WebViewTemplateFragment extends Fragment {

    /**
     * Kept across onCreateView calls, so the inflated layout and its WebView, along with the page
     * history, are reused instead of rebuilt.
     */
    private View mBrowserRelativeLayoutView;

    private WebView mWebView;
    private NavigationLink mNavigationLink;
    private List<Label> mExtraLabelList;
    /**
     * Links to the same host as the navigation link load in this WebView, and links to any other
     * host go to an external app through ACTION_VIEW. Returning false when the view is null lets
     * the WebView load the URL itself.
     */
    private WebViewClient mWebviewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (view != null) {
                if (!isSameHostAsNavigationLink(url)) {
                    try {
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // no application can handle this link
                    }
                    // The link counts as handled even when no app could open it, so the WebView
                    // stays on the current page.
                    return true;
                }
                view.loadUrl(url);
                return true;
            }
            return false;
        }
    };

    /**
     * Hosts are compared ignoring case, so an upper-case host matches its lower-case form, but a
     * subdomain of the link's host does not. A null link, a null URI or url, or a base URI with no
     * host all count as a different host.
     */
    private boolean isSameHostAsNavigationLink(String url) {
        if (mNavigationLink == null || mNavigationLink.getUri() == null || url == null) {
            return false;
        }
        String baseHost = Uri.parse(mNavigationLink.getUri()).getHost();
        String host = Uri.parse(url).getHost();
        return baseHost != null && baseHost.equalsIgnoreCase(host);
    }

    public static WebViewTemplateFragment newInstance(NavigationLink navigationLink) {
        return newInstance(navigationLink, null);
    }

    /**
     * The label list is stored only when it is non-empty, so onCreateView reads null for both a
     * null list and an empty one. It is copied into an ArrayList because putParcelableArrayList
     * takes that type.
     */
    public static WebViewTemplateFragment newInstance(NavigationLink navigationLink, List<Label> extraLabelList) {
        WebViewTemplateFragment fragment = new WebViewTemplateFragment();

        Bundle bundle = new Bundle();
        if (extraLabelList != null && !extraLabelList.isEmpty()) {
            bundle.putParcelableArrayList("EXTRA_EXTRA_LABEL", new ArrayList<>(extraLabelList));
        }
        bundle.putParcelable("EXTRA_NAVIGATION_LINK", navigationLink);
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mNavigationLink = getArguments().getParcelable("EXTRA_NAVIGATION_LINK");
        mExtraLabelList = getArguments().getParcelableArrayList("EXTRA_EXTRA_LABEL");
        // If the link needs login and the user is not authenticated, the redirect is started, but
        // view creation carries on and the URL is still loaded.
        if (mNavigationLink.getRequiresLogin()) {
            if (!PreferencesHelper.isAuthenticated(getContext())) {
                NavigationManager.clearDataAndRedirectToLoginActivity(getContext());
            }
        }
        // Only the first call inflates and configures the view. Later calls, after the view was
        // torn down while the fragment lived on, reuse it and only reload the URL below.
        if (mBrowserRelativeLayoutView == null) {
            mBrowserRelativeLayoutView = inflater.inflate(R.layout.browser, container, false);

            mWebView = (WebView) mBrowserRelativeLayoutView.findViewById(R.id.webview);
            constructBaseWebView();

            // The page calls init with the name of a JavaScript callback. The reply is posted to
            // the WebView and calls the "in" function as ('init', {version, screen type from
            // is_tablet, extra labels as Gson JSON}, callback).
            EnpJavascriptInterface eji = new EnpJavascriptInterface(getActivity(), new EnpJavascriptInterface.EnpJavascriptCallback() {
                @Override
                public void initCalled(final String callbackName) {
                    final String screenTypeString = getResources().getBoolean(R.bool.is_tablet) ? "TABLET" : "MOBILE";
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            // onDestroy sets mWebView to null, so a reply posted after destruction
                            // does nothing.
                            if (mWebView != null) {
                                BridgeInitParameters initParam = new BridgeInitParameters(
                                        IllicoConfiguration.getInstance().getVersion(),
                                        screenTypeString,
                                        mExtraLabelList);
                                mWebView.loadUrl("javascript:" + IllicoConfiguration.getInstance().getEnpJsBridgeNameIn() + "('init',"
                                        + GsonUtils.getGson().toJson(initParam) + "," + callbackName + ")");
                            }
                        }
                    });
                }
            });
            // The bridge is registered before the first loadUrl, so the page can reach it as soon
            // as it starts.
            mWebView.addJavascriptInterface(eji, IllicoConfiguration.getInstance().getEnpJsBridgeNameOut());
            manageZoomLevelForSpecificTemplates();
        }

        // This runs on every onCreateView, so coming back to the fragment reloads the link's URI
        // instead of keeping the page where it was.
        if (mNavigationLink != null) {
            String url = mNavigationLink.getUri();
            manageCookiePersistanceForSpecificTemplates(url);
            if (mWebView != null) {
                mWebView.loadUrl(url);
            }
        }

        return mBrowserRelativeLayoutView;
    }

    /**
     * Every template except TAB_EPG_RESULT gets pinch zoom, with the on-screen zoom buttons
     * hidden.
     */
    private void manageZoomLevelForSpecificTemplates() {
        if (mNavigationLink.getTemplate() != TemplateFactory.Template.TAB_EPG_RESULT) {
            mWebView.getSettings().setSupportZoom(true);
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.getSettings().setDisplayZoomControls(false);
        }
    }

    /**
     * Only TAB_EPG_RESULT and WEBVIEW pages get the app's stored cookies. Other templates use
     * whatever the WebView's cookie store already holds.
     */
    public void manageCookiePersistanceForSpecificTemplates(String url) {
        if (mNavigationLink.getTemplate() == TemplateFactory.Template.TAB_EPG_RESULT ||
                mNavigationLink.getTemplate() == TemplateFactory.Template.WEBVIEW) {
            manageCookiePersistanceInWebView(url);
        }
    }

    private void constructBaseWebView() {
        // The transparent background lets the layout behind the WebView show through.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(mWebviewClient);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            // A request for a new window is routed back into this same WebView, so the new page
            // replaces the current one instead of opening a second view.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(mWebView);
                resultMsg.sendToTarget();
                return true;
            }
        });
    }

    /**
     * Replaces all WebView cookies with those from the app's persistent store, setting each
     * against the page URL with its own domain and path added. Nothing changes when the store
     * returns null.
     */
    private void manageCookiePersistanceInWebView(String url) {
        List<HttpCookie> cookies = PersistentCookieStore.getInstance(getActivity()).getCookies();
        if (cookies != null) {
            CookieManager cookieManager = CookieManager.getInstance();
            CookieSyncManager.createInstance(getActivity());

            // Clearing first drops cookies left from earlier pages, so only the stored set
            // remains.
            cookieManager.removeAllCookie();
            Callback.restoreCookies();

            cookieManager.setAcceptCookie(true);

            for (HttpCookie cookie : cookies) {
                cookieManager.setCookie(url,
                        cookie.toString() + "; domain=" + cookie.getDomain() + "; path=" + cookie.getPath());
            }
            // Pushes the new cookies to storage before loadUrl is called in onCreateView.
            CookieSyncManager.getInstance().sync();
        }

    }

    @Override
    public void onPause() {
        pauseWebViewMethod();
        // This pairs with register in onResume, so events are only delivered while the fragment is
        // resumed.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    private void pauseWebViewMethod() {
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // The WebView is resumed only when the fragment is visible.
        if (isVisible()) {
            resumeWebViewMethod();
        }
        // force focus
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acting only on ACTION_UP gives one history step per press. Returning false when
                // there is no history lets the activity handle the back press.
                if (event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_BACK) {

                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });
    }

    /**
     * After resuming, TAB_EPG_RESULT and WEBVIEW pages get 'appWakeUp' through the bridge.
     */
    private void resumeWebViewMethod() {
        if (mWebView != null) {
            mWebView.onResume();
            if (mNavigationLink.getTemplate() == TemplateFactory.Template.TAB_EPG_RESULT ||
                    mNavigationLink.getTemplate() == TemplateFactory.Template.WEBVIEW) {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebView != null) {
                            mWebView.loadUrl("javascript:" + IllicoConfiguration.getInstance().getEnpJsBridgeNameIn() + "('appWakeUp')");
                        }
                    }
                });
            }
        }
    }

    /**
     * EventBus delivers on the posting thread by default, so the bridge call is posted to the
     * WebView instead of made directly.
     */
    @Subscribe
    public void onSelectionUpdatedEvent(SelectionUpdatedEvent event) {
        refreshData();
    }

    private void refreshData() {
        if (mWebView != null) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null) {
                        mWebView.loadUrl("javascript:" + IllicoConfiguration.getInstance().getEnpJsBridgeNameIn() + "('updateData')");
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is detached from its parent before destroy, and set to null so that pending
        // posted Runnables skip their work.
        if (mWebView != null) {
            ViewGroup parentView = (ViewGroup) mWebView.getParent();
            if (parentView != null) {
                parentView.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
