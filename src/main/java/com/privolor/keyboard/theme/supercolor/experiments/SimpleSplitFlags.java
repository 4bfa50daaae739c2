/*
 * Holds one on/off switch for the split experiment read from the Remote Config key
 * rc_split_theme_02. V0 is off and V1 is on. DEFAULT refers to the V1 instance, so enabled is true
 * in it. current() reads the key and passes the string to resolve(), which returns DEFAULT.
 */
package com.privolor.keyboard.theme.supercolor.experiments;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class SimpleSplitFlags {
    private static final SimpleSplitFlags V0 = SimpleSplitFlags.builder()
            .setName("v0")
            .setEnabled(false)
            .build();

    private static final SimpleSplitFlags V1 = SimpleSplitFlags.builder()
            .setName("v1")
            .setEnabled(true)
            .build();

    // Default flags
    public static final SimpleSplitFlags DEFAULT = V1;

    // Public fields
    public boolean enabled;

    /**
     * Copies only enabled; the builder's name stays on the builder.
     */
    private SimpleSplitFlags(Builder builder) {
        enabled = builder.enabled;
    }

    // Builder accessor
    public static Builder builder() {
        // A fresh builder starts with enabled false until setEnabled is called.
        return new Builder();
    }

    // Builder class
    public static final class Builder {
        private String name;
        private boolean enabled;

        private Builder() {
        }

        /**
         * Each setter stores its argument and returns this so calls can chain.
         */
        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public SimpleSplitFlags build() {
            return new SimpleSplitFlags(this);
        }
    }

    // Get current split flags
    public static SimpleSplitFlags current() {
        FirebaseRemoteConfig rc = FirebaseRemoteConfig.getInstance();
        String name = rc.getString("rc_split_theme_02");
        return resolve(name);
    }

    // Every split name currently resolves to the default flags
    private static SimpleSplitFlags resolve(String splitName) {
        return DEFAULT;
    }
}
