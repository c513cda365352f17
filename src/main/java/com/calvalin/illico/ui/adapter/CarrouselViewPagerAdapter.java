/*
 * Feeds a ViewPager a carousel of Content items that appears to scroll endlessly. getCount reports
 * 5000 pages whenever the list is non-empty, and instantiateItem maps each page back onto the list
 * by modulo, so items repeat. Pages are inflated dimmed and setPrimaryItem raises the current page
 * to full opacity. Tapping a page navigates to its content's link and sends a tracking event.
 * setValues replaces the list, and POSITION_NONE from getItemPosition makes the pager rebuild
 * every page afterwards.
 */
package com.calvalin.illico.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.content.ActionImage;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.data.business.content.media.Media;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.NavigationManager;
import com.calvalin.illico.utils.PicassoHelper;

import java.util.ArrayList;
import java.util.List;

public class CarrouselViewPagerAdapter extends PagerAdapter {
    private List<Content> mContents = new ArrayList<>();
    private Context mContext;
    /**
     * Page count shown to the pager whenever at least one item exists.
     */
    private static final int FAKE_ITEM_COUNT_FOR_INFINITE_SCROLL = 5000;

    public CarrouselViewPagerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // Zero when empty, which also keeps instantiateItem from taking a modulo by zero.
        if (getRealCount() == 0) {
            return 0;
        }
        return FAKE_ITEM_COUNT_FOR_INFINITE_SCROLL;
    }

    private int getRealCount() {
        return mContents.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with 3 items, page 4999 gives 4999 % 3 = 1, the second item.
        int realPosition = position % getRealCount();
        final Content content = mContents.get(realPosition);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View pageView = inflater.inflate(R.layout.carrousel_view_pager_item, container, false);
        // Starts dimmed; setPrimaryItem is what brings the current page to full opacity.
        pageView.setAlpha(.35f);

        ImageView carrouselItemImage = (ImageView) pageView.findViewById(R.id.carrousel_item_image);
        LinearLayout carrouselItemInfosContainer = (LinearLayout) pageView.findViewById(R.id.carrousel_item_infos_container);
        TextView carrouselItemTitle = (TextView) pageView.findViewById(R.id.carrousel_item_title);
        TextView carrouselItemChannelAndGenre = (TextView) pageView.findViewById(R.id.carrousel_item_channel_and_genre);

        carrouselItemTitle.setText(content.getTitle());

        // ActionImage gets a custom image and no channel line, and Media gets an HD thumbnail plus
        // a source-and-genre line; any other Content type gets neither.
        if (content instanceof ActionImage) {
            PicassoHelper.bindCustomImage(mContext, carrouselItemImage, content.getImage());
        } else if (content instanceof Media) {
            PicassoHelper.bindLargeThumbsImageHD(mContext, carrouselItemImage, content.getImage());
            carrouselItemChannelAndGenre.setText(buildSourceAndGenreString(content));
        }

        // Visibility is decided after the texts are set, from what each TextView actually holds.
        setTitleVisibility(carrouselItemTitle);
        setSourceAndGenreVisibility(carrouselItemChannelAndGenre);
        setContentInfosContainerVisibility(carrouselItemInfosContainer, carrouselItemTitle, carrouselItemChannelAndGenre, content.isHiddenTitle());

        pageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);
                // Without a link a tap does nothing besides the Callback enter and exit calls.
                if (content.getLink() != null) {
                    NavigationManager.navigateTo(mContext, new NavigationLink(content.getLink()));
                    IllicoApplication.getDefaultTracker().send("Carrousel", "Click sur item", content.getLink().getTitle());
                }
                Callback.onClick_EXIT();
            }
        });

        container.addView(pageView);
        return pageView;
    }

    private void setTitleVisibility(TextView carrouselItemTitle) {
        if (TextUtils.isEmpty(carrouselItemTitle.getText())) {
            carrouselItemTitle.setVisibility(View.GONE);
        } else {
            carrouselItemTitle.setVisibility(View.VISIBLE);
        }
    }

    private void setSourceAndGenreVisibility(TextView carrouselItemChannelAndGenre) {
        if (TextUtils.isEmpty(carrouselItemChannelAndGenre.getText())) {
            carrouselItemChannelAndGenre.setVisibility(View.GONE);
        } else {
            carrouselItemChannelAndGenre.setVisibility(View.VISIBLE);
        }
    }

    private void setContentInfosContainerVisibility(LinearLayout contentInfosContainer, TextView carrouselItemTitle, TextView carrouselItemChannelAndGenre, boolean contentHiddenTitle) {

        // Hidden when both texts are empty or when the content asks to hide its title, even if the
        // channel line has text.
        if ((TextUtils.isEmpty(carrouselItemTitle.getText()) && TextUtils.isEmpty(carrouselItemChannelAndGenre.getText()))
                || contentHiddenTitle) {
            contentInfosContainer.setVisibility(View.GONE);
        } else {
            contentInfosContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Example: source "Channel" and genre "Drama" give "Channel, Drama"; when either is empty no
     * comma is added and the other one is returned alone.
     */
    private String buildSourceAndGenreString(Content content) {
        Media media = (Media) content;

        String source = media.getSource(mContext);
        String genre = media.getGenre();
        String sourceAndGenre = source;
        if (!TextUtils.isEmpty(source) && !TextUtils.isEmpty(genre)) {
            sourceAndGenre = source.concat(", ");
        }

        return sourceAndGenre.concat(genre);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Full opacity for the page the pager reports as current.
        if (object != null) {
            ((View) object).setAlpha(1f);

        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so pages
        // already on screen pick up new values from setValues.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return view == object;
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list are
     * not seen until setValues is called again.
     */
    public void setValues(List<Content> contents) {
        mContents.clear();
        mContents.addAll(contents);
        notifyDataSetChanged();
    }

}
