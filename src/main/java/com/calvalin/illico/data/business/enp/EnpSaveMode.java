/*
 * Lists how long a recording is kept, each constant with a display string resource and an optional
 * alternative one. It splits them into two allowed lists: REPEAT_SAVE_MODES for repeating
 * recordings and ONE_SHOT_SAVE_MODES for single ones, with KEEP in both. The record-option builder
 * checks a chosen mode against these lists, and each finder maps a stored name back to a constant
 * within one list only.
 */
package com.calvalin.illico.data.business.enp;

import com.calvalin.illico.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum EnpSaveMode implements EnpSpinnerDataInterface {

    KEEP(R.string.recording_always_saving_mode, R.string.recording_keep_saving_mode),
    ONE_DAY(R.string.recording_one_day_saving_mode),
    TWO_DAYS(R.string.recording_two_days_saving_mode),
    ONE_WEEK(R.string.recording_seven_days_saving_mode),
    TWO_WEEKS(R.string.recording_fourteen_days_saving_mode),
    LAST_TWO(R.string.recording_last_two_saving_mode),
    LAST_THREE(R.string.recording_last_three_saving_mode),
    LAST_FOUR(R.string.recording_last_four_saving_mode),
    LAST_FIVE(R.string.recording_last_five_saving_mode);

    public static final List<EnpSpinnerDataInterface> REPEAT_SAVE_MODES =
            new ArrayList<EnpSpinnerDataInterface>(Arrays.asList(KEEP, LAST_TWO, LAST_THREE, LAST_FOUR, LAST_FIVE));
    public static final List<EnpSpinnerDataInterface> ONE_SHOT_SAVE_MODES =
            new ArrayList<EnpSpinnerDataInterface>(Arrays.asList(KEEP, ONE_DAY, TWO_DAYS, ONE_WEEK, TWO_WEEKS));


    private EnpSaveMode (int textResourceId, int alternativeTextResourceId) {
        valueTextResourceId = textResourceId;
        alternativeValueTextResourceId = alternativeTextResourceId;
    }

    /**
     * -1 marks a missing alternative text, which getAlternativeTextResourceId replaces with the
     * primary one; only KEEP has a real alternative.
     */
    private EnpSaveMode (int textResourceId) {
        valueTextResourceId = textResourceId;
        alternativeValueTextResourceId = -1;
    }

    public final int valueTextResourceId;
    public final int alternativeValueTextResourceId;

    @Override
    public int getTextResourceId() {
        return valueTextResourceId;
    }

    @Override
    public int getAlternativeTextResourceId() {
        return alternativeValueTextResourceId == -1 ? valueTextResourceId : alternativeValueTextResourceId;
    }

    /**
     * Matches on toString, which for this enum is the constant name, and searches only the
     * one-shot list: "ONE_DAY" gives ONE_DAY, while "LAST_TWO" gives null.
     */
    public static EnpSpinnerDataInterface findOneShotSaveModeFromString(final String text) {
        for (final EnpSpinnerDataInterface saveMode : ONE_SHOT_SAVE_MODES) {
            if (saveMode.toString().equals(text)) {
                return saveMode;
            }
        }
        return null;
    }

    /**
     * Same lookup over the repeat list, so "KEEP" resolves here as in the one-shot lookup, but
     * "TWO_DAYS" gives null.
     */
    public static EnpSpinnerDataInterface findRepeatSaveModeFromString(final String text) {
        for (final EnpSpinnerDataInterface saveMode : REPEAT_SAVE_MODES) {
            if (saveMode.toString().equals(text)) {
                return saveMode;
            }
        }
        return null;
    }
}
