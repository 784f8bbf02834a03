/*
 * Sends a Google Analytics appview hit through the shared EasyTracker, after setting the tracker's
 * "&cd" field to the given text.
 */
package com.dravirix.neirushop.util;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class GoogleAnalyticsUtil {
    public static void sentData(Context context, String data){
        EasyTracker easyTracker= EasyTracker.getInstance(context);
        // MapBuilder.createAppView() will map to a hit type of 'appview'.
        easyTracker.set("&cd", data);
        easyTracker.send(MapBuilder.createAppView().build());
    }
}
