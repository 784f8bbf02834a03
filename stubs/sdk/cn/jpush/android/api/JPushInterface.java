// Stand-in for JPush's JPushInterface: keeps the stopped flag, answers alias requests, and lets a test deliver a custom message.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Set;

public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String TAG = "JPush";
    private static final String PREF = "jpush";
    private static final String KEY_STOPPED = "push_stopped";

    private static boolean sDebug;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    /**
     * Only logs here, unlike the real JPushInterface, whose init starts the push service.
     */
    public static void init(Context context) {
        log("init " + context.getPackageName());
    }

    public static void stopPush(Context context) {
        setStopped(context, true);
    }

    public static void resumePush(Context context) {
        setStopped(context, false);
    }

    public static boolean isPushStopped(Context context) {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getBoolean(KEY_STOPPED, false);
    }

    public static void onResume(Context context) {
        log("onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        log("onPause " + context.getClass().getSimpleName());
    }

    /**
     * Only logs here: the builder is dropped, unlike JPush, which uses it to style notifications
     * with that id.
     */
    public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
        log("notification builder " + id);
    }

    /** Always succeeds: the callback gets code 0 on the main Looper. */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        log("alias " + alias);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }

    /**
     * For tests and the start example: delivers a custom message the way the push service does, as a
     * broadcast to the app's package. Returns false (nothing sent) while push is stopped.
     */
    public static boolean deliverCustomMessage(Context context, String message, String extrasJson) {
        if (isPushStopped(context)) {
            return false;
        }
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_EXTRA, extrasJson);
        context.sendBroadcast(intent);
        return true;
    }

    private static void setStopped(Context context, boolean stopped) {
        log(stopped ? "stopPush" : "resumePush");
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putBoolean(KEY_STOPPED, stopped).commit();
    }

    private static void log(String message) {
        if (sDebug) {
            Log.d(TAG, message);
        }
    }
}
