/*
 * Assembles the options for one recording request: a base Builder takes the terminal, repeat mode
 * and definition, then automatedBuilder or manualBuilder hands it to a second-stage builder that
 * collects the fields for that kind of recording. Both second-stage builders write save mode and
 * definition back into the shared base builder, and base Builder.saveMode checks the mode against
 * the list allowed for the repeat setting. Each build reads terminal, manual flag, repeat flag,
 * save mode and definition from that base builder, so a save mode must be set before build. Manual
 * date values go through one shared UTC formatter.
 */
package com.calvalin.illico.data.business.enp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * Flat record of public fields; fields a builder does not set stay null. An automated build leaves
 * channelId, startTime and endTime null, a manual build leaves programId and timeExtension null,
 * and neither builder sets skipOnly, stopOnly or showTerminalList.
 */
public class EnpRecordOption {
    public String terminalId;
    public Boolean manual;
    public Boolean repeat;
    public Boolean skipOnly;
    public boolean stopOnly;
    /**
     * Holds the EnpSaveMode constant's name(), e.g. "LAST_TWO", not the enum itself.
     */
    public String saveMode;
    public Integer channelId;
    public String channelName;
    public String startTime;
    public String endTime;
    /**
     * Copied from EnpTimeExtension.secondsValue by the automated builder.
     */
    public Integer timeExtension;
    public String programId;
    public Boolean showTerminalList;
    public Definition definition;

    public enum Definition {
        SD, HD, UHD;

        /** Falls back to SD when the value is not a known definition. */
        public static Definition toDefinition(final String value) {
            // valueOf matches the exact constant name, so "HD" gives HD while "hd" or "4K" falls
            // through to SD.
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return SD;
            }
        }

        /**
         * Returns the constant name, so the output of toString round-trips through toDefinition.
         */
        @Override
        public String toString() {
            return this.name();
        }
    }

    /**
     * Writes dates in UTC with a literal trailing Z, e.g. the epoch instant becomes
     * "1970-01-01T00:00:00Z"; the initializer block sets the zone once at creation, so every
     * format call uses UTC rather than the device zone.
     */
    private static SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"){
        {
            setTimeZone(TimeZone.getTimeZone("UTC"));
        }
    };

    /**
     * Base stage holding the settings shared by both kinds of recording; the public constructor is
     * the entry point, and the no-argument constructor is what the second-stage builders' implicit
     * super() calls reach.
     */
    public static class Builder {
        private String terminalId;
        private EnpRepeatMode repeatMode;
        private EnpSaveMode saveMode;
        private Definition definition;
        /**
         * Set by automatedBuilder or manualBuilder, not by the constructor, and copied into the
         * result by build.
         */
        private boolean manual;

        private Builder() {
        }

        public Builder(final String terminalId, final EnpRepeatMode repeatMode, final Definition definition) {
            this.terminalId = terminalId;
            this.repeatMode = repeatMode;
            this.definition = definition;
        }

        /**
         * With ALL (repeat true) only KEEP and the LAST_* modes pass; with ONE only KEEP and the
         * day or week modes pass. So ALL with ONE_DAY throws, KEEP passes for both, and a null
         * saveMode is in neither list and throws.
         */
        public Builder saveMode (final EnpSaveMode saveMode) {
            if (repeatMode.repeat && !EnpSaveMode.REPEAT_SAVE_MODES.contains(saveMode)) {
                throw new IllegalArgumentException(
                        String.format("Allowed save modes when repeat is true are: %s", EnpSaveMode.REPEAT_SAVE_MODES));
            } else if (!repeatMode.repeat && !EnpSaveMode.ONE_SHOT_SAVE_MODES.contains(saveMode)) {
                throw new IllegalArgumentException(
                        String.format("Allowed save modes when repeat is false are: %s", EnpSaveMode.ONE_SHOT_SAVE_MODES));
            } else {
                this.saveMode = saveMode;
                return this;
            }
        }

        /**
         * Marks this builder as automated and wraps it; the returned builder keeps a reference to
         * this one, so settings made through it land here.
         */
        public AutomatedBuilder automatedBuilder () {
            manual = false;
            return new AutomatedBuilder(this);
        }

        /**
         * Marks this builder as manual and wraps it in the same way.
         */
        public ManualBuilder manualBuilder () {
            manual = true;
            return new ManualBuilder(this);
        }
    }

    /**
     * Second stage for program-based recordings; it overrides saveMode to return itself for
     * chaining and keeps common settings in the wrapped base builder, not in its own inherited
     * fields.
     */
    public static  class AutomatedBuilder extends Builder{
        private final Builder builder;
        private String programId;
        private EnpTimeExtension timeExtension;

        public AutomatedBuilder(final Builder builder) {
            this.builder = builder;
        }

        public AutomatedBuilder programId(final String programId) {
            this.programId = programId;
            return this;
        }

        public AutomatedBuilder timeExtension(final EnpTimeExtension timeExtension) {
            this.timeExtension = timeExtension;
            return this;
        }

        @Override
        public AutomatedBuilder saveMode(final EnpSaveMode saveMode) {
            // Delegates so that validation and storage use the wrapped builder's repeat mode and
            // fields.
            builder.saveMode(saveMode);
            return this;
        }

        public AutomatedBuilder definition(final Definition definition) {
            // Replaces the definition given to the Builder constructor.
            builder.definition = definition;
            return this;
        }

        /**
         * Requires programId; timeExtension and a save mode must also have been set, since both
         * are read with no null check. Example: KEEP with FIFTEEN yields saveMode "KEEP" and
         * timeExtension 15.
         */
        public EnpRecordOption build() {
            if (programId == null) {
                throw new IllegalArgumentException("'programId' is required for automated recordings.");
            }
            final EnpRecordOption recordOption = new EnpRecordOption();
            recordOption.terminalId = builder.terminalId;
            recordOption.manual = builder.manual;
            recordOption.repeat = builder.repeatMode.repeat;
            recordOption.saveMode = builder.saveMode.name();
            recordOption.programId = programId;
            recordOption.timeExtension = timeExtension.secondsValue;
            recordOption.definition = builder.definition;
            return recordOption;
        }
    }

    /**
     * Second stage for channel and time-window recordings, wrapping the base builder in the same
     * way as the automated one.
     */
    public static class ManualBuilder extends Builder{
        private final Builder builder;
        private Integer channelId;
        private String channelName;
        private String startTime;
        private String endTime;

        public ManualBuilder(final Builder builder) {
            this.builder = builder;
        }

        public ManualBuilder channelId(final Integer channelId) {
            this.channelId = channelId;
            return this;
        }

        public ManualBuilder channelName(final String channelName) {
            this.channelName = channelName;
            return this;
        }

        public ManualBuilder startTime(final String startTime) {
            this.startTime = startTime;
            return this;
        }

        /**
         * Formats through the shared UTC formatter, so the string does not depend on the device
         * time zone.
         */
        public ManualBuilder startTime(final Date startDate) {
            this.startTime = DATE_FORMATTER.format(startDate);
            return this;
        }

        public ManualBuilder endTime(final String endTime) {
            this.endTime = endTime;
            return this;
        }

        public ManualBuilder endTime(final Date endDate) {
            this.endTime = DATE_FORMATTER.format(endDate);
            return this;
        }

        @Override
        public ManualBuilder saveMode(final EnpSaveMode saveMode) {
            builder.saveMode(saveMode);
            return this;
        }

        public ManualBuilder definition(final Definition definition) {
            builder.definition = definition;
            return this;
        }

        /**
         * Collects every missing required field before failing, so one exception names them all;
         * channelName is optional. Example: with channelId and endTime missing, the message lists
         * both names, each followed by a space, in HashSet order, which need not be insertion
         * order.
         */
        public EnpRecordOption build() {
            final Set<String> errorFields = new HashSet<String>();

            if (channelId == null) {
                errorFields.add("'channelId'");
            }
            if (startTime == null) {
                errorFields.add("'startTime'");
            }
            if (endTime == null) {
                errorFields.add("'endTime'");
            }
            if (!errorFields.isEmpty()) {
                // This local StringBuilder shadows the builder field only inside the if block; the
                // base builder is read again below.
                StringBuilder builder = new StringBuilder();
                for (final String errorField : errorFields) {
                    builder.append(errorField).append(" ");
                }
                throw new IllegalArgumentException(String.format("Field(s) %s is(are) required for manual recordings.", builder.toString()));
            }
            final EnpRecordOption recordOption = new EnpRecordOption();
            recordOption.terminalId = builder.terminalId;
            recordOption.manual = builder.manual;
            recordOption.repeat = builder.repeatMode.repeat;
            recordOption.saveMode = builder.saveMode.name();
            recordOption.channelId = channelId;
            recordOption.channelName = channelName;
            recordOption.startTime = startTime;
            recordOption.endTime = endTime;
            recordOption.definition = builder.definition;
            return recordOption;
        }
    }
}
