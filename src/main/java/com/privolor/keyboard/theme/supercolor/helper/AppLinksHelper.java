package com.privolor.keyboard.theme.supercolor.helper;

import com.facebook.applinks.a;

public class AppLinksHelper {
    public AppLinksHelper() {
    }

    public static AppLinksHelper create(a appLinkData) {
        return new AppLinksHelper();
    }


}
