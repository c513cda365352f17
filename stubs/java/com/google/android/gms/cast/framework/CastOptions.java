// Stand-in for the Cast framework's CastOptions and its Builder.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.CastMediaOptions;

public class CastOptions {

    private String receiverApplicationId;
    private CastMediaOptions castMediaOptions;

    private CastOptions() {
    }

    public String getReceiverApplicationId() {
        return receiverApplicationId;
    }

    public CastMediaOptions getCastMediaOptions() {
        return castMediaOptions;
    }

    public static final class Builder {
        private final CastOptions options = new CastOptions();

        public Builder setReceiverApplicationId(String applicationId) {
            options.receiverApplicationId = applicationId;
            return this;
        }

        /**
         * Both this and setEnableReconnectionService ignore their flag; the Cast SDK's builder
         * keeps both in the built options.
         */
        public Builder setResumeSavedSession(boolean resumeSavedSession) {
            return this;
        }

        public Builder setEnableReconnectionService(boolean enabled) {
            return this;
        }

        public Builder setCastMediaOptions(CastMediaOptions castMediaOptions) {
            options.castMediaOptions = castMediaOptions;
            return this;
        }

        public CastOptions build() {
            return options;
        }
    }
}
