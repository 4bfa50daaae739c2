/*
 * Picks one of two fixed premium-screen variants from a Firebase Remote Config string.
 * fromRemoteConfig reads the "experimentPremiumAppScreen" key, and parse matches that text against
 * each variant's name. It returns the shared static instance rather than a new object. "v0" turns
 * the premium screen on, "v1" turns it off, and any other value falls back to "v0".
 */
package com.privolor.keyboard.theme.supercolor.experiments;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class PremiumScreenConfig {
    public static final PremiumScreenConfig VARIANT_V0;
    public static final PremiumScreenConfig VARIANT_V1;

    static {
        VARIANT_V0 = builder()
                .setName("v0")
                .setPremiumEnabled(true)
                .build();

        VARIANT_V1 = builder()
                .setName("v1")
                .setPremiumEnabled(false)
                .build();
    }

    public String name;
    public boolean premiumEnabled;

    public static PremiumScreenConfig fromRemoteConfig() {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Uses whatever value Remote Config currently has active for the key, so the result can
        // change after a fetch is activated.
        return parse(firebaseRemoteConfig.getString("experimentPremiumAppScreen"));
    }

    private static PremiumScreenConfig parse(String name) {
        // equals is called on the variant's own name, so a null argument just fails both checks
        // and ends at the fallback. For example, "v1" returns VARIANT_V1 with premiumEnabled
        // false.
        if (VARIANT_V0.name.equals(name)) {
            return VARIANT_V0;
        }
        else if (VARIANT_V1.name.equals(name)) {
            return VARIANT_V1;
        }

        // Unknown values fall back to the first variant.
        return VARIANT_V0;
    }

    public static Builder builder() {
        return new Builder();
    }

    private PremiumScreenConfig(Builder builder) {
        name = builder.name;
        premiumEnabled = builder.premiumEnabled;
    }


    /** Builds PremiumScreenConfig objects.  */
    public static final class Builder {
        private String name;
        private boolean premiumEnabled;

        private Builder() {
        }

        public PremiumScreenConfig build() {
            return new PremiumScreenConfig(this);
        }

        public Builder setPremiumEnabled(boolean premiumEnabled) {
            this.premiumEnabled = premiumEnabled;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

    }
}
