/*
 * Holds four boolean experiment flags (enabled, animated, preview, premium), set through a fluent
 * builder and copied into the flags object when build() is called. The static initializer runs
 * three builder chains named "v0", "v1" and "v2". Only the "v2" result is stored, as DEFAULT, and
 * getDefault hands out that one shared instance.
 */
package com.privolor.keyboard.theme.supercolor.experiments;

public class ExperimentFlags {
    public static final ExperimentFlags DEFAULT;

    static {
        builder()
                .setName("v0")
                .setEnabled(false)
                .setAnimated(false)
                .setHasPreview(false)
                .setPremium(false)
                .build();

        builder()
                .setName("v1")
                .setEnabled(true)
                .setAnimated(false)
                .setHasPreview(false)
                .setPremium(false)
                .build();

        // DEFAULT is the "v2" setup: enabled and premium are on, animation and preview are off.
        DEFAULT = builder()
                .setName("v2")
                .setEnabled(true)
                .setAnimated(false)
                .setHasPreview(false)
                .setPremium(true)
                .build();

    }

    public static ExperimentFlags getDefault() {
        return DEFAULT;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * These fields are public and not final, so a write through DEFAULT is seen by every caller
     * that holds the shared instance.
     */
    public boolean enabled;
    public boolean animated;
    public boolean hasPreview;
    public boolean premium;

    /**
     * Copies the four flags at build time, so setter calls made on the builder afterwards do not
     * change objects already built.
     */
    private ExperimentFlags(Builder builder) {
        enabled = builder.enabled;
        animated = builder.animated;
        hasPreview = builder.hasPreview;
        premium = builder.premium;
    }


    /** Builds ExperimentFlags objects.  */
    public static final class Builder {
        private String name;
        private boolean enabled;
        private boolean animated;
        private boolean hasPreview;
        private boolean premium;

        /**
         * Builders can only come from builder(), and every flag starts false until a setter
         * changes it.
         */
        private Builder() {
        }

        public ExperimentFlags build() {
            return new ExperimentFlags(this);
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setPremium(boolean premium) {
            this.premium = premium;
            return this;
        }

        public Builder setHasPreview(boolean hasPreview) {
            this.hasPreview = hasPreview;
            return this;
        }

        public Builder setAnimated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

    }

}
