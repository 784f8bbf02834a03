// Stand-in for the Baidu Location SDK's LocationClient: start() posts one fix of the settable device position to the main Looper.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    // The device stands at 徐家汇, 上海市 unless a test moves it.
    private static volatile double[] sFix = Jni.coorEncrypt(121.4441, 31.1956, "bd09ll2gcj");
    private static volatile String sCity = "上海市";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mDeliver = new Runnable() {
        @Override
        public void run() {
            BDLocation location = new BDLocation(sFix[1], sFix[0], mOption.mIsNeedAddress ? sCity : null);
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    /** For tests: the device's position (GCJ-02) and the city it is in. */
    public static void setDeviceFix(double latitude, double longitude, String city) {
        sFix = new double[]{longitude, latitude};
        sCity = city;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public synchronized void start() {
        if (!mStarted) {
            mStarted = true;
            mHandler.post(mDeliver);
        }
    }

    /** Cancels a fix not yet delivered; safe to call again or from inside the listener. */
    public synchronized void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mDeliver);
    }
}
