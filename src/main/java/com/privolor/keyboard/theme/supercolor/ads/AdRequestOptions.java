/*
 * Wraps a BaseAdView reference in an immutable options object made through a private builder.
 * DEFAULT carries a null view and forRequest wraps a given one. Both paths set the builder's
 * personalized and cache flags, but the constructor copies only the view into the result.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import com.google.android.gms.ads.BaseAdView;

public class AdRequestOptions {

    /**
     * Built once in the static block with a null request, so code reading DEFAULT.request must
     * allow for null.
     */
    public static final AdRequestOptions DEFAULT;

    static {
        AdRequestOptionsBuilder builder = newBuilder();
        builder.setPersonalized(false);
        builder.setCacheEnabled(false);
        builder.setRequest(null);
        DEFAULT = builder.build();
    }

    public final BaseAdView request;

    private AdRequestOptions(AdRequestOptionsBuilder builder) {
        this.request = builder.request;
    }

    private static AdRequestOptionsBuilder newBuilder() {
        return new AdRequestOptionsBuilder();
    }

    /**
     * Each call builds a new instance. The view is passed through as given, so a null argument
     * yields the same content as DEFAULT.
     */
    public static AdRequestOptions forRequest(BaseAdView request) {
        AdRequestOptionsBuilder builder = newBuilder();
        builder.setPersonalized(true);
        builder.setCacheEnabled(false);
        builder.setRequest(request);
        return builder.build();
    }

    private static final class AdRequestOptionsBuilder {
        private BaseAdView request;
        private boolean personalized;
        private boolean cacheEnabled;

        public AdRequestOptionsBuilder setRequest(BaseAdView request) {
            this.request = request;
            return this;
        }

        public AdRequestOptions build() {
            return new AdRequestOptions(this);
        }

        public AdRequestOptionsBuilder setCacheEnabled(boolean cacheEnabled) {
            this.cacheEnabled = cacheEnabled;
            return this;
        }

        public AdRequestOptionsBuilder setPersonalized(boolean personalized) {
            this.personalized = personalized;
            return this;
        }
    }
}
