/*
 * Binds each episode of a series to a list row that can be expanded. getView inflates a row or
 * reuses a recycled one, and caches its child views in a ViewHolder stored as the view tag. It
 * then fills the title, description, year, cast, duration, bundle label, availability date and
 * action buttons from the Episode. At most one row is expanded at a time, tracked in
 * mLastExpandedPosition, which callers set through setExpandedViewPosition (for example with a
 * position from findEpisodePositionInList) and clear with removeExpandedViewPosition. Touch
 * listeners on the play controls send analytics events, and the play icon's listener also posts
 * the episode's link on the default EventBus before the view's own click handling runs.
 */
package com.calvalin.illico.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.content.Action;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.data.business.content.Person;
import com.calvalin.illico.data.business.content.media.Episode;
import com.calvalin.illico.data.business.content.media.Media;
import com.calvalin.illico.eventbus.UpdateContentDetailsActivityNavigationLinkEvent;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.view.SelectionView;
import com.calvalin.illico.ui.view.ShareLayout;
import com.calvalin.illico.utils.AccessUtils;
import com.calvalin.illico.utils.ContentActionUtils;
import com.calvalin.illico.utils.DateUtils;
import com.calvalin.illico.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SeriesListViewAdapter extends BaseAdapter {

    /**
     * Sentinel that findEpisodePositionInList returns when no episode matches.
     * NO_EPISODE_CURRENTLY_EXPANDED reuses the same -1, so a failed lookup and the collapsed state
     * share one value.
     */
    private static final int NO_EPISODE_FOUND = -1;
    public static final Integer NO_EPISODE_CURRENTLY_EXPANDED = NO_EPISODE_FOUND;
    /**
     * Position of the single expanded row, or -1 when none is. getView compares it with each
     * position, and isEpisodeViewExpanded bounds-checks it before use because
     * setExpandedViewPosition does not check the upper bound.
     */
    public Integer mLastExpandedPosition;

    private Context mContext;
    private List<Episode> mEpisodeList;


    /**
     * The list is kept as given, not copied, and the adapter starts with no row expanded.
     */
    public SeriesListViewAdapter(Context context, List<Episode> seriesEpisodeList) {
        mLastExpandedPosition = NO_EPISODE_CURRENTLY_EXPANDED;
        mContext = context;
        mEpisodeList = seriesEpisodeList;
    }

    @Override
    public int getCount() {
        return mEpisodeList.size();
    }

    @Override
    public Episode getItem(int position) {
        return mEpisodeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        // A row is inflated only when no recycled view is offered. The ViewHolder built here once
        // is kept in the tag, so later binds skip the findViewById lookups.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.row_series_details, container, false);
            view.setTag(new ViewHolder(view));
        }
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        Episode episode = getItem(position);

        updateChromecastRelatedViewsToReflectChromecastState(viewHolder, episode);

        // The title is a format string filled with the episode number, resolved through the
        // application context rather than mContext.
        viewHolder.title.setText(IllicoApplication.getAppContext().getResources().getString(R.string.episode_title, episode.getEpisodeNo()));
        viewHolder.description.setText(episode.getDescription());
        View descriptionEpisodeLayout = view.findViewById(R.id.description_episode_layout);
        // Both branches set visibility because a recycled row may still be expanded from an
        // earlier position. For example, with mLastExpandedPosition 2, only row 2 shows its
        // description layout and every other row hides it.
        if (mLastExpandedPosition == position) {
            descriptionEpisodeLayout.setVisibility(View.VISIBLE);
        } else {
            descriptionEpisodeLayout.setVisibility(View.GONE);
        }

        // The year is cleared when there is no release value, so a recycled row does not keep the
        // previous episode's year.
        if (episode.getReleased() != null) {
            viewHolder.releaseYear.setText(episode.getReleased().toString());
        } else {
            viewHolder.releaseYear.setText("");
        }

        // The cast section is hidden when the actor list is empty. Otherwise its container is
        // rebuilt with one TextView per actor who has a title.
        if (!episode.getActors().isEmpty()) {
            viewHolder.actorsLayout.setVisibility(View.VISIBLE);
            List<TextView> actorTextViewList = createTextViewListFromPersonList(episode.getActors());
            addTextViewListToContainer(actorTextViewList, viewHolder.actors);
        } else {
            viewHolder.actorsLayout.setVisibility(View.GONE);
        }

        if (!episode.getDirectors().isEmpty()) {
            viewHolder.directorsLayout.setVisibility(View.VISIBLE);
            List<TextView> directorTextViewList = createTextViewListFromPersonList(episode.getDirectors());
            addTextViewListToContainer(directorTextViewList, viewHolder.directors);
        } else {
            viewHolder.directorsLayout.setVisibility(View.GONE);
        }

        viewHolder.availabilityDate.setText(DateUtils.formatDateToDayMonthYear(episode.getExpires()));

        // The bundle label appears only for a bundled episode that also has a non-empty bundle
        // title. If either condition fails, the label is hidden.
        if (episode.isEpisodeBundled() && !TextUtils.isEmpty(episode.getBundleTitle())) {
            viewHolder.bundleTitleLabel.setText(episode.getBundleTitle());
            viewHolder.bundleTitleLabel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.bundleTitleLabel.setVisibility(View.GONE);
        }

        // getDuration is evaluated twice, once to decide visibility and once for the text. It
        // returns null for a missing or non-positive length, which hides the whole duration block.
        if (getDuration(episode) != null) {
            viewHolder.durationLayout.setVisibility(View.VISIBLE);
            viewHolder.duration.setText(getDuration(episode));
        } else {
            viewHolder.durationLayout.setVisibility(View.GONE);
        }

        // The rest of the row is set up from the same episode by separate helpers: selection
        // state, rent and play buttons, the rental expiry label, the analytics touch listeners and
        // sharing.
        setSelectionView(viewHolder.selectionView, episode);
        setActions(viewHolder, episode);
        setAccessInfo(viewHolder, episode);
        setPlayButtonsAnalyticsTriggers(viewHolder, episode);
        viewHolder.shareLayout.initShareLayout(episode);
        return view;
    }

    /**
     * Greys out the play icon and both play/rent text entries when a Chromecast connection is
     * active and the episode's send-to-Chromecast action is absent or not allowed. In every other
     * case they are painted yellow. Both branches set every view, so a recycled row never keeps
     * the other state.
     */
    private void updateChromecastRelatedViewsToReflectChromecastState(ViewHolder viewHolder, Content content) {
        Action action = ContentActionUtils.getAction(content, Action.ActionType.SEND_TO_CHROMECAST);
        if ((action == null || !action.isAllowed()) && Utils.isConnectedToChromecast(mContext)) {
            viewHolder.playImageView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.ico_fiche_played_grey));
            viewHolder.actionPlayOnMobileText.setTextColor(ContextCompat.getColor(mContext, R.color.grey_lighter));
            viewHolder.actionPlayOnMobileText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_fiche_played_grey, 0, 0, 0);
            viewHolder.actionRentOnPlatformText.setTextColor(ContextCompat.getColor(mContext, R.color.grey_lighter));
            viewHolder.actionRentOnPlatformText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_fiche_played_grey, 0, 0, 0);
        } else {
            viewHolder.playImageView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.ico_fiche_played_yellow));
            viewHolder.actionPlayOnMobileText.setTextColor(ContextCompat.getColor(mContext, R.color.yellow));
            viewHolder.actionPlayOnMobileText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_fiche_played_yellow, 0, 0, 0);
            viewHolder.actionRentOnPlatformText.setTextColor(ContextCompat.getColor(mContext, R.color.yellow));
            viewHolder.actionRentOnPlatformText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_fiche_played_yellow, 0, 0, 0);
        }
    }

    /**
     * Uses the length both to pick the plural form and as the format argument; a length of 45
     * selects the quantity form for 45 and inserts 45. A null, zero or negative length gives null.
     */
    private String getDuration(Media media) {
        if (media.getLengthInMinutes() != null && media.getLengthInMinutes() > 0) {
            return mContext.getResources().getQuantityString(R.plurals.minutes, media.getLengthInMinutes(), media.getLengthInMinutes());
        }
        return null;
    }

    /**
     * Builds one white TextView per person with a non-empty title and skips people whose title is
     * empty, so the result can be shorter than the input or empty.
     */
    private List<TextView> createTextViewListFromPersonList(List<Person> people) {
        List<TextView> textViewList = new ArrayList<>();
        for (Person person : people) {
            if (!person.getTitle().isEmpty()) {
                TextView textView = new TextView(mContext);
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                textView.setText(person.getTitle());
                textViewList.add(textView);
            }
        }
        return textViewList;
    }

    private void addTextViewListToContainer(List<TextView> textViewList, ViewGroup container) {
        // Clearing first is required because rows are recycled; otherwise a reused row would keep
        // the previous episode's names and append the new ones after them. A null or empty list
        // leaves the container empty.
        container.removeAllViews();
        if (textViewList == null || textViewList.isEmpty()) {
            return;
        }
        for (TextView textView : textViewList) {
            container.addView(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Public, unlike the other setters. It sets the media on the SelectionView, then refreshes its
     * progress bar and view state.
     */
    public void setSelectionView(SelectionView selectionView, Media media) {
        selectionView.setSelection(media);
        selectionView.refreshProgressBarDisplay();
        selectionView.updateViewState();
    }

    /**
     * ContentActionUtils shows or hides the rent and play controls based on the media. The false
     * flag is passed unchanged to both play helpers.
     */
    private void setActions(ViewHolder viewHolder, Media media) {
        ContentActionUtils.manageRentVOD(viewHolder.actionRentLayout, viewHolder.actionRentLabel, viewHolder.priceLabel,
                viewHolder.actionRentOnTv, viewHolder.actionRentOnPlatform, viewHolder.mActionRentDivider, media);
        ContentActionUtils.managePlayOnDeviceVOD(viewHolder.playImageView, media, false);
        ContentActionUtils.manageActionButtonsToPlaySeriesVOD(viewHolder.playLayout, viewHolder.actionSendToTvLayout, viewHolder.actionPlayOnMobile, viewHolder.actionDivider, media, false);
    }

    private void setAccessInfo(ViewHolder viewHolder, Media media) {
        AccessUtils.manageRentalExpirationLabel(viewHolder.rentalExpiration, media);
    }

    /**
     * Each listener reacts only on ACTION_UP, so one tap sends one analytics event. Each returns
     * false, so the touch is not consumed and the view's normal click handling still runs. The
     * three events share one category and action and differ only by label.
     */
    private void setPlayButtonsAnalyticsTriggers(final ViewHolder viewHolder, final Media media) {
        viewHolder.playImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The link is posted before logging, so subscribers on the event bus learn
                    // which episode was played. The label records whether that episode's row is
                    // currently expanded.
                    updateContentDetailsActivityNavigationLinkWithClickedMedia(media);
                    String label = isEpisodeViewExpanded(media) ? "Avec détails" : "Sans détail";
                    IllicoApplication.getDefaultTracker().send("Navigation", "Saison - Épisode - Jouer", label);
                }
                return false;
            }
        });
        viewHolder.actionPlayOnMobile.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The label tells tablet from phone using the is_tablet boolean resource.
                    String label = mContext.getResources().getBoolean(R.bool.is_tablet) ? "tablette" : "Mobile";
                    IllicoApplication.getDefaultTracker().send("Navigation", "Saison - Épisode - Jouer", label);
                }
                return false;
            }
        });

        viewHolder.actionSendToTvLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    String label = "télé";
                    IllicoApplication.getDefaultTracker().send("Navigation", "Saison - Épisode - Jouer", label);
                }
                return false;
            }
        });
    }

    private void updateContentDetailsActivityNavigationLinkWithClickedMedia(Media media) {
        // Nothing is posted when the media or its link is null.
        if (media != null && media.getLink() != null) {
            EventBus.getDefault().post(new UpdateContentDetailsActivityNavigationLinkEvent(new NavigationLink(media.getLink())));
        }
    }

    private boolean isEpisodeViewExpanded(Media media) {
        // True only when the stored position lies inside the list and the episode there has the
        // same id as the given media. For -1 or an out-of-range position it returns false without
        // calling getItem.
        return mLastExpandedPosition >= 0 && mLastExpandedPosition < getCount() && getItem(mLastExpandedPosition).getId().equals(media.getId());
    }

    /**
     * Negative positions are ignored, so passing the -1 that findEpisodePositionInList returns for
     * a missing episode leaves the current expansion unchanged. removeExpandedViewPosition is the
     * way to collapse.
     */
    public void setExpandedViewPosition(int expandedViewPosition) {
        if (expandedViewPosition >= 0) {
            mLastExpandedPosition = expandedViewPosition;
        }
    }

    /**
     * Linear search returning the first index whose episode number equals episodeNb, skipping
     * episodes with no number. For example, with numbers [1, null, 3], episodeNb 3 gives 2 and
     * episodeNb 5 gives -1.
     */
    public int findEpisodePositionInList(int episodeNb) {
        for (int i = 0; i < mEpisodeList.size(); i++) {
            if (mEpisodeList.get(i).getEpisodeNo() != null && mEpisodeList.get(i).getEpisodeNo() == episodeNb) {
                return i;
            }
        }
        return NO_EPISODE_FOUND;
    }

    public void removeExpandedViewPosition() {
        mLastExpandedPosition = NO_EPISODE_CURRENTLY_EXPANDED;
    }

    /**
     * Holds the row's child views, looked up once per inflated row in the constructor. The casts
     * assume the row_series_details layout declares each id with these view types.
     */
    static class ViewHolder {
        private TextView title;
        private ImageView playImageView;
        private TextView description;
        private LinearLayout playLayout;
        private LinearLayout actionSendToTvLayout;
        private LinearLayout actionRentLayout;
        private TextView actionRentLabel;
        private LinearLayout actionRentOnTv;
        private LinearLayout mActionRentDivider;
        private LinearLayout actionRentOnPlatform;
        private TextView actionRentOnPlatformText;
        private LinearLayout actionRentValuesLayout;
        private TextView priceLabel;
        private LinearLayout actionDivider;
        private LinearLayout actorsLayout;
        private LinearLayout actors;
        private LinearLayout directorsLayout;
        private LinearLayout directors;
        private LinearLayout durationLayout;
        private TextView duration;
        private TextView releaseYear;
        private TextView availabilityDate;
        private LinearLayout actionPlayOnMobile;
        private TextView actionPlayOnMobileText;
        private TextView rentalExpiration;
        private TextView bundleTitleLabel;
        private SelectionView selectionView;
        private ShareLayout shareLayout;

        public ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.episode_title);
            playImageView = (ImageView) view.findViewById(R.id.button_play);
            description = (TextView) view.findViewById(R.id.description);
            selectionView = (SelectionView) view.findViewById(R.id.selection_view);
            actionSendToTvLayout = (LinearLayout) view.findViewById(R.id.action_send_to_tv);
            actionRentLayout = (LinearLayout) view.findViewById(R.id.play_rent_content_actions_layout);
            actionRentLabel = (TextView) view.findViewById(R.id.action_rent_label);
            actionRentOnTv = (LinearLayout) view.findViewById(R.id.action_rent_on_tv);
            mActionRentDivider = (LinearLayout) view.findViewById(R.id.action_rent_divider);
            actionRentOnPlatform = (LinearLayout) view.findViewById(R.id.action_rent_on_mobile);
            actionRentOnPlatformText = (TextView) view.findViewById(R.id.action_rent_on_mobile_text);
            rentalExpiration = (TextView) view.findViewById(R.id.rental_expiration);
            shareLayout = (ShareLayout) view.findViewById(R.id.share_layout);
            actors = (LinearLayout) view.findViewById(R.id.actors);
            directors = (LinearLayout) view.findViewById(R.id.directors);
            releaseYear = (TextView) view.findViewById(R.id.release_year);
            availabilityDate = (TextView) view.findViewById(R.id.availability_date);
            actionPlayOnMobile = (LinearLayout) view.findViewById(R.id.action_play_on_mobile);
            actionPlayOnMobileText = (TextView) view.findViewById(R.id.action_play_on_mobile_text);
            playLayout = (LinearLayout) view.findViewById(R.id.action_play);
            actionDivider = (LinearLayout) view.findViewById(R.id.action_play_divider);
            actionRentValuesLayout = (LinearLayout) view.findViewById(R.id.action_rent_values_layout);
            priceLabel = (TextView) view.findViewById(R.id.action_price_label);
            bundleTitleLabel = (TextView) view.findViewById(R.id.episode_bundle_title_label);
            durationLayout = (LinearLayout) view.findViewById(R.id.duration_layout);
            duration = (TextView) view.findViewById(R.id.duration);
            actorsLayout = (LinearLayout) view.findViewById(R.id.actors_layout);
            directorsLayout = (LinearLayout) view.findViewById(R.id.directors_layout);
        }
    }
}
