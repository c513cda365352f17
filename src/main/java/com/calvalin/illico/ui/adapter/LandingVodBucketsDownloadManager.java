/*
 * Fetches the contents of landing-page VOD rows over HTTP and hands each result back to the
 * adapter that owns the rows. The row list lives in the VodBucketListBaseAdapter: this manager
 * only reads it, and it calls updateRowItem when a request answers, passing an empty list when the
 * response code is invalid. Every request carries the caller's tag followed by
 * CALL_BUCKET_ITEMS_TAG, so stopBucketsDownload can cancel all of them together. Rows are
 * requested either in list order or spreading outward from a chosen position.
 */
package com.calvalin.illico.ui.adapter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;
import com.calvalin.illico.ui.view.BucketView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LandingVodBucketsDownloadManager {
    /**
     * Suffix added to the caller's request tag so that bucket requests form their own group, which
     * can be cancelled without touching other requests under the same base tag.
     */
    public static final String CALL_BUCKET_ITEMS_TAG = BucketView.class.getSimpleName();

    private Context mContext;
    private VodBucketListBaseAdapter mVodBucketListBaseAdapter;
    private final String mIllicoOkHttpRequestTag;

    public LandingVodBucketsDownloadManager(Context context,
                                            VodBucketListBaseAdapter vodBucketListBaseAdapter,
                                            String illicoOkHttpRequestTag) {
        mContext = context;
        mVodBucketListBaseAdapter = vodBucketListBaseAdapter;
        mIllicoOkHttpRequestTag = illicoOkHttpRequestTag;
    }

    public List<VodBucketListBaseAdapter.LandingVodRowItem> getRowItems() {
        return mVodBucketListBaseAdapter.getLandingVodRowItems();
    }

    public VodBucketListBaseAdapter.LandingVodRowItem getRowItem(int index) {
        return getRowItems().get(index);
    }

    public void downloadBuckets() {
        for (VodBucketListBaseAdapter.LandingVodRowItem rowItem: getRowItems()) {
            // No position is passed here, so updateRowItem receives null as the position for these
            // rows.
            downloadBucket(rowItem, null);
        }
    }

    /**
     * Alternates between rows at or after fromPosition and rows before it, so the rows nearest the
     * start are requested first. For example, with 5 rows and fromPosition 2, requests go out for
     * rows 2, 1, 3, 0 and 4. The loop ends only after both directions have run off the list.
     */
    public void performSmartDownloadForBuckets(int fromPosition) {
        int previous = fromPosition - 1;
        int next = fromPosition;
        boolean isNextFinished = false;
        boolean isPreviousFinished = false;
        while (!isPreviousFinished || !isNextFinished) {
            if (next < getRowItems().size()) {
                downloadBucket(getRowItem(next), next);
                next = next + 1;
            } else {
                isNextFinished = true;
            }
            if (previous >= 0) {
                downloadBucket(getRowItem(previous), previous);
                previous = previous - 1;
            } else {
                isPreviousFinished = true;
            }
        }
    }

    public void downloadBucket(final VodBucketListBaseAdapter.LandingVodRowItem landingVodRowItem, final Integer position) {
        Map<String, String> params = new HashMap<>();
        // Requests one more item than the configured bucket size; a size of 10 sends "to" as 11.
        params.put("to", String.valueOf(mContext.getResources().getInteger(R.integer.bucket_number_of_content) + 1));
        // Only bucket rows whose contents are null or empty send a request, so rows that already
        // hold contents are not fetched again by a later call.
        if ((landingVodRowItem.landingVodRowItemViewType == VodBucketListBaseAdapter.LandingVodRowItemViewType.BUCKET)
                && (landingVodRowItem.contents == null || landingVodRowItem.contents.isEmpty())) {
            IllicoOkHttpRequest.doGet(mContext,
                                      landingVodRowItem.section.getContentDownloadURL(),
                                      params,
                                      getIllicoOkHttpCallBackForBucket(landingVodRowItem, position),
                                      mIllicoOkHttpRequestTag + CALL_BUCKET_ITEMS_TAG);
        }
    }

    public IllicoOkHttpCallBack getIllicoOkHttpCallBackForBucket(final VodBucketListBaseAdapter.LandingVodRowItem landingVodRowItem,
                                                                 final Integer position) {
        // The TypeToken makes the callback parse the body as a JsonResponse wrapping a list of
        // Content, which is what allows the entity to be cast to List<Content> below.
        return new IllicoOkHttpCallBack(mContext, new TypeToken<JsonResponse<List<Content>>>(){}.getType(), false) {
            @Override
            public void onValidResponseCode(JsonResponse<?> jsonResponse) {
                mVodBucketListBaseAdapter.updateRowItem(landingVodRowItem,
                                                        position,
                                                        (List<Content>) jsonResponse.getEntity());
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int errorStatusCode, String errorMessage) {
                // On an error response the row is still updated, but with an empty list instead of
                // contents.
                mVodBucketListBaseAdapter.updateRowItem(landingVodRowItem,
                                                        position,
                                                        new ArrayList<Content>());
            }
        };
    }

    public void stopBucketsDownload() {
        // Uses the same combined tag that downloadBucket gives its requests.
        IllicoOkHttpRequest.cancelRequestsByTag(mIllicoOkHttpRequestTag + CALL_BUCKET_ITEMS_TAG);
    }
}
