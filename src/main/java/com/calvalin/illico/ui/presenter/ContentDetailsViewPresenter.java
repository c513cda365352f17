/*
 * Fills a detail screen's header and body from one Media object, branching on its runtime type:
 * Linear items get schedule and duration text, Season items get a season spinner, and other items
 * get an availability date. setModel is the single entry point and runs setHeader before
 * setDetails, each pushing values and visibility into the ContentDetailsView it was built with.
 * Clicking an alternate title or picking a season by hand posts a
 * RefreshWithNewNavigationLinkEvent on the default EventBus rather than navigating directly. The
 * one piece of state kept between calls is a flag that tells user spinner picks apart from
 * selections the code sets itself.
 */
package com.calvalin.illico.ui.presenter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Link;
import com.calvalin.illico.data.business.content.AlternateContent;
import com.calvalin.illico.data.business.content.AlternateContents;
import com.calvalin.illico.data.business.content.Person;
import com.calvalin.illico.data.business.content.media.Linear;
import com.calvalin.illico.data.business.content.media.LinearProgram;
import com.calvalin.illico.data.business.content.media.Media;
import com.calvalin.illico.data.business.content.media.Season;
import com.calvalin.illico.eventbus.RefreshWithNewNavigationLinkEvent;
import com.calvalin.illico.ui.activity.ContentDetailsActivity;
import com.calvalin.illico.ui.adapter.SeasonsSpinnerAdapter;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.NavigationManager;
import com.calvalin.illico.ui.navigation.TemplateFactory;
import com.calvalin.illico.ui.view.ContentDetailsView;
import com.calvalin.illico.utils.ContextUnwrapper;
import com.calvalin.illico.utils.DateUtils;
import com.calvalin.illico.utils.PreferencesHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ContentDetailsViewPresenter {

    private static final String AGE_RATING_G = "G";

    private static final String AGE_RATING_8 = "8+";

    private static final String AGE_RATING_13 = "13+";

    private static final String AGE_RATING_16 = "16+";

    private static final String AGE_RATING_18 = "18+";

    private static final String SUPPORTED_LANGUAGE_FRENCH = "Fran\u00e7ais";

    private static final String SUPPORTED_LANGUAGE_ENGLISH = "Anglais";

    /**
     * Set by the spinner's touch listener and cleared in onItemSelected, so only a selection that
     * follows a touch triggers navigation; the selection applied in configureSeasonSpinner leaves
     * it false and is ignored.
     */
    private boolean mIsSeasonSpinnerHumanInteraction = false;

    private ContentDetailsView mContentHeaderView;

    public ContentDetailsViewPresenter(ContentDetailsView contentHeaderView) {
        mContentHeaderView = contentHeaderView;
    }

    /**
     * Header first, then details; both read the same media and neither keeps a reference to it.
     */
    public void setModel(Media media) {
        setHeader(media);
        setDetails(media);
    }

    private void setHeader(final Media media) {
        if (hasPosterImage(media)) {
            mContentHeaderView.setPosterImage(media);
        }

        // Logo priority is the provider's image, then the club logo for VSDA media, otherwise the
        // logo area is hidden.
        if (hasChannelLogo(media)) {
            mContentHeaderView.setChannelLogoVisibility(View.VISIBLE);
            mContentHeaderView.setChannelLogo(media);
        } else if (media.isVsda()) {
            mContentHeaderView.setChannelLogoVisibility(View.VISIBLE);
            mContentHeaderView.setClubLogo(R.drawable.ico_club_illico);
        } else {
            mContentHeaderView.setChannelLogoVisibility(View.GONE);
        }

        // Linear media skip the selection view and instead get the schedule block below.
        boolean isLinear = media instanceof Linear;
        if (!isLinear) {
            mContentHeaderView.setSelectionView(media);
        }

        mContentHeaderView.setTitle(media.getTitle());
        setAlternateTitle(media);

        if (isLinear) {
            setProgramShowTime((Linear) media);
            setProgramDuration((Linear) media);
            mContentHeaderView.setScheduleVisibility(View.VISIBLE);
        }

        mContentHeaderView.setGenre(getGenreAndYear(media));
        setViewerAgeLimitIconId(media);

        // An empty or null Cinoche rating hides the rating area instead of showing blank text.
        if (!TextUtils.isEmpty(media.getCinocheRating())) {
            mContentHeaderView.setCinocheVisibility(View.VISIBLE);
            mContentHeaderView.setRating(media.getCinocheRating());
        } else {
            mContentHeaderView.setCinocheVisibility(View.GONE);
        }


        // The id is HTML-encoded before being spliced into the markup so characters like quotes or
        // angle brackets cannot break the attribute and href it is placed in.
        if (media.getImdb() != null) {
            final String id = media.getImdb().getId();
            final Link link = media.getImdb().getLink();
            final String encodedId = TextUtils.htmlEncode(String.valueOf(id));

            // IMDb rating plugin rendered in a web view
            String imdbHTML = "<html>" +
                    " <head></head>" +
                    " <body style=\"margin:0;padding:0;height:18px;width:105px;background-color:#transparent;\">" +
                    " <div style=\"margin:0;padding:0;background-color:#transparent;\" class=\"imdbRatingPlugin\" data-user=\"ur00000000\" data-title=\"" + encodedId + "\" data-style=\"p2\">" +
                    " <a href=\"http://www.imdb.com/title/" + encodedId + "/?ref_=plg_rt_1\">" +
                    "<img src=\"http://g-ecx.images-amazon.com/images/G/01/imdb/plugins/rating/images/imdb_38x18.png\"></a>" +
                    " </div>" +
                    " <script>(function(d,s,id){" +
                    "var js,stags=d.getElementsByTagName(s)[0];" +
                    "if(d.getElementById(id)){return;}js=d.createElement(s);js.id=id;" +
                    "js.src=\"http://g-ec2.images-amazon.com/images/G/01/imdb/plugins/rating/js/rating.min.js\";" +
                    "stags.parentNode.insertBefore(js,stags);" +
                    "})(document,'script','imdb-rating-api');</script>" +
                    " </body>" +
                    "</html>";

            // The listener returns true for every event, so the web view never handles touches
            // itself. Navigation happens only on ACTION_UP and only when the link's template is
            // EXT_WEBVIEW, so a single tap opens it once.
            View.OnTouchListener touch = new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (TemplateFactory.Template.EXT_WEBVIEW == link.getTemplate() && event.getAction() == MotionEvent.ACTION_UP) {
                        NavigationManager.navigateTo(mContentHeaderView.getContext(), new NavigationLink(link));
                    }

                    return true;
                }
            };

            mContentHeaderView.showIMDB();
            mContentHeaderView.setIMDBOnTouchListener(touch);
            mContentHeaderView.setIMDBHtml(imdbHTML);
        }
    }

    private void setDetails(Media media) {
        // Duration is shown only when the length is a positive number of minutes; otherwise the
        // view keeps whatever it had.
        if (hasDuration(media)) {
            mContentHeaderView.setDuration(getDuration(media));
        }

        boolean isSeason = media instanceof Season;
        if (isSeason) {
            mContentHeaderView.showSeasonLayout();
            configureSeasonSpinner(media);
        }

        mContentHeaderView.setDescription(media.getDescription());
        mContentHeaderView.setActorNames(createPersonViewsFromPersonList(media.getActors()));
        mContentHeaderView.setDirectorNames(createPersonViewsFromPersonList(media.getDirectors()));
        // The collapsible layout is adjusted only for seasons, and only after the description and
        // person lists have been filled in.
        if (isSeason) {
            mContentHeaderView.adjustCollapsibleLayout();
        }

        // Seasons and Linear items never show availability. For other media the row is shown, but
        // its text is set only when the formatted expiry date is non-empty.
        if (shouldShowAvailability(media)) {
            mContentHeaderView.setAvailabilityVisibility(View.VISIBLE);
            if (hasAvailabilityDate(media)) {
                mContentHeaderView.setAvailability(getAvailability(media));
            }
        } else {
            mContentHeaderView.setAvailabilityVisibility(View.GONE);
        }
    }

    /**
     * The index is looked up before the serie null check; getSeasonNumberList returns an empty
     * list for a missing serie, so indexOf then gives -1 rather than failing.
     */
    private void configureSeasonSpinner(Media media) {
        Season mSelectedSeason = ((Season) media);
        int selectedSeasonNumberIndex = getSeasonNumberList(mSelectedSeason).indexOf(mSelectedSeason.getSeasonNo());

        if (mSelectedSeason.getSerie() != null && !mSelectedSeason.getSerie().getSeasons().isEmpty()) {
            mContentHeaderView.setSpinnerVisible(true);
            // A separate row layout is used when the serie has exactly one season.
            mContentHeaderView.setSpinnerAdapter(new SeasonsSpinnerAdapter(mContentHeaderView.getContext(),
                    mSelectedSeason.getSerie().getSeasons().size() == 1 ? R.layout.season_spinner_one_element_text_view : R.layout.season_spinner_many_element_text_view,
                    mSelectedSeason.getSerie().getSeasons()));

            // If the current season number is absent from the serie (index -1), the first entry is
            // selected instead.
            if (selectedSeasonNumberIndex >= 0) {
                mContentHeaderView.setSeasonSpinnerSelection(selectedSeasonNumberIndex);
            } else {
                mContentHeaderView.setSeasonSpinnerSelection(0);
            }

            // Returning false lets the spinner still handle the touch and open its dropdown; the
            // listener only marks that the next selection comes from the user.
            mContentHeaderView.setSpinnerOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mIsSeasonSpinnerHumanInteraction = true;
                    return false;
                }
            });

            mContentHeaderView.setSpinnerOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Callback.onItemSelected_ENTER(view, position);
                    // Programmatic selections fire this callback too; the flag filters those out.
                    // Example: setSeasonSpinnerSelection(2) above calls this with the flag false,
                    // so nothing is posted.
                    if (mIsSeasonSpinnerHumanInteraction) {
                        // The refresh is posted only when the hosting activity is a
                        // ContentDetailsActivity. The season is read from the adapter at the
                        // chosen position, its link is posted for a reload, and the title and
                        // language are sent to the tracker joined by "|".
                        if (ContextUnwrapper.getActivity(mContentHeaderView.getContext()) instanceof ContentDetailsActivity) {
                            ((TextView) parent.getChildAt(0)).setTextColor(ContextCompat.getColor(mContentHeaderView.getContext(),  R.color.yellow));
                            Season selectedSeason = ((SeasonsSpinnerAdapter) mContentHeaderView.getSeasonSpinner().getAdapter()).getItem(position);
                            EventBus.getDefault().post(new RefreshWithNewNavigationLinkEvent(new NavigationLink(selectedSeason.getLink())));
                            IllicoApplication.getDefaultTracker().send("Navigation", "Saison - Menu saisons", selectedSeason.getTitle() + "|" + selectedSeason.getLang());

                        }
                        // Cleared whether or not the activity check passed, so each touch allows
                        // at most one handled selection.
                        mIsSeasonSpinnerHumanInteraction = false;
                    }
                    Callback.onItemSelected_EXIT();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        } else {
            mContentHeaderView.setSpinnerVisible(false);
        }
    }

    /**
     * Builds season numbers in the serie's order so their indexes match the spinner adapter's
     * positions; returns an empty list when the season or its serie is null.
     */
    private List<Integer> getSeasonNumberList(Season selectedSeason) {
        List<Integer> seasonNumbers = new ArrayList<>();

        if (selectedSeason != null && selectedSeason.getSerie() != null) {
            for (Season season : selectedSeason.getSerie().getSeasons()) {
                seasonNumbers.add(season.getSeasonNo());
            }
        }

        return seasonNumbers;
    }

    private boolean hasPosterImage(Media media) {
        return !TextUtils.isEmpty(media.getImage());
    }

    private boolean hasChannelLogo(Media media) {
        return media.getProvider() != null && !TextUtils.isEmpty(media.getProvider().getImage());
    }

    /**
     * Without alternate content nothing is touched, so the alternate title keeps its previous
     * visibility.
     */
    private void setAlternateTitle(Media media) {
        final AlternateContent alternateContent = getAlternateContent(media);
        if (alternateContent != null) {

            mContentHeaderView.setAlternateTitleTextColor(ContextCompat.getColor(mContentHeaderView.getContext(), R.color.yellow));
            mContentHeaderView.setAlternateTitleOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Callback.onClick_ENTER(v);
                    // Clicking posts a refresh event carrying the alternate content's link instead
                    // of opening a new screen.
                    EventBus.getDefault().post(new RefreshWithNewNavigationLinkEvent(new NavigationLink(alternateContent.getLink())));
                    Callback.onClick_EXIT();
                }
            });
            mContentHeaderView.setAlternateTitle(alternateContent.getTitle());
            mContentHeaderView.setAlternateTitleVisibility(View.VISIBLE);
        }
    }

    private AlternateContent getAlternateContent(Media media) {
        AlternateContents alternateContents = media.getAlternateContents();
        if (alternateContents != null) {
            return alternateContents.getAlternateContent();
        }
        return null;
    }

    private boolean shouldShowAvailability(Media media) {
        return !(media instanceof Season) && !(media instanceof Linear);
    }

    private boolean hasAvailabilityDate(Media media) {
        return !TextUtils.isEmpty(getAvailability(media));
    }

    private boolean hasDuration(Media media) {
        // Null and zero or negative lengths both count as no duration.
        return media.getLengthInMinutes() != null && media.getLengthInMinutes() > 0;
    }

    private String getAvailability(Media media) {
        return DateUtils.formatDateToDayMonthYear(media.getExpires());
    }

    private String getDuration(Media media) {
        int minutes = media.getLengthInMinutes();
        // The minute count picks the plural form and fills the placeholder; for example 1 and 95
        // select different quantity strings.
        return mContentHeaderView.getResources().getQuantityString(R.plurals.minutes, minutes, minutes);
    }

    /**
     * Joins genre and release year with ", " only when the genre text is non-empty: "Drame" and
     * 2015 give "Drame, 2015", while an empty genre with 2015 gives "2015".
     */
    private String getGenreAndYear(Media media) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(media.getGenre());

        if (media.getReleased() != null) {
            if (buffer.length() > 0) {
                buffer.append(", ");
            }

            buffer.append(String.valueOf(media.getReleased()));
        }

        return buffer.toString();
    }

    /**
     * Ratings other than the five constants leave the age icon unchanged.
     */
    private void setViewerAgeLimitIconId(Media media) {
        switch (media.getRating()) {
            case AGE_RATING_8:
                mContentHeaderView.setAgeLimit(R.drawable.fiche_detail_8);
                break;
            case AGE_RATING_13:
                mContentHeaderView.setAgeLimit(R.drawable.fiche_detail_13);
                break;
            case AGE_RATING_16:
                mContentHeaderView.setAgeLimit(R.drawable.fiche_detail_16);
                break;
            case AGE_RATING_18:
                mContentHeaderView.setAgeLimit(R.drawable.fiche_detail_18);
                break;
            case AGE_RATING_G:
                mContentHeaderView.setAgeLimit(R.drawable.fiche_detail_g);
                break;
        }
    }

    private LinearProgram getCurrentProgram(Linear liveLinear) {
        String currentProgramId = liveLinear.getCurrentProgramId();
        List<LinearProgram> programs = liveLinear.getLinearPrograms();

        if (liveLinear.getCurrentProgramId() != null) {
            for (LinearProgram program : programs) {
                if (currentProgramId.equals(program.getProgramId())) {
                    return program;
                }
            }
        }
        return null;
    }


    /**
     * The prefix is "today", "tomorrow" or a day-month date, followed by two spaces and the start
     * time.
     */
    private void setProgramShowTime(Linear linear) {
        String currentStartTime = linear.getCurrentStartTime();
        StringBuffer buffer = new StringBuffer();
        if (DateUtils.isToday(currentStartTime)) {
            buffer.append(IllicoApplication.getAppContext().getString(R.string.today));
        } else if (DateUtils.isTomorrow(currentStartTime)) {
            buffer.append(IllicoApplication.getAppContext().getString(R.string.tomorrow));
        } else {
            buffer.append(DateUtils.formatDateToDayMonth(currentStartTime));
        }
        buffer.append("  ").append(DateUtils.formatDateToHourMinutesofDay(currentStartTime));

        mContentHeaderView.setProgramShowTime(buffer.toString());
    }

    /**
     * While the program is playing, or when it has no length, the remaining seconds are shown with
     * the "remaining" format. Otherwise the full length is shown, e.g. 90 minutes gives 5400 s,
     * passed as 5,400,000 ms. Nothing is set when the chosen value is 0 or less.
     */
    private void setProgramDuration(Linear linear) {
        int programDuration = linear.getRemainingSeconds() != null ? linear.getRemainingSeconds() : 0;
        int mStringFormatResource;

        if (isProgramCurrentlyPlaying(linear) || !hasDuration(linear)) {
            mStringFormatResource = R.string.live_remaining;
        } else {
            programDuration = linear.getLengthInMinutes() * 60;
            mStringFormatResource = R.string.live_duration;
        }

        if (programDuration > 0) {
            String programDurationText = mContentHeaderView.getContext().getResources().getString(mStringFormatResource, DateUtils.formatDurationToHoursMinutes(programDuration * 1000));
            mContentHeaderView.setProgramDuration(programDurationText);
        }
    }

    /**
     * The current time is read through PreferencesHelper. The result is true only strictly inside
     * the airing window: a 20:00 start with 60 minutes and now at 20:30 gives 1,800,000 ms, which
     * is below 3,600,000, so true. A program without a length is never playing.
     */
    private boolean isProgramCurrentlyPlaying(Linear linear) {
        long now = PreferencesHelper.getNow(IllicoApplication.getAppContext());
        long startingTime = DateUtils.getDateInMillis(linear.getCurrentStartTime());
        long durationMS = hasDuration(linear) ? linear.getLengthInMinutes() * 60 * 1000 : 0;
        long progressPosition = now - startingTime;
        return progressPosition > 0 && progressPosition < durationMS;
    }

    /**
     * Makes a new white TextView for each person whose title is non-empty. An empty input gives an
     * empty list, which the view receives as-is.
     */
    private List<TextView> createPersonViewsFromPersonList(List<Person> people) {
        List<TextView> viewList = new LinkedList<>();
        if (!people.isEmpty()) {
            for (Person person : people) {
                if (!person.getTitle().isEmpty()) {
                    final TextView personTextView = new TextView(mContentHeaderView.getContext());
                    personTextView.setTextColor(ContextCompat.getColor(mContentHeaderView.getContext(), R.color.white));
                    personTextView.setText(person.getTitle());
                    viewList.add(personTextView);
                }
            }
        }
        return viewList;
    }
}
