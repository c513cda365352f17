/*
 * Schedules blackout start and end notifications for live channel content or a provider, using
 * second offsets from the blackout window in the provider's orderable data. One instance holds at
 * most one pair of pending timers. Each manageBlackout call, each timer that fires and each
 * cancelHandler call clears both. Content that is neither Linear nor Provider, or that lacks any
 * part of the blackout chain, schedules nothing.
 */
package com.calvalin.illico.utils;

import android.os.Handler;

import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.data.business.content.media.Linear;
import com.calvalin.illico.data.business.content.provider.Provider;

public class BlackoutManager {

    public interface BlackoutCallback {
        void onBlackoutStarted();
        void onBlackoutEnded();
    }

    private Handler mHandlerToStartBlackout;
    private Handler mHandlerToEndBlackout;

    public void manageBlackout(Content content, final BlackoutCallback blackoutCallback) {

        // Clearing first means new content replaces the previous schedule instead of adding a
        // second one.
        cancelHandler();
        Provider provider = null;
        if (content instanceof Linear) {
            provider = ((Linear)content).getProvider();
        } else if (content instanceof Provider) {
            provider = (Provider) content;
        }

        if (provider != null && provider.getOrderable() != null && provider.getOrderable().getBlackout() != null && provider.getOrderable().getBlackout().getBlackoutWindow() != null) {

            long secToStart = provider.getOrderable().getBlackout().getBlackoutWindow().getSecToStart();
            long secToEnd = provider.getOrderable().getBlackout().getBlackoutWindow().getSecToEnd();

            // Negative offsets are not scheduled; for example, secToStart 90 posts the start
            // callback after 90000 ms. The no-argument Handler binds to the calling thread's
            // Looper, so this has to run on a thread that has one.
            if (secToStart >= 0) {
                mHandlerToStartBlackout = new Handler();
                mHandlerToStartBlackout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Whichever timer fires first cancels both, so once the start callback
                        // runs, the end callback is dropped until manageBlackout is called again.
                        cancelHandler();
                        blackoutCallback.onBlackoutStarted();
                    }
                }, secToStart * 1000);
            }

            if (secToEnd >= 0) {
                mHandlerToEndBlackout = new Handler();
                mHandlerToEndBlackout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cancelHandler();
                        blackoutCallback.onBlackoutEnded();
                    }
                }, secToEnd * 1000);
            }
        }

    }

    public void cancelHandler() {
        if (mHandlerToStartBlackout != null) {
            mHandlerToStartBlackout.removeCallbacksAndMessages(null);
            mHandlerToStartBlackout = null;
        }
        if (mHandlerToEndBlackout != null) {
            mHandlerToEndBlackout.removeCallbacksAndMessages(null);
            mHandlerToEndBlackout = null;
        }
    }

}
