// Stand-in for the Baidu Search SDK's GeoCoder: reverse geocodes to the nearest Gazetteer place, answering on the main Looper.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Gazetteer;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener mListener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        // Unlike Baidu's SDK, which asks its server for the address, this answers from the local
        // place table with whichever place lies nearest, however far off the point is.
        Gazetteer.Place place = option.mLocation == null ? null : Gazetteer.nearest(option.mLocation);
        if (place == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.mAddress = new ReverseGeoCodeResult.AddressComponent();
            result.mAddress.province = place.province;
            result.mAddress.city = place.city;
            result.mAddress.district = place.district;
            result.mBusinessCircle = place.businessCircle;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    /** Later answers are dropped. */
    public void destroy() {
        mListener = null;
    }
}
