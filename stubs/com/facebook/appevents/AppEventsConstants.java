// Stand-in for Facebook app events (facebook-core 5.x): the parameter name constant the app uses.
package com.facebook.appevents;

public class AppEventsConstants {
    public static final String EVENT_PARAM_CURRENCY = "fb_currency";
}
