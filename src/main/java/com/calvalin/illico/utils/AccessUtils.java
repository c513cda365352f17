/*
 * Decides how content views look and behave from a content's access state, and answers yes/no
 * questions about that state. Most checks read the AccessInfo on the content itself. Only
 * manageAccessVisibility falls back to the provider's AccessInfo for media that have none of their
 * own. The visual methods only set alpha, visibility, text colors and click handling on views the
 * caller passes in, so they can be called again whenever a view is rebound. The boolean helpers
 * build on each other: for example, isMediaPlayableOnDevice combines the PLAY check with the
 * AVAILABLE_ON_DEVICE flag.
 */
package com.calvalin.illico.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.content.AccessInfo;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.data.business.content.media.Episode;
import com.calvalin.illico.data.business.content.media.Film;
import com.calvalin.illico.data.business.content.media.Media;
import com.calvalin.illico.data.business.content.media.Season;
import com.calvalin.illico.data.business.content.provider.Provider;
import com.calvalin.illico.ui.navigation.NavigationManager;

import java.util.Set;

/**
 * Utility class which define behavior depending on content access.
 *
 */
public class AccessUtils {

    /**
     * Manage content visibility depending on its provider access
     *  @param viewContainer
     * @param lockIcon
     * @param infoIcon
     * @param rentalIcon
     * @param mTitle
     * @param mDetail
     * @param detailBox
     * @param content
     */
    public static void manageAccessVisibility(View viewContainer, View lockIcon, View infoIcon, View rentalIcon, TextView mTitle, TextView mDetail, TextView detailBox,  Content content) {
        // The content's own access wins, and the provider's access is only a fallback for Media.
        // So a film with no AccessInfo whose provider is locked still shows as locked.
        AccessInfo accessInfo = content.getAccessInfo();
        if (accessInfo == null) {
            if (content instanceof Media) {
                Provider provider = ((Media) content).getProvider();
                if (provider != null) {
                    accessInfo = provider.getAccessInfo();
                }
            }
        }
        // With no access info from either source, nothing is touched and the views keep whatever
        // state a previous bind left them in.
        if (accessInfo != null) {
            // Rental gets full opacity, only the rental icon shown, a yellow title and white
            // detail text.
            if (accessInfo.getAccess() == AccessInfo.Access.RENTAL) {
                viewContainer.setAlpha(1f);
                rentalIcon.setVisibility(View.VISIBLE);
                infoIcon.setVisibility(View.GONE);
                lockIcon.setVisibility(View.GONE);
                mTitle.setTextColor(ContextCompat.getColor(IllicoApplication.getAppContext(), R.color.yellow));
                mDetail.setTextColor(ContextCompat.getColor(IllicoApplication.getAppContext(), R.color.white));
                if (detailBox != null) {
                    detailBox.setTextColor(ContextCompat.getColor(IllicoApplication.getAppContext(), R.color.white));
                    // The optional detail box is shown only when it already holds text, so its
                    // text has to be set before this method runs.
                    detailBox.setVisibility(TextUtils.isEmpty(detailBox.getText()) ? View.GONE : View.VISIBLE);
                }
            } else if (accessInfo.getAccess() == AccessInfo.Access.LOCKED) {
                // Locked dims the whole container to half opacity, turns every text light grey and
                // shows only the lock icon.
                viewContainer.setAlpha(0.5f);
                rentalIcon.setVisibility(View.GONE);
                lockIcon.setVisibility(View.VISIBLE);
                infoIcon.setVisibility(View.GONE);
                mTitle.setTextColor(ContextCompat.getColor(IllicoApplication.getAppContext(), R.color.grey_lightest));
                mDetail.setTextColor(ContextCompat.getColor(IllicoApplication.getAppContext(), R.color.grey_lightest));
                if (detailBox != null) {
                    detailBox.setTextColor(ContextCompat.getColor(IllicoApplication.getAppContext(), R.color.grey_lightest));
                    detailBox.setVisibility(TextUtils.isEmpty(detailBox.getText()) ? View.GONE : View.VISIBLE);
                }
            } else {
                // Any other access value, including PLAY and NOT_AVAILABLE, gets the normal look
                // with neither the rental nor the lock icon.
                viewContainer.setAlpha(1f);
                rentalIcon.setVisibility(View.GONE);
                lockIcon.setVisibility(View.GONE);
                // The info icon is kept for films, seasons and episodes; other content types hide
                // it even with the same access.
                if (content instanceof Film || content instanceof Season || content instanceof Episode) {
                    infoIcon.setVisibility(View.VISIBLE);
                } else {
                    infoIcon.setVisibility(View.GONE);
                }
                mTitle.setTextColor(ContextCompat.getColor(IllicoApplication.getAppContext(), R.color.yellow));
                mDetail.setTextColor(ContextCompat.getColor(IllicoApplication.getAppContext(), R.color.white));
                if (detailBox != null) {
                    detailBox.setTextColor(ContextCompat.getColor(IllicoApplication.getAppContext(), R.color.white));
                    detailBox.setVisibility(TextUtils.isEmpty(detailBox.getText()) ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    /**
     * Makes the container visible and clickable only when access is NOT_AVAILABLE and the access
     * data holds PLATFORM_NOT_SUPPORTED. It never hides the container, so the caller sets its
     * default visibility. A tap opens the help page for this case, and errorBox is used only for
     * its Context.
     */
    public static void manageContentNotAvailableOnPlatform(final View viewContainer, final View errorBox, Content content) {
        AccessInfo accessInfo = content.getAccessInfo();
        if (accessInfo != null) {
            Set<AccessInfo.AccessData> accessData = accessInfo.getAccessData();
            if (AccessInfo.Access.NOT_AVAILABLE == accessInfo.getAccess() && accessData.contains(AccessInfo.AccessData.PLATFORM_NOT_SUPPORTED)) {
                viewContainer.setVisibility(View.VISIBLE);
                viewContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The Callback enter and exit calls bracket the click handling for the
                        // monitoring library, with navigation happening between them.
                        Callback.onClick_ENTER(v);
                        NavigationManager.navigateToHelp(errorBox.getContext(), "accesContenu", "notAvailable");
                        Callback.onClick_EXIT();
                    }
                });
            }
        }
    }

    /**
     * Shows the view when the item has PLAY access and its provider offers a free preview;
     * otherwise the view is left as it was, unlike the Provider overload, which hides it. The
     * content is cast to Media before any check.
     */
    public static void manageFreePreview(View view, Content media) {
        Provider provider = ((Media) media).getProvider();
        if (isAccessPlay(media) && provider != null  && provider.isFreePreview()) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void manageFreePreview(View view, Provider provider) {
        if (provider != null  && provider.isFreePreview()) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * These three checks treat a missing AccessInfo as false, so content without access data
     * counts as neither playable, rentable nor locked.
     */
    public static boolean isAccessPlay(Content content) {
        AccessInfo accessInfo = content.getAccessInfo();
        return accessInfo != null && accessInfo.getAccess() == AccessInfo.Access.PLAY;
    }

    public static boolean isAccessRental(Media media) {
        AccessInfo accessInfo = media.getAccessInfo();
        return accessInfo != null && accessInfo.getAccess() == AccessInfo.Access.RENTAL;
    }

    public static boolean isAccessLocked(Content content) {
        AccessInfo accessInfo = content.getAccessInfo();
        return accessInfo != null && accessInfo.getAccess() == AccessInfo.Access.LOCKED;
    }

    /**
     * Playing on this device needs both PLAY access and the AVAILABLE_ON_DEVICE flag; PLAY access
     * without the flag returns false.
     */
    public static boolean isMediaPlayableOnDevice(Media media) {
        return isAccessPlay(media) && isAvailableOnDevice(media);
    }

    public static boolean isMediaRentableOnDevice(Media media) {
        return isAccessRental(media) && isAvailableOnDevice(media);
    }

    public static boolean isAvailableOnDevice(Content content) {
        AccessInfo accessInfo = content.getAccessInfo();
        return accessInfo != null && accessInfo.getAccessData().contains(AccessInfo.AccessData.AVAILABLE_ON_DEVICE);
    }

    /**
     * Shows the expiry text only for media with PLAY access that also carry a non-empty rental
     * expiration; every other case hides the label.
     */
    public static void manageRentalExpirationLabel(TextView expirationDateTV, Media media) {
        if (media.getAccessInfo().getAccess() == AccessInfo.Access.PLAY) {
            if (!TextUtils.isEmpty(media.getRentalExpiration())) {
                expirationDateTV.setText(getRentalExpirationLabel(expirationDateTV.getContext(), media));
                expirationDateTV.setVisibility(View.VISIBLE);
            } else {
                expirationDateTV.setVisibility(View.GONE);
            }
        }
        else {
            expirationDateTV.setVisibility(View.GONE);
        }
    }

    /**
     * Inserts the remaining rental time, which DurationConverter computes from the raw expiration
     * value, into the rental_play_label format string.
     */
    public static String getRentalExpirationLabel(Context context, Media media) {
            return String.format(context.getResources().getString(R.string.rental_play_label), DurationConverter.getRentalDurationExpiration(context, media.getRentalExpiration()));
    }
}
