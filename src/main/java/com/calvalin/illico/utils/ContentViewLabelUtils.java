/*
 * Builds up to three text lines that describe a content item in list or grid cells. getFirstLine,
 * getSecondLine and getThirdLine each branch on the item's runtime type in a fixed order,
 * Recording, Linear, Episode, Season, then Media, and the first match wins. Parts are joined with
 * " | " through addSeparator, which adds it only after existing text. The source is left out when
 * the hosting activity is ProviderLandingActivity. getRemainingTime turns a start time and length
 * into a countdown to the start or end of a show, adding a stored offset to the device clock.
 */
package com.calvalin.illico.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.data.business.content.media.Episode;
import com.calvalin.illico.data.business.content.media.Linear;
import com.calvalin.illico.data.business.content.media.Media;
import com.calvalin.illico.data.business.content.media.Recording;
import com.calvalin.illico.data.business.content.media.Season;
import com.calvalin.illico.ui.activity.ProviderLandingActivity;

public class ContentViewLabelUtils {

    /**
     * View type codes. A value other than these two matches neither the list nor the grid checks,
     * so only the parts added regardless of view type appear.
     */
    public static final int VIEW_TYPE_LIST = 0;
    public static final int VIEW_TYPE_GRID = 1;

    /**
     * Uses the series title for a recording, the season title for an episode, and otherwise the
     * content title. In grid view, an episode with a season number gets it appended; for example,
     * season title "X" with season 2 gives "X | <season label> 2".
     */
    public static String getFirstLine(Context context, Content content, int viewType) {
        String firstLine;
        if (content instanceof Recording && !TextUtils.isEmpty(((Recording) content).getSeriesTitle())) {
            firstLine = ((Recording) content).getSeriesTitle();
        } else if (content instanceof Episode && !TextUtils.isEmpty(((Episode) content).getSeasonTitle())) {
            firstLine = ((Episode) content).getSeasonTitle();
        } else {
            firstLine = content.getTitle();
        }
        if (viewType == VIEW_TYPE_GRID && content instanceof Episode && ((Episode) content).getSeasonNo() != null) {
            firstLine += addSeparator(firstLine);
            firstLine += context.getString(R.string.season) + " " + ((Episode) content).getSeasonNo();
        }
        return firstLine;
    }

    /**
     * Type checks run in order, so the first matching instanceof decides the layout; an item
     * matching none of them gets an empty line.
     */
    public static String getSecondLine(Context context, Content content, int viewType) {
        String secondLine = "";
        if (content instanceof Recording) {
            secondLine = getSecondLineRecording(context, (Recording) content);
        } else if (content instanceof Linear) {
            secondLine = getSecondLineLinear(context, (Linear) content);
        } else if (content instanceof Episode) {
            secondLine = getSecondLineEpisode(context, (Episode) content, viewType);
        } else if (content instanceof Season) {
            secondLine = getSecondLineSeason(context, (Season) content, viewType);
        } else if (content instanceof Media) {
            secondLine = getSecondLineMedia(context, (Media) content, viewType);
        }
        return secondLine;
    }

    /**
     * A recording's second line holds only its source, so it is empty on the provider landing
     * screen.
     */
    private static String getSecondLineRecording(Context context, Recording recording) {
        String secondLine = "";
        // second line
        // 2: Source
        if (!(ContextUnwrapper.getActivity(context) instanceof ProviderLandingActivity)) {
            if (!TextUtils.isEmpty(recording.getSource(context))) {
                secondLine += recording.getSource(context);
            }
        }
        return secondLine;
    }

    /**
     * Linear items add their genre in every view type, unlike the other media kinds.
     */
    private static String getSecondLineLinear(Context context, Linear linear) {
        String secondLine = "";
        // second line
        // 2: Source
        if (!(ContextUnwrapper.getActivity(context) instanceof ProviderLandingActivity)) {
            if (!TextUtils.isEmpty(linear.getSource(context))) {
                secondLine += linear.getSource(context);
            }
        }
        // 3: Genre
        if (!TextUtils.isEmpty(linear.getGenre())) {
            secondLine += addSeparator(secondLine);
            secondLine += linear.getGenre();
        }
        return secondLine;
    }

    /**
     * Genre appears here only in grid view; in list view it shows on the third line through
     * getThirdLineMedia instead.
     */
    private static String getSecondLineMedia(Context context, Media media, int viewType) {
        String secondLine = "";
        // second line
        // 2: Source
        if (!(ContextUnwrapper.getActivity(context) instanceof ProviderLandingActivity)) {
            if (!TextUtils.isEmpty(media.getSource(context))) {
                secondLine += media.getSource(context);
            }
        }
        // 3: Genre
        if (viewType == VIEW_TYPE_GRID) {
            if (!TextUtils.isEmpty(media.getGenre())) {
                secondLine += addSeparator(secondLine);
                secondLine += media.getGenre();
            }
        }
        return secondLine;
    }

    /**
     * Genre is shown in list view or on the provider landing screen, and the season number only in
     * grid view. For example, grid view outside that screen with source "S" and season 3 gives "S
     * | <season label> 3".
     */
    private static String getSecondLineSeason(Context context, Season season, int viewType) {
        String secondLine = "";
        // second line
        // 2: Source
        if (!(ContextUnwrapper.getActivity(context) instanceof ProviderLandingActivity)) {
            if (!TextUtils.isEmpty(season.getSource(context))) {
                secondLine += season.getSource(context);
            }
        }
        // 3: Genre
        if (viewType == VIEW_TYPE_LIST || (ContextUnwrapper.getActivity(context) instanceof ProviderLandingActivity)) {
            if (!TextUtils.isEmpty(season.getGenre())) {
                secondLine += addSeparator(secondLine);
                secondLine += season.getGenre();
            }
        }
        // 4: Saison
        if (viewType == VIEW_TYPE_GRID) {
            if (season.getSeasonNo() != null) {
                secondLine += addSeparator(secondLine);
                secondLine += context.getString(R.string.season) + " " + season.getSeasonNo();
            }
        }
        return secondLine;
    }

    /**
     * Same layout as seasons, with the episode number taking the season number's place in grid
     * view.
     */
    private static String getSecondLineEpisode(Context context, Episode episode, int viewType) {
        String secondLine = "";
        // 2: Source
        if (!(ContextUnwrapper.getActivity(context) instanceof ProviderLandingActivity)) {
            if (!TextUtils.isEmpty(episode.getSource(context))) {
                secondLine += episode.getSource(context);
            }
        }
        // 3: Genre
        if (viewType == VIEW_TYPE_LIST || (ContextUnwrapper.getActivity(context) instanceof ProviderLandingActivity)) {
            if (!TextUtils.isEmpty(episode.getGenre())) {
                secondLine += addSeparator(secondLine);
                secondLine += episode.getGenre();
            }
        }
        // 4: Episode
        if (viewType == VIEW_TYPE_GRID) {
            if (episode.getEpisodeNo() != null) {
                secondLine += addSeparator(secondLine);
                secondLine += context.getString(R.string.episode) + " " + episode.getEpisodeNo();
            }
        }
        return secondLine;
    }

    /**
     * Same type order as getSecondLine; an unmatched type returns an empty string.
     */
    public static String getThirdLine(Context context, Content content) {
        String thirdLine = "";
        if (content instanceof Recording) {
            thirdLine = getThirdLineRecording(context, (Recording) content);
        } else if (content instanceof Linear) {
            thirdLine = getThirdLineLinear((Linear) content);
        } else if (content instanceof Episode) {
            thirdLine = getThirdLineEpisode(context, (Episode) content);
        } else if (content instanceof Season) {
            thirdLine = getThirdLineSeason(context, (Season) content);
        } else if (content instanceof Media) {
            thirdLine = getThirdLineMedia((Media) content);
        }
        return thirdLine;
    }
    
    /**
     * Parses the start time, adds the stored offset to the device clock, and delegates without a
     * remaining-seconds value.
     */
    public static String getRemainingTime(String startTime, Integer lengthMinutes) {
    	String remainingTime = null;

    	long startTimeInMillis = DateUtils.getDateInMillis(startTime);
    	long nowInMillis = System.currentTimeMillis();
    	// Compute calculated current time in millis with offset
		long calculatedNowMillis = nowInMillis + PreferencesHelper.getNowOffset(IllicoApplication.getAppContext());
		// Passing null makes the countdown for a show in progress come from start plus length.
		remainingTime = getRemainingTime(null, startTimeInMillis, lengthMinutes, calculatedNowMillis);

		return remainingTime;
    }

    /**
     * 
     * @param remainingSecondsForCurrentShow
     * @param startTimeInMillis
     * @param lengthMinutes
     * @param nowInMillis
     * @return the number of days if duration >= 1 day,
     * 		   hours and minutes if duration < 1 day,
     * 		   a "less than 1 minute" label if duration < 1 min,
     * 		   null otherwise
     */
    public static String getRemainingTime(Integer remainingSecondsForCurrentShow, long startTimeInMillis, Integer lengthMinutes, long nowInMillis) {
    	String remainingTime = null;
    	// A null length skips every computation and returns null.
    	if (lengthMinutes != null) {
    		long lengthInMillis = lengthMinutes * 60 * 1000;
    		long endTimeInMillis = startTimeInMillis + lengthInMillis;
    		
    		boolean beforeEnding = false;
    		// current show
			long  intervalInMillis = (startTimeInMillis - nowInMillis);

			// Show already started: count down to its end
			if(intervalInMillis < 0) {
				// A positive remaining-seconds value from the feed takes priority over the end
				// time computed from start and length.
				if(remainingSecondsForCurrentShow != null && remainingSecondsForCurrentShow > 0) {
					intervalInMillis = 	remainingSecondsForCurrentShow * 1000;
				} else {
					// Manage last second case
					intervalInMillis = endTimeInMillis - nowInMillis;
					// Clamps at zero once the show has ended, so no countdown text is produced in
					// place of a negative time.
					if(intervalInMillis < 0) {
						intervalInMillis = 0;
					}
				}
				beforeEnding = true;
			}
    		// Integer division truncates: 90 s gives 1 minute and 59 s gives 0 minutes.
    		long intervalInSeconds = intervalInMillis / 1000;
    		long intervalInMinutes = intervalInSeconds / 60;
    		
    		// Format duration
			long duration = Math.abs(intervalInMinutes % 60);
			// For example, 9,000,000 ms gives 150 minutes, so minutes 30, hours 2 and days 0,
			// formatted "2h 30 min". Likewise, 3,000 minutes gives 50 hours, so days 2 and hours
			// 2.
			long intervalinHours = intervalInMinutes / 60;
			long hours = Math.abs(intervalinHours % 24);
			long days = Math.abs(intervalinHours / 24);

			StringBuffer timeRemainingValues = new StringBuffer();
			Resources resources = IllicoApplication.getAppContext().getResources();
			// When at least one day remains, only the day count is shown and the hours and minutes
			// are dropped.
			if (days > 0) {
				timeRemainingValues.append(resources.getQuantityString(R.plurals.days, (int) days, (int) days));
			} else {
	    		if (hours > 0) {
	    			timeRemainingValues.append(hours);
					timeRemainingValues.append("h");
					timeRemainingValues.append(" ");
				}
				if (duration > 0) {
					timeRemainingValues.append(duration);
					timeRemainingValues.append(" ");
					timeRemainingValues.append("min");
				}
			}
						
			remainingTime = timeRemainingValues.toString();

			// Wraps the text in the "before end" template for a show in progress and the "before
			// play" template for an upcoming one.
			if (!TextUtils.isEmpty(remainingTime)) {
				if (beforeEnding) {
					remainingTime = resources.getString(R.string.time_left_before_end, remainingTime.toString());
				} else {
					remainingTime = resources.getString(R.string.time_left_before_play, remainingTime.toString());
				}
			} else if(isDeltaLessThanOneMinute(intervalInMillis)) {
				if(beforeEnding) {
					remainingTime = resources.getString(R.string.less_than_1_minute);
				} else {
					remainingTime = resources.getString(R.string.in_less_than_1_minute);
				}
			} else {
				// Reached when the interval is exactly zero, so the caller receives null.
				remainingTime = null;
			}
		}

		return remainingTime;
    }
	
	/**
	 * Shows season and episode only when both are present; otherwise it shows date, time and
	 * terminal name.
	 */
	private static String getThirdLineRecording(Context context, Recording recording) {
		String thirdLine = "";

		// If recording has episode Information as Second or Last Episode
		if (recording.getSeasonNo() != null && recording.getEpisodeNo() != null) {
			// third line
			// 1: Saison X | Episode Y
			thirdLine += context.getString(R.string.season) + " " + recording.getSeasonNo();
			thirdLine += addSeparator(thirdLine);
			thirdLine += context.getString(R.string.episode) + " " + recording.getEpisodeNo();
		} else {
			// Other Recording
			// third line
			// 1: Date
			thirdLine += DateUtils.formatDateToDayMonth(recording.getStartTime());

			// 2: Heure
			String time;
			// A saved recording shows its duration, end minus start, and any other status shows
			// its start time of day.
			if (isRecordingSaved(recording)) {
				time = DateUtils.formatDurationToHoursMinutes(DateUtils.getDateInMillis(recording.getEndTime()) - DateUtils.getDateInMillis(recording.getStartTime()));
			} else {
				time = DateUtils.formatDateToHourMinutesofDay(recording.getStartTime());
			}
			if (!TextUtils.isEmpty(time)) {
				thirdLine += addSeparator(thirdLine);
				thirdLine += time;
			}

			// 3: TerminalName
			if (!TextUtils.isEmpty(recording.getTerminalName())) {
				thirdLine += addSeparator(thirdLine);
				thirdLine += recording.getTerminalName();
			}
		}

		return thirdLine;
	}

	/**
	 * In both views, a plain media item's third line is just its genre, or empty when it has none.
	 */
	private static String getThirdLineMedia(Media media) {
		String thirdLine = "";
			// 1: Genre
			if (!TextUtils.isEmpty(media.getGenre())) {
				thirdLine += media.getGenre();
			}
		return thirdLine;
	}

	private static String getThirdLineLinear(Linear linear) {
		String thirdLine = "";
		// Passes the feed's remaining seconds and the offset-adjusted clock, matching the public
		// getRemainingTime.
		thirdLine = getRemainingTime(linear.getRemainingSeconds(), DateUtils.getDateInMillis(linear.getCurrentStartTime()), linear.getLengthInMinutes(), System.currentTimeMillis() + PreferencesHelper.getNowOffset(IllicoApplication.getAppContext()));
		return thirdLine;
	}

	private static String getThirdLineSeason(Context context, Season season) {
		String thirdLine = "";

		// third line
		// 1: Saison X
		if (season.getSeasonNo() != null) {
			thirdLine += context.getString(R.string.season) + " " + season.getSeasonNo();
		}

		return thirdLine;
	}

	/**
	 * The separator is added only after a season number, so an episode 5 with no season gives just
	 * "<episode label> 5".
	 */
	private static String getThirdLineEpisode(Context context, Episode episode) {
		String thirdLine = "";
		{
			// third line
			// 1: Saison X
			if (episode.getSeasonNo() != null) {
				thirdLine += context.getString(R.string.season) + " " + episode.getSeasonNo();
			}

			// 2: Episode Y
			if (episode.getEpisodeNo() != null) {
				thirdLine += addSeparator(thirdLine);
				thirdLine += context.getString(R.string.episode) + " " + episode.getEpisodeNo();
			}
		}

		return thirdLine;
	}

    /**
     * Returns a separator only for non-empty input, so a line never starts with " | ".
     */
    private static String addSeparator(String input) {
        if (!TextUtils.isEmpty(input)) {
            return " | ";
        }
        return "";
    }

	private static boolean isRecordingSaved(Recording recording) {
		return Recording.StatusType.SAVED == recording.getStatus();
	}

	/**
	 * Bounds are strict, so 0 ms and exactly 60,000 ms are both excluded.
	 */
	private static boolean isDeltaLessThanOneMinute(long intervalInMillis) {
		return intervalInMillis > 0 && intervalInMillis < (60 * 1000);
	}

}
