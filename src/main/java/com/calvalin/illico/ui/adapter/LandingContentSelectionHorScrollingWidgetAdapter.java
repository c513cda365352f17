/*
 * Turns a page section and its contents into the rows of a horizontal RecyclerView: content cells,
 * a how-to-add-selections placeholder when the list is empty, and an optional view-all button.
 * setValues appends tagged row items to one list. getItemViewType maps each item's enum tag to an
 * int view type, onCreateViewHolder builds and sizes the matching view, and onBindViewHolder fills
 * it. The section stored by setValues is read later, at bind time, to find the view-all label and
 * link. Rows accumulate across setValues calls until clearAdapter empties the list.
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
import com.calvalin.illico.data.business.content.media.Media;
import com.calvalin.illico.ui.navigation.TemplateFactory;
import com.calvalin.illico.ui.view.ContentViewCell;
import com.calvalin.illico.ui.view.MySelectionsHowToAddSelections;
import com.calvalin.illico.ui.view.ViewAllButton;

import java.util.ArrayList;
import java.util.List;

public class LandingContentSelectionHorScrollingWidgetAdapter extends LandingHorizontalScrollingWidgetAdapter {
    /**
     * Used to build every cell view and to read the dimension resources that size them.
     */
    private final Context mContext;
    /**
     * Set by setValues and read only when a view-all button is bound, to find its text and link.
     */
    private Page.Section mSection;
    /**
     * Flat list backing every position the adapter reports; its order is the on-screen order from
     * left to right.
     */
    private ArrayList<LandingContentSelectionHorWidgetRowItem> mLandingContentSelectionHorWidgetRowItems;

    /**
     * Int view types handed to RecyclerView; NONE is returned only if a tag falls through the
     * switch in getItemViewType, and it then yields a blank View.
     */
    private static final int VIEW_TYPE_NONE = -1;
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_VIEW_ALL_BUTTON = 1;
    private static final int VIEW_TYPE_HOW_TO_ADD_SELECTIONS = 2;


    public LandingContentSelectionHorScrollingWidgetAdapter(Context context) {
        mLandingContentSelectionHorWidgetRowItems = new ArrayList<>();
        this.mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        // The int type is derived from the row's enum tag, so a new enum value needs a matching
        // case here and in onCreateViewHolder.
        LandingContentSelectionHorWidgetItemViewType landingRowItemViewType = mLandingContentSelectionHorWidgetRowItems.get(position).landingRowItemViewType;
        int itemViewType = VIEW_TYPE_NONE;
        switch (landingRowItemViewType) {
            case CONTENT:
                itemViewType = VIEW_TYPE_CONTENT;
                break;
            case VIEW_ALL:
                itemViewType = VIEW_TYPE_VIEW_ALL_BUTTON;
                break;
            case HOW_TO_ADD_SELECTIONS:
                itemViewType = VIEW_TYPE_HOW_TO_ADD_SELECTIONS;
                break;
        }

        return itemViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        switch (viewType) {
            // Content cells take a fixed width from resources and the full height of the parent,
            // with padding removed; getDimension returns pixels as a float, which the cast
            // truncates.
            case VIEW_TYPE_CONTENT:
                itemView = new ContentViewCell(mContext);
                itemView.setLayoutParams(new ViewGroup.LayoutParams((int) mContext.getResources().getDimension(R.dimen.horizontal_scrolling_content_view_width), ViewGroup.LayoutParams.MATCH_PARENT));
                itemView.setPadding(0, 0, 0, 0);
                break;
            // The view-all button is square, using the same dimension for width and height.
            case VIEW_TYPE_VIEW_ALL_BUTTON:
                itemView = new ViewAllButton(mContext);
                itemView.setLayoutParams(new ViewGroup.LayoutParams(
                        (int) mContext.getResources().getDimension(R.dimen.landing_horizontal_scrolling_widget_content_view_width),
                        (int) mContext.getResources().getDimension(R.dimen.landing_horizontal_scrolling_widget_content_view_width)
                ));
                break;

            // Unlike the other types, the placeholder is given no layout params here.
            case VIEW_TYPE_HOW_TO_ADD_SELECTIONS:
                itemView = new MySelectionsHowToAddSelections(mContext);
                break;

            default:
                itemView = new View(mContext);
        }

        LandingContentSelectionHorWidgetViewHolder landingViewHolder = new LandingContentSelectionHorWidgetViewHolder(itemView);

        return landingViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type is recomputed from the row's tag, so it matches the holder that was
        // created for this position.
        int itemViewType = getItemViewType(position);
        LandingContentSelectionHorWidgetRowItem landingRowItem = mLandingContentSelectionHorWidgetRowItems.get(position);
        // Placeholder rows have no case because they carry no content to bind.
        switch (itemViewType) {
            // Content rows are assumed to hold Media; any other Content subtype fails this cast.
            case VIEW_TYPE_CONTENT:
                ((ContentViewCell) holder.itemView).setValues((Media) landingRowItem.content);
                break;

            // Both values come from a scan of the section's extra labels, so the button gets empty
            // text and a null link when no CONTENT_LIST label exists.
            case VIEW_TYPE_VIEW_ALL_BUTTON:
                ((ViewAllButton) holder.itemView).setViewAllText(getViewAllButtonString());
                ((ViewAllButton) holder.itemView).setViewAllNavigationLink(getViewAllButtonLink());
                break;
        }

    }

    /**
     * Returns the text of the first extra label whose link uses the CONTENT_LIST template, or an
     * empty string if none does; relies on mSection having been set by setValues.
     */
    private String getViewAllButtonString() {
        for (Label label : mSection.getExtraLabels()) {
            if (label.getLink().getTemplate() == TemplateFactory.Template.CONTENT_LIST) {
                return label.getText();
            }
        }
        return "";
    }

    /**
     * Runs the same scan as getViewAllButtonString but returns the label's link, or null when
     * nothing matches, so text and link come from the same label.
     */
    private Link getViewAllButtonLink() {
        for (Label label : mSection.getExtraLabels()) {
            if (label.getLink().getTemplate() == TemplateFactory.Template.CONTENT_LIST) {
                return label.getLink();
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return mLandingContentSelectionHorWidgetRowItems.size();
    }

    @Override
    public void setValues(Page.Section section, List<Content> contents, List<Tip> tips, Integer maxResults) {
        this.mSection = section;
        if (contents != null) {
            if (!contents.isEmpty()) {
                addContents(contents);
            } else {
                addNoData();
            }

            // A null maxResults means no view-all button is added.
            if (maxResults != null && contents.size() < maxResults) {
                addViewAllButton();
            }

        }
    }

    /**
     * Each item becomes one CONTENT row, in input order.
     */
    private void addContents(List<Content> contents) {
        for (Content content : contents) {
            mLandingContentSelectionHorWidgetRowItems.add(new LandingContentSelectionHorWidgetRowItem(LandingContentSelectionHorWidgetItemViewType.CONTENT, content));
        }
    }

    private void addNoData() {
        mLandingContentSelectionHorWidgetRowItems.add(new LandingContentSelectionHorWidgetRowItem(LandingContentSelectionHorWidgetItemViewType.HOW_TO_ADD_SELECTIONS, null));
    }

    /**
     * Public, so callers can append a view-all row outside setValues; binding it still reads
     * mSection.
     */
    public void addViewAllButton() {
        mLandingContentSelectionHorWidgetRowItems.add(new LandingContentSelectionHorWidgetRowItem(LandingContentSelectionHorWidgetItemViewType.VIEW_ALL, null));
    }


    @Override
    public void clearAdapter() {
        mLandingContentSelectionHorWidgetRowItems.clear();
    }

    /**
     * Pairs a row's display kind with its payload; content is null for placeholder and button
     * rows.
     */
    private static class LandingContentSelectionHorWidgetRowItem {
        public LandingContentSelectionHorWidgetItemViewType landingRowItemViewType;
        public Content content;

        public LandingContentSelectionHorWidgetRowItem(LandingContentSelectionHorWidgetItemViewType landingRowItemViewType, Content content) {
            this.landingRowItemViewType = landingRowItemViewType;
            this.content = content;
        }
    }

    public enum LandingContentSelectionHorWidgetItemViewType {
        CONTENT, VIEW_ALL, HOW_TO_ADD_SELECTIONS
    }

    /**
     * Holds only the item view; binding works through casts on holder.itemView.
     */
    public class LandingContentSelectionHorWidgetViewHolder extends RecyclerView.ViewHolder {
        public LandingContentSelectionHorWidgetViewHolder(View itemView) {
            super(itemView);
        }
    }
}
