// Stand-in for the Baidu Search SDK's RoutePlanSearch: a straight start-to-end line per mode, answered on the main Looper.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Gazetteer;
import com.baidu.mapapi.search.core.SearchResult;

public class RoutePlanSearch {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener mListener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        mListener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        final DrivingRouteResult result = new DrivingRouteResult();
        if (found(option.mFrom, option.mTo, result)) {
            // Each route is one straight line of just the start and end points, unlike the SDK's
            // road-following routes, which carry steps.
            result.mLines.add(new DrivingRouteLine(option.mFrom.mLocation, option.mTo.mLocation));
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    /** Transit also needs a city the place table knows. */
    public boolean transitSearch(TransitRoutePlanOption option) {
        final TransitRouteResult result = new TransitRouteResult();
        if (found(option.mFrom, option.mTo, result)) {
            if (Gazetteer.hasCity(option.mCity)) {
                result.mLines.add(new TransitRouteLine(option.mFrom.mLocation, option.mTo.mLocation));
            } else {
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetTransitRouteResult(result);
                }
            }
        });
        return true;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        final WalkingRouteResult result = new WalkingRouteResult();
        if (found(option.mFrom, option.mTo, result)) {
            result.mLines.add(new WalkingRouteLine(option.mFrom.mLocation, option.mTo.mLocation));
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetWalkingRouteResult(result);
                }
            }
        });
        return true;
    }

    /** Later answers are dropped. */
    public void destroy() {
        mListener = null;
    }

    private static boolean found(PlanNode from, PlanNode to, SearchResult result) {
        // No server is asked here, so a route fails only when a node or its location is missing,
        // never for distance or reachability.
        if (from == null || to == null || from.mLocation == null || to.mLocation == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return false;
        }
        return true;
    }
}
