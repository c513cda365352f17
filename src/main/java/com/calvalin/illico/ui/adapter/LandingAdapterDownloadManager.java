package com.calvalin.illico.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.data.business.Menu;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;
import com.calvalin.illico.ui.adapter.LandingAdapter.LandingRowItem;
import com.calvalin.illico.ui.adapter.LandingAdapter.LandingRowItemDownloadState;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.utils.ContextUnwrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for downloading the information required by the {@link LandingAdapter}.
 *
 * It allows performing downloads by setting the downloadStatus of the item to DOWNLOADING, making a
 * okHttpRequest and either set downloadStatus to DOWNLOADED or DOWNLOAD_FAILED according to the
 * request result.
 *
 * It also handles canceling the downloads, which will reset the downloadStatus for the row
 * items that are still in the DOWNLOADING state when the downloads are canceled.
 *
 * Finally, it handles performing the download of the selected theme page, which updates the row items
 * below the selected theme when it succeeds.
 */

public class LandingAdapterDownloadManager {

    /**
     * Requests are grouped under three tags so the selected theme and basic search downloads can
     * be cancelled apart from the other rows. stopDownloads cancels all three.
     */
    public static final String REQUEST_TAG = "LandingAdapterDownloadManager";
    public static final String REQUEST_SELECTED_THEME_TAG = REQUEST_TAG + "_SELECTED_THEME";
    public static final String REQUEST_BASIC_SEARCH_TAG = REQUEST_TAG + "_BASIC_SEARCH";

    private Context mContext;
    private LandingAdapter mLandingAdapter;
    /**
     * Prefix joined with each suffix tag, so cancellation affects only the requests started by
     * this instance.
     */
    private final String mIllicoOkHttpRequestTag;
    private LandingRowItemDownloadState mSelectedThemeDownloadState = LandingRowItemDownloadState.IDLE;

    public LandingAdapterDownloadManager(Context context, LandingAdapter landingAdapter, String illicoOkHttpRequestTag) {
        super();
        this.mContext = context;
        this.mLandingAdapter = landingAdapter;
        this.mIllicoOkHttpRequestTag = illicoOkHttpRequestTag;
    }

    public List<LandingRowItem> getRowItems() {
        return mLandingAdapter.getLandingRowItems();
    }

    public LandingRowItem getRowItem(int position) {
        return getRowItems().get(position);
    }

    /**
     * Start downloading the information located in the LandingRowItems, starting from the first row.
     */
    public void downloadLandingRowItems() {
        performSmartDownloads(0);
    }

    /**
     * Start downloading the information, using an algorithm that downloads elements below and above
     * the currentPosition, alternating between both directions until both ends of the list are reached.
     *
     * Example : if there are 20 rows and currentPosition is 5, the code will download rowItem 5, then 4,
     * then 6, then 3, etc. Once rowItem 0 is reached, it continues downloading only the rowItems below
     * until rowItem 19.
     *
     * @param currentPosition the position of the landing row view that is currently selected/viewed/focused
     */
    public void performSmartDownloads(int currentPosition) {

        // Without this check, an empty list with currentPosition above 0 would make i read a row
        // that does not exist.
        if (getRowItems().isEmpty()) {
            return;
        }

        // j walks from currentPosition toward the end and i walks from currentPosition - 1 toward
        // 0. Each pass requests at most one row in each direction. With 3 rows and currentPosition
        // 1, the order is 1, 0, 2.
        int j = currentPosition; // for loop through big index first.
        int i = currentPosition - 1; // for loop through lower index afterwards.

        boolean doLoop = true;
        boolean hasFinishedUpLoop = false;
        boolean hasFinishedDownLoop = false;

        while (doLoop) {

            if (j < getRowItems().size()) { // Make sure we are in range.
                download(getRowItem(j), j);
                j++;
            } else {
                hasFinishedDownLoop = true;
            }
            if (i >= 0) { // Make sure we are in range.
                download(getRowItem(i), i);
                i--;
            } else {
                hasFinishedUpLoop = true;
            }

            // The two flags never go back to false, so the loop ends on the first pass in which
            // neither index is in range.
            doLoop = !hasFinishedUpLoop || !hasFinishedDownLoop; // Stop when both the beginning and the end of the list are reached.
        }
    }

    /**
     * This method allows downloading the information of a particular LandingRowItem. It
     * will do nothing if a download has already started or if it has finished.
     *
     * @param landingRowItem the landingRowItem to download
     * @param landingRowItemPosition the position of that landingRowItem in the list
     */
    public void download(LandingRowItem landingRowItem, Integer landingRowItemPosition) {
        /*
         * Row items already downloaded, already downloading or without a section are not downloaded.
         *
         * A basic search row item without a section instead triggers the selected theme download,
         * unless that download is already running.
         */
        if (landingRowItem.downloadState == LandingRowItemDownloadState.DOWNLOADED || landingRowItem.downloadState == LandingRowItemDownloadState.DOWNLOADING || landingRowItem.section == null) {

            // A basic search row with no section starts the selected theme download instead,
            // without resetting rows (isRefresh false). performDownloadForSelectedTheme sets the
            // theme state to DOWNLOADING before its request, so several such rows in one
            // smart-download pass issue only one request. Once the theme download has finished or
            // failed, a later pass starts it again while the row still has no section.
            if (mSelectedThemeDownloadState != LandingRowItemDownloadState.DOWNLOADING && landingRowItem.landingRowItemViewType == LandingAdapter.LandingRowItemViewType.BASIC_SEARCH && landingRowItem.section == null && mLandingAdapter.getCurrentThemeSelectedNavigationLink() != null && landingRowItem.downloadState != LandingRowItemDownloadState.DOWNLOADING) {
                performDownloadForSelectedTheme(mLandingAdapter.getCurrentThemeSelectedNavigationLink(), false);
            }

        } else {

            // The map stays empty for MENU and the default case. For the other types, the count
            // parameter is added only when getNumberOfContents() is not null.
            Map<String, String> paramsMap = new HashMap<>();

            // With a null or empty URL no state changes, so the row is considered again on every
            // pass.
            if (!TextUtils.isEmpty(landingRowItem.section.getContentDownloadURL())) {

                // Set the downloadState to DOWNLOADING even before performing the request.
                landingRowItem.downloadState = LandingRowItemDownloadState.DOWNLOADING;
                // Marking the row DOWNLOADING before the request makes later calls for this row
                // skip it, for example from another performSmartDownloads pass. The notify lets
                // the row show its loading state at once.
                mLandingAdapter.notifyItemChanged(landingRowItemPosition);

                switch (landingRowItem.landingRowItemViewType) {

                    case MENU: // Use the right CallBack for a menu template.
                        IllicoOkHttpRequest.doGet(mContext, landingRowItem.section.getContentDownloadURL(), paramsMap, getIllicoOkHttpCallBackForMenuRowItem(landingRowItem, landingRowItemPosition), mIllicoOkHttpRequestTag + REQUEST_TAG); // use default REQUEST_TAG.
                        break;
                    case BASIC_SEARCH: // Use basic search tag so it can be canceled independently from the rest of the download.
                        if (landingRowItem.section.getNumberOfContents() != null) {
                            paramsMap.put("to", String.valueOf(landingRowItem.section.getNumberOfContents()));
                        }
                        IllicoOkHttpRequest.doGet(mContext, landingRowItem.section.getContentDownloadURL(), paramsMap, getIllicoOkHttpCallBackForContentRowItem(landingRowItem, landingRowItemPosition), mIllicoOkHttpRequestTag + REQUEST_BASIC_SEARCH_TAG); // use the basic search tag
                        break;
                    case PROVIDER_SELECTIONS_HOR: // We need to use min as the param for number of contents.
                        if (landingRowItem.section.getNumberOfContents() != null) {
                            paramsMap.put("min", String.valueOf(landingRowItem.section.getNumberOfContents()));
                        }
                        IllicoOkHttpRequest.doGet(mContext, landingRowItem.section.getContentDownloadURL(), paramsMap, getIllicoOkHttpCallBackForContentRowItem(landingRowItem, landingRowItemPosition), mIllicoOkHttpRequestTag + REQUEST_TAG); // use default REQUEST_TAG.
                        break;
                    case CONTENT_SELECTIONS_HOR: // We need to use "to" as the param for number of contents.
                    case PROVIDER_PREVIEWS:
                        if (landingRowItem.section.getNumberOfContents() != null) {
                            paramsMap.put("to", String.valueOf(landingRowItem.section.getNumberOfContents()));
                        }
                        IllicoOkHttpRequest.doGet(mContext, landingRowItem.section.getContentDownloadURL(), paramsMap, getIllicoOkHttpCallBackForContentRowItem(landingRowItem, landingRowItemPosition), mIllicoOkHttpRequestTag + REQUEST_TAG); // use default REQUEST_TAG.
                        break;
                    default: // For the other view types
                        IllicoOkHttpRequest.doGet(mContext, landingRowItem.section.getContentDownloadURL(), paramsMap, getIllicoOkHttpCallBackForContentRowItem(landingRowItem, landingRowItemPosition), mIllicoOkHttpRequestTag + REQUEST_TAG); // use default REQUEST_TAG.
                        break;
                }

            }

        }

    }

    /**
     * Method that returns the IllicoOkHttpCallBack used for all the rowItems in the list with the exception of
     * the MENU ones.
     *
     * @param landingRowItem the landingRowItem for that request
     * @param landingRowItemPosition the position of the rowItem in the list
     * @return a IllicoOkHttpCallBack used for making the request
     */
    public IllicoOkHttpCallBack getIllicoOkHttpCallBackForContentRowItem(final LandingRowItem landingRowItem, final Integer landingRowItemPosition) {
        return new IllicoOkHttpCallBack(mContext, new TypeToken<JsonResponse<List<Content>>>(){}.getType(), false) {
            @Override
            public void onValidResponseCode(JsonResponse<?> jsonResponse) {
                // With no header the total element count is passed as null. Success and failure
                // both go through updateRowItem with the state they end in.
                mLandingAdapter.updateRowItem(landingRowItem, landingRowItemPosition,
                        (List) jsonResponse.getEntity(), jsonResponse.getTips(),
                        jsonResponse.getHeader() != null ? jsonResponse.getHeader().getTotalElementCount() : null,
                        LandingRowItemDownloadState.DOWNLOADED);
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int responseCode, String responseErrorString) {
                mLandingAdapter.updateRowItem(landingRowItem, landingRowItemPosition, null, null, null, LandingRowItemDownloadState.DOWNLOAD_FAILED);
            }
        };
    }

    /**
     * Method that returns the IllicoOkHttpCallBack used for the MENU rowItems.
     *
     * @param landingRowItem the landingRowItem for that request
     * @param landingRowItemPosition the position of the rowItem in the list
     * @return a IllicoOkHttpCallBack used for making the request
     */
    public IllicoOkHttpCallBack getIllicoOkHttpCallBackForMenuRowItem(final LandingRowItem landingRowItem, final Integer landingRowItemPosition) {
        return new IllicoOkHttpCallBack(mContext, new TypeToken<JsonResponse<Menu>>(){}.getType(), false) {
            @Override
            public void onValidResponseCode(JsonResponse<?> jsonResponse) {
                // For menu rows, the submenus of the Menu entity become the row's items.
                mLandingAdapter.updateRowItem(landingRowItem, landingRowItemPosition,
                        ((Menu) jsonResponse.getEntity()).getSubmenus(), jsonResponse.getTips(),
                        jsonResponse.getHeader() != null ? jsonResponse.getHeader().getTotalElementCount() : null,
                        LandingRowItemDownloadState.DOWNLOADED);
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int responseCode, String responseErrorString) {
                mLandingAdapter.updateRowItem(landingRowItem, landingRowItemPosition, null, null, null, LandingRowItemDownloadState.DOWNLOAD_FAILED);
            }
        };
    }

    /**
     * Stop all the downloads for each rowItem. This will also reset the downloadState for all
     * the rowItems that are DOWNLOADING.
     */
    public void stopDownloads() {
        // Rows are reset only after all three tags are cancelled. download() skips DOWNLOADING
        // rows, so rows whose requests were cancelled would otherwise never be requested again.
        IllicoOkHttpRequest.cancelRequestsByTag(mIllicoOkHttpRequestTag + REQUEST_TAG); // use default REQUEST_TAG.
        stopSelectedThemeDownload();
        if (mSelectedThemeDownloadState == LandingRowItemDownloadState.DOWNLOADING) {
            mSelectedThemeDownloadState = LandingRowItemDownloadState.IDLE;
        }
        stopBasicSearchDownloads();
        mLandingAdapter.resetLandingRowItemsDownloadStatusForDownloadingItems();
    }

    /**
     * Stop the download for the selected theme only
     */
    public void stopSelectedThemeDownload() {
        IllicoOkHttpRequest.cancelRequestsByTag(mIllicoOkHttpRequestTag + REQUEST_SELECTED_THEME_TAG); // use selected theme tag.
    }

    /**
     * Stop the download for the basic search only
     */
    public void stopBasicSearchDownloads() {
        IllicoOkHttpRequest.cancelRequestsByTag(mIllicoOkHttpRequestTag + REQUEST_BASIC_SEARCH_TAG);
    }

    /**
     * Method use for refreshing the page when a selected theme is selected. It will download
     * the new page with the selected theme and update the rowItems below that selected theme if
     * the page download was successful.
     *
     * @param navigationLink the navigationLink to download (selected theme item)
     * @param isRefresh whether the basic search widget position and row items are reset before downloading
     */
    public void performDownloadForSelectedTheme(NavigationLink navigationLink, boolean isRefresh) {
        // Earlier theme and basic search requests are cancelled first. Basic search rows are
        // refreshed from the theme page, so their own pending responses are dropped too.
        stopSelectedThemeDownload();
        stopBasicSearchDownloads();
        if (isRefresh) {
            // Only explicit refreshes reset the basic search rows. The call from download() passes
            // false so rows are left untouched.
            mLandingAdapter.resetRecyclerViewPositionForBasicSearchWidget();
            mLandingAdapter.resetBasicSearchLandingRowItems(LandingRowItemDownloadState.DOWNLOADING);
        }
        // Set before doGet so the basic search branch in download() does not start a second theme
        // request while this one is pending.
        mSelectedThemeDownloadState = LandingRowItemDownloadState.DOWNLOADING;
        IllicoOkHttpRequest.doGet(mContext, navigationLink.getUri(), null, getIllicoOkHttpCallBackForSelectedTheme(), mIllicoOkHttpRequestTag + REQUEST_SELECTED_THEME_TAG);
    }

    /**
     * This method returns the CallBack used when downloading the page for a specific them (selected_theme)
     *
     * @return the IllicoOkHttpCallBack used for the page
     */
    private IllicoOkHttpCallBack getIllicoOkHttpCallBackForSelectedTheme() {
        return new IllicoOkHttpCallBack(mContext, new TypeToken<JsonResponse<Page>>(){}.getType(), false) {
            @Override
            public void onValidResponseCode(final JsonResponse<?> jsonResponse) {

                // The result is applied on the UI thread. If the context does not unwrap to an
                // Activity, the response is dropped and mSelectedThemeDownloadState keeps its
                // current value.
                Activity activity = ContextUnwrapper.getActivity(mContext); // Need to run on UI Thread.
                if (activity != null) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSelectedThemeDownloadState = LandingRowItemDownloadState.DOWNLOADED;
                            Page page = (Page) jsonResponse.getEntity();

                            // A page with no sections changes no rows and starts no new pass,
                            // although the state is already DOWNLOADED.
                            if (!page.getSections().isEmpty()) {
                                mLandingAdapter.updateRowsBelowThemeLandingRowItems(page);
                                // This restarts from row 0 so the rows just given new sections are
                                // requested. Rows already DOWNLOADED or DOWNLOADING are skipped by
                                // download().
                                downloadLandingRowItems();
                            }
                        }
                    });

                }

            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int responseCode, String responseErrorString) {

                Activity activity = ContextUnwrapper.getActivity(mContext); // Need to run on UI Thread.
                if (activity != null) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSelectedThemeDownloadState = LandingRowItemDownloadState.DOWNLOAD_FAILED;
                            // On failure the basic search rows show the failed state rather than
                            // staying in a loading state.
                            mLandingAdapter.resetBasicSearchLandingRowItems(LandingRowItemDownloadState.DOWNLOAD_FAILED);
                        }
                    });

                }
            }
        };
    }
}
