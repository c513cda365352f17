/*
 * Fetches a post-play page, then fetches content for each of its handled sections: the now-playing
 * content, the next content with a remaining-episode count, and a list of similar contents.
 * performPostPlayPageDownload gets the Page, builds a list of sections with pending flags, and
 * starts one request per handled section. Every response, valid or not, clears its section's flag
 * and then checks, on the UI thread, whether any section is still pending; when none is, the
 * listener is told. Results are kept in fields read through getters, and the listener must be set
 * before the last response lands or completion goes unreported.
 */
package com.calvalin.illico.utils;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.data.business.Link;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostPlayPage {

    /**
     * Sent as the "to" query parameter of the next-content request; only the first item of the
     * returned list is kept in any case.
     */
    private static final String NUMBER_OF_NEXT_PLAYING_CONTENTS_TO_DOWNLOAD = "1";

    private PostPlayPageDownloadListener mPostPlayPageDownloadListener;

    /**
     * One entry per page section, in page order, rebuilt on each page download; completion is
     * judged only from the flags held here.
     */
    private List<SectionToDownload> mSectionToDownloadList = new ArrayList<>();

    private Content mNowPlayingContent;
    /**
     * Comes from the header's total element count of the next-content response and stays null
     * until that request succeeds.
     */
    private Integer mRemainingEpisodesCount;

    private List<Content> mSimilarContents;
    private String mSimilarContentsWidgetTitle;

    private Content mNextPlayingContent;

    /**
     * An invalid response, or a valid one with no Page entity, starts no section requests, so the
     * listener is never called for that download.
     */
    public void performPostPlayPageDownload(final Activity activity, Link downloadLink) {

        IllicoOkHttpRequest.doGet(activity, downloadLink.getUri(), null, new IllicoOkHttpCallBack(activity, new TypeToken<JsonResponse<Page>>() {}.getType()) {
            @Override
            public void onValidResponseCode(JsonResponse<?> jsonResponse) {
                Page page = (Page) jsonResponse.getEntity();
                if (page != null) {
                    addSectionsToDownloadToList(page);
                    // If the page has no section of a handled type, no request starts and
                    // notifyDownloadComplete is never reached.
                    performDownloadForSections(activity);
                }
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int code, String message) {

            }
        }, null);
    }


    private void addSectionsToDownloadToList(Page page) {
        // Cleared so that sections from an earlier page download do not take part in the
        // completion check for this one.
        mSectionToDownloadList.clear();
        for (Page.Section section : page.getSections()) {
            // Every section with a handled widget type is flagged as downloading before any
            // request starts, so a response that arrives early cannot find the other sections idle
            // and report completion too soon.
            boolean isDownloadable = Page.WidgetType.WATCH_INFO.equals(section.getWidgetType())
                    || Page.WidgetType.WATCH_NEXT_INFO.equals(section.getWidgetType())
                    || Page.WidgetType.WATCH_SIMILAR_CONTENT.equals(section.getWidgetType());
            // Sections of other widget types are kept with the flag false, so they never hold
            // completion back.
            mSectionToDownloadList.add(new SectionToDownload(section, isDownloadable));
        }
    }

    /**
     * Uses the same three widget-type checks as the flagging step, so every flagged section gets
     * exactly one request; two sections of one type each run, and the later response overwrites
     * the shared field.
     */
    private void performDownloadForSections(Activity activity) {

        for (final SectionToDownload sectionToDownload : mSectionToDownloadList) {
            if (Page.WidgetType.WATCH_INFO.equals(sectionToDownload.getSection().getWidgetType())) {
                performNowPlayingContentDownload(sectionToDownload, activity);
            }
            else if (Page.WidgetType.WATCH_NEXT_INFO.equals(sectionToDownload.getSection().getWidgetType())) {
                performNextPlayingContentDownload(sectionToDownload, activity);
            }
            else if (Page.WidgetType.WATCH_SIMILAR_CONTENT.equals(sectionToDownload.getSection().getWidgetType())) {
                performSimilarContentsDownload(sectionToDownload, activity);
            }
        }
    }

    private void performNowPlayingContentDownload(final SectionToDownload sectionToDownload, final Activity activity) {
        IllicoOkHttpRequest.doGet(activity, sectionToDownload.getSection().getContentDownloadURL(), null, new IllicoOkHttpCallBack(activity, new TypeToken<JsonResponse<Content>>() {}.getType()) {
            @Override
            public void onValidResponseCode(JsonResponse<?> jsonResponse) {
                // The flag is cleared on both outcomes, so a failed section counts as answered and
                // cannot block completion.
                sectionToDownload.setIsDownloading(false);
                mNowPlayingContent = (Content) jsonResponse.getEntity();
                // The completion check and any listener call are posted to the activity's UI
                // thread, so the listener runs there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDownloadComplete();
                    }
                });
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int code, String message) {
                sectionToDownload.setIsDownloading(false);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDownloadComplete();
                    }
                });
            }
        }, null);
    }


    private void performNextPlayingContentDownload(final SectionToDownload sectionToDownload, final Activity activity) {

        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("to", NUMBER_OF_NEXT_PLAYING_CONTENTS_TO_DOWNLOAD);

        // With the constant above, the request carries "to=1".
        IllicoOkHttpRequest.doGet(activity, sectionToDownload.getSection().getContentDownloadURL(), queryParams, new IllicoOkHttpCallBack(activity, new TypeToken<JsonResponse<List<Content>>>() {}.getType()) {
            @Override
            public void onValidResponseCode(JsonResponse<?> jsonResponse) {
                sectionToDownload.setIsDownloading(false);
                List<Content> nextPlayingContentList = (List<Content>) jsonResponse.getEntity();
                // A null or empty list leaves mNextPlayingContent as it was, which is null on a
                // first download.
                if (nextPlayingContentList != null && nextPlayingContentList.size() > 0) {
                    mNextPlayingContent = nextPlayingContentList.get(0);
                }
                // Read from the header even when the list was empty, so a count can exist without
                // a next content.
                mRemainingEpisodesCount = jsonResponse.getHeader().getTotalElementCount();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDownloadComplete();
                    }
                });
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int code, String message) {
                sectionToDownload.setIsDownloading(false);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDownloadComplete();
                    }
                });
            }
        }, null);
    }

    private void performSimilarContentsDownload(final SectionToDownload sectionToDownload, final Activity activity) {

        Map<String, String> queryParams = new HashMap<>();
        // With no count on the section, no "to" parameter is sent; with a count of 10 the request
        // carries "to=10".
        if (sectionToDownload.getSection().getNumberOfContents() != null) {
            queryParams.put("to", String.valueOf(sectionToDownload.getSection().getNumberOfContents()));
        }
        IllicoOkHttpRequest.doGet(activity, sectionToDownload.getSection().getContentDownloadURL(), queryParams, new IllicoOkHttpCallBack(activity, new TypeToken<JsonResponse<List<Content>>>() {}.getType()) {
            @Override
            public void onValidResponseCode(JsonResponse<?> jsonResponse) {
                sectionToDownload.setIsDownloading(false);
                // The title is stored only on a valid response; after a failure the getter falls
                // back to an empty string.
                setSimilarContentsWidgetTitle(sectionToDownload.getSection());
                // May store an empty list, which still counts as a result in
                // isDownloadValidForPostPlay.
                mSimilarContents = (List<Content>) jsonResponse.getEntity();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDownloadComplete();
                    }
                });
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int code, String message) {
                sectionToDownload.setIsDownloading(false);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDownloadComplete();
                    }
                });
            }
        }, null);
    }

    /**
     * Leaves any earlier title unchanged when the section or its title label is null.
     */
    private void setSimilarContentsWidgetTitle(Page.Section watchSimilarContentSection) {
        if (watchSimilarContentSection != null && watchSimilarContentSection.getTitleLabel() != null) {
            mSimilarContentsWidgetTitle = watchSimilarContentSection.getTitleLabel().getText();
        }
    }

    public Content getNowPlayingContent() {
        return mNowPlayingContent;
    }

    public Integer getRemainingEpisodesCount() {
        return mRemainingEpisodesCount;
    }

    public String getSimilarContentsWidgetTitle() {
        // Never returns null; a missing title reads as an empty string.
        return mSimilarContentsWidgetTitle == null ? "" : mSimilarContentsWidgetTitle;
    }

    public List<Content> getSimilarContents() {
        // A fresh empty list is returned on each call when nothing was downloaded; it is not kept
        // in the field.
        return mSimilarContents == null ? new ArrayList<Content>() : mSimilarContents;
    }

    /**
     * The now-playing content alone is not enough. For example, a valid similar-contents response
     * with an empty list makes this true, while a failed similar request with no next content
     * makes it false.
     */
    public boolean isDownloadValidForPostPlay() {
        return mSimilarContents != null || mNextPlayingContent != null;
    }

    public Content getNextPlayingContent() {
        return mNextPlayingContent;
    }

    private void notifyDownloadComplete() {
        if (mPostPlayPageDownloadListener != null) {
            // With three handled sections, the first two answers find one flag still set and do
            // nothing; the third answer finds all clear and calls the listener.
            if (isDownloadComplete()) {
                mPostPlayPageDownloadListener.onDownloadComplete();
            }
        }
    }

    /**
     * Stops at the first pending section; an empty list reads as complete.
     */
    private boolean isDownloadComplete() {
        boolean isDownloadComplete = true;
        for (SectionToDownload sectionToDownload : mSectionToDownloadList) {
            if (sectionToDownload.isDownloading()) {
                isDownloadComplete = false;
                break;
            }
        }
        return isDownloadComplete;
    }

    public void setPostPlayPageDownloadListener(PostPlayPageDownloadListener postPlayPageDownloadListener) {
        mPostPlayPageDownloadListener = postPlayPageDownloadListener;
    }

    public void setAnalyticsCustomDimensionOnNextPlayingContent(String analyticsCustomDimension) {
        // Acts on whatever next content is held at call time, so it reaches downloaded content
        // only after that response has been stored.
        AnalyticsTracker.setAnalyticsContextCustomDimensionOnContent(mNextPlayingContent, analyticsCustomDimension);
    }

    public void setAnalyticsCustomDimensionOnSimilarContents(String analyticsCustomDimension) {
        // Likewise acts on the similar-contents list held at call time, which stays null until
        // that request succeeds.
        AnalyticsTracker.setAnalyticsContextCustomDimensionOnContentList(mSimilarContents, analyticsCustomDimension);
    }

    /**
     * Pairs a page section with a flag that is true while its request is outstanding; the flag
     * starts true only for handled widget types.
     */
    private class SectionToDownload {

        private Page.Section mSection;
        private boolean mIsDownloading;

        public SectionToDownload(Page.Section section, boolean isDownloading) {
            mSection = section;
            mIsDownloading = isDownloading;
        }

        public Page.Section getSection() {
            return mSection;
        }

        public boolean isDownloading() {
            return mIsDownloading;
        }

        public void setIsDownloading(boolean isDownloading) {
            mIsDownloading = isDownloading;
        }
    }

    /**
     * Called on the UI thread once no handled section of the current page is still pending.
     */
    public interface PostPlayPageDownloadListener {
        void onDownloadComplete();
    }

}
