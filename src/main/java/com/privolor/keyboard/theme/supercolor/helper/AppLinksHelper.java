/*
 * Holds no state; create ignores its AppLinkData and returns a new empty instance.
 */
package com.privolor.keyboard.theme.supercolor.helper;

import com.facebook.applinks.AppLinkData;

public class AppLinksHelper {
    public AppLinksHelper() {
    }

    public static AppLinksHelper create(AppLinkData appLinkData) {
        return new AppLinksHelper();
    }


}
