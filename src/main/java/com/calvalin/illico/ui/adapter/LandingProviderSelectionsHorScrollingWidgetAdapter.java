/*
 * Shows a section's channels as a horizontal row of tiles, with an add-channels button inserted
 * among them and a view-all button at the end. setValues appends a tile per content, works out
 * from each item's selection flag where the add-channels row goes, inserts it there and appends
 * the view-all row. Tiles are dimmed when AccessUtils reports no play access. The insertion index
 * lives in a field that survives both setValues and clearAdapter and is recomputed from scratch
 * only after resetAddChannelsButtonPosition. The saved section is read at bind time for button
 * text, links and listeners.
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
import com.calvalin.illico.ui.view.AddChannelsButton;
import com.calvalin.illico.ui.view.ChannelView;
import com.calvalin.illico.ui.view.ViewAllButton;
import com.calvalin.illico.utils.AccessUtils;

import java.util.ArrayList;
import java.util.List;

public class LandingProviderSelectionsHorScrollingWidgetAdapter extends LandingHorizontalScrollingWidgetAdapter {
    private final Context mContext;
    /**
     * Assigned by setValues; the bound buttons read it for their labels, links and click handling.
     */
    private Page.Section mSection;
    private ArrayList<LandingProviderSelectionsHorScrollingWidgetRowItem> mLandingProviderSelectionsHorScrollingWidgetRowItems;

    /**
     * NONE is returned only if a tag reaches no case in getItemViewType, and it leads to a blank
     * View.
     */
    private static final int VIEW_TYPE_NONE = -1;
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_VIEW_ALL_BUTTON = 1;
    private static final int VIEW_TYPE_ADD_CHANNELS = 2;

    /**
     * Index in the row list at which the add-channels row is inserted; -1 means not yet chosen.
     * Once set, the loop in setValues keeps it, so a stale value carries over until
     * resetAddChannelsButtonPosition is called.
     */
    private int addChannelsButtonPosition = -1;

    public LandingProviderSelectionsHorScrollingWidgetAdapter(Context context) {
        mLandingProviderSelectionsHorScrollingWidgetRowItems = new ArrayList<>();
        this.mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        LandingProviderSelectionsHorScrollingWidgetItemViewType landingRowItemViewType = mLandingProviderSelectionsHorScrollingWidgetRowItems.get(position).landingRowItemViewType;
        int itemViewType = VIEW_TYPE_NONE;
        switch (landingRowItemViewType) {
            case CONTENT:
                itemViewType = VIEW_TYPE_CONTENT;
                break;
            case VIEW_ALL:
                itemViewType = VIEW_TYPE_VIEW_ALL_BUTTON;
                break;
            case ADD_CHANNELS:
                itemViewType = VIEW_TYPE_ADD_CHANNELS;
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

            case VIEW_TYPE_VIEW_ALL_BUTTON:
                itemView = new ViewAllButton(mContext);
                break;

            case VIEW_TYPE_ADD_CHANNELS:
                itemView = new AddChannelsButton(mContext);
                break;

            default:
                itemView = new View(mContext);
        }

        // All view types share one square size from a dimension resource, converted to whole
        // pixels by the cast.
        itemView.setLayoutParams(new ViewGroup.LayoutParams(
                (int) mContext.getResources().getDimension(R.dimen.landing_horizontal_scrolling_widget_content_view_width),
                (int) mContext.getResources().getDimension(R.dimen.landing_horizontal_scrolling_widget_content_view_width)
        ));

        LandingProviderSelectionsHorScrollingWidgetViewHolder landingViewHolder = new LandingProviderSelectionsHorScrollingWidgetViewHolder(itemView);

        return landingViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        LandingProviderSelectionsHorScrollingWidgetRowItem landingRowItem = mLandingProviderSelectionsHorScrollingWidgetRowItems.get(position);
        switch (itemViewType) {
            case VIEW_TYPE_CONTENT:
                // Alpha is set on both branches because a recycled view may still carry its
                // previous item's value: full opacity when AccessUtils allows play, half
                // otherwise.
                if (AccessUtils.isAccessPlay(landingRowItem.content)) {
                    holder.itemView.setAlpha(1);
                } else
                    holder.itemView.setAlpha(0.5f);
                // Non-Provider content receives only the alpha, and the tile keeps whatever values
                // it already had.
                if (landingRowItem.content instanceof Provider) {
                    ((ChannelView) holder.itemView).setValues((Provider) landingRowItem.content);
                }
                break;

            // Text and link come from two scans for the first label linking to TAB_EPG_RESULT, and
            // both are null when none exists.
            case VIEW_TYPE_VIEW_ALL_BUTTON:
                ((ViewAllButton) holder.itemView).setViewAllNavigationLink(getViewAllLink());
                ((ViewAllButton) holder.itemView).setViewAllText(getViewAllButtonText());
                break;

            // The whole section is passed to the button, which derives its own listener and text
            // from it.
            case VIEW_TYPE_ADD_CHANNELS:
                ((AddChannelsButton) holder.itemView).setAddChannelsOnClickListener(mSection);
                ((AddChannelsButton) holder.itemView).setAddChannelsText(mSection);
                break;
        }

    }

    @Override
    public int getItemCount() {
        return mLandingProviderSelectionsHorScrollingWidgetRowItems.size();
    }

    @Override
    public void setValues(Page.Section section, List<Content> contents, List<Tip> tips, Integer maxResults) {
        this.mSection = section;
        if (contents != null) {
            // Holds the selection flag of the previous item; it is true before the first item and
            // after a loop that ends on a selection.
            boolean previousAllSelections = true;
            int i = 0;
            // iterate over all content
            for (Content content : contents) {
                // Starting from -1, this picks the first index whose item is not a selection while
                // the item before it is one, or which is the first item; that is the first
                // non-selection index. Only the first match is kept.
                if (previousAllSelections && !content.isSelection() && addChannelsButtonPosition == -1) {
                    addChannelsButtonPosition = i;
                }
                addChannelTile(content);
                i++;
                previousAllSelections = content.isSelection();
            }
            // The button goes after all tiles when the list ends with a selection (an empty list
            // included), when no index was found, or when a stale index exceeds the list size.
            // Examples with S for selection and N otherwise, starting from -1: S,S,N,N gives 2;
            // N,N gives 0; S,S,N,S gives 4; empty gives 0.
            if (previousAllSelections || addChannelsButtonPosition == -1 || addChannelsButtonPosition > contents.size()) {
                addChannelsButtonPosition = contents.size();
            }

            // The index counts from the start of the whole row list, so it lines up with contents
            // only when the list was empty before this call.
            addAddChannelsButton(addChannelsButtonPosition);

            // Appended after the insertion, so within this call the view-all row ends up last.
            addViewAllButton();
        }
    }

    private void addChannelTile(Content content) {
        mLandingProviderSelectionsHorScrollingWidgetRowItems.add(new LandingProviderSelectionsHorScrollingWidgetRowItem(LandingProviderSelectionsHorScrollingWidgetItemViewType.CONTENT, content));
    }

    /**
     * Inserting shifts the tile at position, and every tile after it, one place to the right.
     */
    private void addAddChannelsButton(int position) {
        mLandingProviderSelectionsHorScrollingWidgetRowItems.add(
                position,
                new LandingProviderSelectionsHorScrollingWidgetRowItem(LandingProviderSelectionsHorScrollingWidgetItemViewType.ADD_CHANNELS, null));
    }

    private void addViewAllButton() {
        mLandingProviderSelectionsHorScrollingWidgetRowItems.add(new LandingProviderSelectionsHorScrollingWidgetRowItem(LandingProviderSelectionsHorScrollingWidgetItemViewType.VIEW_ALL, null));
    }

    /**
     * Returns the text of the first extra label with a non-null link whose template is
     * TAB_EPG_RESULT, or null.
     */
    private String getViewAllButtonText() {
        Label viewAllLabel = null;
        for (Label l : mSection.getExtraLabels()) {
            if ((l.getLink() != null) && (TemplateFactory.Template.TAB_EPG_RESULT == l.getLink().getTemplate())) {
                viewAllLabel = l;
                break;
            }
        }
        if (viewAllLabel != null) {
            return viewAllLabel.getText();
        }
        return null;
    }

    /**
     * Runs the same scan as getViewAllButtonText but returns the label's link, so text and link
     * come from the same label.
     */
    private Link getViewAllLink() {
        Label viewAllLabel = null;
        for (Label l : mSection.getExtraLabels()) {
            if ((l.getLink() != null) && (TemplateFactory.Template.TAB_EPG_RESULT == l.getLink().getTemplate())) {
                viewAllLabel = l;
                break;
            }
        }
        if (viewAllLabel != null) {
            return viewAllLabel.getLink();
        }
        return null;
    }

    @Override
    public void clearAdapter() {
        mLandingProviderSelectionsHorScrollingWidgetRowItems.clear();
    }

    /**
     * Makes the next setValues pick the insertion index from the new contents instead of reusing
     * the old one.
     */
    public void resetAddChannelsButtonPosition() {
        this.addChannelsButtonPosition = -1;
    }


    /**
     * Tag plus payload; content is null for the add-channels and view-all rows.
     */
    private static class LandingProviderSelectionsHorScrollingWidgetRowItem {
        public LandingProviderSelectionsHorScrollingWidgetItemViewType landingRowItemViewType;
        public Content content;

        public LandingProviderSelectionsHorScrollingWidgetRowItem(LandingProviderSelectionsHorScrollingWidgetItemViewType landingRowItemViewType, Content content) {
            this.landingRowItemViewType = landingRowItemViewType;
            this.content = content;
        }
    }

    public enum LandingProviderSelectionsHorScrollingWidgetItemViewType {
        CONTENT, VIEW_ALL, ADD_CHANNELS
    }


    /**
     * Plain holder; binding casts holder.itemView to the concrete view.
     */
    public class LandingProviderSelectionsHorScrollingWidgetViewHolder extends RecyclerView.ViewHolder {
        public LandingProviderSelectionsHorScrollingWidgetViewHolder(View itemView) {
            super(itemView);
        }
    }
}
