/*
 * Holds a layout id and six switches for the call-end dialog experiment. Variants V0 through V4
 * are built once as static constants through the private Builder. DEFAULT refers to the same
 * instance as V4, which uses the big-icons dialog layout with flagOne and flagFive set. current()
 * reads the Remote Config key rc_split_theme_08 and passes that string to resolve(), which returns
 * DEFAULT. The constructor copies every builder field except name into the public field of the
 * same name.
 */
package com.privolor.keyboard.theme.supercolor.experiments;

import animated.wallpapers.future.clock.widget.R;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class CallEndFlags {
    /**
     * V0 is the baseline with the standard dialog and all six flags false; the later variants
     * change flagOne, flagThree, flagFive or the layout.
     */
    private static final CallEndFlags V0 = CallEndFlags.builder()
            .setName("v0")
            .setLayoutId(R.layout.dialog_call_end)
            .setFlagOne(false)
            .setFlagTwo(false)
            .setFlagThree(false)
            .setFlagFour(false)
            .setFlagFive(false)
            .setFlagSix(false)
            .build();

    private static final CallEndFlags V1 = CallEndFlags.builder()
            .setName("v1")
            .setLayoutId(R.layout.dialog_call_end)
            .setFlagOne(false)
            .setFlagTwo(false)
            .setFlagThree(true)
            .setFlagFour(false)
            .setFlagFive(false)
            .setFlagSix(false)
            .build();

    private static final CallEndFlags V2 = CallEndFlags.builder()
            .setName("v2")
            .setLayoutId(R.layout.dialog_call_end)
            .setFlagOne(false)
            .setFlagTwo(false)
            .setFlagThree(true)
            .setFlagFour(false)
            .setFlagFive(true)
            .setFlagSix(false)
            .build();

    /**
     * V3 is the only variant that combines the big-icons layout with flagThree set.
     */
    private static final CallEndFlags V3 = CallEndFlags.builder()
            .setName("v3")
            .setLayoutId(R.layout.dialog_call_end_big_icons)
            .setFlagOne(true)
            .setFlagTwo(false)
            .setFlagThree(true)
            .setFlagFour(false)
            .setFlagFive(false)
            .setFlagSix(false)
            .build();

    /**
     * DEFAULT is assigned this very object, so V4 and DEFAULT are one instance and share its
     * public fields.
     */
    private static final CallEndFlags V4 = CallEndFlags.builder()
            .setName("")
            .setLayoutId(R.layout.dialog_call_end_big_icons)
            .setFlagOne(true)
            .setFlagTwo(false)
            .setFlagThree(false)
            .setFlagFour(false)
            .setFlagFive(true)
            .setFlagSix(false)
            .build();

    // Default flags
    public static final CallEndFlags DEFAULT = V4;

    // Public fields
    public int layoutId;
    public boolean flagOne;
    /**
     * No variant here sets flagTwo, flagFour or flagSix, so they are false in every instance this
     * class builds.
     */
    public boolean flagTwo;
    public boolean flagThree;
    public boolean flagFour;
    public boolean flagFive;
    public boolean flagSix;

    /**
     * Copies the values, so reusing a Builder after build() does not change flags that are already
     * built.
     */
    private CallEndFlags(Builder builder) {
        layoutId = builder.layoutId;
        flagOne = builder.flagOne;
        flagTwo = builder.flagTwo;
        flagThree = builder.flagThree;
        flagFour = builder.flagFour;
        flagFive = builder.flagFive;
        flagSix = builder.flagSix;
    }

    // Builder accessor
    public static Builder builder() {
        // A fresh builder has every flag false and layoutId 0; a variant that skipped setLayoutId
        // would carry 0, which Android never uses as a valid resource id.
        return new Builder();
    }

    // Builder class
    public static final class Builder {
        private String name;
        private int layoutId;
        private boolean flagOne;
        private boolean flagTwo;
        private boolean flagThree;
        private boolean flagFour;
        private boolean flagFive;
        private boolean flagSix;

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

        public Builder setFlagSix(boolean flagSix) {
            this.flagSix = flagSix;
            return this;
        }

        public Builder setFlagFive(boolean flagFive) {
            this.flagFive = flagFive;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public CallEndFlags build() {
            return new CallEndFlags(this);
        }
    }

    // Get current split flags
    public static CallEndFlags current() {
        // Uses the default FirebaseRemoteConfig singleton, so the value read is whatever was last
        // activated there; nothing here fetches or activates new values.
        FirebaseRemoteConfig rc = FirebaseRemoteConfig.getInstance();
        String name = rc.getString("rc_split_theme_08");
        return resolve(name);
    }

    // Every split name currently resolves to the default flags
    private static CallEndFlags resolve(String splitName) {
        return DEFAULT;
    }
}
