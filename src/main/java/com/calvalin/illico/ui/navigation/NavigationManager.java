/*
 * Static entry points that turn a NavigationLink, or a plain request such as search, help or a
 * phone call, into an Android navigation step: starting an activity, showing a dialog fragment, or
 * posting a fragment on the EventBus for the right-hand container. navigateTo is the dispatcher
 * that the search and help helpers end in; it asks TemplateFactory for the Intent or Fragment
 * matching the link's template and reports a screen view to the application's default tracker. The
 * login and profile helpers start their activity with a cleared task, and
 * clearDataAndRedirectToLoginActivity wipes caches, cookies and stored preferences before doing
 * so. displayOrderDialog builds a rental confirmation form whose fields depend on the stored
 * authentication status, and it either plays the media at once or authenticates first.
 */
package com.calvalin.illico.ui.navigation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.Constants;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.IllicoConfiguration;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Link;
import com.calvalin.illico.eventbus.AddFragmentToRightFragmentContainerEvent;
import com.calvalin.illico.http.IllicoUrl;
import com.calvalin.illico.http.cookie.PersistentCookieStore;
import com.calvalin.illico.player.VideoPlayerManager;
import com.calvalin.illico.player.business.MediaInfo;
import com.calvalin.illico.ui.activity.ConnectionActivity;
import com.calvalin.illico.ui.activity.ContentDetailsActivity;
import com.calvalin.illico.ui.activity.MainActivity;
import com.calvalin.illico.ui.activity.UserProfilesActivity;
import com.calvalin.illico.ui.dialog.ChannelPopupDialogFragment;
import com.calvalin.illico.ui.dialog.CustomDialogFragment;
import com.calvalin.illico.ui.dialog.DialogUtils;
import com.calvalin.illico.utils.AuthentificationCallback;
import com.calvalin.illico.utils.AuthentificationManager;
import com.calvalin.illico.utils.ContextUnwrapper;
import com.calvalin.illico.utils.DurationConverter;
import com.calvalin.illico.utils.PreferencesHelper;
import com.calvalin.illico.utils.SelectionsCache;
import com.calvalin.illico.utils.TemplateException;

import org.greenrobot.eventbus.EventBus;

public class NavigationManager {

  /**
   * Default help key that the one-argument navigateToHelp passes as the key query parameter.
   */
  public static final String SE_CONNECTER = "seConnecter";

  public static final String HELP_NOT_AVAILABLE = "notAvailable";
  public static final String HELP_ACCESS_CONTENU = "accesContenu";
  /**
   * Query parameter names that navigateToHelp appends to the help path; a null value leaves its
   * parameter out of the URL.
   */
  public static final String HELP_ACCESS_KEY = "key";
  public static final String HELP_ACCESS_SCROLL_TO = "scrollTo";
  /**
   * URI scheme prefix for ACTION_DIAL, joined with the subscribe phone number resource.
   */
  public static final String TEL = "tel:";

  /**
   * Facade on TemplateFactory
   */
  public static void navigateTo(Context context, NavigationLink navigationLink) {
    // Templates fall into four groups: those opened as a new activity through
    // TemplateFactory.getIntent, TAB_PROVIDER shown as a dialog, settings-style templates
    // delivered as a fragment over the EventBus, and EXT_WEBVIEW handed to the system as an
    // ACTION_VIEW URI. Any other template, the VOD landings included, falls through silently so
    // the caller can render it itself.
    try {
      switch (navigationLink.getTemplate()) {
        case CONTENT:
        case TAB_CONTENT_RESULT:
        case CONTENT_LIST:
        case CATALOGUE:
        case SEARCH_RESULT_LIST:
        case PROVIDER_LANDING:
        case TAB_PROVIDER_LANDING_SORT:
        case TAB_PROVIDER_LANDING_FILTER:
        case TAB_EPG_RESULT:
        case TAB_SEARCH_RESULT:
        case RESULT_LIST:
        case RESUME_LIST:
        case WEBVIEW:
        case ABSOLUTE_URL:
          /* Start new activities */

          context.startActivity(TemplateFactory.getIntent(context, navigationLink));

          // CONTENT is the only activity-group template that skips the screen view here; every
          // other activity template reports its link title right after the start.
          if (TemplateFactory.Template.CONTENT != navigationLink.getTemplate()) {
            IllicoApplication.getDefaultTracker().sendScreenView(navigationLink.getTitle());
          }
          break;
        case TAB_PROVIDER: {
          // getFragment returns a ChannelPopupDialogFragment for TAB_PROVIDER, which is what makes
          // the cast below hold. The unwrapped activity supplies the support fragment manager
          // needed to show it, so with no FragmentActivity behind the context nothing is shown or
          // tracked.
          Fragment itemFragment = TemplateFactory.getFragment(navigationLink);
          final FragmentActivity activity = ContextUnwrapper.getFragmentActivity(context);
          if (activity != null) {
            ChannelPopupDialogFragment fragment = (ChannelPopupDialogFragment) itemFragment;
            // Add Fragment to current activity
            fragment.show(activity.getSupportFragmentManager(), itemFragment.getClass().getSimpleName());
            IllicoApplication.getDefaultTracker().sendScreenView(navigationLink.getTitle());
          }
          break;
        }
        case USER_PROFILE:
        case SELECTIONS:
        case PROVIDER_SELECTIONS:
        case NT_CONNECTION:
        case NT_VIEWING_QUALITY:
        case NT_TERMINALS:
        case NT_ABOUT:
          // The fragment is not attached here; placing it in the right container is left to
          // whoever subscribes to AddFragmentToRightFragmentContainerEvent.
          EventBus.getDefault().post(new AddFragmentToRightFragmentContainerEvent(TemplateFactory.getFragment(navigationLink)));

          IllicoApplication.getDefaultTracker().sendScreenView(navigationLink.getTitle());
          break;

        case EXT_WEBVIEW:
          // The URI goes to whatever app handles ACTION_VIEW for it, outside this application, and
          // no screen view is sent for it.
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(navigationLink.getUri()));
          context.startActivity(intent);
          break;
        // These templates are not supposed to start any intents nor anything, let the client handle them.
        case VOD_LANDING:
        case VOD_LANDING_CLUB:
        default:
          break;
      }
    } catch (TemplateException e) {
      DialogUtils.displayExceptionErrorDialog(context, e);
    }
  }

  /**
   * Resets only the remembered theme suggestion tab and the in-memory selections cache; cookies
   * and login preferences are cleared separately in clearDataAndRedirectToLoginActivity.
   */
  public static void clearUserDatas(Context context) {
    PreferencesHelper.setSelectedThemeSuggestionTabLinkUri(context, null);
    SelectionsCache.clearCache();
  }

  /**
   * Does nothing on a null context. NEW_TASK lets a non-activity context start MainActivity, and
   * CLEAR_TOP removes activities above an existing MainActivity; the link and the init flag travel
   * as extras.
   */
  public static void navigateToMainActivity(Context context, NavigationLink navigationLink, boolean shouldUpdateInit) {
    if (context != null) {
      Intent intent = new Intent(context, MainActivity.class);
      intent.putExtra("EXTRA_NAVIGATE_TO_NAVIGATION_LINK", navigationLink);
      intent.putExtra("EXTRA_SHOULD_UPDATE_INIT", shouldUpdateInit);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      context.startActivity(intent);
    }
  }

  public static void navigateToLoginActivity(Context context) {
    navigateToLoginActivity(context, null);
  }

  /**
   * NEW_TASK with CLEAR_TASK empties the back stack so earlier screens cannot be returned to; the
   * link, which may be null, goes under the same extra key navigateToMainActivity uses.
   */
  public static void navigateToLoginActivity(Context context, NavigationLink navigationLink) {
    Intent intent = new Intent(context, ConnectionActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent.putExtra("EXTRA_NAVIGATE_TO_NAVIGATION_LINK", navigationLink);
    context.startActivity(intent);
  }

  /**
   * Same task clearing as the login screen, but opening the user profiles activity.
   */
  public static void navigateToUserProfilesActivity(Context context, NavigationLink navigationLink) {
    Intent intent = new Intent(context, UserProfilesActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent.putExtra("EXTRA_NAVIGATE_TO_NAVIGATION_LINK", navigationLink);
    context.startActivity(intent);
  }

  /**
   * The search template name comes from stored preferences and the URL from the configuration for
   * the given query. An unknown or missing template name makes toTemplate or valueOf throw, and
   * any RuntimeException is swallowed, so a failed search navigation does nothing.
   */
  public static void navigateToSearch(Context context, String query) {
    try {
      String template = PreferencesHelper.getPreference(context, "keySearchPageLinkTemplate");
      navigateTo(context, new NavigationLink(TemplateFactory.Template.toTemplate(template), context.getString(R.string.search_title),
          IllicoConfiguration.getInstance().getSearchUrl(context, query), false));
    } catch (RuntimeException e) {
      // ignore
    }
  }

  public static void navigateToHelp(Context context) {
    navigateToHelp(context, SE_CONNECTER, null);
  }
  
  /**
   * Builds the help URL from the configured help path plus the optional key and scrollTo
   * parameters and opens it as a WEBVIEW link, which navigateTo starts through
   * TemplateFactory.getIntent. Example: navigateToHelp(context) adds only key=seConnecter. The
   * empty title means the screen view reports an empty name.
   */
  public static void navigateToHelp(Context context, String key, String scrollTo) {
    IllicoUrl.IllicoUrlBuilder illicoUrlBuilder = new IllicoUrl.IllicoUrlBuilder(IllicoConfiguration.getInstance().getHelpPath());
    if(key != null) {
      illicoUrlBuilder.addParameter(HELP_ACCESS_KEY, key);
    }
    if(scrollTo != null) {
      illicoUrlBuilder.addParameter(HELP_ACCESS_SCROLL_TO, scrollTo);
    }
    navigateTo(context, new NavigationLink(TemplateFactory.Template.WEBVIEW, "", illicoUrlBuilder.build().getUrl(),
        false));
  }

  /**
   * ACTION_DIAL only fills the dialer with the number; the user still has to place the call.
   */
  public static void navigateToSubscribeActionCall(Context context) {
    context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(TEL + context.getString(R.string.subscribe_phone_number))));
  }

  /**
   * Every piece of stored user state is cleared before the login activity starts, and that start
   * clears the task, so no earlier screen survives showing the old user's data. The full name is
   * overwritten with an empty string.
   */
  public static void clearDataAndRedirectToLoginActivity(Context context) {
    clearUserDatas(context);

    PersistentCookieStore.getInstance(context).removeAll();
    PreferencesHelper.saveFullName(context, "");
    PreferencesHelper.resetFirstAuthenticatedLaunchValue(context);
    PreferencesHelper.clearInitPrefs(context);
    NavigationManager.navigateToLoginActivity(context);
  }

  /**
   * A null link is ignored. CLEAR_TOP reuses a ContentDetailsActivity already in the task by
   * removing what lies above it, and the Link is wrapped in a NavigationLink under the same extra
   * key that TemplateFactory uses for its intents.
   */
  public static void navigateToContentDetailsActivityWithClearTopFlag(Context context, Link link) {
    if (link != null) {
      Intent intent = new Intent(context, ContentDetailsActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      Bundle bundle = new Bundle();
      bundle.putParcelable("EXTRA_NAVIGATION_LINK", new NavigationLink(link));
      intent.putExtras(bundle);
      context.startActivity(intent);
    }
  }

  /**
   * Shows a rental confirmation dialog for mediaInfo, reading the stored authentication status
   * once per flag. Authenticated users see only the title and terms and confirm straight to
   * playback. Recognized users see their stored username plus a password field. Any other status
   * gets an editable username prefilled from preferences. Recognized and not-authenticated users
   * are authenticated with the entered credentials and get playback only on success. A status
   * matching none of the constants gets the not-authenticated layout, but confirming does nothing.
   */
  public static void displayOrderDialog(final Context context, final MediaInfo mediaInfo) {
    // Variable initialization (status 1 or 7: authenticated, 2: recognized, 3: not authenticated)
    final boolean isAuthenticated;
    isAuthenticated = PreferencesHelper.getUserAuthenticationStatus(context).intValue() == Constants.USER_INFO_STATUS_AUTHENTICATED
                      || PreferencesHelper.getUserAuthenticationStatus(context).intValue() == Constants.USER_INFO_STATUS_AUTHENTICATED_SPECIAL_PROVIDER;
    final boolean isRecognizedMode = PreferencesHelper.getUserAuthenticationStatus(context).intValue() == Constants.USER_INFO_STATUS_RECOGNIZED;
    final boolean isNotAuthenticated = PreferencesHelper.getUserAuthenticationStatus(context).intValue() == Constants.USER_INFO_STATUS_NOT_AUTHENTICATED;
    final LinearLayout view;

    view = (LinearLayout) View.inflate(context, R.layout.order_dialog_layout, null);
    String dialogTitle = context.getString(R.string.order_title);
    // The rental duration is turned into a days-or-hours phrase and inserted into the legal terms
    // format string.
    String orderLegalTerms = String.format(context.getString(R.string.order_legal_terms), DurationConverter.getStringDurationInDaysOrHours(context, mediaInfo.getRentalDuration()));

    // Contents initialization
    final TextView title = (TextView) view.findViewById(R.id.order_title);
    title.setText(mediaInfo.getTitle());

    final TextView orderConfirm = (TextView) view.findViewById(R.id.order_confirm);
    TextView legalTerms = (TextView) view.findViewById(R.id.order_legal_terms);
    legalTerms.setText(orderLegalTerms);

    final TextView username = (TextView) view.findViewById(R.id.username);
    final EditText usernameEdit = (EditText) view.findViewById(R.id.username_edit);
    final EditText password = (EditText) view.findViewById(R.id.password);
    final TextView forgottenCredentials = (TextView) view.findViewById(R.id.forgotten_credentials);

    forgottenCredentials.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Callback.onClick_ENTER(view);
        // Looks up the open dialog by the CustomDialogFragment simple-name tag and dismisses it
        // before opening the default help page; with no FragmentActivity behind the context the
        // click does nothing.
        FragmentActivity activity = ContextUnwrapper.getFragmentActivity(context);

        if (activity != null) {
          Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(CustomDialogFragment.class.getSimpleName());
          if (fragment != null && fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismiss();
          }

          NavigationManager.navigateToHelp(context);
        }
        Callback.onClick_EXIT();
      }
    });

    // Allow the hid of the android keyboard
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Hide keyboard
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Returning false leaves the touch unconsumed, so child views still receive it after the
        // keyboard is hidden.
        imm.hideSoftInputFromWindow(usernameEdit.getWindowToken(), 0);
        return false;
      }
    });

    // Display the field depending of the user status
    if (!isAuthenticated && !isRecognizedMode) {
      orderConfirm.setVisibility(View.VISIBLE);
      username.setVisibility(View.GONE);

      usernameEdit.setVisibility(View.VISIBLE);
      usernameEdit.setText(PreferencesHelper.getUserName(context));

    } else {
      // Recognized users are asked only for their password, with the username shown read-only;
      // authenticated users need neither the password nor the forgotten-credentials link.
      if (isAuthenticated) {
        orderConfirm.setVisibility(View.GONE);
        forgottenCredentials.setVisibility(View.GONE);
        password.setVisibility(View.GONE);
      } else {
        orderConfirm.setVisibility(View.VISIBLE);
        forgottenCredentials.setVisibility(View.VISIBLE);
        password.setVisibility(View.VISIBLE);
      }

      usernameEdit.setVisibility(View.GONE);
      username.setVisibility(View.VISIBLE);
      username.setText(PreferencesHelper.getUserName(context));
    }

    // A one-element array lets the anonymous authentication callback store the progress dialog and
    // dismiss it later, because the captured local itself must stay final.
    final ProgressDialog progressDialog[] = new ProgressDialog[1];

    // Display the dialog
    DialogUtils.displayCancelConfirmDialog(context, dialogTitle, null,
        context.getResources().getString(R.string.cancel),
        context.getResources().getString(R.string.action_order), view, new CustomDialogFragment.CustomCancelConfirmDialogCallback() {
          @Override
          public void onButtonCancelClick() {
          }

          @Override
          public void onButtonConfirmClick() {
            // Launch Authentication and video streaming
            if (isAuthenticated) {
              // Authenticated users skip the credential check entirely.
              VideoPlayerManager.playContent(context, mediaInfo);
            } else if (isRecognizedMode || isNotAuthenticated) {
              String usernameString = "";

              // Depending of the field displayed take the username value
              if (isAuthenticated || isRecognizedMode) {
                usernameString = username.getText().toString();
              } else {
                usernameString = usernameEdit.getText().toString();
              }

              AuthentificationManager.authenticate(context, usernameString, password.getText().toString(),
                  new AuthentificationCallback() {
                    @Override
                    protected void onAuthenticationStarted() {
                      // The progress dialog is created here, so the success and failure callbacks
                      // depend on this having run first to have something to dismiss.
                      progressDialog[0] = ProgressDialog.show(context, "", context.getString(R.string.loading));
                      progressDialog[0].setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progress));
                    }

                    @Override
                    protected void onAuthentificationSuccess() {
                      progressDialog[0].dismiss();

                      Activity activity = ContextUnwrapper.getActivity(context);
                      if (activity != null) {
                        // Playback is posted to the UI thread of the unwrapped activity; with no
                        // Activity behind the context, success only dismisses the progress dialog.
                        activity.runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                            VideoPlayerManager.playContent(context, mediaInfo);
                          }
                        });
                      }
                    }

                    @Override
                    protected void onAuthentificationFailure() {
                      // On failure only the progress dialog is closed and no playback starts.
                      progressDialog[0].dismiss();
                    }
                  });
            }
          }
        });
  }
}
