// Stand-in for Facebook applinks (facebook-applinks 5.x AppLinkData): only the type is used
// (AppLinksHelper.create takes one and ignores it); no deferred link is ever fetched here.
package com.facebook.applinks;

public class AppLinkData {
}
