// Stand-in for ShareSDK's OnekeyShare: collects the share and answers one listener callback on the main Looper (complete unless a test says otherwise).
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OnekeyShare {

    public static final int RESULT_COMPLETE = 0;
    public static final int RESULT_ERROR = 1;
    public static final int RESULT_CANCEL = 2;

    private static volatile int sResult = RESULT_COMPLETE;
    private static volatile OnekeyShare sLastShown;

    private String mTitle;
    private String mText;
    private String mImageUrl;
    private PlatformActionListener mCallback;

    /** For tests: how the next shown share ends. */
    public static void setResult(int result) {
        sResult = result;
    }

    /** For tests: the last share shown, or null. */
    public static OnekeyShare getLastShown() {
        return sLastShown;
    }

    /** No authorization is rebuilt, so single sign-on has nothing to turn off. */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setCallback(PlatformActionListener callback) {
        mCallback = callback;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getText() {
        return mText;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * No platform chooser appears: every share goes to "Wechat", unlike the real OnekeyShare,
     * where the user picks the platform.
     */
    public void show(Context context) {
        sLastShown = this;
        final int result = sResult;
        final Platform platform = new Platform("Wechat");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallback == null) {
                    return;
                }
                if (result == RESULT_ERROR) {
                    mCallback.onError(platform, Platform.ACTION_SHARE, new RuntimeException("share failed"));
                } else if (result == RESULT_CANCEL) {
                    mCallback.onCancel(platform, Platform.ACTION_SHARE);
                } else {
                    mCallback.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }
}
