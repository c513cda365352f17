/*
 * Lists the recording time-extension choices, each with a display string resource and a numeric
 * value. The automated record-option builder copies that value into the request's timeExtension.
 * TIME_EXTENSIONS holds the choices in ascending order, and findTimeExtensionFromValue maps a
 * stored number back to its constant.
 */
package com.calvalin.illico.data.business.enp;

import com.calvalin.illico.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum EnpTimeExtension implements EnpSpinnerDataInterface {

    NONE(R.string.recording_no_extending_mode, 0),
    FIVE(R.string.recording_extending_mode_five, 5),
    TEN(R.string.recording_extending_mode_ten, 10),
    FIFTEEN(R.string.recording_extending_mode_fifteen, 15),
    THIRTY(R.string.recording_extending_mode_thirty, 30),
    FORTY_FIVE(R.string.recording_extending_mode_forty_five, 45),
    ONE_HOUR(R.string.recording_extending_mode_1_hour, 60),
    TWO_HOURS(R.string.recording_extending_mode_2_hours, 120);

    public static List<EnpSpinnerDataInterface> TIME_EXTENSIONS =
            new ArrayList<EnpSpinnerDataInterface>(Arrays.asList(NONE, FIVE, TEN, FIFTEEN, THIRTY, FORTY_FIVE, ONE_HOUR, TWO_HOURS));

    EnpTimeExtension(final int valueTextResourceId, final int secondsValue) {
        this.valueTextResourceId = valueTextResourceId;
        this.secondsValue = secondsValue;
    }

    public final int valueTextResourceId;
    public final int secondsValue;

    @Override
    public int getTextResourceId() {
        return valueTextResourceId;
    }

    /**
     * There is no separate alternative text, so both getters return the same resource.
     */
    @Override
    public int getAlternativeTextResourceId() {
        return valueTextResourceId;
    }

    /**
     * Needs an exact match on secondsValue: 15 gives FIFTEEN, while a value between entries such
     * as 20 gives null.
     */
    public static EnpSpinnerDataInterface findTimeExtensionFromValue(final int value) {
        for (final EnpSpinnerDataInterface timeExtension : TIME_EXTENSIONS) {
            final EnpTimeExtension extension = (EnpTimeExtension) timeExtension;
            if (extension.secondsValue == value) {
                return timeExtension;
            }
        }
        return null;
    }
}
