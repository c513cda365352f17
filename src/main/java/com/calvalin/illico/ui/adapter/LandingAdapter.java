/*
 * Flattens a landing Page into row items and shows each one as a widget built in code inside a
 * RecyclerView. The constructor walks the sections once. Containers become a title row plus their
 * children, and theme suggestions become a theme row plus three placeholder rows. The download
 * manager fills rows and reports back through updateRowItem, which rebinds them on the UI thread.
 * Current and previous theme links let a reset tell whether the chosen theme changed, and scroll
 * and carrousel states are saved by position on recycle and restored on the next bind.
 */
package com.calvalin.illico.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.data.business.Label;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.data.business.Tip;
import com.calvalin.illico.data.business.content.Theme;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.TemplateFactory;
import com.calvalin.illico.ui.view.CarrouselViewPager;
import com.calvalin.illico.ui.view.LandingBasicSearchScrollingWidget;
import com.calvalin.illico.ui.view.LandingContainerTitleView;
import com.calvalin.illico.ui.view.LandingContentSelectionsHorScrollingWidget;
import com.calvalin.illico.ui.view.LandingHorizontalScrollingWidget;
import com.calvalin.illico.ui.view.LandingMenuWidget;
import com.calvalin.illico.ui.view.LandingThemeSuggestionsScrollingWidget;
import com.calvalin.illico.ui.view.LandingWelcomeUserWidget;
import com.calvalin.illico.utils.ContextUnwrapper;
import com.calvalin.illico.utils.PreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter positions are indices into mLandingRowItems, and several members rely on that as a
 * stable key: the saved-state map, getItemId and the per-index notifications.
 */
public class LandingAdapter extends RecyclerView.Adapter<LandingAdapter.LandingViewHolder> {

    /**
     * Request tag handed both to the download manager and to each carrousel view this adapter
     * creates.
     */
    private final String mIllicoOkHttpRequestTag;
    private Context mContext;
    private LandingAdapterDownloadManager mLandingAdapterDownloadManager;
    /**
     * One entry per adapter position. This class never removes or reorders entries after
     * construction, which keeps the position keys and per-index notifications valid.
     */
    private ArrayList<LandingRowItem> mLandingRowItems = new ArrayList<>();
    /**
     * Saved view state per row, keyed by the row's position as a decimal string (row 4 uses "4").
     * It is written in onViewRecycled, read in onBindViewHolder and initCarrouselPosition, and
     * cleared for placeholder rows by resetRecyclerViewPositionForBasicSearchWidget.
     */
    private Map<String, Parcelable> mPositionsKeeperParcelableHashMap = new HashMap<>();
    private LandingWelcomeUserWidget.PreviousProfileSelectionListener mPreviousProfileSelectionListener;
    /**
     * Theme whose rows are being loaded. It is null until it is resolved or tapped, and null again
     * right after resetLandingRowItemsAndRedownloadDatas.
     */
    private NavigationLink mCurrentThemeSelectedNavigationLink;
    /**
     * Copy of the current link taken at reset, compared by hasSelectedThemeChanged. It stays null
     * until the first reset, so the first load never counts as a change.
     */
    private NavigationLink mPreviousThemeSelectedNavigationLink;

    /**
     * Cleared by the first bind that sets a default carrousel item, so later binds without saved
     * state leave the carrousel page alone.
     */
    private boolean mShouldSetCarrouselDefaultCurrentItem = true;

    /**
     * Int codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder. VIEW_TYPE_NONE is the fallback that yields a plain View and binds nothing.
     */
    private static final int VIEW_TYPE_NONE = -1;
    private static final int VIEW_TYPE_CARROUSEL = 0;
    private static final int VIEW_TYPE_MSG_WELCOME_USER = 1;
    private static final int VIEW_TYPE_THEME_SUGGESTIONS = 2;
    /**
     * BASIC_SEARCH rows map to this code, the placeholder rows added after each theme suggestions
     * row.
     */
    private static final int VIEW_TYPE_ROW_BELOW_THEME_SUGGESTIONS = 3;
    private static final int VIEW_TYPE_CONTAINER_TITLE = 4;
    private static final int VIEW_TYPE_PROVIDER_SELECTIONS_HOR = 5;
    private static final int VIEW_TYPE_PROVIDER_PREVIEWS = 6;
    private static final int VIEW_TYPE_MENU = 7;
    private static final int VIEW_TYPE_CONTENT_SELECTIONS_HOR = 8;
    
    /**
     * Bare holder: the widget is the itemView itself, and binding casts it back according to the
     * view type.
     */
    public class LandingViewHolder extends RecyclerView.ViewHolder {

        public LandingViewHolder(View view) {
            super(view);
        }

    }

    /**
     * Builds the row list from the page synchronously, then starts the first download. The
     * download manager must exist before addSectionsToList runs, because a theme suggestions
     * section that already carries content starts a theme download during the walk.
     */
    public LandingAdapter(Context context, Page page, String illicoOkHttpRequestTag, LandingWelcomeUserWidget.PreviousProfileSelectionListener profileSelectionListener) {
        mContext = context;
        mIllicoOkHttpRequestTag = illicoOkHttpRequestTag;
        mLandingAdapterDownloadManager = new LandingAdapterDownloadManager(mContext, this, mIllicoOkHttpRequestTag);
        mPreviousProfileSelectionListener = profileSelectionListener;

        addSectionsToList(page.getSections(), null);
        getLandingAdapterDownloadManager().downloadLandingRowItems();
    }

    /**
     * Appends rows in section order, depth first, so a container's children directly follow its
     * title row.
     */
    private void addSectionsToList(List<Page.Section> sections, Page.Section parentSection) {
        for (Page.Section section : sections) {
            addSectionToList(section, parentSection);
        }
    }

    /**
     * Maps one section to zero or more rows. A null widget type adds nothing. Widget types without
     * a case here, such as BASIC_SEARCH or SLIDER_WITH_BUTTON at this level, also add nothing,
     * since the switch has no default.
     */
    private void addSectionToList(Page.Section section, Page.Section parentSection) {
        if (section.getWidgetType() == null) {
            return;
        }
        switch (section.getWidgetType()) {
            case CARROUSEL:
                mLandingRowItems.add(new LandingRowItem(LandingRowItemViewType.CARROUSEL, parentSection, section, null, null));
                break;
            case MSG_WELCOME_USER:
                mLandingRowItems.add(new LandingRowItem(LandingRowItemViewType.MSG_WELCOME_USER, parentSection, section, null, null));
                break;
            case THEME_SUGGESTIONS:
                // Only a SectionListTheme with non-empty content gets that content as datas. That
                // makes the row DOWNLOADED at once and lets the selected theme be resolved right
                // away; otherwise the row starts IDLE with no datas.
                if (section instanceof Page.SectionListTheme
                        && ((Page.SectionListTheme) section).getSectionContent() != null
                        && !((Page.SectionListTheme) section).getSectionContent().isEmpty()) {
                    Page.SectionListTheme sectionListTheme = (Page.SectionListTheme) section;
                    LandingRowItem landingRowItem = new LandingRowItem(LandingRowItemViewType.THEME_SUGGESTIONS, parentSection, section, sectionListTheme.getSectionContent(), null);
                    mLandingRowItems.add(landingRowItem);
                    updateCurrentThemeSelectedNavigationLinkAndPerformDownload(landingRowItem);
                } else {
                    mLandingRowItems.add(new LandingRowItem(LandingRowItemViewType.THEME_SUGGESTIONS, parentSection, section, null, null));
                }

                // Runs after both branches, so every theme suggestions row is followed by exactly
                // three placeholder rows.
                addThemeSuggestionsSubsections(section);
                break;
            case PROVIDER_SELECTIONS_HOR:
                mLandingRowItems.add(new LandingRowItem(LandingRowItemViewType.PROVIDER_SELECTIONS_HOR, parentSection, section, null, null));
                break;
            case PROVIDER_PREVIEWS:
                mLandingRowItems.add(new LandingRowItem(LandingRowItemViewType.PROVIDER_PREVIEWS, parentSection, section, null, null));
                break;
            // The title row comes first, then the container's subsections with this container as
            // their parent.
            case CONTAINER:
                mLandingRowItems.add(new LandingRowItem(LandingRowItemViewType.CONTAINER_TITLE, parentSection, section, null, null));
                addSectionsToList(section.getSubSections(), section);
                break;
            case MENU:
                // Submenus become datas only when the menu content exists and has submenus.
                // Otherwise the menu row starts IDLE with null datas.
                if (section instanceof Page.SectionMenu && ((Page.SectionMenu) section).getSectionContent() != null && !((Page.SectionMenu) section).getSectionContent().getSubmenus().isEmpty()) {
                    mLandingRowItems.add(new LandingRowItem(LandingRowItemViewType.MENU, parentSection, section, ((Page.SectionMenu) section).getSectionContent().getSubmenus(), null));
                } else {
                    mLandingRowItems.add(new LandingRowItem(LandingRowItemViewType.MENU, parentSection, section, null, null));
                }
                break;
            case CONTENT_SELECTIONS_HOR:
                mLandingRowItems.add(new LandingRowItem(LandingRowItemViewType.CONTENT_SELECTIONS_HOR, parentSection, section, null, null));
                break;
        }

    }

    /**
     * Adds three BASIC_SEARCH rows whose parent is the theme section and whose own section is
     * null. updateRowsBelowThemeLandingRowItems later assigns sections to them in order. The count
     * is fixed at three whatever the page supplies.
     */
    private void addThemeSuggestionsSubsections(Page.Section section) {
        mLandingRowItems.add(new LandingRowItem(LandingRowItemViewType.BASIC_SEARCH, section, null, null, null));
        mLandingRowItems.add(new LandingRowItem(LandingRowItemViewType.BASIC_SEARCH, section, null, null, null));
        mLandingRowItems.add(new LandingRowItem(LandingRowItemViewType.BASIC_SEARCH, section, null, null, null));
    }

    @Override
    public int getItemViewType(int position) {
        int type = VIEW_TYPE_NONE;
        // The row's enum drives the switch. Every enum value has a case, so type keeps
        // VIEW_TYPE_NONE only for an enum value added without one.
        LandingRowItemViewType landingRowItemViewType = mLandingRowItems.get(position).landingRowItemViewType;

        switch (landingRowItemViewType) {
            case CARROUSEL:
                type = VIEW_TYPE_CARROUSEL;
                break;
            case MSG_WELCOME_USER:
                type = VIEW_TYPE_MSG_WELCOME_USER;
                break;
            case THEME_SUGGESTIONS:
                type = VIEW_TYPE_THEME_SUGGESTIONS;
                break;
            case BASIC_SEARCH:
                type = VIEW_TYPE_ROW_BELOW_THEME_SUGGESTIONS;
                break;
            case CONTAINER_TITLE:
                type = VIEW_TYPE_CONTAINER_TITLE;
                break;
            case PROVIDER_SELECTIONS_HOR:
                type = VIEW_TYPE_PROVIDER_SELECTIONS_HOR;
                break;
            case PROVIDER_PREVIEWS:
                type = VIEW_TYPE_PROVIDER_PREVIEWS;
                break;
            case MENU:
                type = VIEW_TYPE_MENU;
                break;
            case CONTENT_SELECTIONS_HOR:
                type = VIEW_TYPE_CONTENT_SELECTIONS_HOR;
                break;
        }

        return type;
    }

    /**
     * Creates a fresh widget per view type in code, without layout inflation. Each scrolling
     * widget gets a newly constructed inner adapter, so no inner adapter is shared between two
     * holders.
     */
    @Override
    public LandingViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        View view;
        switch (viewType) {
            case VIEW_TYPE_CARROUSEL:
                view = new CarrouselViewPager(mContext, mIllicoOkHttpRequestTag);
                break;
            case VIEW_TYPE_MSG_WELCOME_USER:
                view = new LandingWelcomeUserWidget(mContext);
                break;
            case VIEW_TYPE_THEME_SUGGESTIONS:
                view = new LandingThemeSuggestionsScrollingWidget(mContext,
                        new LandingThemeSuggestionsScrollingWidgetAdapter(mContext,
                                new SelectThemeCallback() {
                                    @Override
                                    public void onThemeSelected(NavigationLink themeNavigationLink) {
                                        // Acts only when no theme is selected yet or when the
                                        // tapped link's URI differs, ignoring case, from the
                                        // current one; tapping the already selected theme does
                                        // nothing. The download is forced with true, unlike the
                                        // resolved path, which passes hasSelectedThemeChanged.
                                        if (mCurrentThemeSelectedNavigationLink == null
                                                || (themeNavigationLink != null && !mCurrentThemeSelectedNavigationLink.getUri().equalsIgnoreCase(themeNavigationLink.getUri()))) {
                                            mCurrentThemeSelectedNavigationLink = themeNavigationLink;
                                            getLandingAdapterDownloadManager().performDownloadForSelectedTheme(themeNavigationLink, true);
                                            // The tracking event carries the tapped theme's title.
                                            IllicoApplication.getDefaultTracker().send("Mon illico", "Sélectionner genre", themeNavigationLink.getTitle());
                                        }
                                    }
                                }));
                break;
            case VIEW_TYPE_ROW_BELOW_THEME_SUGGESTIONS:
                // Used for the three placeholder rows under theme suggestions.
                view = new LandingBasicSearchScrollingWidget(mContext, new LandingBasicSearchAdapter(mContext));
                break;
            case VIEW_TYPE_CONTAINER_TITLE:
                view = new LandingContainerTitleView(mContext);
                break;
            case VIEW_TYPE_PROVIDER_SELECTIONS_HOR:
                view = new LandingHorizontalScrollingWidget(mContext, new LandingProviderSelectionsHorScrollingWidgetAdapter(mContext));
                break;
            case VIEW_TYPE_PROVIDER_PREVIEWS:
                view = new LandingHorizontalScrollingWidget(mContext, new LandingProviderPreviewsScrollingWidgetAdapter(mContext));
                break;
            case VIEW_TYPE_MENU:
                view = new LandingMenuWidget(mContext);
                break;
            case VIEW_TYPE_CONTENT_SELECTIONS_HOR:
                view = new LandingContentSelectionsHorScrollingWidget(mContext, new LandingContentSelectionHorScrollingWidgetAdapter(mContext));
                break;
            // Reached only for VIEW_TYPE_NONE, and onBindViewHolder has no case for this plain
            // View.
            default:
                view = new View(mContext);
                break;
        }

        return new LandingViewHolder(view);
    }

    /**
     * Dropping these entries makes the next bind of the placeholder rows receive null state, so
     * they start scrolled at the beginning. Other rows keep their saved state.
     */
    public void resetRecyclerViewPositionForBasicSearchWidget() {
        for (int i = 0; i < mLandingRowItems.size(); ++i) {
            LandingRowItem landingRowItem = mLandingRowItems.get(i);
            if (landingRowItem.landingRowItemViewType == LandingRowItemViewType.BASIC_SEARCH) {
                // Remove positions saved for Basic Search position to force reset over next downloads
                mPositionsKeeperParcelableHashMap.remove(String.valueOf(i));
            }
        }
    }

    /**
     * Pushes the row's current data into the widget made for its view type. Scrolling widgets also
     * get the state saved under this position, or null when none was saved or it was cleared.
     */
    @Override
    public void onBindViewHolder(LandingViewHolder landingViewHolder, final int position) {
        // Recomputed from the row rather than read from the holder, so the cast below matches the
        // widget created for the same row type.
        int viewType = getItemViewType(position);
        final LandingRowItem landingRowItem = mLandingRowItems.get(position);

        switch (viewType) {
            case VIEW_TYPE_CARROUSEL:
                ((CarrouselViewPager)landingViewHolder.itemView).setValues((List) landingRowItem.datas);
                // Runs after setValues, because initCarrouselPosition checks the carrousel
                // adapter's item count before choosing a default item.
                initCarrouselPosition(((CarrouselViewPager)landingViewHolder.itemView), position);
                break;
            case VIEW_TYPE_MSG_WELCOME_USER:
                ((LandingWelcomeUserWidget) landingViewHolder.itemView).setValues(landingRowItem.section, mPreviousProfileSelectionListener);
                break;
            case VIEW_TYPE_THEME_SUGGESTIONS:
                ((LandingThemeSuggestionsScrollingWidget) landingViewHolder.itemView).
                        initPresenter(landingRowItem.section, (List) landingRowItem.datas, landingRowItem.tips, landingRowItem.totalElementCount,
                                mPositionsKeeperParcelableHashMap.get(String.valueOf(position)));
                break;
            case VIEW_TYPE_ROW_BELOW_THEME_SUGGESTIONS:
                ((LandingBasicSearchScrollingWidget) landingViewHolder.itemView).
                        initPresenter(landingRowItem.section, (List) landingRowItem.datas,  landingRowItem.tips, landingRowItem.totalElementCount,
                                mPositionsKeeperParcelableHashMap.get(String.valueOf(position)));
                ((LandingBasicSearchScrollingWidget) landingViewHolder.itemView).updateViewsVisibility(landingRowItem);
                ((LandingBasicSearchScrollingWidget) landingViewHolder.itemView).setRefreshClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry path. A row with an assigned section re-downloads only itself at
                        // this position. A placeholder without a section reruns the download for
                        // the current theme with force set to true.
                        if (landingRowItem.section != null) {
                            getLandingAdapterDownloadManager().download(landingRowItem, position);
                        } else {
                            // Without a section, perform download again with current selected theme navigation link
                            getLandingAdapterDownloadManager().performDownloadForSelectedTheme(mCurrentThemeSelectedNavigationLink, true);
                        }
                    }
                });
                break;
            case VIEW_TYPE_CONTAINER_TITLE:
                ((LandingContainerTitleView) landingViewHolder.itemView).setTitle(landingRowItem.section);
                break;
            case VIEW_TYPE_PROVIDER_SELECTIONS_HOR:
                LandingHorizontalScrollingWidgetAdapter landingProviderSelectionsHorScrollingWidgetAdapter = ((LandingHorizontalScrollingWidget) landingViewHolder.itemView).getLandingHorizontalScrollingWidgetAdapter();
                // Only a DOWNLOADED row bound into a view not yet flagged by onViewRecycled resets
                // the add-channels button position. Views that have been recycled once skip this
                // reset on every later bind.
                if (landingRowItem.downloadState == LandingRowItemDownloadState.DOWNLOADED && !((LandingHorizontalScrollingWidget) landingViewHolder.itemView).hasBeenRecycledByAdapter()) {
                    // Reset add channels button position
                    ((LandingProviderSelectionsHorScrollingWidgetAdapter) landingProviderSelectionsHorScrollingWidgetAdapter).resetAddChannelsButtonPosition();
                }
                ((LandingHorizontalScrollingWidget) landingViewHolder.itemView).
                        initPresenter(landingRowItem.section, (List) landingRowItem.datas,  landingRowItem.tips, landingRowItem.totalElementCount,
                                mPositionsKeeperParcelableHashMap.get(String.valueOf(position)));
                ((LandingHorizontalScrollingWidget) landingViewHolder.itemView).updateViewsVisibility(landingRowItem);
                break;
            case VIEW_TYPE_PROVIDER_PREVIEWS:
                ((LandingHorizontalScrollingWidget) landingViewHolder.itemView).
                        initPresenter(landingRowItem.section, (List) landingRowItem.datas, landingRowItem.tips, landingRowItem.totalElementCount,
                                mPositionsKeeperParcelableHashMap.get(String.valueOf(position)));
                ((LandingHorizontalScrollingWidget) landingViewHolder.itemView).updateViewsVisibility(landingRowItem);
                break;
            case VIEW_TYPE_MENU:
                ((LandingMenuWidget) landingViewHolder.itemView).
                        initPresenter((List) landingRowItem.datas);
                break;
            case VIEW_TYPE_CONTENT_SELECTIONS_HOR:
                ((LandingContentSelectionsHorScrollingWidget) landingViewHolder.itemView).
                        initPresenter(landingRowItem.section, (List) landingRowItem.datas,
                                landingRowItem.tips, landingRowItem.totalElementCount,
                                mPositionsKeeperParcelableHashMap.get(String.valueOf(position)));
                ((LandingContentSelectionsHorScrollingWidget) landingViewHolder.itemView).updateViewsVisibility(landingRowItem);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Row count is fixed after construction, since no shown method adds or removes rows.
        return mLandingRowItems.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, which stays consistent because rows are never reordered or removed
        // by this class.
        return position;
    }

    /**
     * Saves state before the view is reused for another row, keyed by the position it last showed,
     * and the next bind at that position hands the state back. Carrousels save their own instance
     * state. Horizontal widgets save their inner layout manager state and are flagged as recycled.
     */
    @Override
    public void onViewRecycled(LandingViewHolder holder) {
        super.onViewRecycled(holder);

        if (holder.itemView instanceof CarrouselViewPager) {
            mPositionsKeeperParcelableHashMap.put(String.valueOf(holder.getAdapterPosition()), ((CarrouselViewPager) holder.itemView).onSaveInstanceState());
        }

        if (holder.itemView instanceof LandingHorizontalScrollingWidget) {
            mPositionsKeeperParcelableHashMap.put(
                    String.valueOf(holder.getAdapterPosition()), ((LandingHorizontalScrollingWidget) holder.itemView).getRecyclerView().getLayoutManager().onSaveInstanceState());
            ((LandingHorizontalScrollingWidget) holder.itemView).setHasBeenRecycledByAdapter(true);
        }
    }

    /**
     * Receives download results. The row's fields are written at once on the calling thread, and
     * only the notification moves to the UI thread. A null position refreshes every row; otherwise
     * only that row is rebound.
     */
    public void updateRowItem(final LandingRowItem landingRowItem, final Integer position, final List<?> datas, final List<Tip> tips, final Integer totalElementCount, final LandingRowItemDownloadState landingRowItemDownloadState) {
        landingRowItem.downloadState = landingRowItemDownloadState;
        landingRowItem.datas = datas;
        landingRowItem.tips = tips;
        landingRowItem.totalElementCount = totalElementCount;

        // If the context does not unwrap to an Activity, the fields above still change but nothing
        // is notified or redownloaded.
        Activity activity = ContextUnwrapper.getActivity(mContext);
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Reset adapter fully when no position is given
                    if (position == null) {
                        notifyDataSetChanged();
                    } else {
                        // Reset only the adapter item at the given position
                        notifyItemChanged(position);
                    }
                    // A finished theme suggestions download resolves the selected theme again from
                    // the new list and starts the download for it.
                    if (landingRowItem.landingRowItemViewType == LandingRowItemViewType.THEME_SUGGESTIONS) {
                        // LandingRowItem selected was just downloaded, so we save theme selected and perform download for theme suggestions sub sections
                        updateCurrentThemeSelectedNavigationLinkAndPerformDownload(landingRowItem);
                    }
                }
            });
        }
    }

    /**
     * Resolves the theme in three steps, stopping at the first non-null result. First comes a
     * theme in datas whose URI equals the stored preference, then an extra label with that URI,
     * then the first extra label whose link template is TAB_LANDING. If the stored URI matches
     * only the second extra label, that label's link is used; if all three fail, the link stays
     * null and nothing downloads.
     */
    private void updateCurrentThemeSelectedNavigationLinkAndPerformDownload(LandingRowItem landingRowItem) {
        mCurrentThemeSelectedNavigationLink = getNavigationLinkFromThemeSuggestionsList(landingRowItem);
        if (mCurrentThemeSelectedNavigationLink == null) {
            mCurrentThemeSelectedNavigationLink = getNavigationLinkFromThemeSuggestionsSectionExtraLabels(landingRowItem);
        }
        if (mCurrentThemeSelectedNavigationLink == null) {
            mCurrentThemeSelectedNavigationLink = getDefaultNavigationLinkFromThemeSuggestionsSectionExtraLabels(landingRowItem);
        }
        if (mCurrentThemeSelectedNavigationLink != null) {
            getLandingAdapterDownloadManager().performDownloadForSelectedTheme(mCurrentThemeSelectedNavigationLink, hasSelectedThemeChanged());
        }
    }

    /**
     * Only called once the current link is non-null. Returns false when there is no previous link
     * or its URI is null, as on first load. Otherwise it compares URIs case-sensitively, so
     * previous A with current B gives true and A with A gives false.
     */
    private boolean hasSelectedThemeChanged() {
        // Return true if the current theme differs from the previous one
        return mPreviousThemeSelectedNavigationLink != null && mPreviousThemeSelectedNavigationLink.getUri() != null &&
                !mPreviousThemeSelectedNavigationLink.getUri().equals(mCurrentThemeSelectedNavigationLink.getUri());
    }

    /**
     * The unchecked cast expects datas to hold Theme objects. Returns a new NavigationLink from
     * the first theme matching the stored URI, or null when datas is null or nothing matches.
     */
    private NavigationLink getNavigationLinkFromThemeSuggestionsList(LandingRowItem landingRowItemSelected) {
        if (landingRowItemSelected.datas != null) {
            for (Theme theme : (List<Theme>) landingRowItemSelected.datas) {
                if (isThemeCurrentlySelected(theme)) {
                    return new NavigationLink(theme.getLink());
                }
            }
        }
        return null;
    }

    /**
     * Reads the stored URI from preferences on every call and compares exactly. A null anywhere
     * along the chain means the theme is not selected.
     */
    private boolean isThemeCurrentlySelected(Theme theme) {
        return mContext != null && theme != null && theme.getLink() != null && theme.getLink().getUri() != null &&
                theme.getLink().getUri().equals(PreferencesHelper.getSelectedThemeSuggestionTabLinkUri(mContext));
    }

    /**
     * Second fallback: searches the section's extra labels for the stored URI, returning null for
     * a row without a section.
     */
    private NavigationLink getNavigationLinkFromThemeSuggestionsSectionExtraLabels(LandingRowItem landingRowItemSelected) {
        if (landingRowItemSelected.section != null) {
            for (Label extraLabel : landingRowItemSelected.section.getExtraLabels()) {
                if (isExtraLabelCurrentlySelected(extraLabel)) {
                    return new NavigationLink(extraLabel.getLink());
                }
            }
        }
        return null;
    }

    /**
     * Last fallback, which ignores preferences entirely: the first label in list order whose link
     * template is TAB_LANDING wins, and labels without a link are skipped.
     */
    private NavigationLink getDefaultNavigationLinkFromThemeSuggestionsSectionExtraLabels(LandingRowItem landingRowItemSelected) {
        if (landingRowItemSelected.section != null) {
            for (Label extraLabel : landingRowItemSelected.section.getExtraLabels()) {
                if (extraLabel.getLink() != null) {
                    // If no theme stored, we set as default theme the one which has the navigation link with the type "TAB_LANDING"
                    if (TemplateFactory.Template.TAB_LANDING == extraLabel.getLink().getTemplate()) {
                        return new NavigationLink(extraLabel.getLink());
                    }
                }
            }
        }
        return null;
    }

    private boolean isExtraLabelCurrentlySelected(Label extraLabel) {
        return mContext != null && extraLabel != null && extraLabel.getLink() != null && extraLabel.getLink().getUri() != null &&
                extraLabel.getLink().getUri().equals(PreferencesHelper.getSelectedThemeSuggestionTabLinkUri(mContext));
    }

    public ArrayList<LandingRowItem> getLandingRowItems() {
        // Returns the live list rather than a copy, so changes made by callers alter what the
        // adapter shows.
        return mLandingRowItems;
    }

    public LandingAdapterDownloadManager getLandingAdapterDownloadManager() {
        return mLandingAdapterDownloadManager;
    }

    /**
     * Hands sections from the page to the placeholder rows in list order. With two matching
     * subsections and three placeholders, the first two rows get those sections and the third gets
     * null. All three become IDLE and are rebound; notifyItemChanged is called directly here
     * rather than posted.
     */
    public void updateRowsBelowThemeLandingRowItems(Page page) {
        List<Page.Section> rowsBelowThemeSections = getRowsBelowThemeSectionsFromPage(page);
        int index = 0;

        for (int i = 0; i < mLandingRowItems.size(); ++i) {
            LandingRowItem landingRowItem = mLandingRowItems.get(i);
            if (isLandingRowItemARowBelowThemeSuggestion(landingRowItem)) {
                if (rowsBelowThemeSections.size() > index && rowsBelowThemeSections.get(index) != null) {
                    landingRowItem.section = rowsBelowThemeSections.get(index);
                } else {
                    landingRowItem.section = null;
                }
                landingRowItem.downloadState = LandingRowItemDownloadState.IDLE;

                // Notify rows below theme suggestions items position for dispatching these sections
                notifyItemChanged(i);
                ++index;
            }
        }
    }

    private boolean isLandingRowItemARowBelowThemeSuggestion(LandingRowItem landingRowItem) {
        // parentSection is non-null for every BASIC_SEARCH row this class creates, because
        // addThemeSuggestionsSubsections always passes the theme section.
        return landingRowItem.landingRowItemViewType == LandingRowItemViewType.BASIC_SEARCH
                && landingRowItem.parentSection.getWidgetType() == Page.WidgetType.THEME_SUGGESTIONS;
    }

    /**
     * Takes the subsections of a top-level container whose first child is BASIC_SEARCH or
     * SLIDER_WITH_BUTTON. When several containers match, the last one wins because the loop keeps
     * overwriting. With no match it returns an empty list, which leaves every placeholder with a
     * null section.
     */
    private List<Page.Section> getRowsBelowThemeSectionsFromPage(Page page) {
        List<Page.Section> rowsBelowThemeSections = new ArrayList<>();

        for (Page.Section section : page.getSections()) {
            if (section.getWidgetType() == Page.WidgetType.CONTAINER) {
                List<Page.Section> subSections = section.getSubSections();

                // Check whether the first subsection has a widget type of the rows below theme suggestions
                if (!subSections.isEmpty() && isSubsectionRowsBelowThemeWidgetType(subSections.get(0))) {
                    rowsBelowThemeSections = section.getSubSections();
                }
            }
        }

        return rowsBelowThemeSections;
    }

    private boolean isSubsectionRowsBelowThemeWidgetType(Page.Section firstSubsection) {
        return firstSubsection.getWidgetType() == Page.WidgetType.BASIC_SEARCH ||
                firstSubsection.getWidgetType() == Page.WidgetType.SLIDER_WITH_BUTTON;
    }

    /**
     * Sets the given state on every placeholder row and clears its data and section. The
     * notifications are posted to a Handler on the calling thread's Looper, so they run after this
     * call returns, each with its own index captured in finalI.
     */
    public void resetBasicSearchLandingRowItems(LandingRowItemDownloadState landingRowItemDownloadState) {
        for (int i = 0; i < mLandingRowItems.size(); ++i) {
            final LandingRowItem landingRowItem = mLandingRowItems.get(i);
            if (landingRowItem.landingRowItemViewType == LandingRowItemViewType.BASIC_SEARCH) {
                landingRowItem.downloadState = landingRowItemDownloadState;
                landingRowItem.datas = null;
                landingRowItem.section = null;
                // Force a new call to onBindViewHolder for this item
                final int finalI = i;
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(finalI);
                    }
                });
            }
        }
    }

    /**
     * Same deferred rebinding as resetBasicSearchLandingRowItems, but without touching the rows'
     * data or state.
     */
    public void notifyDatasetChangedBasicSearchLandingRowItems() {
        for (int i = 0; i < mLandingRowItems.size(); ++i) {
            if (mLandingRowItems.get(i).landingRowItemViewType == LandingRowItemViewType.BASIC_SEARCH) {
                // Force a new call to onBindViewHolder for this item
                final int finalI = i;
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(finalI);
                    }
                });
            }
        }
    }

    /**
     * Index of the first THEME_SUGGESTIONS row, or -1 when the page had none.
     */
    public int getThemeSuggestionsPosition() {
        for (int i = 0; i < mLandingRowItems.size(); ++i) {
            if (mLandingRowItems.get(i).landingRowItemViewType == LandingRowItemViewType.THEME_SUGGESTIONS) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Index of the first welcome row, or -1 when absent.
     */
    public int getMsgWelcomeUserWidgetPosition() {
        for (int i = 0; i < mLandingRowItems.size(); ++i) {
            if (mLandingRowItems.get(i).landingRowItemViewType == LandingRowItemViewType.MSG_WELCOME_USER) {
                return i;
            }
        }
        return -1;
    }

    public NavigationLink getCurrentThemeSelectedNavigationLink() {
        return mCurrentThemeSelectedNavigationLink;
    }

    /**
     * Saved state takes priority. Otherwise the default item is set once per adapter, and only
     * when the carrousel has items, so an empty first bind leaves the flag set for a later bind.
     */
    private void initCarrouselPosition(CarrouselViewPager carrouselViewPager, int position) {
        // Restore the carrousel position if one was saved in ParcelableHashMap
        Parcelable positionsKeeperParcelable = mPositionsKeeperParcelableHashMap.get(String.valueOf(position));
        if (positionsKeeperParcelable != null) {
            carrouselViewPager.onRestoreInstanceState(positionsKeeperParcelable);
         } else if (mShouldSetCarrouselDefaultCurrentItem && carrouselViewPager.getAdapter().getCount() > 0) {
            // Set the default carrousel item once, on first bind
            carrouselViewPager.setDefaultCurrentItem();
            mShouldSetCarrouselDefaultCurrentItem = false;
        }
    }

    /**
     * Mutable per-row state. It is passed to the download manager by the retry path and updated
     * through updateRowItem and the reset methods.
     */
    public static class LandingRowItem {
        public LandingRowItemViewType landingRowItemViewType;
        public LandingRowItemDownloadState downloadState;
        public Page.Section parentSection;
        public Page.Section section;
        public List<?> datas;
        public List<Tip> tips;
        /**
         * The constructor leaves this null until updateRowItem supplies a count.
         */
        public Integer totalElementCount;

        /**
         * The initial state follows datas: rows built with content start DOWNLOADED, and all
         * others start IDLE. Every construction in this class passes null tips.
         */
        public LandingRowItem(LandingRowItemViewType landingRowItemViewType, Page.Section parentSection, Page.Section section, List<?> datas, List<Tip> tips) {
            this.landingRowItemViewType = landingRowItemViewType;
            this.parentSection = parentSection;
            this.section = section;
            this.datas = datas;
            if (datas != null) {
                downloadState = LandingRowItemDownloadState.DOWNLOADED;
            } else {
                downloadState = LandingRowItemDownloadState.IDLE;
            }
            this.tips = tips;
        }
    }

    public enum LandingRowItemViewType {
        CARROUSEL, MSG_WELCOME_USER, CONTAINER_TITLE, CONTENT_SELECTIONS_HOR, MENU, PROVIDER_SELECTIONS_HOR, PROVIDER_PREVIEWS, THEME_SUGGESTIONS, BASIC_SEARCH
    }

    /**
     * DOWNLOADED gates the add-channels reset in onBindViewHolder. DOWNLOADING rows are turned
     * back to IDLE by resetLandingRowItemsDownloadStatusForDownloadingItems.
     */
    public enum LandingRowItemDownloadState {
        IDLE, DOWNLOADING, DOWNLOADED, DOWNLOAD_FAILED
    }

    /**
     * Implemented inline in onCreateViewHolder and handed to each theme suggestions inner adapter.
     */
    public interface SelectThemeCallback {
        void onThemeSelected(NavigationLink themeNavigationLink);
    }

    /**
     * Full reload for a changed page. It stops downloads before resetting rows, marks every row
     * IDLE and drops placeholder sections, but keeps datas as they are. The download started last
     * resolves the theme again, and hasSelectedThemeChanged then compares it with the link saved
     * as previous.
     */
    public void resetLandingRowItemsAndRedownloadDatas() {
        getLandingAdapterDownloadManager().stopDownloads();

        for (LandingRowItem landingRowItem : mLandingRowItems) {
            landingRowItem.downloadState = LandingRowItemDownloadState.IDLE;
            // Set to null each section value to remove old potential data download when page changes
            if (landingRowItem.landingRowItemViewType == LandingRowItemViewType.BASIC_SEARCH) {
                landingRowItem.section = null;
            }
        }

        // Set previous theme navigation link with current one and reset current one
        // To be able to compare it right after download landing items to know if theme has changed
        mPreviousThemeSelectedNavigationLink = mCurrentThemeSelectedNavigationLink;
        mCurrentThemeSelectedNavigationLink = null;

        getLandingAdapterDownloadManager().downloadLandingRowItems();
    }

    /**
     * Turns only DOWNLOADING rows back to IDLE and leaves finished and failed rows alone. It
     * notifies nothing, so widgets reflect the change only on their next bind.
     */
    public void resetLandingRowItemsDownloadStatusForDownloadingItems() {
        for (LandingRowItem landingRowItem : mLandingRowItems) {
            if (landingRowItem.downloadState == LandingRowItemDownloadState.DOWNLOADING) {
                landingRowItem.downloadState = LandingRowItemDownloadState.IDLE;
            }
        }
    }
}
