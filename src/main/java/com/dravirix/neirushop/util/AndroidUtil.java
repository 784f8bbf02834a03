package com.dravirix.neirushop.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

/**
 * Helpers around activities, the status bar and the app's version.
 */
public class AndroidUtil {

    /**
     * Does nothing for a null intent, which the newIntent helpers return for a null context.
     */
    public static void startActivity(Activity activity, Intent intent) {
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty name rather than null when the package is not found.
            return "";
        }
    }

    /**
     * Dark status bar icons on a light background when light is true (Android 6.0 and up).
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // Keeps the other flags and changes only the light status bar bit.
            int flags = decor.getSystemUiVisibility();
            if (light) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    /**
     * Meizu's Flyme names itself in the build's display id.
     */
    public static boolean isFlymeDevice() {
        // String.valueOf turns a null DISPLAY into "null" instead of throwing.
        return String.valueOf(Build.DISPLAY).toLowerCase().contains("flyme");
    }
}
