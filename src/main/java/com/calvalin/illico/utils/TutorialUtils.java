package com.calvalin.illico.utils;

import android.content.Context;

import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Profile;
import com.calvalin.illico.data.business.Tutorial;
import com.calvalin.illico.data.business.TutorialContent;
import com.calvalin.illico.data.business.TutorialPlatformTypeNode;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;

public class TutorialUtils {

    /**
     * Gets latest tutorial given app version.
     */
    public static Tutorial getLatestTutorialForAppVersion(final List<Tutorial> tutorials) {
        if (tutorials == null || tutorials.isEmpty()) {
            return null;
        }

        // Sorts the caller's list in place, ascending by minimum version.
        Collections.sort(tutorials, new Comparator<Tutorial>() {
            @Override
            public int compare(Tutorial lhs, Tutorial rhs) {
                return compareVersions(lhs.getMinVersion(), rhs.getMinVersion());
            }
        });

        // Walks from the highest minimum version down and returns the first tutorial whose minimum
        // is at most 3.7.5. For minimums 3.6, 3.8 and 4.0 this returns the 3.6 tutorial; if every
        // minimum is higher, null.
        for (int i = tutorials.size() - 1; i >= 0; i--) {
            if (tutorials.get(i).getMinVersion() == null) {
                continue;
            }

            if (compareVersions("3.7.5", tutorials.get(i).getMinVersion()) >= 0) {
                return tutorials.get(i);
            }
        }

        return null;
    }

    /**
     * Compare two strings representing version numbers. 0 - equal ; -1 lhs less than rhs ; 1 lhs greater than rhs.
     */
    public static int compareVersions(String lhs, String rhs) {
        Scanner sLhs = new Scanner(lhs);
        Scanner sRhs = new Scanner(rhs);
        sLhs.useDelimiter("\\.");
        sRhs.useDelimiter("\\.");

        while (sLhs.hasNextInt() && sRhs.hasNextInt()) {
            int first = sLhs.nextInt();
            int second = sRhs.nextInt();

            if (first < second) {
                return -1;
            } else if (first > second) {
                return 1;
            }
        }

        // With equal shared parts, the longer version wins: "1.2.0" is greater than "1.2".
        if (sLhs.hasNextInt()) {
            return 1;
        } else if (sRhs.hasNextInt()) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Determines if a given profile has never seen the tutorial or has only seen an outdated one.
     */
    public static boolean userProfileNeedsToSeeTutorial(Profile profile, String pCurrentAppVersion,
                                                        Context context) {
        String lLastSeenTutorialVersion = PreferencesHelper.getProfileLastSeenTutorialVersion(profile, context);
        if (lLastSeenTutorialVersion == null) {
            return true;
        }

        if (isLastSeenTutorialOutDated(lLastSeenTutorialVersion, pCurrentAppVersion)) {
            return true;
        }
        return false;
    }

    /**
     * Determines if last seen tutorial (by user profile) is outdated or not.
     *
     * @param lLastSeenTutorialVersion - represented by a version string (e.g. "1.0.0")
     *
     * @param pCurrentAppVersion       - represented by a version string (e.g. "1.0.1")
     */
    public static boolean isLastSeenTutorialOutDated(String lLastSeenTutorialVersion, String pCurrentAppVersion) {
        return compareVersions(lLastSeenTutorialVersion, pCurrentAppVersion) == -1;
    }

    /**
     * Gets tutorial content given a tutorial, context (used to obtain locale) and device (retrieved from Context).
     */
    public static TutorialContent getAppropriateTutorialForDeviceAndLocale(Tutorial tutorial, Context context) {
        if (tutorial == null || context == null) {
            return null;
        }

        TutorialPlatformTypeNode lTutorialNode;
        // The tablet flag comes from resources, so the device type follows the resource
        // qualifiers.
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            lTutorialNode = tutorial.getTabletPlatform();
        } else {
            lTutorialNode = tutorial.getMobilePlatform();
        }

        // A tutorial without a node for this device type yields null rather than falling back to
        // the other type.
        if (lTutorialNode == null) {
            return null;
        }

        //which locale?
        if (isDeviceLanguageEnglish(context)) {
            return lTutorialNode.getEnContent();
        }

        return lTutorialNode.getFrContent();
    }

    private static boolean isDeviceLanguageEnglish(Context context) {
        return context.getResources().getString(R.string.string_folder_used_language).equalsIgnoreCase("en");
    }

    /**
     * Determines if tutorial content object is valid (has at least one image url).
     */
    public static boolean isTutorialContentValid(TutorialContent tutorialContentMatch) {
        return tutorialContentMatch != null && !tutorialContentMatch.getImageUris().isEmpty();
    }
}
