/*
 * Builds the live tab of a provider landing screen: it inflates the layout, finds the views, wires
 * the network region spinner and the tablet-only label, and creates a presenter that is given this
 * fragment. Public setters fill the background, the logos, the provider selector, the region
 * spinner, the now-playing details and the coming-up list. The page is read back from serialized
 * fragment arguments. The current provider is written in onSaveInstanceState and passed to the
 * presenter when the fragment is recreated. View creation, resume and pause are forwarded to the
 * presenter, and while resumed a cast listener refreshes the now-playing view and the coming-up
 * list.
 */
package com.calvalin.illico.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.data.business.content.media.Media;
import com.calvalin.illico.data.business.content.provider.Channel;
import com.calvalin.illico.data.business.content.provider.Provider;
import com.calvalin.illico.ui.activity.ProviderLandingActivity;
import com.calvalin.illico.ui.adapter.DetailedListAdapter;
import com.calvalin.illico.ui.adapter.NetworkRegionsSpinnerAdapter;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.TemplateFactory;
import com.calvalin.illico.ui.presenter.ProviderLandingLiveTabFragmentPresenter;
import com.calvalin.illico.ui.view.NonScrollableLinearLayoutManager;
import com.calvalin.illico.ui.view.ProviderLandingLiveContentDetailsView;
import com.calvalin.illico.ui.view.ProviderPromoLogo;
import com.calvalin.illico.ui.view.SelectionView;
import com.calvalin.illico.utils.PicassoHelper;
import com.calvalin.illico.utils.SaveStateUtils;

import java.util.List;

/**
 * Provider landing live tab fragment
 */

public class ProviderLandingLiveTabFragment extends ProviderLandingTabFragment {

    private ProviderPromoLogo mProviderPromoLogo;
    private SelectionView mProviderSelectionView;
    private TextView mProviderSelectionViewLabel;
    private Spinner mNetworkRegionsSpinner;
    private ScrollView mProviderLandingLiveTabScrollView;
    private ImageView mProviderBackgroundImage;
    private ImageView mProviderLogo;
    private ProviderLandingLiveTabFragmentPresenter mProviderLandingLiveTabFragmentPresenter;
    private ProviderLandingLiveContentDetailsView mNowPlayingProviderLandingLiveContentDetailsView;
    private RecyclerView mComingUpContentsListView;
    private TextView mTvGuideTitle;
    private RelativeLayout mComingUpContentsHeader;

    /**
     * The page is serialized into a string under EXTRA_PAGE, and onCreate reads it back as a
     * String and deserializes it. The title is stored as a plain string. Keeping both in the
     * arguments lets them survive fragment recreation.
     */
    public static ProviderLandingLiveTabFragment newInstance(Page page, String title) {

        ProviderLandingLiveTabFragment providerLandingLiveTabFragment = new ProviderLandingLiveTabFragment();

        Bundle args = new Bundle();

        SaveStateUtils.serializeIntoBundle(page, args, "EXTRA_PAGE");
        args.putString("EXTRA_TITLE", title);
        providerLandingLiveTabFragment.setArguments(args);

        return providerLandingLiveTabFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The anonymous TypeToken subclass supplies the Page type for deserialization. On first
        // creation savedInstanceState is null. On recreation it holds the provider that
        // onSaveInstanceState stored under EXTRA_PROVIDER, so the presenter starts from the
        // previously selected provider.
        Page page = (Page) SaveStateUtils.deserializeObject((String) getArguments().get("EXTRA_PAGE"), new TypeToken<Page>() {
        }.getType());
        mProviderLandingLiveTabFragmentPresenter = new ProviderLandingLiveTabFragmentPresenter(this,
                page,
                SaveStateUtils.restoreFromBundle(savedInstanceState, "EXTRA_PROVIDER", Provider.class));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.provider_landing_live_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The order matters: initViews assigns the fields that setViewsListeners uses, and both
        // run before the presenter is told the view exists, so view calls it makes find the fields
        // set.
        initViews(view);
        setViewsListeners();
        mProviderLandingLiveTabFragmentPresenter.onViewCreated();
    }

    @Override
    public void onResume() {

        super.onResume();

        // The listener is added here and removed in onPause under the same flag, so it is only
        // registered while the fragment is resumed and registrations stay balanced.
        if (IllicoApplication.mIsPlayServicesAvailableAndUpToDate) {

            CastContext.getSharedInstance(getContext()).addCastStateListener(mCastStateListener);
        }
        mProviderLandingLiveTabFragmentPresenter.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();

        if (IllicoApplication.mIsPlayServicesAvailableAndUpToDate) {

            CastContext.getSharedInstance(getContext()).removeCastStateListener(mCastStateListener);
        }
        mProviderLandingLiveTabFragmentPresenter.onPause();
    }

    /**
     * The cast state value is ignored; any change refreshes the views. The null checks cover a
     * callback before initViews has run, or before the coming-up list has an adapter.
     * notifyDataSetChanged rebinds the bound rows.
     */
    private CastStateListener mCastStateListener = new CastStateListener() {

        @Override
        public void onCastStateChanged(int i) {

            if (mNowPlayingProviderLandingLiveContentDetailsView != null) {

                mNowPlayingProviderLandingLiveContentDetailsView.updateChromecastRelatedViewsToReflectChromecastState();
            }
            if (mComingUpContentsListView != null && mComingUpContentsListView.getAdapter() != null) {

                mComingUpContentsListView.getAdapter().notifyDataSetChanged();
            }
        }
    };

    private void initViews(View view) {

        mProviderLandingLiveTabScrollView = (ScrollView) view.findViewById(R.id.provider_landing_live_tab_scroll_view);
        mProviderBackgroundImage = (ImageView) view.findViewById(R.id.provider_landing_background_image);
        mProviderLogo = (ImageView) view.findViewById(R.id.provider_logo);
        mProviderPromoLogo = (ProviderPromoLogo) view.findViewById(R.id.provider_promo_logo);
        mProviderSelectionView = (SelectionView) view.findViewById(R.id.provider_selection_view);
        // The label is looked up only on tablets. On phones the field stays null, so every use
        // must sit behind the same is_tablet check, as in setViewsListeners.
        if (getResources().getBoolean(R.bool.is_tablet)) {

            mProviderSelectionViewLabel = (TextView) view.findViewById(R.id.provider_selection_view_label);
        }
        mNetworkRegionsSpinner = (Spinner) view.findViewById(R.id.network_regions_spinner);
        mNowPlayingProviderLandingLiveContentDetailsView = (ProviderLandingLiveContentDetailsView) view.findViewById(R.id.now_playing_content_details_view);
        mTvGuideTitle = (TextView)view.findViewById(R.id.tv_guide_title);
        mComingUpContentsHeader = (RelativeLayout)view.findViewById(R.id.coming_up_contents_header);
        mComingUpContentsListView = (RecyclerView) view.findViewById(R.id.coming_up_contents_listview);
    }

    private void setViewsListeners() {

        // The item-selected listener is attached once, after the spinner's first layout pass. The
        // layout listener removes itself first so later layouts do not register it again.
        mNetworkRegionsSpinner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                mNetworkRegionsSpinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mNetworkRegionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                        // This assumes every adapter item is a Channel, as supplied through
                        // setNetworkRegionsSpinnerAdapter.
                        Channel channel = (Channel) mNetworkRegionsSpinner.getAdapter().getItem(position);
                        mProviderLandingLiveTabFragmentPresenter.onNetworkRegionsSpinnerItemSelected(channel);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        });
        if (getResources().getBoolean(R.bool.is_tablet)) {

            // Tapping the label forwards a click to the selection view's main view, so the label
            // behaves like the selector itself.
            mProviderSelectionViewLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    mProviderSelectionView.getMainSelectionView().performClick();
                }
            });
        }
    }

    @Override
    public String getTitle() {
        return (String) getArguments().get("EXTRA_TITLE");
    }

    @Override
    public int getTabDrawable() {
        return R.drawable.ico_live;
    }

    public void setBackgroundImage(String imageUrl) {

        PicassoHelper.bindCustomImage(getContext(), mProviderBackgroundImage, imageUrl);
    }

    public void setProviderLogo(String logoUrl) {

        PicassoHelper.bindProviderLogo(getContext(), mProviderLogo, logoUrl);
    }

    public void initPromoLogo(String promoLogoUrl) {

        mProviderPromoLogo.fetchPromoLogoAndUpdateUI(promoLogoUrl);
    }

    public void initProviderSelectionView(Provider provider) {

        mProviderSelectionView.setSelection(provider);
        mProviderSelectionView.refreshProgressBarDisplay();
        mProviderSelectionView.updateViewState();
    }

    public void scrollToTop() {

        mProviderLandingLiveTabScrollView.scrollTo(0, 0);
    }

    /**
     * This requires the adapter to have been set through setNetworkRegionsSpinnerAdapter, because
     * it is cast to NetworkRegionsSpinnerAdapter to look up the channel's position.
     */
    public void setNetworkRegionsSpinnerPosition(Channel provider) {

        int position = ((NetworkRegionsSpinnerAdapter) mNetworkRegionsSpinner.getAdapter()).getPosition(provider);
        mNetworkRegionsSpinner.setSelection(position);
    }

    public void setNetworkRegionsSpinnerVisibility(int view) {

        mNetworkRegionsSpinner.setVisibility(view);
    }

    public View getTvGuideTitleView() {
        return mTvGuideTitle;
    }


    @Override
    public void sendAnalyticsTracking() {

        // The page is deserialized again from the arguments. The event is sent only when both the
        // page and its provider are present, with the provider title as the label.
        Page page = (Page) SaveStateUtils.deserializeObject((String) getArguments().get("EXTRA_PAGE"), new TypeToken<Page>() {
        }.getType());

        if (page != null && page.getProvider() != null) {
            IllicoApplication.getDefaultTracker().send("Types de fiches", "Voir environnement de chaîne - En direct", page.getProvider().getTitle());
        }
    }

    public void setNetworkRegionsSpinnerAdapter(NetworkRegionsSpinnerAdapter networkRegionsSpinnerAdapter) {

        mNetworkRegionsSpinner.setAdapter(networkRegionsSpinnerAdapter);

        // With zero or one region, a touch listener that returns true consumes every touch, so the
        // dropdown cannot open. With two or more regions the spinner stays interactive.
        if (networkRegionsSpinnerAdapter.getCount() <= 1) {

            mNetworkRegionsSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    public void setNowPlayingProviderLandingLiveContentDetailsViewModel(Provider provider, Media media) {

        mNowPlayingProviderLandingLiveContentDetailsView.setModel(provider, media);
    }

    public void hideContentInfosContainer() {

        mNowPlayingProviderLandingLiveContentDetailsView.hideContentInfosContainer();
    }

    public void setComingUpContentsListViewAdapter(List<Content> comingUpContents) {

        final int orientation = LinearLayoutManager.VERTICAL;
        final boolean reverseLayout = false;
        // The list sits inside the tab's ScrollView. Nested scrolling is turned off so the outer
        // scroll view handles the scrolling. Each call builds a new layout manager and adapter,
        // replacing any previous list.
        NonScrollableLinearLayoutManager linearLayoutManager = new NonScrollableLinearLayoutManager(getContext(), orientation, reverseLayout);

        mComingUpContentsListView.setNestedScrollingEnabled(false);
        mComingUpContentsListView.setLayoutManager(linearLayoutManager);
        mComingUpContentsListView.setAdapter(new DetailedListAdapter(getActivity(), comingUpContents, getTemplate()));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // This is written before super saves its own state. onCreate reads it back under the same
        // key and hands it to the presenter.
        SaveStateUtils.serializeIntoBundle(mProviderLandingLiveTabFragmentPresenter.getCurrentProvider(), outState, "EXTRA_PROVIDER");

        super.onSaveInstanceState(outState);
    }

    public void setProgramDuration(String programDuration) {

        mNowPlayingProviderLandingLiveContentDetailsView.setProgramDuration(programDuration);
    }

    /**
     * The now-playing info and player elements and the coming-up header and list are hidden
     * together. showOnAirContents reverses all four.
     */
    public void hideOnAirContents() {

        mNowPlayingProviderLandingLiveContentDetailsView.hideContentInfosContainer();
        mNowPlayingProviderLandingLiveContentDetailsView.hidePlayerViewElementsContainer();
        mComingUpContentsHeader.setVisibility(View.GONE);
        mComingUpContentsListView.setVisibility(View.GONE);
    }

    public void showOnAirContents() {

        mNowPlayingProviderLandingLiveContentDetailsView.showContentInfosContainer();
        mNowPlayingProviderLandingLiveContentDetailsView.showPlayerViewElementsContainer();
        mComingUpContentsHeader.setVisibility(View.VISIBLE);
        mComingUpContentsListView.setVisibility(View.VISIBLE);
    }

    /**
     * This returns null when the list view is not bound, has no adapter or holds another adapter
     * type, so callers must check for null.
     */
    public DetailedListAdapter getComingUpNextAdapter() {

        if (mComingUpContentsListView != null &&
                mComingUpContentsListView.getAdapter() != null &&
                mComingUpContentsListView.getAdapter() instanceof DetailedListAdapter) {

            return (DetailedListAdapter) mComingUpContentsListView.getAdapter();
        }
        return null;
    }

    /**
     * This casts the host to ProviderLandingActivity, so the fragment must be hosted there. It
     * returns null when detached or when the activity has no navigation link. The template is
     * passed to DetailedListAdapter for the coming-up rows.
     */
    private TemplateFactory.Template getTemplate() {

        if (getActivity() != null) {

            NavigationLink navigationLink = ((ProviderLandingActivity) getActivity()).getNavigationLink();

            if (navigationLink != null) {

                return navigationLink.getTemplate();
            }
        }
        return null;
    }
}
