/*
 * Turns rental durations, given in hours, into localized plural strings, and turns an expiry
 * timestamp into the time left. Each duration method defaults a null duration to 24 and switches
 * to whole days only for multiples of 24 above 24, so 48 reads as 2 days while 24 and 36 stay in
 * hours.
 */
package com.calvalin.illico.utils;

import android.content.Context;

import com.calvalin.illico.R;

import java.util.Calendar;

public class DurationConverter {

    public static String getStringDuration(Context context, Integer duration) {

        if (duration == null) {
            duration = 24;
        }

        if (duration > 24 && (duration % 24) == 0) {
            return context.getResources().getQuantityString(R.plurals.day_rental, duration / 24, duration / 24);
        } else {
            return context.getResources().getQuantityString(R.plurals.hour_rental, duration, duration);
        }
    }

    public static String getStringDurationInDaysOrHours(Context context, Integer duration) {

        if (duration == null) {
            duration = 24;
        }

        if (duration > 24 && (duration % 24) == 0) {
            return context.getResources().getQuantityString(R.plurals.day_rental_only, duration / 24, duration / 24);
        } else {
            return context.getResources().getQuantityString(R.plurals.hour_rental_only, duration, duration);
        }
    }

    public static String getStringDurationInDaysOrHoursAbbreviated(Context context, Integer duration) {

        if (duration == null) {
            duration = 24;
        }

        if (duration > 24 && (duration % 24) == 0) {
            return context.getResources().getString(R.string.day_rental_abbreviated, duration / 24);
        } else {
            return context.getResources().getString(R.string.hour_rental_abbreviated, duration);
        }
    }

    public static String getRentalDurationExpiration(Context context, String timestamp) {
        Long deadline = 0L;
        Long now = 0L;
        int duration = 0;

        if (timestamp != null && !timestamp.isEmpty()) {
            // The timestamp is parsed as UTC in the backend format and then compared with the
            // current time in milliseconds.
            Calendar calendar = DateUtils.getCalendarFromTimestamp(timestamp);
            deadline = calendar.getTimeInMillis();
            now = Calendar.getInstance().getTimeInMillis();
            if (now < deadline) {
                // Whole hours left, truncated: 2 h 59 min remaining gives 2.
                duration = (int) ((deadline - now) / 1000 / 60 / 60);
                if (duration > 24) {
                    // Days are truncated as well, so 50 hours left shows as 2 days.
                    return context.getResources().getQuantityString(R.plurals.day_rental_expiration, duration / 24, duration / 24);
                } else {
                    // Below two whole hours the count switches to minutes, so 1 h 30 min left
                    // shows as 90 minutes rather than 1 hour.
                    if (duration > 1) {
                        return context.getResources().getQuantityString(R.plurals.hour_rental_expiration, duration, duration);
                    } else {
                        duration = (int) ((deadline - now) / 1000 / 60);
                        return context.getResources().getQuantityString(R.plurals.min_rental_expiration, duration, duration);
                    }
                }
            }
        }
        // An empty or null timestamp, or a deadline that is not in the future, falls through to
        // the hour plural with a count of 0.
        return context.getResources().getQuantityString(R.plurals.hour_rental_expiration, 0, 0);
    }

}
