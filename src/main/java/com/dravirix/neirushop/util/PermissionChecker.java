/*
 * Wraps Android runtime permission checks for an Activity in two modes: one permission reported
 * through SimpleCallback, or a batch reported as a permission-to-result map through Callback. Each
 * check resets the pending list, then grants at once below Android 6.0 or when already held, hands
 * control back to the caller when a rationale should be shown, or requests the missing
 * permissions. After a rationale the caller invokes requestPermissionAfterChecked, and the
 * Activity must forward its onRequestPermissionsResult here so the stored callback receives the
 * outcome and is then dropped.
 */
package com.dravirix.neirushop.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionChecker {
    /**
     * Marks requests made by this class; onRequestPermissionsResult ignores results carrying any
     * other code.
     */
    private static final int REQUEST_CODE = 10086;

    /**
     * Permissions still missing after the latest check; requestPermissionAfterChecked requests
     * exactly these.
     */
    private List<String> mPermissionList = new ArrayList<>();
    private List<String> mNeedExplainPermList = new ArrayList<>();
    /**
     * Collects batch outcomes: entries for already-held permissions from check, then the system's
     * results merged in later.
     */
    private Map<String, Integer> mRequestPermResultMap = new HashMap<>();

    private SimpleCallback mSimpleCallback;
    private Callback mCallback;

    public interface SimpleCallback {
        void onPermissionGranted(@NonNull String permission);

        void onShouldShowRequestPermissionRationale(@NonNull Activity activity, @NonNull String permission);

        void onPermissionRejected(@NonNull String permission);
    }

    public interface Callback {
        void onShouldShowRequestPermissionRationale(@NonNull Activity activity, @NonNull String[] permissions);

        void onRequestPermissionsResult(@NonNull Map<String, Integer> resultMapData);
    }

    public PermissionChecker() {
    }

    /**
     * If the system is older than 6.0 or the permission is held, onPermissionGranted fires at
     * once; otherwise the permission is queued and either the rationale callback fires, leaving
     * the request to the caller, or the system dialog is shown.
     */
    public void check(@NonNull Activity activity, @NonNull String permission, @NonNull SimpleCallback callback) {
        if (activity == null || permission == null || callback == null) {
            return;
        }

        // 回调
        mSimpleCallback = callback;

        // 清除缓存
        mPermissionList.clear();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // 低于 6.0
            mSimpleCallback.onPermissionGranted(permission);
        } else {
            // 运行时权限检查
            if (ContextCompat.checkSelfPermission(activity, permission)  == PackageManager.PERMISSION_GRANTED) {
                mSimpleCallback.onPermissionGranted(permission);
            } else {
                mPermissionList.add(permission);
                // True when the user denied it before without choosing not to be asked again; the
                // caller should explain and then call requestPermissionAfterChecked.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    // 需要开发者自己弹出解释
                    mSimpleCallback.onShouldShowRequestPermissionRationale(activity,permission);
                } else {
                    requestPermissionAfterChecked(activity);
                }
            }

        }
    }

    /**
     * Held permissions go straight into the result map, missing ones into mPermissionList, and
     * missing ones needing explanation also into mNeedExplainPermList.
     */
    public void check(@NonNull Activity activity, @NonNull String[] permissions, @NonNull Callback callback) {
        if (activity == null || permissions == null || permissions.length < 1 || callback == null) {
            return;
        }

        // 回调
        mCallback = callback;

        // 清除缓存
        mPermissionList.clear();
        mNeedExplainPermList.clear();
        mRequestPermResultMap.clear();

        // Below Android 6.0 permissions are granted at install, so each one is reported as
        // PERMISSION_GRANTED without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // 低于 6.0
            for (String elem : permissions) {
                mRequestPermResultMap.put(elem, PackageManager.PERMISSION_GRANTED);
            }
            mCallback.onRequestPermissionsResult(mRequestPermResultMap);
        } else {
            // 运行时权限检查
            for (String elem : permissions) {
                if (ContextCompat.checkSelfPermission(activity, elem) == PackageManager.PERMISSION_GRANTED) {
                    mRequestPermResultMap.put(elem, PackageManager.PERMISSION_GRANTED);
                } else {
                    mPermissionList.add(elem);
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, elem)) {
                        mNeedExplainPermList.add(elem);
                    }
                }
            }

            // Rationale takes priority: if any missing permission needs explaining, nothing is
            // requested yet, and a later requestPermissionAfterChecked asks for every missing
            // permission, not only the explained ones.
            if (mNeedExplainPermList.size() != 0) {
                String[] needExplainPerms = new String[mNeedExplainPermList.size()];
                for (int i = 0; i < mNeedExplainPermList.size(); i++) {
                    needExplainPerms[i] = mNeedExplainPermList.get(i);
                }

                // 需要开发者自己弹出解释
                mCallback.onShouldShowRequestPermissionRationale(activity, needExplainPerms);
            } else if (mPermissionList.size() != 0) {
                requestPermissionAfterChecked(activity);
            } else {
                // Reached only when every permission was already held, so the map is complete
                // without a request.
                mCallback.onRequestPermissionsResult(mRequestPermResultMap);
            }
        }
    }

    /**
     * Does nothing when no permission is pending; the answer arrives through the Activity's
     * onRequestPermissionsResult, which must be forwarded to this object.
     */
    public void requestPermissionAfterChecked(@NonNull Activity activity) {
        if (mPermissionList == null || mPermissionList.size() < 1) {
            return;
        }

        String[] permissions = new String[mPermissionList.size()];
        for (int i = 0; i < mPermissionList.size(); i++) {
            permissions[i] = mPermissionList.get(i);
        }

        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    /**
     * Example: a batch check where CAMERA is held and ACCESS_FINE_LOCATION is missing stores
     * {CAMERA: 0} before the request; a denial then delivers {CAMERA: 0, ACCESS_FINE_LOCATION:
     * -1}, 0 and -1 being PERMISSION_GRANTED and PERMISSION_DENIED.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            if (mSimpleCallback != null) {
                // A single check requests exactly one permission, so anything other than one name
                // and one result is only logged.
                if (permissions != null && permissions.length == 1
                        && grantResults != null && grantResults.length == 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        mSimpleCallback.onPermissionGranted(permissions[0]);
                    } else {
                        mSimpleCallback.onPermissionRejected(permissions[0]);
                    }
                } else {
                    Log.e("PermissionChecker", "奇葩的错误，onRequestPermissionsResult返回来的参数竟然不对");
                }

                // Cleared so a later result cannot reach a caller whose request has already been
                // answered; mCallback is cleared the same way below.
                mSimpleCallback = null;
            }

            if (mCallback != null) {
                if (permissions != null && grantResults != null
                        && permissions.length == grantResults.length) {
                    for (int i = 0; i < permissions.length; i++) {
                        mRequestPermResultMap.put(permissions[i], grantResults[i]);
                    }

                    mCallback.onRequestPermissionsResult(mRequestPermResultMap);
                } else {
                    Log.e("PermissionChecker", "奇葩的错误，onRequestPermissionsResult返回来的参数竟然不对");
                }

                mCallback = null;
            }
        }
    }
}
