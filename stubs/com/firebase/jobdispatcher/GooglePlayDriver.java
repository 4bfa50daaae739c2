// Stand-in for Firebase JobDispatcher (0.8.x GooglePlayDriver): no Play services here; it only holds the
// context the dispatcher starts job services with.
package com.firebase.jobdispatcher;

import android.content.Context;

public final class GooglePlayDriver {
    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }
}
