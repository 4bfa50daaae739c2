/*
 * Holds one switch and a loading-screen layout id for the start-button experiment. Four variants,
 * built once as static constants, cover each pairing of flagOne with the main_loading_v1 and
 * main_loading_v2 layouts. DEFAULT is the variant named v1, with flagOne false and layout
 * main_loading_v2. current() reads the Remote Config key ui_start_buttons and passes it to
 * resolve(), which returns DEFAULT.
 */
package com.privolor.keyboard.theme.supercolor.experiments;

import animated.wallpapers.future.clock.widget.R;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class StartButtonFlags {
    private static final StartButtonFlags V0 = builder()
            .setName("v0")
            .setFlagOne(false)
            .setLayoutId(R.layout.main_loading_v1)
            .build();

    public static final StartButtonFlags DEFAULT = builder()
            .setName("v1")
            .setFlagOne(false)
            .setLayoutId(R.layout.main_loading_v2)
            .build();

    private static final StartButtonFlags V2 = builder()
            .setName("v2")
            .setFlagOne(true)
            .setLayoutId(R.layout.main_loading_v1)
            .build();

    private static final StartButtonFlags V3 = builder()
            .setName("v3")
            .setFlagOne(true)
            .setLayoutId(R.layout.main_loading_v2)
            .build();

    // Public fields
    public boolean flagOne;
    /**
     * Layout resource id; it stays 0 if setLayoutId was never called on the builder.
     */
    public int layoutId;

    /**
     * Copies flagOne and layoutId; the builder's name is not kept.
     */
    private StartButtonFlags(Builder builder) {
        flagOne = builder.flagOne;
        layoutId = builder.layoutId;
    }

    // Builder accessor
    public static Builder builder() {
        // A fresh builder starts with flagOne false and layoutId 0.
        return new Builder();
    }

    // Builder class
    public static final class Builder {
        private String name;
        private boolean flagOne;
        private int layoutId;

        private Builder() {
        }

        /**
         * Each setter stores its argument and returns this so calls can chain.
         */
        public Builder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setFlagOne(boolean flagOne) {
            this.flagOne = flagOne;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public StartButtonFlags build() {
            return new StartButtonFlags(this);
        }
    }

    // Get current split flags
    public static StartButtonFlags current() {
        // Reads the live Remote Config string; nothing here fetches new values.
        FirebaseRemoteConfig rc = FirebaseRemoteConfig.getInstance();
        String name = rc.getString("ui_start_buttons");
        return resolve(name);
    }

    // Every split name currently resolves to the default flags
    private static StartButtonFlags resolve(String splitName) {
        return DEFAULT;
    }
}
