// Stand-in for the old WeChat SDK's WXAPIFactory: WeChat is a host app, so requests are only recorded; nothing answers them.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    // 0x22000001 is the lowest API level the app accepts for pay; 0 means WeChat is not installed.
    private static volatile int sSupportApi = 0x22000001;
    private static volatile BaseReq sLastReq;

    /** For tests: the API level the installed WeChat reports. */
    public static void setWXAppSupportAPI(int supportApi) {
        sSupportApi = supportApi;
    }

    /** For tests: the last request handed to WeChat, or null. */
    public static BaseReq getLastReq() {
        return sLastReq;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            private boolean mRegistered;

            @Override
            public boolean registerApp(String appId) {
                mRegistered = sSupportApi != 0;
                return mRegistered;
            }

            @Override
            public void unregisterApp() {
                mRegistered = false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!mRegistered) {
                    return false;
                }
                sLastReq = req;
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return sSupportApi;
            }
        };
    }
}
