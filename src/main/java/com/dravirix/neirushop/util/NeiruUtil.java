/*
 * Gathers app-wide values: session, location and environment settings read from PreferencesUtil,
 * identification strings for HTTP headers, a persistent device token, and API host addresses.
 * Login state rests on access_token and session_id together; clearLoginInfo overwrites those plus
 * the user and shop ids, and switchEnv flips the app_env_key value that isProduction reads.
 */
package com.dravirix.neirushop.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dravirix.neirushop.NeiruApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.UUID;

public class NeiruUtil {

    /**
     * Joins every line of the build_version asset with no separators; returns an empty string when
     * context is null or the asset cannot be read.
     */
    public static String getGitCommitVersion(Context context) {
        StringBuilder sb = new StringBuilder();
        if (context == null) {
            return sb.toString();
        }
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open("build_version"));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    // 获取UserAgent
    public static String getUserAgent(Context context) {

        StringBuffer sb = new StringBuffer();
        // Produces, for example, NeiruShop/1.2.0 (MallShop_Android;Android 28), where 28 is the
        // SDK level rather than the release name.
        sb.append("NeiruShop").append("/").append(AndroidUtil.getAppVersionName(context)).append(" (").append("MallShop_Android;").append("Android ").append(Build.VERSION.SDK_INT).append(")");

        return sb.toString();
    }

    // 获取APPAgent
    public static String getAPPAgent(Context context) {
        StringBuffer sb = new StringBuffer();
        sb.append("NeiruShop").append("/").append(AndroidUtil.getAppVersionName(context));
        return sb.toString();
    }

    public static String getAccessToken() {

        return PreferencesUtil.getString("access_token", "");
    }

    public static String getSessionId() {

        return PreferencesUtil.getString("session_id", "");
    }

    public static String getUserPhoneNumber() {
        return PreferencesUtil.getString("mobile", "");
    }

    /**
     * Returns the stored token when present; otherwise derives one, saves it under device_token
     * and returns it, so later calls reuse the same value.
     */
    public static String getDeviceToken() {
        String token = PreferencesUtil.getString("device_token", "");
        if (TextUtils.isEmpty(token)) {
            try {
                TelephonyManager tm = (TelephonyManager) NeiruApplication.getContext()
                        .getSystemService(Context.TELEPHONY_SERVICE);

                // Concatenating with an empty string turns a null id into the text null, so the
                // hashCode calls below never hit a null reference.
                final String tmDevice = "" + tm.getDeviceId();
                final String tmSerial = "" + tm.getSimSerialNumber();
                final String androidId = ""
                        + Settings.Secure.getString(NeiruApplication.getContext()
                                .getContentResolver(), Settings.Secure.ANDROID_ID);

                // The UUID's high 64 bits come from the Android ID hash and its low bits from the
                // device id and SIM serial hashes, so the same inputs give the same token.
                UUID deviceUuid = new UUID(androidId.hashCode(),
                        ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
                token = deviceUuid.toString();

            } catch (Exception e) {
                // Any failure, such as the telephony service being unavailable or phone-state
                // access being denied, falls back to a random UUID, which is then stored like a
                // derived one.
                token = UUID.randomUUID().toString();
            }
            PreferencesUtil.saveString("device_token", token);

        }
        return token;
    }

    // 获取经纬度
    public static float getLongitude() {
        // -1 is returned when no longitude has been stored; getLatitude uses the same default.
        return PreferencesUtil.getFloat("longitude", -1);
    }

    public static float getLatitude() {
        return PreferencesUtil.getFloat("latitude", -1);
    }

    /**
     * Both values must be non-empty; a token without a session id counts as logged out.
     */
    public static boolean isLogin() {
        return !TextUtils.isEmpty(NeiruUtil.getAccessToken()) && !TextUtils.isEmpty(NeiruUtil.getSessionId());
    }

    public static void clearLoginInfo() {
        PreferencesUtil.saveString("access_token", null);
        PreferencesUtil.saveString("session_id", null);
        PreferencesUtil.saveString("login_user_id", null);
        PreferencesUtil.saveString("login_shop_id", null);
    }

    /**
     * Toggles between the two environments; with no key stored isProduction is false, so the first
     * call selects production.
     */
    public static void switchEnv() {
        String envKey = null;
        if (isProduction()) {
            envKey = "testing";
        } else {
            envKey = "production";
        }
        PreferencesUtil.saveString("app_env_key", envKey);
    }

    public static Boolean isProduction() {
        // Any value other than exactly production, including no value, counts as the testing
        // environment.
        String env = PreferencesUtil.getString("app_env_key");
        return "production".equals(env);
    }

    public static String getOldApiHost() { // 老服务器地址
        if (isProduction()) {
            // 生产环境
        } else {
            // 测试环境
        }
        return "https://api.mall.example/";
    }

    public static String getNewApiHost() { // 新服务器地址
        if (isProduction()) {
            // 生产环境
        } else {
            // 测试环境
        }

        return "https://mp.mall.example/api/";
    }

    public static String getHtmlHost() { // H5 地址
        if (isProduction()) {
            // 生产环境
        } else {
            // 测试环境
        }
        return "https://mp.mall.example/b/dist/#!/";
    }
}
