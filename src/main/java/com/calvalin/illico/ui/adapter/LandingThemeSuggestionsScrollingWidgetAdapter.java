/*
 * Builds a horizontal row of theme tabs from one page section and a content list. Extra labels
 * whose link template is TAB_LANDING come first, then one tab per content, then labels with the
 * SELECTIONS template as add-more tabs, each wrapped in a TabItem. setValues fills the list and
 * then picks the highlighted position, preferring the link URI stored in PreferencesHelper and
 * otherwise using the first extra-label tab. A click on a label or content tab posts a
 * ThemeSuggestionsSelectedEvent, stores that tab's URI, passes its link to the
 * SelectThemeCallback, moves the highlight and asks the registered listener to scroll there.
 */
package com.calvalin.illico.ui.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.calvalin.illico.data.business.Label;
import com.calvalin.illico.data.business.Link;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.data.business.Tip;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.eventbus.ThemeSuggestionsSelectedEvent;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.TemplateFactory;
import com.calvalin.illico.ui.view.ThemeSuggestionsScrollingWidgetAddMore;
import com.calvalin.illico.ui.view.ThemeSuggestionsScrollingWidgetContentView;
import com.calvalin.illico.ui.view.ThemeSuggestionsScrollingWidgetSuggestion;
import com.calvalin.illico.utils.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LandingThemeSuggestionsScrollingWidgetAdapter extends LandingHorizontalScrollingWidgetAdapter {
    /**
     * Integer codes that getItemViewType returns and onCreateViewHolder and onBindViewHolder
     * switch on; VIEW_TYPE_NONE gets a plain empty View and no binding.
     */
    private static final int VIEW_TYPE_EXTRA_LABEL = 0;
    private static final int VIEW_TYPE_CONTENT = 1;
    private static final int VIEW_TYPE_ADD_MORE_THEME_SELECTIONS = 2;
    private static final int VIEW_TYPE_NONE = -1;

    private final Context mContext;
    private final LandingAdapter.SelectThemeCallback mSelectThemeCallback;
    private Page.Section mSection;
    /**
     * Tabs in display order; adapter positions index straight into this list, so the order the add
     * methods run in fixes every position.
     */
    private ArrayList<TabItem> mTabItems = new ArrayList<>();
    /**
     * Index of the highlighted tab, -1 when none; both binding and the selection scans compare
     * positions against it.
     */
    private int mCurrentItemSelectedPosition = -1;
    /**
     * Told the clicked position so the hosting view can scroll to that tab.
     */
    private LandingThemeSelectionsScrollingWidgetItemClickListener mLandingThemeSelectionsScrollingWidgetItemClickListener;

    public LandingThemeSuggestionsScrollingWidgetAdapter(Context context, LandingAdapter.SelectThemeCallback selectThemeCallback) {
        mContext = context;
        mSelectThemeCallback = selectThemeCallback;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the tab's ViewType enum onto the integer codes above.
        switch (mTabItems.get(position).viewType) {
            case TAB_LANDING_EXTRA_LABEL:
                return VIEW_TYPE_EXTRA_LABEL;

            case CONTENT:
                return VIEW_TYPE_CONTENT;

            case ADD_MORE_THEME_SELECTIONS:
                return VIEW_TYPE_ADD_MORE_THEME_SELECTIONS;

            default:
                return VIEW_TYPE_NONE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case VIEW_TYPE_EXTRA_LABEL:
                view = new ThemeSuggestionsScrollingWidgetSuggestion(mContext);
                break;

            case VIEW_TYPE_CONTENT:
                view = new ThemeSuggestionsScrollingWidgetContentView(mContext);
                break;

            case VIEW_TYPE_ADD_MORE_THEME_SELECTIONS:
                view = new ThemeSuggestionsScrollingWidgetAddMore(mContext);
                break;

            default:
                view = new View(mContext);
                break;
        }
        // Every kind of view shares this plain holder, so binding casts itemView back to the
        // concrete view class.
        return new LandingHorizontalScrollingWidgetViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int viewType = getItemViewType(position);
        final TabItem tabItem = mTabItems.get(position);
        switch (viewType) {
            // Label and content tabs are highlighted when their position equals the stored
            // selection and get a click listener built for this position.
            case VIEW_TYPE_EXTRA_LABEL:
                ((ThemeSuggestionsScrollingWidgetSuggestion) holder.itemView).setValues(tabItem.label,
                        position == mCurrentItemSelectedPosition,
                        getContentViewOnClickListener(tabItem, position));
                break;

            case VIEW_TYPE_CONTENT:
                ((ThemeSuggestionsScrollingWidgetContentView) holder.itemView).setValues(tabItem.content,
                        position == mCurrentItemSelectedPosition,
                        getContentViewOnClickListener(tabItem, position));
                break;

            // Add-more tabs get only their label; no click listener is attached here.
            case VIEW_TYPE_ADD_MORE_THEME_SELECTIONS:
                ((ThemeSuggestionsScrollingWidgetAddMore) holder.itemView).setValues(tabItem.label);
                break;

            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mTabItems.size();
    }

    @Override
    public void setValues(Page.Section section, List<Content> contentList, List<Tip> tipList, Integer usedID) {
        // The section must be stored before the add methods run, because
        // getExtraLabelListByTemplateType reads its extra labels; the list is appended to, not
        // cleared, so calling this twice without clearAdapter duplicates every tab.
        mSection = section;

        // With two TAB_LANDING labels, three contents and one SELECTIONS label, the tabs land at
        // positions 0-1, 2-4 and 5.
        addTabLandingExtraLabels();
        addContents(contentList);
        addAddMoreThemeSelectionsButton();

        // Runs after the list is complete because both selection paths scan positions.
        selectTheme();
    }

    private void selectTheme() {
        // Select already selected theme if it exists, else default
        if (PreferencesHelper.getSelectedThemeSuggestionTabLinkUri(mContext) != null) {
            selectSelectedTheme();
        } else {
            selectDefaultSuggestion();
        }
    }

    private void selectSelectedTheme() {
        // The first tab whose URI equals the stored one wins, whether a content or an extra label;
        // add-more tabs are never matched.
        for (int i = 0; i < mTabItems.size(); i++) {
            final TabItem tabItem = mTabItems.get(i);
            if (isTabItemAContentAndIsCurrentlySelected(tabItem)) {
                mCurrentItemSelectedPosition = i;
                return;
            } else if (isTabItemAnExtraLabelAndIsCurrentlySelected(tabItem)) {
                mCurrentItemSelectedPosition = i;
                return;
            }
        }

        // If no theme selected exists, set the default one
        if (mCurrentItemSelectedPosition == -1) {
            // No tab carries the stored URI any more, so the preference is cleared and later loads
            // go straight to the default selection.
            PreferencesHelper.setSelectedThemeSuggestionTabLinkUri(mContext, null);
            selectDefaultSuggestion();
        }
    }

    private boolean isTabItemAContentAndIsCurrentlySelected(TabItem tabItem) {
        // Compares the content's own link URI with the stored preference, which is read again on
        // every call.
        return tabItem.viewType == ViewType.CONTENT &&
                tabItem.content != null &&
                tabItem.content.getLink() != null &&
                tabItem.content.getLink().getUri() != null &&
                tabItem.content.getLink().getUri().equals(PreferencesHelper.getSelectedThemeSuggestionTabLinkUri(mContext));
    }

    private boolean isTabItemAnExtraLabelAndIsCurrentlySelected(TabItem tabItem) {
        // Extra labels are matched through the link copied from the label when the tab was built.
        return tabItem.viewType == ViewType.TAB_LANDING_EXTRA_LABEL &&
                tabItem.link != null &&
                tabItem.link.getUri() != null &&
                tabItem.link.getUri().equals(PreferencesHelper.getSelectedThemeSuggestionTabLinkUri(mContext));
    }

    /**
     * Picks the first TAB_LANDING extra-label tab; if there is none, the position is left as it
     * was, which is -1 after clearAdapter, so no tab is highlighted.
     */
    private void selectDefaultSuggestion() {
        for (int i = 0; i < getItemCount(); i++) {
            if (mTabItems.get(i).viewType == ViewType.TAB_LANDING_EXTRA_LABEL) {
                mCurrentItemSelectedPosition = i;
                return;
            }
        }
    }

    private void addTabLandingExtraLabels() {
        // Only extra labels linking to the TAB_LANDING template become selectable label tabs.
        final List<Label> labelList = getExtraLabelListByTemplateType(TemplateFactory.Template.TAB_LANDING);
        for (Label label : labelList) {
            TabItem tabItem = new TabItem(ViewType.TAB_LANDING_EXTRA_LABEL, null, label, label.getLink());
            mTabItems.add(tabItem);
        }
    }

    private void addContents(List<Content> contentList) {
        // A null content list adds no tabs, leaving only the label tabs around it.
        if (contentList != null) {
            for (Content content : contentList) {
                TabItem tabItem = new TabItem(ViewType.CONTENT, content, null, content.getLink());
                mTabItems.add(tabItem);
            }
        }
    }

    private void addAddMoreThemeSelectionsButton() {
        // Extra labels linking to the SELECTIONS template become add-more tabs at the end of the
        // row.
        final List<Label> labelList = getExtraLabelListByTemplateType(TemplateFactory.Template.SELECTIONS);
        for (Label label : labelList) {
            TabItem tabItem = new TabItem(ViewType.ADD_MORE_THEME_SELECTIONS, null, label, label.getLink());
            mTabItems.add(tabItem);
        }
    }

    private List<Label> getExtraLabelListByTemplateType(TemplateFactory.Template templateType) {
        final List<Label> labelList = new ArrayList<>();
        // Keeps the section's own label order and skips labels with no link.
        for (Label label : mSection.getExtraLabels()) {
            if (label.getLink() != null && label.getLink().getTemplate() == templateType) {
                labelList.add(label);
            }
        }
        return labelList;
    }

    @Override
    public void clearAdapter() {
        // Resets both the tab list and the selection, so the next setValues starts from position 0
        // with nothing highlighted.
        mTabItems.clear();
        mCurrentItemSelectedPosition = -1;
    }

    private View.OnClickListener getContentViewOnClickListener(final TabItem tabItem, final int position) {
        // The position is captured when the view is bound and is used as the new selection and
        // scroll target.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ThemeSuggestionsSelectedEvent());
                // The URI is stored before the callback runs, so the choice survives the next
                // setValues and is restored by selectSelectedTheme.
                PreferencesHelper.setSelectedThemeSuggestionTabLinkUri(mContext, getSelectedTabItemLinkUri(tabItem));
                selectThemeCallback(tabItem);
                mCurrentItemSelectedPosition = position;
                // Rebinding every tab makes the previously highlighted tab lose its highlight and
                // the clicked one gain it.
                notifyDataSetChanged();
                mLandingThemeSelectionsScrollingWidgetItemClickListener.onItemClickScrollToItem(position);
            }
        };
    }

    @Nullable
    private String getSelectedTabItemLinkUri(TabItem tabItem) {
        // A content's link URI takes priority; otherwise an extra-label tab gives its link URI,
        // and anything else yields null, which clears the stored preference.
        return (tabItem != null && tabItem.content != null && tabItem.content.getLink() != null) ? tabItem.content.getLink().getUri() :
                (tabItem != null && tabItem.viewType == ViewType.TAB_LANDING_EXTRA_LABEL && tabItem.link != null) ? tabItem.link.getUri() :
                        null;
    }

    private void selectThemeCallback(TabItem tabItem) {
        // A tab without a link still becomes highlighted and stored, but the theme callback is
        // skipped.
        if (tabItem.link != null) {
            mSelectThemeCallback.onThemeSelected(new NavigationLink(tabItem.link));
        }
    }

    public int getCurrentItemSelectedPosition() {
        return mCurrentItemSelectedPosition;
    }

    public void setLandingThemeSelectionsScrollingWidgetItemClickListener(LandingThemeSelectionsScrollingWidgetItemClickListener landingThemeSelectionsScrollingWidgetItemClickListener) {
        this.mLandingThemeSelectionsScrollingWidgetItemClickListener = landingThemeSelectionsScrollingWidgetItemClickListener;
    }

    public class LandingHorizontalScrollingWidgetViewHolder extends RecyclerView.ViewHolder {

        public LandingHorizontalScrollingWidgetViewHolder(View itemView) {
            super(itemView);
        }
    }

    public enum ViewType {
        TAB_LANDING_EXTRA_LABEL,
        CONTENT,
        ADD_MORE_THEME_SELECTIONS
    }

    /**
     * Only CONTENT tabs carry content and only label-based tabs carry label; link is filled from
     * whichever of the two the tab came from.
     */
    private static class TabItem {
        public ViewType viewType;
        public Content content;
        public Label label;
        public Link link;

        public TabItem(ViewType viewType, Content content, Label label, Link link) {
            this.viewType = viewType;
            this.content = content;
            this.label = label;
            this.link = link;
        }
    }

    public interface LandingThemeSelectionsScrollingWidgetItemClickListener {
        void onItemClickScrollToItem(int position);
    }
}
