/*
 * Maps a NavigationLink's template to the Android object that displays it: getIntent picks an
 * activity class, while getFragment, getFragmentByWidgetType and getFragmentByContentObjectType
 * build fragments through their newInstance factories. Intents carry the link as a parcelable
 * under EXTRA_NAVIGATION_LINK. Unsupported templates and widget types yield an empty Fragment from
 * the fragment factories and a null intent from getIntent. The nested Template enum lists the
 * template names, and toTemplate parses a stored name into it.
 */
package com.calvalin.illico.ui.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.data.business.Label;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.ui.activity.ActivityWithFragmentContainer;
import com.calvalin.illico.ui.activity.ContentDetailsActivity;
import com.calvalin.illico.ui.activity.DetailedListActivity;
import com.calvalin.illico.ui.activity.ProviderLandingActivity;
import com.calvalin.illico.ui.activity.SearchSummaryActivity;
import com.calvalin.illico.ui.dialog.ChannelPopupDialogFragment;
import com.calvalin.illico.ui.fragment.DetailedListFragment;
import com.calvalin.illico.ui.fragment.FilmDetailsFragment;
import com.calvalin.illico.ui.fragment.LandingTemplateFragment;
import com.calvalin.illico.ui.fragment.LandingVodTemplateFragment;
import com.calvalin.illico.ui.fragment.LogoutFragment;
import com.calvalin.illico.ui.fragment.PageFragment;
import com.calvalin.illico.ui.fragment.SeriesDetailsFragment;
import com.calvalin.illico.ui.fragment.SettingsAboutFragment;
import com.calvalin.illico.ui.fragment.SettingsChannelsFragment;
import com.calvalin.illico.ui.fragment.SettingsProfilesFragment;
import com.calvalin.illico.ui.fragment.SettingsTerminalListFragment;
import com.calvalin.illico.ui.fragment.SettingsVideoPreferencesFragment;
import com.calvalin.illico.ui.fragment.ThemeSelectionsFragment;
import com.calvalin.illico.ui.fragment.WebViewTemplateFragment;
import com.calvalin.illico.utils.TemplateException;
import com.calvalin.illico.utils.WidgetException;

import java.util.List;

public class TemplateFactory {

  /**
   * Unsupported templates throw TemplateException inside the switch, and the local catch turns any
   * TemplateException into a plain empty Fragment, so callers receive a non-null fragment instead
   * of an exception. Example: TAB_LANDING reaches default and returns new Fragment().
   */
  public static Fragment getFragment(NavigationLink navigationLink) {
    Fragment fragment;

    try {
      switch (navigationLink.getTemplate()) {
        case LANDING:
          fragment = LandingTemplateFragment.newInstance(navigationLink);
          break;
        case VOD_LANDING:
        case VOD_LANDING_CLUB:
          fragment = LandingVodTemplateFragment.newInstance(navigationLink);
          break;
        case TAB_EPG_RESULT:
          fragment = PageFragment.newInstance(navigationLink);
          break;
        case WEBVIEW:
        case ABSOLUTE_URL:
          fragment = WebViewTemplateFragment.newInstance(navigationLink);
          break;
        case TAB_PROVIDER:
          fragment = ChannelPopupDialogFragment.newInstance(navigationLink);
          break;
        case USER_PROFILE:
          fragment = SettingsProfilesFragment.newInstance(navigationLink);
          break;
        case SELECTIONS:
          fragment = ThemeSelectionsFragment.newInstance(navigationLink);
          break;
        case PROVIDER_SELECTIONS:
          fragment = SettingsChannelsFragment.newInstance(navigationLink);
          break;
        case NT_CONNECTION:
          fragment = LogoutFragment.newInstance(navigationLink);
          break;
        case NT_TERMINALS:
          fragment = SettingsTerminalListFragment.newInstance(navigationLink);
          break;
        case NT_VIEWING_QUALITY:
          fragment = SettingsVideoPreferencesFragment.newInstance(navigationLink);
          break;
        case NT_ABOUT:
          fragment = SettingsAboutFragment.newInstance(navigationLink);
          break;
        case CATALOGUE:
        case SEARCH_RESULT_LIST: {
          fragment = DetailedListFragment.newInstance(navigationLink);
          break;
        }
        default:
          throw new TemplateException(navigationLink.getTemplate() + " not yet implemented");
      }
    } catch(TemplateException e) {
      fragment = new Fragment();
    }

    return fragment;
  }

  /**
   * Only WEBVIEW_CONTENT is supported: urlContent is wrapped in a NavigationLink carrying the
   * parent template and an empty title, and the labels go to the web view fragment. Any other
   * widget type gives an empty Fragment through the same throw-and-catch pattern as getFragment.
   */
  public static Fragment getFragmentByWidgetType(Template parentTemplate, Page.WidgetType widgetType, String urlContent, List<Label> labels) {
    Fragment fragment;

    try {
      switch (widgetType) {
        case WEBVIEW_CONTENT:
          fragment = WebViewTemplateFragment.newInstance(new NavigationLink(parentTemplate, "", urlContent, false), labels);
          break;
        default:
          throw new WidgetException(widgetType.toString() + " not yet implemented");
      }
    } catch(WidgetException e) {
      fragment = new Fragment();
    }

    return fragment;
  }

  /**
   * Rejects null content, then reports the content title as a screen view before building
   * anything. Series, seasons and episodes share the series details fragment; every other object
   * type falls to the film details fragment. Both get a NavigationLink built from the content's
   * link.
   */
  public static Fragment getFragmentByContentObjectType(Content content) {
    if (content == null) {
      throw new IllegalArgumentException("args cannot be null");
    }

    IllicoApplication.getDefaultTracker().sendScreenView(content.getTitle());

    switch (content.getObjectType()) {
      case SERIE:
      case SEASON:
      case EPISODE:
        return SeriesDetailsFragment.newInstance(new NavigationLink(content.getLink()));
      default:
        return FilmDetailsFragment.newInstance(new NavigationLink(content.getLink()));
    }
  }

  /**
   * Several templates share an activity; for example, CATALOGUE and WEBVIEW both open
   * ActivityWithFragmentContainer, and the attached link is the only data that tells them apart.
   * Templates outside the listed cases produce a null intent.
   */
  public static Intent getIntent(Context context, NavigationLink navigationLink) throws TemplateException {
    Intent intent;

    switch (navigationLink.getTemplate()) {
      case TAB_EPG_RESULT:
      case WEBVIEW:
      case ABSOLUTE_URL:
      case CATALOGUE:
      case SEARCH_RESULT_LIST:
        intent = new Intent(context, ActivityWithFragmentContainer.class);
        break;
      case CONTENT:
        intent = new Intent(context, ContentDetailsActivity.class);
        break;
      case PROVIDER_LANDING:
      case TAB_PROVIDER_LANDING_SORT:
      case TAB_PROVIDER_LANDING_FILTER:
        intent = new Intent(context, ProviderLandingActivity.class);
        break;
      case TAB_CONTENT_RESULT:
      case RESULT_LIST:
      case CONTENT_LIST:
      case RESUME_LIST:
        intent = new Intent(context, DetailedListActivity.class);
        break;
      case TAB_SEARCH_RESULT:
        intent = new Intent(context, SearchSummaryActivity.class);
        break;
      default:
        intent = null;
    }

    putNavigationLinkInBundle(intent, navigationLink);

    return intent;
  }

  /**
   * A null intent is skipped, so unsupported templates pass through here unchanged; the key
   * matches the one NavigationManager uses when it starts ContentDetailsActivity directly.
   */
  private static void putNavigationLinkInBundle(Intent intent, NavigationLink navigationLink) {
    if (intent != null) {
      Bundle bundle = new Bundle();
      bundle.putParcelable("EXTRA_NAVIGATION_LINK", navigationLink);
      intent.putExtras(bundle);
    }
  }

  /**
   * Template names as parsed from stored strings by toTemplate; several, such as LANDING or
   * VOD_LANDING_TAB, have no activity mapping in getIntent.
   */
  public enum Template {
    LANDING,
    TAB_EPG_RESULT,
    VOD_LANDING,
    VOD_LANDING_CLUB,
    VOD_LANDING_TAB,
    USER_PROFILE,
    SELECTIONS,
    TAB_PROVIDER,
    RESUME_VIEWING,
    RESUME_LIST,
    SETTINGS,
    WEBVIEW,
    CONTENT,
    EXT_WEBVIEW,
    ABSOLUTE_URL,
    TAB_CONTENT_RESULT,
    CONTENT_LIST,
    CATALOGUE,
    TAB_SEARCH_RESULT,
    TAB_SEARCH_RESULT_ALL,
    TAB_SEARCH_RESULT_PERSON,
    PROVIDER_LANDING,
    TAB_PROVIDER_LANDING_SORT,
    TAB_PROVIDER_LANDING_FILTER,
    NT_CONNECTION,
    NT_TERMINALS,
    NT_VIEWING_QUALITY,
    NT_ABOUT,
    PROVIDER_SELECTIONS,
    RESULT_LIST,
    SEARCH_RESULT_LIST,
    TAB_LANDING, NO_TEMPLATE_FOUND;

    /**
     * Parsing uses valueOf, so it is exact and case-sensitive; an unknown name is rethrown as an
     * unchecked RuntimeException that carries the name. A null name makes valueOf throw
     * NullPointerException, which this catch does not handle.
     */
    public static Template toTemplate(String template) {
      try {
        return Template.valueOf(template);
      } catch (IllegalArgumentException e) {
        throw new RuntimeException(template + " not recognized yet in Template");
      }
    }
  }
}
