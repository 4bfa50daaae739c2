/*
 * Immutable pair of ad identifiers built through a fluent builder. DEFAULT is built with no
 * setters called, so both of its fields are null.
 */
package com.privolor.keyboard.theme.supercolor.ads;

public class AdUnitIds {
    public static final AdUnitIds DEFAULT = newBuilder().build();
    /**
     * BannerAdManager uses this as the placement label in banner analytics events.
     */
    public final String primaryId;
    public final String networkId;

    public static Builder newBuilder(){ return new Builder(); }
    private AdUnitIds(Builder adUnitIdsBuilder) {
        this.primaryId = adUnitIdsBuilder.primaryId;
        this.networkId = adUnitIdsBuilder.networkId;
    }

    public static final class Builder{
        private String primaryId;
        private String networkId;

        private Builder() { }

        public Builder setPrimaryId(String primaryId) {
            this.primaryId = primaryId;
            return this;
        }

        public Builder setNetworkId(String networkId) {
            this.networkId = networkId;
            return this;
        }

        public AdUnitIds build(){
            return new AdUnitIds(this);
        }
    }
}
