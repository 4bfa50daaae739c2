/*
 * Holds four switches for the rc_split12 experiment. The private constructor moves the builder
 * values into public fields under different names. current() takes its split name from WaveApp's
 * test split value when isTestingMode() agrees, and from Remote Config otherwise, then passes the
 * name to resolve(), which returns DEFAULT. DEFAULT is the V2 instance.
 */
package com.privolor.keyboard.theme.supercolor.experiments;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.keyboard.theme.supercolor.WaveApp;
import com.privolor.keyboard.theme.utils.StringUtils;

public class Split12Flags {
    /**
     * With the constructor's mapping, V1 ends up with flagOne true, flagTwo true (from
     * setFlagThree) and flagFour false, because setFlagTwo is never called.
     */
    private static final Split12Flags V1 = Split12Flags.builder()
            .setName("v1")
            .setFlagOne(true)
            .setFlagThree(true)
            .setFlagFour(false)
            .build();

    /**
     * V2 is the only variant that calls setFlagTwo, and that value becomes the public flagFour.
     */
    private static final Split12Flags V2 = Split12Flags.builder()
            .setName("v2")
            .setFlagOne(true)
            .setFlagThree(false)
            .setFlagFour(false)
            .setFlagTwo(true)
            .build();

    private static final Split12Flags V0 = Split12Flags.builder()
            .setName("v0")
            .setFlagOne(false)
            .setFlagThree(false)
            .setFlagFour(false)
            .build();

    /**
     * Tracing V2 through the constructor gives flagOne true, flagTwo false, flagThree false and
     * flagFour true.
     */
    public static final Split12Flags DEFAULT = V2;

    // Public fields
    public boolean flagOne;
    public boolean flagTwo;
    public boolean flagThree;
    public boolean flagFour;

    /**
     * flagOne maps straight across. The builder's flagThree goes to flagTwo, its flagFour goes to
     * flagThree, and its flagTwo goes to flagFour.
     */
    private Split12Flags(Builder builder) {
        String name = builder.name;
        flagOne = builder.flagOne;
        flagTwo = builder.flagThree;
        flagThree = builder.flagFour;
        flagFour = builder.flagTwo;
    }

    // Builder accessor
    public static Builder builder() {
        // A fresh builder starts with all flags false.
        return new Builder();
    }

    // Builder class
    public static final class Builder {
        private String name;
        private boolean flagOne;
        private boolean flagThree;
        private boolean flagFour;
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

        public Builder setFlagThree(boolean flagThree) {
            this.flagThree = flagThree;
            return this;
        }

        public Builder setFlagFour(boolean flagFour) {
            this.flagFour = flagFour;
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

        public Split12Flags build() {
            return new Split12Flags(this);
        }
    }

    // Get current split flags
    public static Split12Flags current() {
        // The test value is used only when isTestingMode() holds; otherwise the live Remote Config
        // string for rc_split12 is read.
        String name = isTestingMode()
                ? WaveApp.getTestSplitValue()
                : FirebaseRemoteConfig.getInstance().getString("rc_split12");
        Split12Flags split = resolve(name);
        return split;
    }

    // Every split name currently resolves to the default flags
    private static Split12Flags resolve(String splitName) {
        return DEFAULT;
    }

    /**
     * True only if the test split key is non-empty, equals rc_split12 and the test value is
     * non-empty. For example, key split_ads_testing gives false here, whatever the test value is.
     */
    private static boolean isTestingMode() {
        String key = WaveApp.getTestSplitKey();
        if (StringUtils.isNotEmpty(key)) {
            if ("rc_split12".equals(key)) {
                if (StringUtils.isNotEmpty(WaveApp.getTestSplitValue())) {
                    return true;
                }
            }
        }
        return false;
    }
}
