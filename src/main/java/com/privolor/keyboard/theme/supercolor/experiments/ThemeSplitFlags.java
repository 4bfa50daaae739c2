/*
 * Holds two switches for the theme split experiment read from the Remote Config key
 * rc_split_theme_01. DEFAULT is the v0 variant, with both flags false. current() reads the key and
 * passes the string to resolve(), which returns DEFAULT.
 */
package com.privolor.keyboard.theme.supercolor.experiments;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class ThemeSplitFlags {
    public static final ThemeSplitFlags DEFAULT = ThemeSplitFlags.builder()
            .setName("v0")
            .setFlagOne(false)
            .setFlagTwo(false)
            .build();

    /**
     * V1 and V2 each turn on exactly one of the two flags, and no variant turns on both.
     */
    private static final ThemeSplitFlags V1 = ThemeSplitFlags.builder()
            .setName("v1")
            .setFlagOne(true)
            .setFlagTwo(false)
            .build();

    private static final ThemeSplitFlags V2 = ThemeSplitFlags.builder()
            .setName("v2")
            .setFlagOne(false)
            .setFlagTwo(true)
            .build();

    // Public fields
    public boolean flagOne;
    public boolean flagTwo;

    /**
     * Copies both flags; the builder's name is not kept.
     */
    private ThemeSplitFlags(Builder builder) {
        flagOne = builder.flagOne;
        flagTwo = builder.flagTwo;
    }

    // Builder accessor
    public static Builder builder() {
        // A fresh builder starts with both flags false.
        return new Builder();
    }

    // Builder class
    public static final class Builder {
        private String name;
        private boolean flagOne;
        private boolean flagTwo;

        private Builder() {
        }

        /**
         * Each setter stores its argument and returns this so calls can chain.
         */
        public Builder setFlagOne(boolean flagOne) {
            this.flagOne = flagOne;
            return this;
        }

        public Builder setFlagTwo(boolean flagTwo) {
            this.flagTwo = flagTwo;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public ThemeSplitFlags build() {
            return new ThemeSplitFlags(this);
        }
    }

    // Get current split flags
    public static ThemeSplitFlags current() {
        FirebaseRemoteConfig rc = FirebaseRemoteConfig.getInstance();
        String name = rc.getString("rc_split_theme_01");
        return resolve(name);
    }

    // Every split name currently resolves to the default flags
    private static ThemeSplitFlags resolve(String splitName) {
        return DEFAULT;
    }
}
