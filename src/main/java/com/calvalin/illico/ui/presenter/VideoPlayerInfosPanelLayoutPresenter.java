/*
 * Fills and toggles a post-play information panel that has a now-playing section and a
 * next-episode section. setValues stores the PostPlayPage and fills each field of both sections,
 * either showing the value or hiding its row when it is null or empty. It then hands the page to
 * the similar-contents recycler view and marks itself complete. The two sections act as an
 * accordion: the more-info buttons expand one section, collapse the other and scroll to the top.
 * They only do this while mNextEpisodeHasValidBasicInfo is true. That flag is only ever cleared
 * here and is never set back to true, so it stays false for later pages as well. prepareForDisplay
 * lets the host choose which section opens first, without animation.
 */
package com.calvalin.illico.ui.presenter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvalin.illico.R;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.data.business.content.Person;
import com.calvalin.illico.data.business.content.media.Episode;
import com.calvalin.illico.data.business.content.media.Media;
import com.calvalin.illico.ui.navigation.NavigationManager;
import com.calvalin.illico.ui.view.VideoPlayerInfosPanelLayout;
import com.calvalin.illico.utils.ContentActionUtils;
import com.calvalin.illico.utils.DateUtils;
import com.calvalin.illico.utils.PicassoHelper;
import com.calvalin.illico.utils.PostPlayPage;

import java.util.LinkedList;
import java.util.List;

public class VideoPlayerInfosPanelLayoutPresenter {

    private VideoPlayerInfosPanelLayout mVideoPlayerInfosPanelLayout;
    private PostPlayPage mPostPlayPage;
    /**
     * Cleared when there is no next content, or when the next content has neither an image nor a
     * title.
     */
    private boolean mNextEpisodeHasValidBasicInfo = true;
    /**
     * Becomes true only when setValues receives a non-null page.
     */
    private boolean mIsSetValuesCompleted = false;

    public VideoPlayerInfosPanelLayoutPresenter(VideoPlayerInfosPanelLayout videoPlayerInfosPanelLayout) {
        mVideoPlayerInfosPanelLayout = videoPlayerInfosPanelLayout;
    }

    public void onNowPlayingMoreInfosButtonClick() {
        // When the next episode is not valid, both more-info buttons do nothing and the layout
        // stays as it is.
        if(mNextEpisodeHasValidBasicInfo) {
            collapseNextEpisode();
            expandNowPlayingEpisode();
            scrollToTop();
        }
    }

    public void onNextEpisodeMoreInfosButtonClick() {
        if(mNextEpisodeHasValidBasicInfo) {
            collapseNowPlayingEpisode();
            expandNextEpisode();
            scrollToTop();
        }
    }

    public void onSeeMoreEpisodesLinkClick() {
        // Opens the details of the now-playing content through its link, using the clear-top flag;
        // does nothing before setValues or without now-playing content.
        if (mPostPlayPage != null && mPostPlayPage.getNowPlayingContent() != null) {
            NavigationManager.navigateToContentDetailsActivityWithClearTopFlag(
                    mVideoPlayerInfosPanelLayout.getContext(), mPostPlayPage.getNowPlayingContent().getLink());
        }
    }

    public void onNextEpisodeExpandedImageClick() {
        // Clicking the image reuses whatever click handling setNextEpisodeExpandedPlayButton
        // attached to the play button.
        mVideoPlayerInfosPanelLayout.getNextEpisodeExpandedPlayButton().performClick();
    }

    private void scrollToTop() {
        // fullScroll with FOCUS_UP moves the panel to its top so the newly expanded section is
        // visible.
        mVideoPlayerInfosPanelLayout.fullScroll(View.FOCUS_UP);
    }

    public void collapseNextEpisode() {
        mVideoPlayerInfosPanelLayout.showNextEpisodeMoreInfosButton();
        // The collapsed summary is only shown again when the info is valid, so a summary hidden
        // because of missing data stays hidden.
        if(mNextEpisodeHasValidBasicInfo) {
            mVideoPlayerInfosPanelLayout.showNextEpisodeCollapsedContentInfos();
        }
        mVideoPlayerInfosPanelLayout.hideNextEpisodeExpandedInfosLayout();
    }

    public void expandNowPlayingEpisode() {
        mVideoPlayerInfosPanelLayout.hideNowPlayingMoreInfosButton();
        mVideoPlayerInfosPanelLayout.showNowPlayingExpandedInfos();
    }

    private void collapseNowPlayingEpisode() {
        mVideoPlayerInfosPanelLayout.showNowPlayingMoreInfosButton();
        mVideoPlayerInfosPanelLayout.hideNowPlayingExpandedInfos();
    }

    private void expandNextEpisode() {
        mVideoPlayerInfosPanelLayout.hideNextEpisodeMoreInfosButton();
        mVideoPlayerInfosPanelLayout.hideNextEpisodeCollapsedContentInfos();
        mVideoPlayerInfosPanelLayout.showNextEpisodeExpandedInfosLayout();
    }

    /**
     * A null page is still stored, but the views are left untouched and the completion flag keeps
     * its previous value.
     */
    public void setValues(PostPlayPage postPlayPage) {
        mPostPlayPage = postPlayPage;
        if(mPostPlayPage != null) {
            setNowPlayingContentValues(postPlayPage.getNowPlayingContent());
            setNextEpisodeContentValues(postPlayPage.getNextPlayingContent(), postPlayPage.getRemainingEpisodesCount());
            initSimilarContentsAdapter(postPlayPage);
            mIsSetValuesCompleted = true;
        }
    }

    private void hideNextEpisodeSection() {
        mVideoPlayerInfosPanelLayout.hideNowPlayingNextEpisodeSeparator();
        mVideoPlayerInfosPanelLayout.hideNextEpisodeRemainingEpisodeCount();
        mVideoPlayerInfosPanelLayout.hideNextEpisodeLabel();
        mVideoPlayerInfosPanelLayout.hideNextEpisodeMoreInfosButton();
        mVideoPlayerInfosPanelLayout.hideNextEpisodeCollapsedContentInfos();
        mVideoPlayerInfosPanelLayout.hideNextEpisodeExpandedInfosLayout();
    }

    private void initSimilarContentsAdapter(PostPlayPage postPlayPage) {
        mVideoPlayerInfosPanelLayout.getVideoPlayerInformationPanelRecyclerView().setValues(postPlayPage);
    }

    private void setNowPlayingContentValues(Content content) {
        if (content != null) {
            setNowPlayingTitle(content);
            setNowPlayingDescription(content);
            // Non-Media content gets only a title and a description; the duration, director, actor
            // and availability rows are left as they were.
            if(content instanceof Media) {
                Media mediaContent = (Media)content;
                setNowPlayingDuration(mediaContent);
                setNowPlayingDirectors(mediaContent);
                setNowPlayingActors(mediaContent);
                setNowPlayingAvailabilityDate(mediaContent);
            }
        }
    }

    private void setNextEpisodeContentValues(Content content, Integer remainingEpisodesCount) {
        if (content != null) {
            // The remaining count is shown only when a next content exists; otherwise
            // hideNextEpisodeSection hides it along with the rest of the section.
            setRemainingEpisodesCount(remainingEpisodesCount);
            setNextEpisodeCollapsedInfos(content);
            setNextEpisodeExpandedTitle(content);
            setNextEpisodeExpandedImage(content);
            setNextEpisodeDescription(content);
            if(content instanceof Media) {
                Media mediaContent = (Media)content;
                setNextEpisodeExpandedPlayButton(mediaContent);
                setNextEpisodeDuration(mediaContent);
                setNextEpisodeDirectors(mediaContent);
                setNextEpisodeActors(mediaContent);
                setNextEpisodeAvailabilityDate(mediaContent);
            }
        } else {
            // A missing next content hides the whole section and turns off the accordion toggling.
            mNextEpisodeHasValidBasicInfo = false;
            hideNextEpisodeSection();
        }
    }

    private void setNowPlayingTitle(Content content) {
        // The now-playing title is the formatted episode number, not the content title;
        // non-Episode content or a null number hides it.
        if(content instanceof Episode && ((Episode) content).getEpisodeNo() != null) {
            mVideoPlayerInfosPanelLayout.setNowPlayingEpisodeTitle(mVideoPlayerInfosPanelLayout.getResources()
                    .getString(R.string.episode_title, ((Episode) content).getEpisodeNo()));
        } else {
            mVideoPlayerInfosPanelLayout.hideNowPlayingEpisodeTitle();
        }
    }

    private void setNowPlayingDescription(Content content) {
        if(!TextUtils.isEmpty(content.getDescription())) {
            mVideoPlayerInfosPanelLayout.setNowPlayingDescription(content.getDescription());
        } else {
            mVideoPlayerInfosPanelLayout.hideNowPlayingDescription();
        }
    }

    private void setNowPlayingDuration(Media content) {
        // Null or 0 hides the row. Otherwise the count picks the plural form and is also the
        // format argument, so 45 gives the "minutes" form filled with 45.
        if (content.getLengthInMinutes() != null && content.getLengthInMinutes() != 0) {
            String mediaLengthText = mVideoPlayerInfosPanelLayout.getResources().getQuantityString(R.plurals.minutes
                    , content.getLengthInMinutes(), content.getLengthInMinutes());
            mVideoPlayerInfosPanelLayout.setNowPlayingDuration(mediaLengthText);
        } else {
            mVideoPlayerInfosPanelLayout.hideNowPlayingDurationLayout();
        }
    }

    private void setNowPlayingDirectors(Media content) {
        // Builds one TextView per named director; an empty result hides the whole directors row.
        List<TextView> directorName = createPersonViewsFromPersonList(content.getDirectors());
        if (!directorName.isEmpty()) {
            setPersonNames(directorName, mVideoPlayerInfosPanelLayout.getNowPlayingDirectors());
        } else {
            mVideoPlayerInfosPanelLayout.hideNowPlayingDirectorsLayout();
        }
    }

    private void setNowPlayingActors(Media content) {
        List<TextView> actorNames = createPersonViewsFromPersonList(content.getActors());
        if (!actorNames.isEmpty()) {
            setPersonNames(actorNames, mVideoPlayerInfosPanelLayout.getNowPlayingActors());
        } else {
            mVideoPlayerInfosPanelLayout.hideNowPlayingActorsLayout();
        }
    }

    private void setNowPlayingAvailabilityDate(Media content) {
        // When formatting the expiry date gives an empty string, the availability row is hidden.
        String mediaAvailabilityDate = DateUtils.formatDateToDayMonthYear(content.getExpires());
        if (!TextUtils.isEmpty(mediaAvailabilityDate)) {
            mVideoPlayerInfosPanelLayout.setNowPlayingAvailability(mediaAvailabilityDate);
        } else {
            mVideoPlayerInfosPanelLayout.hideNowPlayingAvailabilityLayout();
        }
    }

    private void setRemainingEpisodesCount(Integer remainingEpisodesCount) {
        // Only null hides the count; 0 is still shown through the plural resource.
        if (remainingEpisodesCount != null) {
            mVideoPlayerInfosPanelLayout.setNextEpisodeRemainingEpisodeCount(mVideoPlayerInfosPanelLayout.getResources()
                    .getQuantityString(R.plurals.video_player_infos_panel_remaining_episodes_count, remainingEpisodesCount, remainingEpisodesCount));
        } else {
            mVideoPlayerInfosPanelLayout.hideNextEpisodeRemainingEpisodeCount();
        }
    }

    private void setNextEpisodeCollapsedInfos(Content content) {
        // Either an image or a title on its own is enough for the collapsed summary. Only when
        // both are empty is the next episode marked invalid.
        if(TextUtils.isEmpty(content.getImage()) && TextUtils.isEmpty(content.getTitle())) {
            mVideoPlayerInfosPanelLayout.hideNextEpisodeCollapsedContentInfos();
            mNextEpisodeHasValidBasicInfo = false;
        } else {
            mVideoPlayerInfosPanelLayout.getNextEpisodeCollapsedContentInfos().setValues(content);
        }
    }

    private void setNextEpisodeExpandedTitle(Content content) {
        if(content instanceof Episode && ((Episode) content).getEpisodeNo() != null) {
            mVideoPlayerInfosPanelLayout.setNextEpisodeExpandedTitle(mVideoPlayerInfosPanelLayout.getResources()
                    .getString(R.string.episode_title, ((Episode) content).getEpisodeNo()));
        } else {
            mVideoPlayerInfosPanelLayout.hideNextEpisodeExpandedTitle();
        }
    }

    private void setNextEpisodeExpandedImage(Content content) {
        if(!TextUtils.isEmpty(content.getImage())) {
            PicassoHelper.bindLargeThumbsImage(mVideoPlayerInfosPanelLayout.getContext()
                    , mVideoPlayerInfosPanelLayout.getNextEpisodeExpandedImage(), content.getImage());
        } else {
            mVideoPlayerInfosPanelLayout.hideNextEpisodeExpandedImage();
        }
    }

    private void setNextEpisodeExpandedPlayButton(Media content) {
        // Hands the button and the media to ContentActionUtils, which configures the play button
        // for this episode.
        ContentActionUtils.managePlayOnDeviceVOD(mVideoPlayerInfosPanelLayout.getNextEpisodeExpandedPlayButton(), content, false);
    }

    private void setNextEpisodeDescription(Content content) {
        if(!TextUtils.isEmpty(content.getDescription())) {
            mVideoPlayerInfosPanelLayout.setNextEpisodeExpandedDescription(content.getDescription());
        } else {
            mVideoPlayerInfosPanelLayout.hideNextEpisodeExpandedDescription();
        }
    }

    private void setNextEpisodeDuration(Media content) {
        if (content.getLengthInMinutes() != null && content.getLengthInMinutes() != 0) {
            String mediaLengthText = mVideoPlayerInfosPanelLayout.getResources().getQuantityString(R.plurals.minutes
                    , content.getLengthInMinutes(), content.getLengthInMinutes());
            mVideoPlayerInfosPanelLayout.setNextEpisodeExpandedDuration(mediaLengthText);
        } else {
            mVideoPlayerInfosPanelLayout.hideNextEpisodeExpandedDurationLayout();
        }
    }

    private void setNextEpisodeDirectors(Media content) {
        List<TextView> directorName = createPersonViewsFromPersonList(content.getDirectors());
        if (!directorName.isEmpty()) {
            setPersonNames(directorName, mVideoPlayerInfosPanelLayout.getNextEpisodeExpandedDirectors());
        } else {
            mVideoPlayerInfosPanelLayout.hideNextEpisodeExpandedDirectorsLayout();
        }
    }

    private void setNextEpisodeActors(Media content) {
        List<TextView> actorNames = createPersonViewsFromPersonList(content.getActors());
        if (!actorNames.isEmpty()) {
            setPersonNames(actorNames, mVideoPlayerInfosPanelLayout.getNextEpisodeExpandedActors());
        } else {
            mVideoPlayerInfosPanelLayout.hideNextEpisodeExpandedActorsLayout();
        }
    }

    private void setNextEpisodeAvailabilityDate(Media content) {
        String mediaAvailabilityDate = DateUtils.formatDateToDayMonthYear(content.getExpires());
        if (!TextUtils.isEmpty(mediaAvailabilityDate)) {
            mVideoPlayerInfosPanelLayout.setNextEpisodeExpandedAvailability(mediaAvailabilityDate);
        } else {
            mVideoPlayerInfosPanelLayout.hideNextEpisodeExpandedAvailabilityLayout();
        }
    }

    /**
     * Clearing the container first means that calling setValues again replaces names instead of
     * appending duplicates.
     */
    private void setPersonNames(List<TextView> persons, ViewGroup container) {
        container.removeAllViews();
        if (persons != null && !persons.isEmpty()) {
            for (TextView v : persons) {
                container.addView(v, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }

        }
    }

    private List<TextView> createPersonViewsFromPersonList(List<Person> persons) {
        List<TextView> personViews = new LinkedList<>();
        // The list and each person's title must be non-null, because isEmpty is called on them.
        // Empty titles are skipped, so titles "A", "" and "B" give two views.
        if (!persons.isEmpty()) {

            for (Person person : persons) {
                if(!person.getTitle().isEmpty()) {
                    TextView personView = new TextView(mVideoPlayerInfosPanelLayout.getContext());
                    // Names are created in code with white text, since there is no layout resource
                    // for them.
                    personView.setTextColor(ContextCompat.getColor(mVideoPlayerInfosPanelLayout.getContext(), R.color.white));
                    personView.setText(person.getTitle());
                    personViews.add(personView);
                }
            }
        }
        return personViews;
    }

    public boolean isSetValuesCompleted() {
        return mIsSetValuesCompleted;
    }

    /**
     * true opens the next-episode section first and false opens the now-playing section; the
     * layout does the expansion without animation.
     */
    public void prepareForDisplay(boolean showNextEpisode) {
        if(showNextEpisode) {
            mVideoPlayerInfosPanelLayout.expandNextEpisodeWithoutAnimation();
        } else {
            mVideoPlayerInfosPanelLayout.expandNowPlayingWithoutAnimation();
        }
    }
}
