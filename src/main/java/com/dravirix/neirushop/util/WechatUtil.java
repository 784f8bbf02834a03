/*
 * Shares web links and images to WeChat chats or the timeline. newInstance() lazily creates one
 * shared object whose constructor registers the app id with the SDK. shareUrl() always sends a
 * link card to a chat, while share() chooses link or image content and chat or timeline from the
 * entity. Both attach a 100x100 thumbnail made from a local image file. Every failure path shows a
 * toast and calls release(), which clears the shared instance, so the next newInstance() creates
 * and registers a fresh API object.
 */
package com.dravirix.neirushop.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.entity.WxShareContentEntity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WechatUtil {
    private static WechatUtil instance;
    /**
     * Compared with the entity's platform type in share() to choose the scene.
     */
    public static final String SHARE_TO_TIMELIN = "WechatTimeline";
    public static final String SHARE_TO_SESSION = "WechatSession";
    /**
     * Boxed Integers are compared with equals() in share(), so the match does not depend on object
     * identity.
     */
    public static final Integer SHARE_CONTENT_IMAGE_TEXT = 0;
    public static final Integer SHARE_CONTENT_IMAGE = 2;
    private static String APP_ID = "YOUR_WECHAT_APP_ID";

    private IWXAPI mApi;

    public static WechatUtil newInstance(Context context) {
        if (instance == null) {
            instance = new WechatUtil(context);
        }
        return instance;
    }

    private WechatUtil(Context context) {
        String AppId = "YOUR_WECHAT_APP_ID";
        mApi = WXAPIFactory.createWXAPI(context, AppId, true);
        mApi.registerApp(AppId);
    }

    public IWXAPI getApi() {
        return mApi;
    }

    /**
     * Nulls both the static instance and mApi, which makes later share calls on this object return
     * at their first check.
     */
    public void release() {
        mApi.unregisterApp();
        instance = null;
        mApi = null;
    }

    /**
     * 发送链接给微信好友
     */
    public void shareUrl(String url, String title, String desc, Uri imagePath) {
        // A released object does nothing, not even show a toast.
        if (mApi == null) return;
        if (imagePath == null) {
            Toast.makeText(NeiruApplication.getContext(), "图片下载失败", Toast.LENGTH_SHORT).show();
            this.release();
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = desc;
            // The thumbnail is read from the local file path, not from the URL; a null result
            // means it could not be produced.
            Bitmap thumb = CreateBitmapThumbnail.getBitmapThumbnail(imagePath.getPath(), 100, 100);
            if (thumb == null) {
                Toast.makeText(NeiruApplication.getContext(), "缩略图生成失败", Toast.LENGTH_SHORT).show();
                this.release();
            } else {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Compresses to JPEG at quality 100 and sends the bytes as the message thumbnail.
                thumb.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                msg.thumbData = baos.toByteArray();

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Adding the current milliseconds makes two shares of the same URL get different
                // transaction ids.
                req.transaction = MD5.md5(url + System.currentTimeMillis()); // transaction字段用于唯一标识一个请求
                req.scene = SendMessageToWX.Req.WXSceneSession;//分享给微信好友
                req.message = msg;
                mApi.sendReq(req);
            }

        }
    }

    /**
     * 微信分享
     *
     * @param wxShareContentEntity 分享内容
     */
    public void share(WxShareContentEntity wxShareContentEntity) {
        if (mApi == null) return;
        if (wxShareContentEntity.getImageUri() == null) {
            Toast.makeText(NeiruApplication.getContext(), "图片下载失败", Toast.LENGTH_SHORT).show();
            this.release();
        } else {
            // msg stays null for any content type other than 0 or 2, such as 1, which leads to the
            // "分享失败" branch below.
            WXMediaMessage msg = null;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = MD5.md5(wxShareContentEntity.getUrl() + System.currentTimeMillis()); // transaction字段用于唯一标识一个请求
            // 图文链接模式
            if (SHARE_CONTENT_IMAGE_TEXT.equals(wxShareContentEntity.getContentType())) {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = wxShareContentEntity.getUrl();
                msg = new WXMediaMessage(webpage);
                msg.title = wxShareContentEntity.getTitle();//图文链接标题
                msg.description = wxShareContentEntity.getDesc();//图文链接描述
            }
            //图片分享
            if (SHARE_CONTENT_IMAGE.equals(wxShareContentEntity.getContentType())) {
                // Image mode sends the full decoded bitmap as the content; the thumbnail below is
                // made separately from the same file.
                Bitmap bmp = BitmapFactory.decodeFile(wxShareContentEntity.getImageUri().getPath());
                WXImageObject imageObject = new WXImageObject(bmp);
                msg = new WXMediaMessage();
                msg.mediaObject = imageObject;
            }
            // If the platform type matches neither constant, this method leaves the scene as the
            // request created it.
            if (wxShareContentEntity.getPlatformType().equals(WechatUtil.SHARE_TO_TIMELIN)) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;//分享给微信朋友圈
            }
            if (wxShareContentEntity.getPlatformType().equals(WechatUtil.SHARE_TO_SESSION)) {
                req.scene = SendMessageToWX.Req.WXSceneSession;//分享给微信好友
            }
            // The thumbnail check comes before the null-message check, so an unknown content type
            // with a failed thumbnail shows the thumbnail toast instead.
            Bitmap thumb = CreateBitmapThumbnail.getBitmapThumbnail(wxShareContentEntity.getImageUri().getPath(), 100, 100);
            if (thumb == null) {
                Toast.makeText(NeiruApplication.getContext(), "缩略图生成失败", Toast.LENGTH_SHORT).show();
                this.release();
            } else if (msg == null) {
                Toast.makeText(NeiruApplication.getContext(), "分享失败", Toast.LENGTH_SHORT).show();
                this.release();
            } else {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                thumb.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                msg.thumbData = baos.toByteArray();
                // The message is attached only in this branch, once both content and thumbnail
                // exist.
                req.message = msg;
                mApi.sendReq(req);

            }

        }
    }

}
