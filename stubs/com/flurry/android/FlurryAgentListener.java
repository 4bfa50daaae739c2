// Stand-in for Flurry Analytics (flurry-analytics 12.x FlurryAgentListener): the session listener type.
package com.flurry.android;

public interface FlurryAgentListener {
}
