/*
 * Lists the two repeat choices for a recording, each with a primary and an alternative string
 * resource and a repeat flag. The record-option builder reads that flag to choose which save modes
 * are allowed. REPEAT_MODES gives the display order, ONE before ALL, and findRepeatModeFromValue
 * maps a stored boolean back to a mode.
 */
package com.calvalin.illico.data.business.enp;

import com.calvalin.illico.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum EnpRepeatMode implements EnpSpinnerDataInterface {

    ALL(R.string.recording_all_episodes_mode, R.string.recording_repeat_all_mode, true),
    ONE(R.string.recording_one_episode_mode, R.string.recording_no_repeat_mode, false);

    public static List<EnpSpinnerDataInterface> REPEAT_MODES =
            new ArrayList<EnpSpinnerDataInterface>(Arrays.asList(ONE, ALL));

    private EnpRepeatMode (final int textResourceId, final int alternativeTextResourceId, final boolean repeat) {
        valueTextResourceId = textResourceId;
        alternativeValueTextResourceId = alternativeTextResourceId;
        this.repeat = repeat;
    }

    public final int valueTextResourceId;
    public final int alternativeValueTextResourceId;
    public final boolean repeat;

    @Override
    public int getTextResourceId() {
        return valueTextResourceId;
    }

    @Override
    public int getAlternativeTextResourceId() {
        return alternativeValueTextResourceId;
    }

    /**
     * Scans REPEAT_MODES and compares after unboxing the argument: true gives ALL, false gives
     * ONE.
     */
    public static EnpSpinnerDataInterface findRepeatModeFromValue(final Boolean repeat) {
        for (final EnpSpinnerDataInterface repeatMode : REPEAT_MODES) {
            final EnpRepeatMode mode = (EnpRepeatMode) repeatMode;
            if (mode.repeat == repeat) {
                return repeatMode;
            }
        }
        return null;
    }

}
