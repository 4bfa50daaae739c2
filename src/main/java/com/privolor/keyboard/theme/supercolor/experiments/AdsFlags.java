/*
 * Holds one set of ad switches and layout resource ids for the ads split experiment. Each named
 * variant is built once as a static constant through the private Builder; its chained setters fill
 * builder fields, and the private constructor copies some of them into the public fields under
 * different names. current() picks a split name and passes it to resolve(), which returns DEFAULT.
 * The name comes from the test split value held by WaveApp when isTestingMode() agrees, and from
 * the Firebase Remote Config key split_ads_testing otherwise. The returned object is a shared
 * static instance with public, non-final fields, so a write to one of them is seen by every later
 * caller of current().
 */
package com.privolor.keyboard.theme.supercolor.experiments;

import animated.wallpapers.future.clock.widget.R;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.keyboard.theme.supercolor.WaveApp;
import com.privolor.keyboard.theme.utils.StringUtils;

public class AdsFlags {
    // Default flags
    public static final AdsFlags DEFAULT = AdsFlags.builder()
            .setName("v0")
            .setFlagOne(true)
            .setFlagThree(false)
            .setLayoutFour(R.layout.admob_native_carousel)
            .setLayoutOne(R.layout.admob_native_carousel)
            .setLayoutThree(R.layout.admob_native_csa)
            .setLayoutTwo(R.layout.csa_settings)
            .setLayoutFive(R.layout.fragment_videocarousel_keyboards)
            .setLayoutSix(R.layout.fragment_videocarousel_themes)
            .setFlagFive(false)
            .setFlagSix(false)
            .setFlagFour(true)
            .build();

    private static final AdsFlags V1 = AdsFlags.builder()
            .setName("v1")
            .setFlagOne(true)
            .setFlagThree(false)
            .setLayoutFour(R.layout.admob_native_carousel)
            .setLayoutOne(R.layout.admob_native_carousel)
            .setLayoutThree(R.layout.admob_native_csa)
            .setLayoutTwo(R.layout.csa_settings)
            .setLayoutFive(R.layout.fragment_videocarousel_keyboards)
            .setLayoutSix(R.layout.fragment_videocarousel_themes)
            .setFlagFive(false)
            .setFlagSix(false)
            .setFlagFour(false)
            .build();

    /**
     * V2 is the only variant that passes admob_native_small to setLayoutThree, which becomes the
     * public layoutOne.
     */
    private static final AdsFlags V2 = AdsFlags.builder()
            .setName("v2")
            .setFlagOne(true)
            .setFlagThree(false)
            .setLayoutFour(R.layout.admob_native_small)
            .setLayoutOne(R.layout.admob_native_small)
            .setLayoutThree(R.layout.admob_native_small)
            .setLayoutTwo(R.layout.csa_settings)
            .setLayoutFive(R.layout.fragment_videocarousel_keyboards)
            .setLayoutSix(R.layout.fragment_videocarousel_themes)
            .setFlagFive(false)
            .setFlagSix(false)
            .setFlagFour(true)
            .build();

    private static final AdsFlags V3 = AdsFlags.builder()
            .setName("v3")
            .setFlagOne(false)
            .setFlagThree(true)
            .setLayoutFour(R.layout.admob_native_carousel)
            .setLayoutOne(R.layout.admob_native_carousel)
            .setLayoutThree(R.layout.admob_native_csa)
            .setLayoutTwo(R.layout.csa_settings)
            .setLayoutFive(R.layout.fragment_videocarousel_keyboards)
            .setLayoutSix(R.layout.fragment_videocarousel_themes)
            .setFlagFive(false)
            .setFlagSix(false)
            .setFlagFour(true)
            .build();

    /**
     * V4 uses the adbottom layouts and calls setFlagFive(true), which surfaces as the public
     * flagFour.
     */
    private static final AdsFlags V4 = AdsFlags.builder()
            .setName("v4")
            .setFlagOne(false)
            .setFlagThree(false)
            .setLayoutFour(R.layout.admob_native_carousel)
            .setLayoutOne(R.layout.admob_native_carousel)
            .setLayoutThree(R.layout.admob_native_csa)
            .setLayoutTwo(R.layout.csa_settings_adbottom)
            .setLayoutFive(R.layout.fragment_videocarousel_keyboards_adbottom)
            .setLayoutSix(R.layout.fragment_videocarousel_wallpapers_adbottom)
            .setFlagFive(true)
            .setFlagSix(false)
            .setFlagFour(false)
            .build();

    /**
     * V5 calls setFlagSix(true), which surfaces as the public flagThree; its layouts match V4.
     */
    private static final AdsFlags V5 = AdsFlags.builder()
            .setName("v5")
            .setFlagOne(false)
            .setFlagThree(false)
            .setLayoutFour(R.layout.admob_native_carousel)
            .setLayoutOne(R.layout.admob_native_carousel)
            .setLayoutThree(R.layout.admob_native_csa)
            .setLayoutTwo(R.layout.csa_settings_adbottom)
            .setLayoutFive(R.layout.fragment_videocarousel_keyboards_adbottom)
            .setLayoutSix(R.layout.fragment_videocarousel_wallpapers_adbottom)
            .setFlagFive(false)
            .setFlagSix(true)
            .setFlagFour(false)
            .build();

    // Public fields
    public boolean flagOne;
    /**
     * Filled from the builder's flagThree, because the builder has no setFlagTwo.
     */
    public boolean flagTwo;
    /**
     * Filled from the builder's flagSix.
     */
    public boolean flagThree;
    /**
     * Filled from the builder's flagFive, not from setFlagFour.
     */
    public boolean flagFour;
    /**
     * Layout resource id taken from the builder's layoutThree, not from setLayoutOne.
     */
    public int layoutOne;
    public int layoutTwo;

    /**
     * Reads the builder once, so later setter calls on the same builder do not reach an instance
     * that is already built.
     */
    private AdsFlags(Builder builder) {
        flagOne = builder.flagOne;
        flagTwo = builder.flagThree;
        flagThree = builder.flagSix;
        flagFour = builder.flagFive;
        this.layoutOne = builder.layoutThree;
        this.layoutTwo = builder.layoutTwo;
    }

    // Builder accessor
    public static Builder builder() {
        // Each call returns a fresh Builder whose booleans start false and whose ints start at 0
        // until set.
        return new Builder();
    }

    // Builder class
    public static final class Builder {
        private String name;
        private boolean flagOne;
        private boolean flagThree;
        private boolean flagSix;
        private boolean flagFive;
        private boolean flagFour;
        private int layoutOne;
        private int layoutFour;
        private int layoutThree;
        private int layoutTwo;
        private int layoutFive;
        private int layoutSix;

        private Builder() {
        }

        /**
         * Each setter stores its argument and returns this so calls can chain; setting the same
         * field twice keeps the last value.
         */
        public Builder setFlagOne(boolean flagOne) {
            this.flagOne = flagOne;
            return this;
        }

        public Builder setFlagThree(boolean flagThree) {
            this.flagThree = flagThree;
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

        public Builder setFlagFour(boolean flagFour) {
            this.flagFour = flagFour;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setLayoutOne(int layoutOne) {
            this.layoutOne = layoutOne;
            return this;
        }

        public Builder setLayoutThree(int layoutThree) {
            this.layoutThree = layoutThree;
            return this;
        }

        public Builder setLayoutFour(int layoutFour) {
            this.layoutFour = layoutFour;
            return this;
        }

        public Builder setLayoutTwo(int layoutTwo) {
            this.layoutTwo = layoutTwo;
            return this;
        }

        public Builder setLayoutFive(int layoutFive) {
            this.layoutFive = layoutFive;
            return this;
        }

        public Builder setLayoutSix(int layoutSix) {
            this.layoutSix = layoutSix;
            return this;
        }

        /**
         * Can be called more than once; each call makes a new AdsFlags from the builder's values
         * at that moment.
         */
        public AdsFlags build() {
            return new AdsFlags(this);
        }
    }

    // Get current split flags
    public static AdsFlags current() {
        // The test value overrides Remote Config only when isTestingMode() is true; otherwise the
        // live Remote Config string for split_ads_testing is used.
        String name = isTestingMode()
                ? WaveApp.getTestSplitValue()
                : FirebaseRemoteConfig.getInstance().getString("split_ads_testing");
        return resolve(name);
    }

    // Every split name currently resolves to the default flags
    private static AdsFlags resolve(String splitName) {
        return DEFAULT;
    }

    /**
     * True only if the test split key is non-empty, equals split_ads_testing and the test split
     * value is non-empty. For example, key rc_split12 with value v2 gives false here, so a test
     * value set for another experiment never switches this one.
     */
    private static boolean isTestingMode() {
        String key = WaveApp.getTestSplitKey();
        if (StringUtils.isNotEmpty(key)) {
            // Putting the literal on the left means a null key gives false rather than an
            // exception.
            if ("split_ads_testing".equals(key)) {
                if (StringUtils.isNotEmpty(WaveApp.getTestSplitValue())) {
                    return true;
                }
            }
        }
        return false;
    }
}
