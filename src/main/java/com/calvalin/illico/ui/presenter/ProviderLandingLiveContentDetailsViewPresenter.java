/*
 * Fills a live-content details screen from one Media object by pushing formatted values into the
 * view it was built with. setModel runs the header pass (poster, title, alternate title, live
 * duration, genre and year, age icon, ratings) and then the details pass (duration, season layout,
 * description, people, availability). Linear media get a schedule and remaining or total time
 * instead of the selection view and availability row, while Season media get the season layout and
 * also skip availability. The view reference is the only state kept, and every value is recomputed
 * from the Media on each call.
 */
package com.calvalin.illico.ui.presenter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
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
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.NavigationManager;
import com.calvalin.illico.ui.navigation.TemplateFactory;
import com.calvalin.illico.ui.view.ProviderLandingLiveContentDetailsView;
import com.calvalin.illico.utils.DateUtils;
import com.calvalin.illico.utils.PreferencesHelper;

import java.util.LinkedList;
import java.util.List;

public class ProviderLandingLiveContentDetailsViewPresenter {

  /**
   * Rating strings matched by setViewerAgeLimitIconId; each maps to one drawable.
   */
  private static final String AGE_RATING_G = "G";

  private static final String AGE_RATING_8 = "8+";

  private static final String AGE_RATING_13 = "13+";

  private static final String AGE_RATING_16 = "16+";

  private static final String AGE_RATING_18 = "18+";

  private static final String SUPPORTED_LANGUAGE_FRENCH = "Français";

  private static final String SUPPORTED_LANGUAGE_ENGLISH = "Anglais";

  private ProviderLandingLiveContentDetailsView mProviderLandingLiveContentDetailsView;

  public ProviderLandingLiveContentDetailsViewPresenter(
          ProviderLandingLiveContentDetailsView providerLandingLiveContentDetailsView) {
    mProviderLandingLiveContentDetailsView = providerLandingLiveContentDetailsView;
  }

  /**
   * Header is filled before details; each pass only shows or sets parts whose data is present, so
   * parts with no data are left as the view had them.
   */
  public void setModel(Media media) {
    setHeader(media);
    setDetails(media);
  }

  private void setHeader(Media media) {
    if (hasPosterImage(media)) {
      mProviderLandingLiveContentDetailsView.setPosterImage(media);
    }


    // Linear media skip the selection view and later get a duration line and a visible schedule
    // instead.
    boolean isLinear = media instanceof Linear;
    if (!isLinear) {
      mProviderLandingLiveContentDetailsView.setSelectionView(media);
    }

    mProviderLandingLiveContentDetailsView.setTitle(media.getTitle());

    setAlternateTitle(media);

    if (isLinear) {
      setProgramDuration((Linear) media);
      mProviderLandingLiveContentDetailsView.setScheduleVisibility(View.VISIBLE);
    }

    String genreAndYear = getGenreAndYear(media);
    mProviderLandingLiveContentDetailsView.setGenre(genreAndYear);

    setViewerAgeLimitIconId(media);

    // The rating row appears only for a non-empty value; null and "" both leave it hidden.
    if (!TextUtils.isEmpty(media.getCinocheRating())) {
      mProviderLandingLiveContentDetailsView.showCinoche();
      mProviderLandingLiveContentDetailsView.setRating(media.getCinocheRating());
    }
    if (media.getImdb() != null) {
      // IMDB DATA
      final String MID = media.getImdb().getId();
      // String.valueOf turns the id into text and htmlEncode escapes HTML special characters
      // before the id is spliced into both the data-title attribute and the link path.
      final String encodedMid = TextUtils.htmlEncode(String.valueOf(MID));
      final Link link = media.getImdb().getLink();

      final String IMDB_HTML_TEMPLATE = "<html> <head></head> <body style=\"margin:0;padding:0;height:18px;width:105px;background-color:#transparent;\"> <div style=\"margin:0;padding:0;background-color:#transparent;\" class=\"imdbRatingPlugin\" data-user=\"ur00000000\" data-title=\""
              + encodedMid
              + "\" data-style=\"p2\"> <a href=\"http://www.imdb.com/title/"
              + encodedMid
              + "/?ref_=plg_rt_1\"><img src=\"http://g-ecx.images-amazon.com/images/G/01/imdb/plugins/rating/images/imdb_38x18.png\"></a> </div> <script>(function(d,s,id){var js,stags=d.getElementsByTagName(s)[0];if(d.getElementById(id)){return;}js=d.createElement(s);js.id=id;js.src=\"http://g-ec2.images-amazon.com/images/G/01/imdb/plugins/rating/js/rating.min.js\";stags.parentNode.insertBefore(js,stags);})(document,'script','imdb-rating-api');</script> </body></html>";
      // Navigation to the link happens only on finger lift and only when its template is
      // EXT_WEBVIEW.
      View.OnTouchListener imdbTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

          if (TemplateFactory.Template.EXT_WEBVIEW == link.getTemplate()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
              NavigationManager
                      .navigateTo(mProviderLandingLiveContentDetailsView.getContext(), new NavigationLink(link));
            }
          }

          // Returning true consumes every touch, including the ones that do not navigate, so the
          // embedded HTML itself never handles them.
          return true;
        }
      };

      mProviderLandingLiveContentDetailsView.showIMDB();
      mProviderLandingLiveContentDetailsView.setIMDBOnTouchListener(imdbTouchListener);
      mProviderLandingLiveContentDetailsView.setIMDBHtml(IMDB_HTML_TEMPLATE);

    }

  }

  /**
   * Duration, description and people go into the details section; availability is hidden outright
   * for Season and Linear media.
   */
  private void setDetails(Media media) {
    if (hasDuration(media)) {
      mProviderLandingLiveContentDetailsView.setDuration(getDuration(media));
    }

    if (media instanceof Season) {
      mProviderLandingLiveContentDetailsView.showSeasonLayout();
    }

    mProviderLandingLiveContentDetailsView.setDescription(media.getDescription());

    List<TextView> actorTextViews = createPersonViewsFromPersonList(media.getActors());
    mProviderLandingLiveContentDetailsView.setActorNames(actorTextViews);

    List<TextView> directorTextViews = createPersonViewsFromPersonList(media.getDirectors());
    mProviderLandingLiveContentDetailsView.setDirectorNames(directorTextViews);

    if (shouldShowAvailability(media)) {
      mProviderLandingLiveContentDetailsView.setAvailabilityVisibility(View.VISIBLE);
      if (hasAvailabilityDate(media)) {
        mProviderLandingLiveContentDetailsView.setAvailability(getAvailability(media));
      }

    } else {
      mProviderLandingLiveContentDetailsView.setAvailabilityVisibility(View.GONE);
    }

  }

  private boolean hasPosterImage(Media media) {
    return !TextUtils.isEmpty(media.getImage());
  }

  /**
   * True only when a provider exists and carries a non-empty image.
   */
  private boolean hasChannelLogo(Media media) {
    return media.getProvider() != null && !TextUtils.isEmpty(media.getProvider().getImage());
  }

  private boolean hasTitleOriginal(Media media) {
    // The original title counts only when non-empty and different from the displayed title, e.g.
    // "Amélie" vs "Le Fabuleux Destin d'Amélie Poulain" qualifies, identical strings do not.
    return !TextUtils.isEmpty(media.getTitleOriginal()) && !media.getTitleOriginal().equals(media.getTitle());
  }

  private void setAlternateTitle(Media media) {
    // Alternate content wins over the original title: it is shown in yellow and clickable, while
    // the original-title fallback stays plain text.
    final AlternateContent alternateContent = getAlternateContent(media);
    if (alternateContent != null) {
      mProviderLandingLiveContentDetailsView.setAlternateTitleTextColor(
              ContextCompat.getColor(mProviderLandingLiveContentDetailsView.getContext(), R.color.yellow));

      mProviderLandingLiveContentDetailsView.setAlternateTitleOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The Callback enter and exit calls bracket the navigation so the click is recorded
          // around it.
          Callback.onClick_ENTER(view);
          NavigationManager.navigateTo(mProviderLandingLiveContentDetailsView.getContext(),
                  new NavigationLink(alternateContent.getLink()));
          Callback.onClick_EXIT();
        }
      });

      mProviderLandingLiveContentDetailsView.setAlternateTitle(alternateContent.getTitle());
      mProviderLandingLiveContentDetailsView.setAlternateTitleVisibility(View.VISIBLE);
    } else if (hasTitleOriginal(media)) {
      mProviderLandingLiveContentDetailsView.setAlternateTitle(media.getTitleOriginal());
      mProviderLandingLiveContentDetailsView.setAlternateTitleVisibility(View.VISIBLE);

    }
  }

  private AlternateContent getAlternateContent(Media media) {
    AlternateContents alternateContents = media.getAlternateContents();
    // Null when the media has no alternate-contents wrapper or the wrapper holds none.
    return alternateContents != null ? alternateContents.getAlternateContent() : null;
  }

  private boolean shouldShowAvailability(Media media) {
    return !(media instanceof Season) && !(media instanceof Linear);
  }

  private boolean hasAvailabilityDate(Media media) {
    return !TextUtils.isEmpty(getAvailability(media));
  }

  private boolean hasDuration(Media media) {
    // A null or non-positive length means no duration; this also guards the unboxing in
    // getDuration and setProgramDuration.
    return media.getLengthInMinutes() != null && media.getLengthInMinutes() > 0;
  }

  private String getAvailability(Media media) {
    return DateUtils.formatDateToDayMonthYear(media.getExpires());
  }

  private String getDuration(Media media) {
    // The same count picks the plural form and fills the placeholder, so 1 gives the singular
    // resource form and 95 the plural one.
    int durationInMinutes = media.getLengthInMinutes();
    return mProviderLandingLiveContentDetailsView.getResources()
            .getQuantityString(R.plurals.minutes, durationInMinutes, durationInMinutes);
  }


  private String getGenreAndYear(Media media) {
    // Genre comes first and the year is appended after ", " only when something precedes it, e.g.
    // "Drame" and 2015 give "Drame, 2015" while an empty genre gives "2015".
    StringBuffer stringBuffer = new StringBuffer();

    stringBuffer.append(media.getGenre());

    if (media.getReleased() != null) {
      if (stringBuffer.length() > 0) {
        stringBuffer.append(", ");
      }
      stringBuffer.append(media.getReleased().toString());
    }

    return stringBuffer.toString();
  }

  private void setViewerAgeLimitIconId(Media media) {
    String rating = media.getRating();
    // Requires a non-null rating, since switching on a null String throws NullPointerException; an
    // unlisted value leaves the age icon unchanged.
    switch (rating) {
      case AGE_RATING_G:
        mProviderLandingLiveContentDetailsView.setAgeLimit(R.drawable.fiche_detail_g);
        break;
      case AGE_RATING_8:
        mProviderLandingLiveContentDetailsView.setAgeLimit(R.drawable.fiche_detail_8);
        break;
      case AGE_RATING_13:
        mProviderLandingLiveContentDetailsView.setAgeLimit(R.drawable.fiche_detail_13);
        break;
      case AGE_RATING_16:
        mProviderLandingLiveContentDetailsView.setAgeLimit(R.drawable.fiche_detail_16);
        break;
      case AGE_RATING_18:
        mProviderLandingLiveContentDetailsView.setAgeLimit(R.drawable.fiche_detail_18);
        break;
    }
  }

  /**
   * Looks up the program whose id equals the channel's current program id; null when that id is
   * null or no program matches.
   */
  private LinearProgram getCurrentProgram(Linear linear) {
    String currentProgramId = linear.getCurrentProgramId();

    List<LinearProgram> linearPrograms = linear.getLinearPrograms();

    if (linear.getCurrentProgramId() != null) {
      for (LinearProgram linearProgram : linearPrograms) {
        if (currentProgramId.equals(linearProgram.getProgramId())) {
          return linearProgram;
        }
      }
    }

    return null;
  }

  private void setProgramDuration(Linear linear) {
    // Starts from remaining seconds (0 if unknown) with the "remaining" label and switches to full
    // length with the "duration" label when the program is not airing now.
    int duration = linear.getRemainingSeconds() != null ? linear.getRemainingSeconds() : 0;
    int labelResId = R.string.live_remaining;

    if (!isProgramCurrentlyPlaying(linear) && hasDuration(linear)) {
      // Minutes become seconds here, e.g. 90 minutes gives 5400, then seconds become milliseconds
      // for the formatter.
      duration = linear.getLengthInMinutes() * 60;
      labelResId = R.string.live_duration;
    }

    // Zero or negative time writes no duration text at all.
    if (duration > 0) {
      String durationText = mProviderLandingLiveContentDetailsView.getContext().getResources()
              .getString(labelResId, DateUtils.formatDurationToHoursMinutes(duration * 1000));
      mProviderLandingLiveContentDetailsView.setProgramDuration(durationText);
    }
  }

  private boolean isProgramCurrentlyPlaying(Linear linear) {

    // Current time comes from PreferencesHelper.getNow rather than directly from the system clock.
    long currentTimeMillis = PreferencesHelper.getNow(IllicoApplication.getAppContext());
    long programStartTimeInMillis = DateUtils.getDateInMillis(linear.getCurrentStartTime());
    long programDuration = hasDuration(linear) ? linear.getLengthInMinutes() * 60 * 1000 : 0;

    long timeElapsed = currentTimeMillis - programStartTimeInMillis;

    // Playing means strictly inside the window: start 20:00, length 60 minutes gives 3,600,000 ms,
    // and a 20:30 now gives 1,800,000 elapsed, so true; exactly at start or end gives false.
    return timeElapsed > 0 && timeElapsed < programDuration;
  }

  /**
   * Builds one TextView per person with a non-empty title, in list order; the list and every
   * person's title must be non-null, and an empty list yields an empty result.
   */
  private List<TextView> createPersonViewsFromPersonList(List<Person> persons) {
    List<TextView> textViews = new LinkedList<>();

    if (!persons.isEmpty()) {

      for (Person person : persons) {
        if (!person.getTitle().isEmpty()) {
          // Views are created with the details view's context so they inherit its theme when
          // added.
          TextView textView = new TextView(mProviderLandingLiveContentDetailsView.getContext());
          textView.setText(person.getTitle());
          textViews.add(textView);
        }
      }
    }

    return textViews;
  }

}
