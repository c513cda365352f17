// Stand-in for the Cast framework's media NotificationOptions and its Builder.
package com.google.android.gms.cast.framework.media;

import java.util.ArrayList;
import java.util.List;

public class NotificationOptions {

    /**
     * With no setActions call, this stub shows no actions, while the Cast SDK defaults to toggle
     * playback and stop casting, with compact indices {0, 1}.
     */
    private List<String> actions = new ArrayList<String>();
    private int[] compatActionIndices = new int[0];
    private long skipStepMs = 10000L;
    private String targetActivityClassName;

    private NotificationOptions() {
    }

    public List<String> getActions() {
        return actions;
    }

    public int[] getCompatActionIndices() {
        return compatActionIndices;
    }

    public long getSkipStepMs() {
        return skipStepMs;
    }

    public String getTargetActivityClassName() {
        return targetActivityClassName;
    }

    public static final class Builder {
        private final NotificationOptions options = new NotificationOptions();

        public Builder setActions(List<String> actions, int[] compatActionIndices) {
            if (compatActionIndices.length > 3 || actions.size() > 5) {
                throw new IllegalArgumentException("At most 5 actions and 3 compact actions are allowed.");
            }
            for (int index : compatActionIndices) {
                if (index < 0 || index >= actions.size()) {
                    throw new IllegalArgumentException("Index " + index + " is not a valid action index.");
                }
            }
            options.actions = new ArrayList<String>(actions);
            options.compatActionIndices = compatActionIndices.clone();
            return this;
        }

        public Builder setSkipStepMs(long skipStepMs) {
            options.skipStepMs = skipStepMs;
            return this;
        }

        public Builder setTargetActivityClassName(String className) {
            options.targetActivityClassName = className;
            return this;
        }

        public NotificationOptions build() {
            return options;
        }
    }
}
