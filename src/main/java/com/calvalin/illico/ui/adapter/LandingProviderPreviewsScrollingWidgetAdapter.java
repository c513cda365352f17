/*
 * Lays out a section's providers as a horizontal row of channel tiles, followed by one button
 * whose text and link come from the section's first extra label linking to an absolute URL.
 * setValues turns the contents into tagged row items. getItemViewType maps each tag to an int
 * type, onCreateViewHolder builds a square view for it, and onBindViewHolder fills it. The section
 * saved by setValues is read when the button row is bound, and rows keep accumulating across
 * setValues calls until clearAdapter empties the list.
 */
package com.calvalin.illico.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Label;
import com.calvalin.illico.data.business.Link;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.data.business.Tip;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.data.business.content.provider.Provider;
import com.calvalin.illico.ui.navigation.TemplateFactory;
import com.calvalin.illico.ui.view.ChannelView;
import com.calvalin.illico.ui.view.ClubIllicoButton;

import java.util.ArrayList;
import java.util.List;

public class LandingProviderPreviewsScrollingWidgetAdapter extends LandingHorizontalScrollingWidgetAdapter {
    private final Context mContext;
    /**
     * Assigned by setValues and read only when the button row is bound.
     */
    private Page.Section mSection;
    /**
     * Backing list of rows in display order; the button row sits after the tiles added by the same
     * setValues call.
     */
    private ArrayList<LandingProviderPreviewsScrollingWidgetRowItem> mLandingProviderPreviewsScrollingWidgetRowItems;

    /**
     * NONE is returned only if a tag reaches no case in getItemViewType, and it produces a blank
     * View.
     */
    private static final int VIEW_TYPE_NONE = -1;
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_CLUB_BUTTON = 1;


    public LandingProviderPreviewsScrollingWidgetAdapter(Context context) {
        mLandingProviderPreviewsScrollingWidgetRowItems = new ArrayList<>();
        this.mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        LandingProviderPreviewsScrollingWidgetItemViewType landingRowItemViewType = mLandingProviderPreviewsScrollingWidgetRowItems.get(position).landingRowItemViewType;
        int itemViewType = VIEW_TYPE_NONE;
        // Each enum tag needs a case here and in onCreateViewHolder to get its own view.
        switch (landingRowItemViewType) {
            case CONTENT:
                itemViewType = VIEW_TYPE_CONTENT;
                break;
            case CLUB:
                itemViewType = VIEW_TYPE_CLUB_BUTTON;
                break;

        }
        return itemViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        switch (viewType) {
            case VIEW_TYPE_CONTENT:
                itemView = new ChannelView(mContext);
                break;

            case VIEW_TYPE_CLUB_BUTTON:
                itemView = new ClubIllicoButton(mContext);
                break;

            default:
                itemView = new View(mContext);
        }

        // Every view type, the blank fallback included, gets the same square size, taken in pixels
        // from one dimension resource.
        itemView.setLayoutParams(new ViewGroup.LayoutParams(
                (int) mContext.getResources().getDimension(R.dimen.landing_horizontal_scrolling_widget_content_view_width),
                (int) mContext.getResources().getDimension(R.dimen.landing_horizontal_scrolling_widget_content_view_width)
        ));

        LandingProviderPreviewsScrollingWidgetViewHolder landingViewHolder = new LandingProviderPreviewsScrollingWidgetViewHolder(itemView);

        return landingViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        LandingProviderPreviewsScrollingWidgetRowItem landingRowItem = mLandingProviderPreviewsScrollingWidgetRowItems.get(position);
        switch (itemViewType) {
            // Content rows are assumed to hold Provider instances; other Content subtypes fail
            // this cast.
            case VIEW_TYPE_CONTENT:
                ((ChannelView) holder.itemView).setValues((Provider) landingRowItem.content);
                break;

            // Text and link come from separate scans of the same labels, so both are null together
            // when no label links to an absolute URL.
            case VIEW_TYPE_CLUB_BUTTON:
                ((ClubIllicoButton) holder.itemView).setClubIllicoNavigationLink(getClubIllicoLink());
                ((ClubIllicoButton) holder.itemView).setClubIllicoText(getViewClubIllicoButtonText());

                break;
        }

    }

    @Override
    public int getItemCount() {
        return mLandingProviderPreviewsScrollingWidgetRowItems.size();
    }

    @Override
    public void setValues(Page.Section section, List<Content> contents, List<Tip> tips, Integer maxResults) {
        this.mSection = section;
        if (contents != null) {
            // iterate over all content
            for (Content content : contents) {
                mLandingProviderPreviewsScrollingWidgetRowItems.add(new LandingProviderPreviewsScrollingWidgetRowItem(LandingProviderPreviewsScrollingWidgetItemViewType.CONTENT, content));
            }
            mLandingProviderPreviewsScrollingWidgetRowItems.add(new LandingProviderPreviewsScrollingWidgetRowItem(LandingProviderPreviewsScrollingWidgetItemViewType.CLUB, null));
        }
    }

    /**
     * Returns the first extra label that has a non-null link with the ABSOLUTE_URL template, or
     * null; labels without a link are skipped rather than dereferenced.
     */
    private Label getClubIllicoExtraLabel() {
        for (Label l : mSection.getExtraLabels()) {
            if ((l.getLink() != null) && (TemplateFactory.Template.ABSOLUTE_URL == l.getLink().getTemplate())) {
                return l;
            }
        }
        return null;
    }

    private String getViewClubIllicoButtonText() {
        Label clubIllicoLabel = getClubIllicoExtraLabel();
        if (clubIllicoLabel != null) {
            return clubIllicoLabel.getText();
        }
        return null;
    }

    private Link getClubIllicoLink() {
        Label clubIllicoLabel = getClubIllicoExtraLabel();
        if (clubIllicoLabel != null) {
            return clubIllicoLabel.getLink();
        }
        return null;
    }

    @Override
    public void clearAdapter() {
        mLandingProviderPreviewsScrollingWidgetRowItems.clear();
    }

    /**
     * Tag plus payload for one row; content stays null for the button row.
     */
    private static class LandingProviderPreviewsScrollingWidgetRowItem {
        public LandingProviderPreviewsScrollingWidgetItemViewType landingRowItemViewType;
        public Content content;

        public LandingProviderPreviewsScrollingWidgetRowItem(LandingProviderPreviewsScrollingWidgetItemViewType landingRowItemViewType, Content content) {
            this.landingRowItemViewType = landingRowItemViewType;
            this.content = content;
        }
    }

    public enum LandingProviderPreviewsScrollingWidgetItemViewType {
        CONTENT, CLUB
    }


    /**
     * Plain holder; the adapter binds by casting holder.itemView.
     */
    public class LandingProviderPreviewsScrollingWidgetViewHolder extends RecyclerView.ViewHolder {
        public LandingProviderPreviewsScrollingWidgetViewHolder(View itemView) {
            super(itemView);
        }
    }
}
