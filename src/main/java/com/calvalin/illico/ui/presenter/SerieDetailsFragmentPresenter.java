/*
 * Drives the series details screen, whose list shows the episodes of one season. The first
 * response may be a series, a season or an episode. init turns it into a link to a season, points
 * the fragment's navigation link at it and reloads through initOrRefresh. When a Season entity
 * arrives, the callback logs an analytics event, fills the details view and episode list, and
 * expands and scrolls to the episode that was opened, if any. mPreSelectedEpisodeNumber carries
 * that episode number from the first response to the season response.
 */
package com.calvalin.illico.ui.presenter;

import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.data.business.Link;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.data.business.content.media.Episode;
import com.calvalin.illico.data.business.content.media.Media;
import com.calvalin.illico.data.business.content.media.Season;
import com.calvalin.illico.data.business.content.media.Serie;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.ui.activity.ContentDetailsActivity;
import com.calvalin.illico.ui.adapter.SeriesListViewAdapter;
import com.calvalin.illico.ui.fragment.SeriesDetailsFragment;
import com.calvalin.illico.ui.navigation.NavigationLink;

import java.util.List;

public class SerieDetailsFragmentPresenter extends DetailsFragmentPresenter {

	private SeriesDetailsFragment mSerieDetailsFragment;
	private static final int DEFAULT_EXPANDED_EPISODE_POSITION_IN_LIST = 0;
	/**
	 * Sentinel for "no episode to expand"; it is compared both with the stored episode number and
	 * with the position returned by the adapter's search.
	 */
	private static final int NO_PRE_SELECTED_EPISODE = -1;
	private static final int FIRST_SEASON = 0;
	/**
	 * Set by the init helpers before the season request and read in updateLayout after it.
	 */
	private int mPreSelectedEpisodeNumber = NO_PRE_SELECTED_EPISODE;

	public SerieDetailsFragmentPresenter(SeriesDetailsFragment seriesDetailsFragment) {
		super(seriesDetailsFragment);
		this.mSerieDetailsFragment = seriesDetailsFragment;
	}

	private void init(final Content content) {
		// Other object types change no link but still trigger a reload.
		if (content.getObjectType() == Content.ObjectType.SEASON) {
			seasonInit(content);
		} else if (content.getObjectType() == Content.ObjectType.SERIE) {
			serieInit(content);
		} else if (content.getObjectType() == Content.ObjectType.EPISODE) {
			episodeInit(content);
		}

		// Reloads with the updated navigation link, so the next response the callback handles
		// comes from the season link.
		initOrRefresh();
	}

	private void seasonInit(final Content content) {
		mPreSelectedEpisodeNumber = NO_PRE_SELECTED_EPISODE;
		// A season opened directly shows no episode expanded.
		updateNavigationLink(content.getLink());
	}

	private void serieInit(final Content content) {
		mPreSelectedEpisodeNumber = NO_PRE_SELECTED_EPISODE;
		Serie serie = (Serie) content;
		// Opening a series shows its first season in list order, so the series needs at least one
		// season.
		updateNavigationLink(serie.getSeasons().get(FIRST_SEASON).getLink());
	}

	private void episodeInit(final Content content) {
		Episode episode = (Episode) content;
		// Remembers the episode so it can be expanded once its season's list is built.
		mPreSelectedEpisodeNumber = episode.getEpisodeNo();
		final List<Season> seasons = episode.getSerie().getSeasons();
		updateNavigationLink(seasons.get(findSeasonPositionInList(seasons, episode.getSeasonNo())).getLink());
	}

	private void updateNavigationLink(Link link) {
		mSerieDetailsFragment.updateNavigationLink(new NavigationLink(link));
	}

	/**
	 * Returns the list index, not the season number: seasons numbered 1, 2, 3 with seasonNumber 2
	 * give 1. If nothing matches it falls back to index 0.
	 */
	private int findSeasonPositionInList(List<Season> list, int seasonNumber) {
		for (int i = 0; i < list.size(); i++) {
			Season season = list.get(i);
			if (season.getSeasonNo() == seasonNumber) {
				return i;
			}
		}
		return FIRST_SEASON;
	}

	@Override
	public IllicoOkHttpCallBack getIllicoOkHttpCallBack() {
		return new IllicoOkHttpCallBack(getContext(), getJsonType()) {
			@Override
			public void onValidResponseCode(final JsonResponse<?> response) {
				// Any non-Season entity is treated as the initial content and goes through init,
				// which triggers a second request.
				if (response.getEntity() instanceof Season) {
					final Season season = (Season) response.getEntity();
					if (mSerieDetailsFragment.getActivity() != null) {
						mSerieDetailsFragment.getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoading();
								// Analytics category, action and label; the label joins the title
								// and language with "|".
								IllicoApplication.getDefaultTracker().send("Types de fiches",
										"Voir " + season.getAnalyticsActionSuffix(),
										season.getTitle() + "|"
												+ season.getLang());
								updateLayout(season);
							}
						});
					}
				} else {
					// init is called directly, without posting to the UI thread.
					init((Content) response.getEntity());
				}
			}

			@Override
			public void onInvalidResponseCode(final JsonResponse<?> response, int code, String errorLabel) {
				if (mSerieDetailsFragment.getActivity() != null) {
					mSerieDetailsFragment.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideLoading();
							showRefresh();
						}
					});
				}
			}
		};
	}

	@Override
	public void updateLayout(Content content) {
		mSerieDetailsFragment.setContentDetailsViewData((Media) content);
		// The content must be a Season here; both casts rely on a Season also being a Media.
		Season season = (Season) content;
		SeriesListViewAdapter adapter = new SeriesListViewAdapter(getContext(), season.getEpisodes());
		mSerieDetailsFragment.setListViewAdapter(adapter);
		// Runs after the adapter is attached, so the scroll targets the new list.
		selectPreSelectedEpisode(adapter);

		// Update the banner view
		if (mSerieDetailsFragment.getActivity() != null
				&& mSerieDetailsFragment.getActivity() instanceof ContentDetailsActivity) {
			((ContentDetailsActivity) mSerieDetailsFragment.getActivity()).showBanner((Media) content);
		}
	}

	private void selectPreSelectedEpisode(SeriesListViewAdapter adapter) {
		final int i = adapter.findEpisodePositionInList(mPreSelectedEpisodeNumber);
		// Both checks are needed: either no episode was remembered, or the remembered episode is
		// not in this season's list.
		if (mPreSelectedEpisodeNumber != NO_PRE_SELECTED_EPISODE
				&& i != NO_PRE_SELECTED_EPISODE) {
			adapter.setExpandedViewPosition(i);
			mSerieDetailsFragment.listViewScrollToPosition(i);
		}
	}

}
