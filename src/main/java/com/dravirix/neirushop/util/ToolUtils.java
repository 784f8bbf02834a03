/*
 * Two helpers: a static one builds a device identifier string from telephony and secure-settings
 * values, and an instance one maps a month number to its localized name from string resources.
 */
package com.dravirix.neirushop.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dravirix.neirushop.R;

import java.util.UUID;

public class ToolUtils {

    public static String generateDeviceToken(Context cxt) {
        TelephonyManager tm = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice, tmSerial, androidId;
        // Concatenating with an empty string turns a null result into the text "null", so the
        // hashCode calls below always have a string.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(cxt.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The Android ID hash forms the high 64 bits; the device ID hash, shifted left 32, is ORed
        // with the SIM serial hash to form the low 64 bits. The same three inputs always give the
        // same UUID string.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }

    /**
     * Months 1 (January) through 12 map to their string resources; any other value, such as 0 or
     * 13, returns an empty string. The method is not static, so it needs an instance.
     */
    public String getMonth(int month, Context cxt) {
        String strMonth = "";
        if (month == 1) {
            strMonth = cxt.getString(R.string.item_january);
        } else if (month == 2) {
            strMonth = cxt.getString(R.string.item_february);
        } else if (month == 3) {
            strMonth = cxt.getString(R.string.item_march);
        } else if (month == 4) {
            strMonth = cxt.getString(R.string.item_april);
        } else if (month == 5) {
            strMonth = cxt.getString(R.string.item_may);
        } else if (month == 6) {
            strMonth = cxt.getString(R.string.item_june);
        } else if (month == 7) {
            strMonth = cxt.getString(R.string.item_july);
        } else if (month == 8) {
            strMonth = cxt.getString(R.string.item_august);
        } else if (month == 9) {
            strMonth = cxt.getString(R.string.item_september);
        } else if (month == 10) {
            strMonth = cxt.getString(R.string.item_october);
        } else if (month == 11) {
            strMonth = cxt.getString(R.string.item_november);
        } else if (month == 12) {
            strMonth = cxt.getString(R.string.item_december);
        }
        return strMonth;
    }
}
