/*
 * Details screen for one media item, whose NavigationLink comes from the EXTRA_NAVIGATION_LINK
 * parcelable, read from the intent on first start or from the saved state after recreation.
 * onCreate wires the views, toolbar and opening transition, then creates a
 * ContentDetailsActivityPresenter and forwards onCreate, onResume, onPause and onDestroy to it.
 * showBanner and onScroll are public entry points, and both set the toolbar background alpha. The
 * toolbar is fully opaque while any of four banners is visible and otherwise fades in with
 * scrolling on phones. A cast mini controller and a cast menu button are added only when the Play
 * Services flag is set.
 */
package com.calvalin.illico.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.content.media.Episode;
import com.calvalin.illico.data.business.content.media.Media;
import com.calvalin.illico.data.business.content.media.Season;
import com.calvalin.illico.okhttp.basepresenter.BasePresenter;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.presenter.ContentDetailsActivityPresenter;
import com.calvalin.illico.utils.AccessUtils;
import com.calvalin.illico.utils.ContentActionUtils;
import com.calvalin.illico.utils.DisplayInfo;

/**
 * View of the ContentDetailsActivity.
 *
 */
public class ContentDetailsActivity extends NavigationBaseActivity
{
    /**
     * Alpha 0 makes the toolbar background fully transparent.
     */
    private final static int TOOLBAR_ALPHA_DEFAULT              = 0;
    /**
     * The fade finishes after scrolling one third of the screen height minus the toolbar height.
     */
    private final static int TOOLBAR_ALPHA_ANIMATION_HEIGHT_RATIO = 3;
    private final static float TOOLBAR_ELEVATION                = 10f;

    private Toolbar mToolbar;
    private ImageView mBackgroundImage;

    private RelativeLayout mActionChannelSubscriberOnly;
    private LinearLayout mActionSubscribeClub;
    private LinearLayout mBannerContentNotAvailable;
    private RelativeLayout mBannerFreePreview;
    private TextView mBannerContentNotAvailableHelpButton;

    private NavigationLink                      mNavigationLink;
    private ContentDetailsActivityPresenter     mContentDetailsActivityPresenter;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_layout);

        // Saved state takes priority, so a link replaced through setNavigationLink survives
        // recreation; onSaveInstanceState writes the same key.
        Bundle extras = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        mNavigationLink = extras.getParcelable("EXTRA_NAVIGATION_LINK");

        initViews();
        initToolbar();
        // Called in onCreate so overridePendingTransition applies to the entering animation:
        // phones slide in from the left and tablets from the top, with the old screen left
        // unanimated.
        addTransitionOpen();
        setupToolbar();

        // The presenter is created after the views and toolbar exist, because it receives this
        // view in the constructor and starts work in onCreate.
        mContentDetailsActivityPresenter = new ContentDetailsActivityPresenter(this);
        mContentDetailsActivityPresenter.onCreate();

    }

    private void initViews()
    {
        mToolbar =              (Toolbar) findViewById(R.id.toolbar);
        mBackgroundImage =      (ImageView) findViewById(R.id.background_image);
        mActionChannelSubscriberOnly = (RelativeLayout) findViewById(R.id.action_channel_subscriber_only);
        mActionSubscribeClub = (LinearLayout) findViewById(R.id.action_subscribe_club);
        mBannerContentNotAvailable = (LinearLayout) findViewById(R.id.banner_content_not_available);
        mBannerFreePreview = (RelativeLayout) findViewById(R.id.banner_free_preview);
        mBannerContentNotAvailableHelpButton = (TextView) findViewById(R.id.help_btn);

        //
        // check whether we've got Play Services
        //
        if(IllicoApplication.mIsPlayServicesAvailableAndUpToDate)
        {
            ViewStub castStub = (ViewStub) findViewById(R.id.cast_mini_controller_view_stub);
            castStub.inflate();
        }
    }


    private void initToolbar()
    {
        setSupportActionBar(mToolbar);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mContentDetailsActivityPresenter.onResume();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Set after super.onBackPressed has finished the activity, so this replaces the exit
        // animation with one that mirrors the opening slide.
        addTransitionExit();
    }

    private void addTransitionOpen()
    {
        if (isTablet())
        {
            overridePendingTransition(R.anim.transition_top_in, R.anim.transition_no_animation);
        }
        else
        {
            overridePendingTransition(R.anim.transition_left_in, R.anim.transition_no_animation);
        }
    }

    private void addTransitionExit()
    {
        if (isTablet())
        {
            overridePendingTransition(R.anim.transition_no_animation, R.anim.transition_bottom_out);
        }
        else
        {
            overridePendingTransition(R.anim.transition_no_animation, R.anim.transition_right_out);
        }
    }





    @Override
    public View getMainView()
    {
        return findViewById(R.id.content_layout);
    }

    @Override
    public BasePresenter getPresenter()
    {
        return mContentDetailsActivityPresenter;
    }


    private void setupToolbar()
    {
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ViewCompat.setElevation(mToolbar, TOOLBAR_ELEVATION);

        // Posted so the transparent start alpha is applied after the toolbar has finished its
        // setup and layout pass.
        mToolbar.post(new Runnable()
        {
            @Override
            public void run()
            {
                setToolbarAlpha(TOOLBAR_ALPHA_DEFAULT);
            }
        });
    }

    public void setToolbarAlpha(int alpha)
    {
        Drawable background = mToolbar.getBackground();
        background.setAlpha(alpha);
    }

    public ImageView getBackGroundImageView()
    {
        return mBackgroundImage;
    }

    /**
     * The alpha grows from 0 to 255 as y goes from 0 to the maximum distance. For example, with a
     * screen height of 1920 and a toolbar height of 168, the maximum distance is 640 - 168 = 472.
     * At y = 236 the ratio is 0.5, giving alpha 127. At y of 472 or more the ratio is at most 0,
     * so the alpha is clamped to 255. A negative y is clamped to 0. Tablets, and screens with a
     * visible banner, keep their current alpha.
     */
    public void onScroll(int y)
    {
        if(!isTablet() && !isBannerVisible())
        {
            int toolbarHeight = mToolbar.getHeight();

            int animationMaxDistance = (DisplayInfo.getScreenHeight() / TOOLBAR_ALPHA_ANIMATION_HEIGHT_RATIO) - toolbarHeight;
            int animationDistance = animationMaxDistance - y;
            float animationPercentage = (float) animationDistance / (float) (animationMaxDistance);

            // Fade the toolbar in while scrolling, clamped to the [0, 255] alpha range
            setToolbarAlpha((int) (Math.max(0f, Math.min(1f, 1 - animationPercentage)) * 255f));
        }
    }


    /**
     * A Season is checked through its first episode for the channel-subscriber-only banner, and
     * that banner is left untouched when the season has no episodes. The other three banners are
     * checked against the media itself. The toolbar alpha is then set from the resulting
     * visibility.
     */
    public void showBanner(Media media)
    {
        if(media instanceof Season)
        {
            Season season = (Season) media;
            if(season.getEpisodes() != null && season.getEpisodes().size() > 0)
            {
                Episode episode = season.getEpisodes().get(0);
                ContentActionUtils.manageChannelSubscriberOnly(this, mActionChannelSubscriberOnly, episode);
            }
        }
        else
        {
            ContentActionUtils.manageChannelSubscriberOnly(this, mActionChannelSubscriberOnly, media);
        }

        ContentActionUtils.manageSubscribeClubIllico(mActionSubscribeClub, media);
        AccessUtils.manageContentNotAvailableOnPlatform(mBannerContentNotAvailable,mBannerContentNotAvailableHelpButton, media);
        AccessUtils.manageFreePreview(mBannerFreePreview, media);

        if(isBannerVisible())
        {
            setToolbarAlpha(255);
        }
        else
        {
            setToolbarAlpha(TOOLBAR_ALPHA_DEFAULT);
        }
    }

    public boolean isBannerVisible()
    {
        // INVISIBLE and GONE both count as hidden; any single VISIBLE banner is enough.
        return mActionChannelSubscriberOnly.getVisibility() == View.VISIBLE ||
                mActionSubscribeClub.getVisibility() == View.VISIBLE ||
                mBannerContentNotAvailable.getVisibility() == View.VISIBLE ||
                mBannerFreePreview.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mContentDetailsActivityPresenter.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mContentDetailsActivityPresenter.onPause();
    }

    public void setNavigationLink(NavigationLink navigationLink)
    {
        mNavigationLink = navigationLink;
    }

    @Override
    public NavigationLink getNavigationLink()
    {
        return mNavigationLink;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable("EXTRA_NAVIGATION_LINK", mNavigationLink);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The menu is always inflated, but the media route button is wired only when Play Services
        // is flagged as available.
        getMenuInflater().inflate(R.menu.menu_cast_button_only, menu);

        if(IllicoApplication.mIsPlayServicesAvailableAndUpToDate)
        {
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(),
                    menu,
                    R.id.cast_menu_item);
        }

        return true;
    }
}
