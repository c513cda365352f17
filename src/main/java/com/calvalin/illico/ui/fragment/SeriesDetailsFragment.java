package com.calvalin.illico.ui.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dynatrace.android.callback.Callback;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.content.media.Episode;
import com.calvalin.illico.data.business.content.media.Media;
import com.calvalin.illico.eventbus.UpdateContentDetailsActivityNavigationLinkEvent;
import com.calvalin.illico.ui.activity.ContentDetailsActivity;
import com.calvalin.illico.ui.adapter.SeriesListViewAdapter;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.presenter.DetailsFragmentPresenter;
import com.calvalin.illico.ui.presenter.SerieDetailsFragmentPresenter;
import com.calvalin.illico.ui.view.ContentDetailsView;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Series details fragment showing the series details header and the list of its episodes.
 */
public class SeriesDetailsFragment extends DetailsFragment {


    private ListView mListView;
    /**
     * The list has one header view, the ContentDetailsView, at list position 0, so a click
     * position is one more than the episode index. For example, a click at position 3 is episode
     * 2.
     */
    private static final int OFFSET_FOR_POSITION_DUE_TO_HEADER = 1;
    private static final int SMOOTH_SCROLL_DURATION_MS = 500;

    /**
     * Content details view (will be set in the listview header).
     */
    private ContentDetailsView mContentDetailsView;

    /**
     * This is the episode index of the expanded row, without the header, or
     * NO_EPISODE_CURRENTLY_EXPANDED. collapseLastExpandedView treats any value greater than that
     * constant as a real index.
     */
    private Integer mCurrentEpisodeExpandedPosition = SeriesListViewAdapter.NO_EPISODE_CURRENTLY_EXPANDED;

    private SerieDetailsFragmentPresenter mSerieDetailsFragmentPresenter;

    /**
     * Holds the tags of rows being animated, and clicks on those rows are ignored. Tags are
     * removed when a click-started expand or collapse ends.
     */
    private Set<Object> animationViewSet = new HashSet<Object>();

    //last expand or collapse animation started
    private ValueAnimator mAnimatorEpisode = null;

    /**
     * This listener is registered in onResume and removed in onPause, so cast state changes
     * refresh the rows and the header only while the fragment is resumed.
     */
    private CastStateListener mCastStateListener = new CastStateListener() {
        @Override
        public void onCastStateChanged(int newState) {
            // getAdapter() returns the HeaderViewListAdapter wrapper because a header view is
            // added. The cast depends on that header being present.
            if (mListView != null && mListView.getAdapter() != null)
            {
                //We need to notify the adapter that the elements receive a new status
                HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) mListView.getAdapter();
                Adapter adapter = headerViewListAdapter.getWrappedAdapter();
                if (adapter != null)
                    ((SeriesListViewAdapter) adapter).notifyDataSetChanged();
            }

            if (mContentDetailsView != null)
                mContentDetailsView.updateChromecastRelatedViewsToReflectChromecastState();
        }
    };

    /**
     * If the episode is null or has no link, nothing is posted.
     */
    private void updateContentDetailsActivityNavigationLinkWithExpandedEpisode(Episode episode){
        if(episode != null && episode.getLink() != null) {
            EventBus.getDefault().post(new UpdateContentDetailsActivityNavigationLinkEvent(new NavigationLink(episode.getLink())));
        }
    }

    /**
     * Method that is called when an item of episode is selected
     */
    AdapterView.OnItemClickListener episodeSelectedListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The ENTER and EXIT calls bracket the whole handler. A return added between them
            // would skip EXIT.
            Callback.onItemClick_ENTER(view, position);
            //Ignore views being animated or without a description block
            if(!animationViewSet.contains(view.getTag()) && view.findViewById(R.id.description_episode_layout) != null) {
                //Get the visibility information for the current view in order to collapse it or not
                Boolean isVisible = view.findViewById(R.id.description_episode_layout).getVisibility() == View.VISIBLE;
                animationViewSet.add(view.getTag());

                // The click handler needs setListViewAdapter to have been called before any click.
                SeriesListViewAdapter adapter = (SeriesListViewAdapter)((HeaderViewListAdapter)mListView.getAdapter()).getWrappedAdapter();

                //Set current item to expanded one
                mCurrentEpisodeExpandedPosition = adapter.mLastExpandedPosition;

                // Collapsing clears both this field and the adapter's expanded position before the
                // animation starts. It passes isUserInteracting as true so the row's tag leaves
                // animationViewSet when the animation ends.
                if(isVisible){
                    //The view is already expanded, user want to collapses it, so we collapse it
                    mCurrentEpisodeExpandedPosition = SeriesListViewAdapter.NO_EPISODE_CURRENTLY_EXPANDED;
                    adapter.removeExpandedViewPosition();
                    collapseEpisodeDescription(view, true);
                }
                else {
                    // Removes the header offset to get the episode index that both the adapter and
                    // mCurrentEpisodeExpandedPosition use.
                    int correctedPosition = position - OFFSET_FOR_POSITION_DUE_TO_HEADER;
                    //We want to expand only one episode at the time so we collapse the last item expanded
                    if(correctedPosition != mCurrentEpisodeExpandedPosition)
                        collapseLastExpandedView();
                    // Any previous collapse is started first, and both calls assign
                    // mAnimatorEpisode, so the field ends up holding this expand animator.
                    expandEpisodeDescription(view);

                    // getItem takes the episode index without the header. A null episode skips the
                    // tracking event, and the navigation update below ignores null as well.
                    Episode episode = adapter.getItem(correctedPosition);
                    if (episode != null) {
                        IllicoApplication.getDefaultTracker()
                            .send("Navigation","Saison - \u00c9pisode - Voir les d\u00e9tails",
                                episode.getTitle() + "|" + episode.getLang());
                    }
                    updateContentDetailsActivityNavigationLinkWithExpandedEpisode(episode);

                    // Both records get the same episode index, so the next click compares like
                    // with like.
                    mCurrentEpisodeExpandedPosition = correctedPosition;
                    adapter.setExpandedViewPosition(correctedPosition);
                }
            }
            Callback.onItemClick_EXIT();
        }
    };



    /**
     * returns a new instance of {@link SeriesDetailsFragment}
     * @param navigationLink (the link that will be loaded in this fragment)
     * @return SeriesDetailsFragment
     */
    public static SeriesDetailsFragment newInstance(NavigationLink navigationLink) {
        final SeriesDetailsFragment seasonDetailsFragment = new SeriesDetailsFragment();
        final Bundle args = new Bundle();
        // The link goes into the arguments under "EXTRA_NAVIGATION_LINK", so it is kept when the
        // system recreates the fragment.
        args.putParcelable("EXTRA_NAVIGATION_LINK", navigationLink);
        seasonDetailsFragment.setArguments(args);
        return seasonDetailsFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before onCreateView, so it exists before any view callback uses
        // it.
        mSerieDetailsFragmentPresenter = new SerieDetailsFragmentPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.series_details, container, false);
        mListView = (ListView)view.findViewById(R.id.episode_list);
        // The header view is built here but attached to the list only in onViewCreated.
        mContentDetailsView = new ContentDetailsView(getActivity());
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContentDetailsView.alignBelowToolbar();

        // Adding the header here makes every adapter position shift by one, which the click and
        // scroll code relies on.
        setListViewOnItemClickListener();
        setListViewHeader(mContentDetailsView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shared CastContext is requested only when Play Services are usable. onResume and
        // onPause check the same flag, so each add is paired with a remove.
        if (IllicoApplication.mIsPlayServicesAvailableAndUpToDate)
            CastContext.getSharedInstance(getContext()).addCastStateListener(mCastStateListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (IllicoApplication.mIsPlayServicesAvailableAndUpToDate)
            CastContext.getSharedInstance(getContext()).removeCastStateListener(mCastStateListener);
    }

    /**
     * Sets a scroll listener that reports the list scroll to the activity for the banner behaviour.
     */
    @Override
    protected void setScrollListenerForBanner() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                //Not used
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                // Scroll is reported only while the header (item 0) is the first visible row.
                // scrollY is how far the header's top has gone above the list: a top of -120 px
                // gives 120. Once the header is off screen, no further value is sent.
                if (mListView != null && mListView.getChildCount() > 0) {
                    if (firstVisibleItem == 0) {
                        final int scrollY = -mListView.getChildAt(0).getTop();
                        ((ContentDetailsActivity)getActivity()).onScroll(scrollY);
                    }
                }
            }
        });
    }

    /**
     * Sets the model displayed by the {@link ContentDetailsView} (the listview header).
     *
     * @param model data that build up the views.
     */
    public void setContentDetailsViewData(final Media model) {
        mContentDetailsView.setModel(model);
    }

    /**
     * Set the adapter for the listview of all the episodes.
     */
    public void setListViewAdapter(final SeriesListViewAdapter seriesListViewAdapter) {
        mListView.setAdapter(seriesListViewAdapter);
    }

    /**
     * Set click listener for the list
     */
    public void setListViewOnItemClickListener() {
        mListView.setOnItemClickListener(episodeSelectedListener);
    }

    /**
     * Set the header for the listview.
     * It is the {@link ContentDetailsView} filled in {@link SeriesDetailsFragment#setContentDetailsViewData(Media)}.
     */
    public void setListViewHeader(final View headerView) {
        mListView.addHeaderView(headerView);
    }

    /**
     * Creates an animator that changes the height of the view from start to end.
     */
    private ValueAnimator slideAnimator(int start, int end, final View view) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Update Height
                int value = (Integer) valueAnimator.getAnimatedValue();

                // Setting the layout params again on every frame triggers a new layout for each
                // animated height.
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Scrolls the listview (containing all the episodes) to the correct position.
     * @param position (the position to scroll to)
     */
    public void listViewScrollToPosition(final int position) {

        // The list is hidden and loading is shown until the posted runnable has placed it, so the
        // jump is not visible.
        mSerieDetailsFragmentPresenter.showLoading();
        mListView.setVisibility(View.INVISIBLE);
        // Posted so it runs later on the UI thread, after the current layout work.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                // position has no header offset, so the header count is added: episode 4 with one
                // header is list position 5. The row is then placed one action bar height below
                // the top, under the toolbar.
                mListView.setItemChecked(position + mListView.getHeaderViewsCount(), true);
                mListView.setSelectionFromTop(position + mListView.getHeaderViewsCount(), getActionBarHeight());


                if (getActivity() != null)
                    ((ContentDetailsActivity)getActivity()).setToolbarAlpha(255);

                mListView.setVisibility(View.VISIBLE);
                mSerieDetailsFragmentPresenter.hideLoading();
            }
        });
    }

    /**
     * Resolves the theme's actionBarSize in pixels. Returns 0 without a context or when the theme
     * does not define it, which puts the row at the very top.
     */
    private int getActionBarHeight(){
        final TypedValue tv = new TypedValue();
        if (getContext() != null && getContext().getTheme() != null) {
            if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                return TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            }
        }
        return 0;
    }

    /**
     * Select episode that will be the default one.
     * @param position position of the default episode
     */
    public void listViewSelectDefaultEpisode(final int position) {
        // Only marks the row as checked, with the same header offset, and does not scroll.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                mListView.setItemChecked(position + mListView.getHeaderViewsCount(), true);
            }
        });
    }

    /**
     * Collapses the last expanded episode, if any.
     */
    private void collapseLastExpandedView(){
        //Check if last item was expanded
        if(mCurrentEpisodeExpandedPosition > SeriesListViewAdapter.NO_EPISODE_CURRENTLY_EXPANDED){
            //Get position with headerView and invisible item of top listView
            int lastExpandedViewPosition = mCurrentEpisodeExpandedPosition - (mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount());
            //Check if view is visible in screen
            if(lastExpandedViewPosition >= 0 && lastExpandedViewPosition < mListView.getChildCount()) {
                // The row is on screen, so it is animated. isUserInteracting is false, so no tag
                // is removed from animationViewSet.
                collapseEpisodeDescription(mListView.getChildAt(lastExpandedViewPosition), false);
            }
            else {
                //View is not visible, so we have to collapse the view by hand
                View lastExpandedView = mListView.getChildAt(lastExpandedViewPosition);
                if (lastExpandedView != null) {
                    LinearLayout lastDescriptionEpisodeView = (LinearLayout) lastExpandedView.findViewById(R.id.description_episode_layout);
                    if (lastDescriptionEpisodeView != null)
                        lastDescriptionEpisodeView.setVisibility(LinearLayout.GONE);
                }
            }
        }
    }

    /**
     * Method that launch expand animation and make visible the description layout and resize
     * the container view
     * @param view the episode row to expand
     */
    private void expandEpisodeDescription(final View view){
        // A GONE description adds no height, so it is made visible before the row is measured.
        LinearLayout descriptionLayout = (LinearLayout) view.findViewById(R.id.description_episode_layout);
        //Need to set visible the description layout to get the layout size calculated
        descriptionLayout.setVisibility(LinearLayout.VISIBLE);
        descriptionLayout.requestLayout();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // The row is measured at exactly the display width with an unspecified height, giving its
        // natural height with the description shown. This assumes the row spans the screen width.
        final int targetWidth  = displaymetrics.widthPixels;

        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(View.MeasureSpec.makeMeasureSpec(targetWidth, View.MeasureSpec.EXACTLY), heightSpec);
        int targetHeight = view.getMeasuredHeight();

        // Animates from the current height to the measured full height.
        mAnimatorEpisode = slideAnimator(view.getHeight(), targetHeight, view);
        mAnimatorEpisode.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Afterwards the height goes back to WRAP_CONTENT so the row can resize later. If
                // its bottom is below the fragment, the list scrolls by the overflow: a bottom of
                // 1900 in an 1800 px fragment scrolls 100 px over 500 ms.
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setLayoutParams(layoutParams);
                view.requestLayout();

                animationViewSet.remove(view.getTag());

                if(getView() != null && view.getBottom() > getView().getHeight())
                    mListView.smoothScrollBy(view.getBottom() - getView().getHeight(),SMOOTH_SCROLL_DURATION_MS);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mAnimatorEpisode.start();

    }
    /**
     * Launches the collapse animation and hides the description layout at its end.
     */
    private void collapseEpisodeDescription(final View view, Boolean isUserInteracting){
        final LinearLayout descriptionLayout = (LinearLayout) view.findViewById(R.id.description_episode_layout);
        // The collapse target is the row height minus the description height, e.g. 400 - 250 = 150
        // px. The description stays visible while animating and is hidden only at the end.
        int targetHeight = view.getHeight() - descriptionLayout.getHeight();

        mAnimatorEpisode = slideAnimator(view.getHeight(), targetHeight, view);
        mAnimatorEpisode.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hides the description before the height goes back to WRAP_CONTENT, so the
                // remaining content sets the row height.
                descriptionLayout.setVisibility(LinearLayout.GONE);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setLayoutParams(layoutParams);
                view.requestLayout();
                //Check if the action is the result of a user interaction
                if(isUserInteracting)
                    animationViewSet.remove(view.getTag());
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mAnimatorEpisode.start();
    }

    /**
     * Gets the fragment presenter.
     * @return presenter associated to this fragment.
     */
    @Override
    public DetailsFragmentPresenter getFragmentPresenter() {
        return mSerieDetailsFragmentPresenter;
    }

    public void updateNavigationLink(NavigationLink mNavigationLink) {
        // Replaces the inherited field only. The arguments still hold the link given to
        // newInstance.
        this.mNavigationLink = mNavigationLink;
    }
}
