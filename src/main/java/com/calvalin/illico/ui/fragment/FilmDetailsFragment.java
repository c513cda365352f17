/*
 * Shows one film in a ContentDetailsView inside a ScrollView and reports the scroll offset to the
 * host ContentDetailsActivity. The navigation link comes from newInstance's arguments through
 * DetailsFragment, which also calls setScrollListenerForBanner after the view is created;
 * onDestroyView removes that scroll listener again. While the fragment is resumed, and only when
 * Play Services is flagged as available, a cast state listener refreshes the Chromecast-related
 * views of the details view.
 */
package com.calvalin.illico.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.data.business.content.media.Media;
import com.calvalin.illico.ui.activity.ContentDetailsActivity;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.presenter.DetailsFragmentPresenter;
import com.calvalin.illico.ui.presenter.FilmDetailsFragmentPresenter;
import com.calvalin.illico.ui.view.ContentDetailsView;

/**
 * Film details fragment shown inside a {@link ContentDetailsActivity}
 *
 */
public class FilmDetailsFragment extends DetailsFragment {

    private ScrollView mScrollView;
    private ContentDetailsView mContentDetailsView;
    private FilmDetailsFragmentPresenter mFilmDetailsFragmentPresenter;

    private CastStateListener mCastStateListener = new CastStateListener() {
        @Override
        public void onCastStateChanged(int newState) {
            // Null before onCreateView has run, so a cast state change that arrives early is
            // ignored.
            if(mContentDetailsView != null) {
                mContentDetailsView.updateChromecastRelatedViewsToReflectChromecastState();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built after super.onCreate, so the navigation link is already restored when the
        // presenter is created.
        mFilmDetailsFragmentPresenter = new FilmDetailsFragmentPresenter(this);
    }

    /**
     * @return A new instance of {@link FilmDetailsFragment}
     */
    public static FilmDetailsFragment newInstance(NavigationLink navigationLink) {
        FilmDetailsFragment filmDetailsFragment = new FilmDetailsFragment();
        Bundle args = new Bundle();
        // Same key that DetailsFragment.onCreate reads.
        args.putParcelable("EXTRA_NAVIGATION_LINK", navigationLink);
        filmDetailsFragment.setArguments(args);
        return filmDetailsFragment;
    }

    @Override
    public void onDestroyView() {
        // Removed before super.onDestroyView, while mScrollView is still the view whose observer
        // received the listener in setScrollListenerForBanner.
        mScrollView.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.films_details, container, false);
        mScrollView = (ScrollView) rootView.findViewById(R.id.scrollview);
        mContentDetailsView = (ContentDetailsView) rootView.findViewById(R.id.content_details);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContentDetailsView.alignBelowToolbar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on resume and unregistered on pause under the same flag, so updates arrive
        // only while the screen is in the foreground.
        if (IllicoApplication.mIsPlayServicesAvailableAndUpToDate) {
            CastContext.getSharedInstance(getContext()).addCastStateListener(mCastStateListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (IllicoApplication.mIsPlayServicesAvailableAndUpToDate) {
            CastContext.getSharedInstance(getContext()).removeCastStateListener(mCastStateListener);
        }
    }

    /**
     * Set the model from which the fragment gets its contents
     *
     * @param content The film model
     */
    public void setContentDetailsViewData(final Content content) {
        // The content must be a Media; anything else throws ClassCastException here.
        Media film = (Media) content;
        mContentDetailsView.setModel(film);
    }

    @Override
    public DetailsFragmentPresenter getFragmentPresenter() {
        return mFilmDetailsFragmentPresenter;
    }

    @Override
    protected void setScrollListenerForBanner() {
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
    }

    /**
     * This is a field initializer, so it is set when the fragment is constructed. It is therefore
     * ready before onViewCreated adds it, even though it is declared last.
     */
    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            // Skips the callback once the fragment is detached. The host activity must be a
            // ContentDetailsActivity, or the cast fails.
            if(getActivity() != null) {
                ((ContentDetailsActivity) getActivity()).onScroll(mScrollView.getScrollY());
            }
        }
    };
}
