/*
 * Click listener that gives haptic feedback: every click triggers a 20 ms vibration on the
 * supplied Vibrator, with no other action.
 */
package com.calvalin.illico.utils;

import android.os.Vibrator;
import android.view.View;

public class OnVibrationClickListener implements View.OnClickListener {

    private static final int VIBRATION_DURATION_MS = 20;

    private Vibrator mVibrator;

    public OnVibrationClickListener(Vibrator vibrator) {
        mVibrator = vibrator;
    }

    @Override
    public void onClick(View v) {
        mVibrator.vibrate(VIBRATION_DURATION_MS);
    }
}
