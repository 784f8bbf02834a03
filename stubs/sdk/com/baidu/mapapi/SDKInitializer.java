// Stand-in for the Baidu Map SDK's initializer: marks the SDK ready; MapView requires it.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context sContext;

    public static void initialize(Context context) {
        if (sContext == null) {
            sContext = context.getApplicationContext();
        }
    }

    public static boolean isInitialized() {
        return sContext != null;
    }
}
