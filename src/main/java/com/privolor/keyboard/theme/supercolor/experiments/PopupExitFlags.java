/*
 * Holds a name and three switches for the exit popup experiment. Five variants are built once as
 * static constants through the private Builder. The public DEFAULT is the variant named v3, and it
 * has every flag set. current() reads the Remote Config key popup_exit_complex_3 and passes that
 * string to resolve(), which returns DEFAULT.
 */
package com.privolor.keyboard.theme.supercolor.experiments;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class PopupExitFlags {
    private static final PopupExitFlags V0 = PopupExitFlags.builder()
            .setName("v0")
            .setFlagOne(false)
            .setFlagTwo(false)
            .setFlagThree(false)
            .setFlagFour(false)
            .build();

    /**
     * V1 sets the first three flags; with the constructor's copy, its public fields match DEFAULT
     * apart from the name.
     */
    private static final PopupExitFlags V1 = PopupExitFlags.builder()
            .setName("v1")
            .setFlagOne(true)
            .setFlagTwo(true)
            .setFlagThree(true)
            .setFlagFour(false)
            .build();

    private static final PopupExitFlags V2 = PopupExitFlags.builder()
            .setName("v2")
            .setFlagOne(false)
            .setFlagTwo(true)
            .setFlagThree(true)
            .setFlagFour(false)
            .build();

    /**
     * Declared between V2 and V4. Static fields initialize in textual order, but none of these
     * constants refers to another, so the order does not change their values.
     */
    public static final PopupExitFlags DEFAULT = PopupExitFlags.builder()
            .setName("v3")
            .setFlagOne(true)
            .setFlagTwo(true)
            .setFlagThree(true)
            .setFlagFour(true)
            .build();

    private static final PopupExitFlags V4 = PopupExitFlags.builder()
            .setName("v4")
            .setFlagOne(false)
            .setFlagTwo(true)
            .setFlagThree(true)
            .setFlagFour(true)
            .build();

    // Public fields
    public String name;
    public boolean flagOne;
    public boolean flagTwo;
    public boolean flagThree;

    /**
     * Keeps the builder's name on the instance, so a caller can tell which variant it received;
     * for example, DEFAULT.name is v3.
     */
    private PopupExitFlags(Builder builder) {
        name = builder.name;
        flagOne = builder.flagOne;
        flagTwo = builder.flagTwo;
        flagThree = builder.flagThree;
    }

    // Builder accessor
    public static Builder builder() {
        // A fresh builder starts with a null name and all flags false.
        return new Builder();
    }

    // Builder class
    public static final class Builder {
        private String name;
        private boolean flagOne;
        private boolean flagTwo;
        private boolean flagThree;
        private boolean flagFour;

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

        public Builder setFlagThree(boolean flagThree) {
            this.flagThree = flagThree;
            return this;
        }

        public Builder setFlagFour(boolean flagFour) {
            this.flagFour = flagFour;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public PopupExitFlags build() {
            return new PopupExitFlags(this);
        }
    }

    // Get current split flags
    public static PopupExitFlags current() {
        // Reads the live Remote Config string; nothing here fetches new values.
        FirebaseRemoteConfig rc = FirebaseRemoteConfig.getInstance();
        String name = rc.getString("popup_exit_complex_3");
        return resolve(name);
    }

    // Every split name currently resolves to the default flags
    private static PopupExitFlags resolve(String splitName) {
        return DEFAULT;
    }
}
