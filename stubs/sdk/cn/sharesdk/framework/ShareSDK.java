// Stand-in for ShareSDK's entry class: no share service is rebuilt, so there is nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
