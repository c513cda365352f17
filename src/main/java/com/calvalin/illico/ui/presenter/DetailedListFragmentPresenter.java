/*
 * Loads a paged list of Content from mUrl and shows it in the fragment's list, picking the adapter
 * and layout from the host activity's template and the type of the first item. The first page,
 * from 0 to 40 with the current filter criteria, comes from getRelativeUri and is handled by the
 * callback from getIllicoOkHttpCallBack, which builds and binds the list and then binds the scroll
 * listener. After that, each onScroll from the fragment may send a request for the next page
 * through mPagingCallback, which appends the results to the existing adapter. Both callbacks write
 * mNextFrom and mTotalElementCount, and mIsCurrentlyLoadingMoreItems keeps a second page request
 * from being sent while one is still pending.
 */
package com.calvalin.illico.ui.presenter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.content.Action;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.data.business.content.Person;
import com.calvalin.illico.data.business.content.media.Episode;
import com.calvalin.illico.data.business.content.media.Film;
import com.calvalin.illico.data.business.content.media.Linear;
import com.calvalin.illico.data.business.content.media.Media;
import com.calvalin.illico.data.business.content.media.Season;
import com.calvalin.illico.data.business.content.provider.Channel;
import com.calvalin.illico.http.IllicoUrl;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;
import com.calvalin.illico.okhttp.basepresenter.BaseFragmentPresenter;
import com.calvalin.illico.ui.activity.ActivityWithFragmentContainer;
import com.calvalin.illico.ui.activity.DetailedListActivity;
import com.calvalin.illico.ui.adapter.DetailedChannelAdapter;
import com.calvalin.illico.ui.adapter.DetailedContentAdapter;
import com.calvalin.illico.ui.adapter.DetailedListAdapter;
import com.calvalin.illico.ui.adapter.DetailedPersonAdapter;
import com.calvalin.illico.ui.adapter.DetailedResumeAdapter;
import com.calvalin.illico.ui.fragment.DetailedListFragment;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.TemplateFactory;
import com.calvalin.illico.utils.ContentActionUtils;
import com.calvalin.illico.utils.DateUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Detailed list fragment presenter.
 */
public class DetailedListFragmentPresenter extends BaseFragmentPresenter {
    // region MEMBERS
    private static final int NUMBER_OF_CONTENTS_TO_GET_PER_PAGE_REQUEST = 40;
    /**
     * Added to the first visible index to estimate the last visible item when deciding whether to
     * page. It is a fixed offset, not the real last visible position.
     */
    private static final int VISIBLE_ITEM_THRESHOLD = 15;
    private static final int CONTENT_GRID_NUMBER_OF_COLUMS = 3;
    /**
     * Each value is added as a criterion to both the first page URL and every paging URL.
     * filterList replaces the whole list.
     */
    private List<String> mFilterValueList = new ArrayList<>();

    /**
     * Built once in the constructor and reused for every page request.
     */
    private IllicoOkHttpCallBack mPagingCallback;
    private DetailedListFragment mDetailedListFragment;
    /**
     * Start index of the next page, taken from the response header. It is an Integer because the
     * header may carry null, which isNextFromValid treats as "no further paging".
     */
    private Integer mNextFrom = 0;
    private int mTotalElementCount = 0;
    /**
     * Set to true when a page request is sent and cleared by mPagingCallback, so scroll events in
     * between do not send duplicate requests.
     */
    private boolean mIsCurrentlyLoadingMoreItems = false;
    private String mUrl;
    // endregion

    // region CONSTRUCTOR
    /**
     * Instantiates a new detailed list fragment presenter.
     *
     * @param detailedListFragment the detailed list fragment
     */
    public DetailedListFragmentPresenter(DetailedListFragment detailedListFragment, String url) {
        mDetailedListFragment = detailedListFragment;
        mUrl = url;
        // initCallBacks calls getContext(), which reads mDetailedListFragment, so the fragment
        // must be assigned before this call.
        initCallBacks();
    }
    // endregion

    // region IMPLEMENTATIONS
    @Override
    public View getMainView() {
        return mDetailedListFragment.getView();
    }

    @Override
    public String getRelativeUri() {
        // The first page always starts at 0 and asks for 40 items, whatever mNextFrom currently
        // holds.
        IllicoUrl.IllicoUrlBuilder builder = new IllicoUrl.IllicoUrlBuilder(mUrl)
                .from(0)
                .to(NUMBER_OF_CONTENTS_TO_GET_PER_PAGE_REQUEST);
        for (String filterValue : mFilterValueList) {
            builder.addCriteria(filterValue);
        }
        IllicoUrl illicoUrl = builder.build();
        return illicoUrl.getUrl();
    }

    @Override
    public Type getJsonType() {
        return new TypeToken<JsonResponse<List<Content>>>() {
        }.getType();
    }

    @Override
    public IllicoOkHttpCallBack getIllicoOkHttpCallBack() {
        // Handles the first page. It builds a new adapter and layout manager each time instead of
        // appending, so a filter change replaces the list.
        return new IllicoOkHttpCallBack(getContext(), getJsonType()) {
            @Override
            public void onValidResponseCode(JsonResponse<?> response) {
                final List<Content> contentList = (List<Content>) response.getEntity();
                // Paging state is stored before the UI work is posted, so onScroll sees the new
                // values even if the activity has gone.
                mTotalElementCount = response.getHeader().getTotalElementCount();
                mNextFrom = response.getHeader().getNextFrom();
                if (contentList != null && mDetailedListFragment.getActivity() != null) {
                    // Views and adapters may only be touched on the main thread, so the list setup
                    // is posted there.
                    mDetailedListFragment.getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            hideLoading();
                            //init layout
                            TemplateFactory.Template template = getTemplate();
                            DetailedListAdapter adapter = null;
                            LinearLayoutManager layoutManager = null;
                            Content firstContent;
                            // An empty list shows the empty text and leaves adapter and
                            // layoutManager null, so it falls through to the default list adapter
                            // with a linear layout.
                            if (!contentList.isEmpty()) {
                                mDetailedListFragment.setEmptyListTextViewVisibility(View.GONE);
                                firstContent = contentList.get(0);
                                // The resume template splits the items into those whose
                                // ORDER_VOD_PLATFORM action exists and is allowed and all the
                                // others. Each group is then reordered on its own so that its
                                // rented items come first.
                                if (TemplateFactory.Template.RESUME_LIST == template) {
                                    List<Content> rentedContentList = new LinkedList<>();
                                    List<Content> otherContentList = new LinkedList<>();
                                    for (Content content : contentList) {
                                        Action action = ContentActionUtils.getAction(content, Action.ActionType.ORDER_VOD_PLATFORM);
                                        if (action != null && action.isAllowed()) {
                                            rentedContentList.add(content);
                                        } else {
                                            otherContentList.add(content);
                                        }
                                    }
                                    moveRentedContentToTopOfList(rentedContentList);
                                    moveRentedContentToTopOfList(otherContentList);
                                    adapter = new DetailedResumeAdapter(mDetailedListFragment.getContext(), rentedContentList, otherContentList);
                                } else if (firstContent instanceof Channel || firstContent instanceof Person) {
                                    //init columns
                                    int columns = DetailedListFragmentPresenter.this.getContext().getResources().getInteger(R.integer.search_bucket_number_of_content_to_download);
                                    //init layout manager
                                    layoutManager = new GridLayoutManager(mDetailedListFragment.getActivity(), columns, LinearLayoutManager.VERTICAL, false);
                                    //init adapter
                                    if (firstContent instanceof Channel) {
                                        // Channels and persons use a grid whose column count comes
                                        // from an integer resource.
                                        adapter = new DetailedChannelAdapter(mDetailedListFragment.getContext(), contentList);
                                    } else if (firstContent instanceof Person) {
                                        adapter = new DetailedPersonAdapter(mDetailedListFragment.getContext(), contentList);
                                    }
                                } else if (shouldDisplayInGrid(firstContent)) {
                                    // Media on a tablet with a catalogue, search, content or
                                    // result template uses a fixed 3-column grid.
                                    adapter = new DetailedContentAdapter(mDetailedListFragment.getContext(), contentList, CONTENT_GRID_NUMBER_OF_COLUMS);
                                    layoutManager = new GridLayoutManager(mDetailedListFragment.getActivity(), CONTENT_GRID_NUMBER_OF_COLUMS, LinearLayoutManager.VERTICAL, false);
                                }
                            } else {
                                mDetailedListFragment.setEmptyListTextViewVisibility(View.VISIBLE);
                            }

                            //no adapter init
                            if (adapter == null) {
                                // Reached for empty lists and for any first item that none of the
                                // branches above matched, including phone layouts.
                                adapter = new DetailedListAdapter(mDetailedListFragment.getContext(), contentList, template);
                            }

                            //No layout manager
                            if (layoutManager == null) {
                                // Every branch that builds no layout manager, the resume branch
                                // included, gets a vertical linear list.
                                layoutManager = new LinearLayoutManager(mDetailedListFragment.getActivity());
                            }

                            // Both grid managers extend LinearLayoutManager, which keeps the cast
                            // in onScroll valid. The scroll listener is bound last, so onScroll
                            // never runs before a layout manager is set.
                            mDetailedListFragment.setDetailedListLayoutManager(layoutManager);
                            mDetailedListFragment.setDetailedListAdapter(adapter);
                            mDetailedListFragment.bindScrollListener();
                        }
                    });
                }
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> response, int httpCode, String message) {
                // A failed first page hides the spinner and offers a refresh. The paging state is
                // left as it was.
                if (mDetailedListFragment.getActivity() != null) {
                    mDetailedListFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            showRefresh();
                        }
                    });
                }
            }
        };
    }

    /**
     * True only when all three hold: the template is one of four list templates, the is_tablet
     * resource is true, and the item is a Linear, Film, Season or Episode. getTemplate may be
     * called up to four times here.
     */
    private boolean shouldDisplayInGrid(Content content) {
        return (TemplateFactory.Template.CATALOGUE == getTemplate() ||
                TemplateFactory.Template.SEARCH_RESULT_LIST == getTemplate() ||
                TemplateFactory.Template.CONTENT_LIST == getTemplate() ||
                TemplateFactory.Template.RESULT_LIST == getTemplate()) &&
                getContext().getResources().getBoolean(R.bool.is_tablet) &&
                (content instanceof Linear || content instanceof Film || content instanceof Season || content instanceof Episode);
    }

    @Override
    public Context getContext() {
        return mDetailedListFragment.getContext();
    }

    @Override
    public String getIllicoOkHttpRequestTag() {
        return DetailedListFragment.class.getSimpleName();
    }
    // endregion

    // region CONTENT FILTERING METHODS
    public void filterList(List<String> filterCriteriaList) {
        // Reloads from the first page through initOrRefresh so the new criteria apply to every
        // later page as well.
        mFilterValueList = filterCriteriaList;
        initOrRefresh();
    }
    // endregion

    // region PRIVATE METHODS
    private TemplateFactory.Template getTemplate() {
        // The template comes from the navigation link of the host activity. Only
        // DetailedListActivity and ActivityWithFragmentContainer are recognised, and the result is
        // null when the fragment is detached or hosted elsewhere.
        NavigationLink navigationLink = null;
        if (mDetailedListFragment.getActivity() != null) {
            if (mDetailedListFragment.getActivity() instanceof DetailedListActivity) {
                navigationLink = ((DetailedListActivity) mDetailedListFragment.getActivity()).getNavigationLink();
            } else if (mDetailedListFragment.getActivity() instanceof ActivityWithFragmentContainer) {
                navigationLink = ((ActivityWithFragmentContainer) mDetailedListFragment.getActivity()).getNavigationLink();
            }
            if (navigationLink != null) return navigationLink.getTemplate();
        }
        return null;
    }

    /**
     * Works on the list in place. Media with a non-empty rental expiration are removed with the
     * iterator, sorted, and reinserted at index 0, while the other items keep their relative
     * order. For example, [A, B(expires 2nd), C, D(expires 1st)] becomes [D, B, A, C].
     */
    private void moveRentedContentToTopOfList(List<Content> contentList) {
        if (contentList.size() > 0) {
            //moving rented items to top
            List<Content> rentedContent = new LinkedList<>();
            for (Iterator<Content> iterator = contentList.iterator(); iterator.hasNext(); ) {
                Content content = iterator.next();
                if (content instanceof Media && !TextUtils.isEmpty(((Media) content).getRentalExpiration())) {
                    rentedContent.add(content);
                    iterator.remove();
                }
            }
            if (rentedContent.size() > 0) {
                //sorting by rental expiration date
                sortByRentalExpiration(rentedContent);
                //adding all rented content to top of the list
                contentList.addAll(0, rentedContent);
            }
        }
    }

    private void sortByRentalExpiration(List<Content> contentList) {
        Collections.sort(contentList, new Comparator<Content>() {

            @Override
            public int compare(Content lhs, Content rhs) {
                // Orders by ascending expiration time, so the rental ending soonest comes first.
                // The Media casts hold because only Media are put in this list.
                return Long.compare(
                        DateUtils.getCalendarFromTimestamp(((Media) lhs).getRentalExpiration()).getTimeInMillis(),
                        DateUtils.getCalendarFromTimestamp(((Media) rhs).getRentalExpiration()).getTimeInMillis());
            }
        });
    }
    // endregion

    // region PAGING METHODS
    public void onScroll() {
        // The recycler's child count stands in for the number of visible items.
        int visibleItemChildCount = mDetailedListFragment.getRecyclerViewChildCount();
        int totalItemCount = mDetailedListFragment.getDetailedListLayoutManager().getItemCount();
        int firstVisibleItemIndex = ((LinearLayoutManager) mDetailedListFragment.getDetailedListLayoutManager())
                .findFirstVisibleItemPosition();

        // Paging runs first, so a request started in this same call already has the loading flag
        // set when manageShowLoading checks it.
        managePagingRequest(firstVisibleItemIndex, visibleItemChildCount, totalItemCount);
        manageShowLoading(firstVisibleItemIndex, visibleItemChildCount, totalItemCount);
    }

    private void managePagingRequest(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (shouldLoadMoreContent(firstVisibleItem, visibleItemCount, totalItemCount)) {
            // The flag is set before the request so that scroll events fired while it is in flight
            // fail shouldLoadMoreContent.
            mIsCurrentlyLoadingMoreItems = true;
            IllicoOkHttpRequest.doGet(getContext(), getPagingUrl(), null, mPagingCallback, getIllicoOkHttpRequestTag());
        }
    }

    public boolean isNextFromValid() {
        return mNextFrom != null;
    }

    private boolean shouldLoadMoreContent(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // isNextFromValid must stay first: isAllContentLoaded unboxes mNextFrom, and
        // short-circuiting skips it when mNextFrom is null.
        return isNextFromValid()
                && !mIsCurrentlyLoadingMoreItems
                && !isAllContentLoaded()
                && hasScrollReachPagingPosition(firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * With 40 items loaded and 10 children visible, the paging index is 30. A first visible index
     * of 15 gives an estimated last index of 30, and 30 >= 30 triggers a load.
     */
    private boolean hasScrollReachPagingPosition(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int lastVisibleItem = getLastVisibleItemIndex(firstVisibleItem);
        int indexOneScrollLeftBeforeEndOfList = getIndexOneScrollLeftBeforeEndOfList(totalItemCount, visibleItemCount);
        return lastVisibleItem >= indexOneScrollLeftBeforeEndOfList;
    }

    private boolean isAllContentLoaded() {
        // Unboxes mNextFrom to compare it with the int total. Loading stops once the next start
        // index equals the reported total.
        return mNextFrom == mTotalElementCount;
    }

    private void manageShowLoading(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Shows the footer spinner only while a page is loading, the last item is on screen, and
        // the total count differs from the number of visible items.
        if (mIsCurrentlyLoadingMoreItems &&
                (firstVisibleItem + visibleItemCount) == totalItemCount
                && mTotalElementCount != visibleItemCount) {
            mDetailedListFragment.showInfiniteScrollLoading();
        }
    }

    private void initCallBacks() {
        mPagingCallback = new IllicoOkHttpCallBack(getContext(), new TypeToken<JsonResponse<List<Content>>>() {
        }.getType()) {
            @Override
            public void onValidResponseCode(final JsonResponse<?> jsonResponse) {
                // Paging state is updated and the loading flag cleared on the callback's thread,
                // before the UI work is posted.
                mTotalElementCount = jsonResponse.getHeader().getTotalElementCount();
                mNextFrom = jsonResponse.getHeader().getNextFrom();
                mIsCurrentlyLoadingMoreItems = false;
                if (mDetailedListFragment.getActivity() != null) {
                    mDetailedListFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDetailedListFragment.hideInfiniteScrollLoading();
                            List<Content> contentList = (List<Content>) jsonResponse.getEntity();
                            if (contentList != null && mDetailedListFragment.getActivity() != null) {
                                // Appends to the adapter already bound by the first page callback
                                // instead of replacing it.
                                mDetailedListFragment.getRecyclerViewAdapter().addContents(contentList);
                            }
                        }
                    });
                }
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> response, int httpCode, String message) {
                if (mDetailedListFragment.getActivity() != null) {
                    mDetailedListFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing the flag lets a later scroll retry the same page, since
                            // mNextFrom is unchanged.
                            mIsCurrentlyLoadingMoreItems = false;
                            mDetailedListFragment.hideInfiniteScrollLoading();
                        }
                    });
                }
            }
        };
    }

    private String getPagingUrl() {
        // Asks for 40 items starting at mNextFrom, for example 40 to 80 after a header nextFrom of
        // 40, with the same filter criteria as the first page.
        IllicoUrl.IllicoUrlBuilder builder = new IllicoUrl.IllicoUrlBuilder(mUrl)
                .from(mNextFrom)
                .to(mNextFrom + NUMBER_OF_CONTENTS_TO_GET_PER_PAGE_REQUEST);
        for (String filterValue : mFilterValueList) {
            builder.addCriteria(filterValue);
        }
        IllicoUrl illicoUrl = builder.build();
        return illicoUrl.getUrl();
    }

    private int getIndexOneScrollLeftBeforeEndOfList(int totalItemCount, int visibleItemCount) {
        // For example, 40 items with 10 visible give 30. An estimated last visible index at or
        // beyond this value means the user is within one screen of the end.
        return totalItemCount - visibleItemCount;
    }

    private int getLastVisibleItemIndex(int firstVisibleItem) {
        // With the threshold of 15, a first visible index of 20 gives an estimated last index of
        // 35.
        return firstVisibleItem + VISIBLE_ITEM_THRESHOLD;
    }
    // endregion
}
