/*
 * Builds a flat list of Item entries for one horizontally scrolling landing row and turns each
 * entry into a view. setValues stores the section, contents, tips and total count, then appends
 * the content entries (or empty-state placeholders) followed by the buttons, so buttons always
 * come after content. The list is only ever appended to, so clearAdapter has to run before a
 * second setValues or the entries are duplicated. getItemViewType, onCreateViewHolder and
 * onBindViewHolder all index the same mItems list, so positions stay consistent across the three.
 */
package com.calvalin.illico.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Label;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.data.business.Tip;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.ui.navigation.TemplateFactory;
import com.calvalin.illico.ui.view.ContentViewCell;
import com.calvalin.illico.ui.view.ExtraLabelActionButton;
import com.calvalin.illico.ui.view.SearchButton;
import com.calvalin.illico.ui.view.TipView;

import java.util.ArrayList;
import java.util.List;

public class LandingBasicSearchAdapter extends LandingHorizontalScrollingWidgetAdapter {

    /**
     * Integer codes handed to RecyclerView; NONE gets a bare View in onCreateViewHolder and no
     * binding in onBindViewHolder.
     */
    private static final int VIEW_TYPE_NONE = -1;
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_SEARCH_BUTTON = 1;
    private static final int VIEW_TYPE_EMPTY = 2;
    private static final int VIEW_TYPE_EXTRA_LABEL_BUTTON = 3;
    private static final int VIEW_TYPE_TIP = 4;

    private final Context mContext;
    /**
     * Order of entries is the display order and is set entirely by the append order in setValues.
     */
    private ArrayList<Item> mItems = new ArrayList<>();

    private Page.Section mSection;
    private List<Content> mContents;
    private Integer mTotalElementCount;
    private List<Tip> mTips;

    public LandingBasicSearchAdapter(Context context) {
        super();
        this.mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the Item's enum type to the integer codes used when creating and binding views.
        Item item = this.mItems.get(position);
        switch (item.landingRowItemViewType) {
            case CONTENT:
                return VIEW_TYPE_CONTENT;
            case SEARCH:
                return VIEW_TYPE_SEARCH_BUTTON;
            case EMPTY:
                return VIEW_TYPE_EMPTY;
            case EXTRA_LABEL_BUTTON:
                return VIEW_TYPE_EXTRA_LABEL_BUTTON;
            case TIP:
                return VIEW_TYPE_TIP;
            default:
                return VIEW_TYPE_NONE;
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            case VIEW_TYPE_CONTENT:
                v = new ContentViewCell(mContext);
                // Content cells get a fixed width from a dimension resource and fill the parent's
                // height; the other views keep whatever layout params they set themselves.
                v.setLayoutParams(new ViewGroup.LayoutParams(
                        (int) mContext.getResources().getDimension(R.dimen.horizontal_scrolling_content_view_width),
                        ViewGroup.LayoutParams.MATCH_PARENT));
                break;
            case VIEW_TYPE_SEARCH_BUTTON:
                v = new SearchButton(mContext);
                break;
            case VIEW_TYPE_EMPTY:
                v = LayoutInflater.from(mContext).inflate(R.layout.landing_content_list_no_content_view, parent, false);
                break;
            case VIEW_TYPE_EXTRA_LABEL_BUTTON:
                v = new ExtraLabelActionButton(mContext);
                break;
            case VIEW_TYPE_TIP:
                v = new TipView(mContext);
                break;
            default:
                v = new View(mContext);
        }
        return new LandingHorizontalScrollingWidgetViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The code is recomputed from the item so that the casts below match the view created for
        // the same code in onCreateViewHolder.
        final int viewType = getItemViewType(position);
        Item item = mItems.get(position);

        switch (viewType) {
            case VIEW_TYPE_CONTENT:
                // Content, label and tip views are bound only once a section has been set; search
                // and empty views carry no data.
                if (this.mSection != null) {
                    ((ContentViewCell) holder.itemView).setValues(item.content, "Mon illico");
                }
                break;

            case VIEW_TYPE_SEARCH_BUTTON:
                break;
            case VIEW_TYPE_EMPTY:
                break;

            case VIEW_TYPE_EXTRA_LABEL_BUTTON:
                if (this.mSection != null && item.label != null) {
                    ((ExtraLabelActionButton) holder.itemView).setActionButtonText(item.label.getText());
                    ((ExtraLabelActionButton) holder.itemView).setActionButtonImage(item.label.getImage());
                    ((ExtraLabelActionButton) holder.itemView).setLink(item.label.getLink());
                }
                break;

            case VIEW_TYPE_TIP:
                if (this.mSection != null && item.tip != null) {
                    ((TipView) holder.itemView).setValues(item.tip);
                }
                break;
        }
    }

    /**
     * @param totalElementCount may be null for some cases
     */
    @Override
    public void setValues(Page.Section section, List<Content> contents, List<Tip> tips, Integer totalElementCount) {
        this.mSection = section;
        this.mContents = contents;
        this.mTotalElementCount = totalElementCount;
        this.mTips = tips;

        // Contents first, then buttons: three contents in a BASIC_SEARCH section give CONTENT,
        // CONTENT, CONTENT, SEARCH.
        addContents();
        addButtons();

    }

    public void addContents() {
        // Null contents add nothing; an empty list adds placeholders in place of content.
        if (mContents != null) {
            if (mContents.isEmpty()) {
                addEmptyContentViewsToList();
            } else {
                addContentsToList();
            }
        }
    }

    public void addEmptyContentViewsToList() {
        if (mSection != null) {
            // BASIC_SEARCH gets a single EMPTY entry, SLIDER_WITH_BUTTON gets one TIP entry per
            // empty-section tip when tips exist, and any other widget type adds nothing.
            if (mSection.getWidgetType() == Page.WidgetType.BASIC_SEARCH) {
                mItems.add(new Item(ViewType.EMPTY, null, null, null));
            } else if (mSection.getWidgetType() == Page.WidgetType.SLIDER_WITH_BUTTON && mTips != null) {
                for (Tip tip : getEmptySectionTips()) {
                    mItems.add(new Item(ViewType.TIP, null, null, tip));
                }
            }
        }
    }

    /**
     * Keeps only EMPTY_SECTION tips in their original order; the caller has already checked that
     * mTips is non-null.
     */
    private List<Tip> getEmptySectionTips() {
        List<Tip> tips = new ArrayList<>();
        for (Tip tip : mTips) {
            if (tip.getTopic() == Tip.Topic.EMPTY_SECTION) {
                tips.add(tip);
            }
        }
        return tips;
    }

    public void addContentsToList() {
        if (mContents != null) {
            for (Content content : mContents) {
                mItems.add(new Item(ViewType.CONTENT, content, null, null));
            }
        }
    }

    public void addButtons() {
        if (mSection != null) {
            if (mSection.getWidgetType() == Page.WidgetType.BASIC_SEARCH) {
                addSearchButton();
            } else if (mSection.getWidgetType() == Page.WidgetType.SLIDER_WITH_BUTTON) {
                addExtraLabelsButtons();
            }
        }
    }

    public void addSearchButton() {
        mItems.add(new Item(ViewType.SEARCH, null, null, null));
    }

    public void addExtraLabelsButtons() {
        if (this.mSection != null) {
            List<Label> extraLabels = this.mSection.getExtraLabels();
            // The extra labels list is iterated without a null check, so the section must supply a
            // list.
            for (Label label : extraLabels) {
                if (shouldShowExtraLabelButton(label)) {
                    mItems.add(new Item(ViewType.EXTRA_LABEL_BUTTON, null, label, null));
                }
            }
        }
    }


    private boolean shouldShowExtraLabelButton(Label label) {
        // A label with no link, or a link to any template other than CONTENT_LIST, is always
        // shown; a CONTENT_LIST link is shown only when the list is truncated.
        if (label.getLink() == null || label.getLink().getTemplate() != TemplateFactory.Template.CONTENT_LIST) {
            return true;
        }
        return isThereMoreContentThanWeAreShowingInTheList();
    }

    private boolean isThereMoreContentThanWeAreShowingInTheList() {
        // With a total of 25 and 10 contents this is true; with 10 and 10 it is false; a null
        // total makes it false, hiding the button.
        return mContents != null && mTotalElementCount != null && mTotalElementCount > mContents.size();
    }

    @Override
    public void clearAdapter() {
        // Only the entries are dropped; section, contents and tips stay set, and no change
        // notification is sent here.
        this.mItems.clear();
    }

    public enum ViewType {
        CONTENT , SEARCH, EMPTY, EXTRA_LABEL_BUTTON, TIP
    }

    /**
     * Exactly one of content, label or tip is filled, matching the entry type; the other two are
     * null, as the add methods build them.
     */
    private static class Item {
        public ViewType landingRowItemViewType;
        public Content content;
        public Label label;
        public Tip tip;

        public Item(ViewType landingRowItemViewType, Content content, Label label, Tip tip) {
            this.landingRowItemViewType = landingRowItemViewType;
            this.content = content;
            this.label = label;
            this.tip = tip;
        }
    }


    /**
     * Plain wrapper; onBindViewHolder reaches the typed view by casting itemView.
     */
    public class LandingHorizontalScrollingWidgetViewHolder extends RecyclerView.ViewHolder {

        public LandingHorizontalScrollingWidgetViewHolder(View itemView) {
            super(itemView);
        }

    }

}
