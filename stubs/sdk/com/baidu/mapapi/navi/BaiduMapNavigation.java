// Stand-in for the Baidu Map SDK's BaiduMapNavigation: hands navigation to the Baidu Maps app (a host app, absent by default) or to a web page.
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapNavigation {

    private static boolean sBaiduMapInstalled;

    /** For tests: whether the Baidu Maps app is on the device. */
    public static void setBaiduMapInstalled(boolean installed) {
        sBaiduMapInstalled = installed;
    }

    public static void openBaiduMapNavi(NaviPara para, Context context) throws BaiduMapAppNotSupportNaviException {
        if (!sBaiduMapInstalled) {
            throw new BaiduMapAppNotSupportNaviException("Baidu Maps app is not installed");
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?" + query(para)))
                .setPackage("com.baidu.BaiduMap"));
    }

    public static void openWebBaiduMapNavi(NaviPara para, Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://api.map.baidu.com/direction?" + query(para) + "&output=html")));
    }

    private static String query(NaviPara para) {
        return "origin=" + Uri.encode("latlng:" + para.startPoint.latitude + "," + para.startPoint.longitude + "|name:" + para.startName)
                + "&destination=" + Uri.encode("latlng:" + para.endPoint.latitude + "," + para.endPoint.longitude + "|name:" + para.endName)
                + "&mode=driving";
    }
}
