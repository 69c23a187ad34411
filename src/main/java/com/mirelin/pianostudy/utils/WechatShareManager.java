/*
 * Shares a local image to WeChat, either into a chat or onto the timeline, through the WeChat
 * OpenSDK. One shared instance holds the SDK handle, created and registered when the instance is
 * built. A caller first gets the instance, then a ShareContentPicture filled from a
 * SharePosterModel, and passes it to shareByWebchat. That call decodes the image file, adds a
 * 150-pixel square thumbnail and sends the request to the chosen scene.
 */
package com.mirelin.pianostudy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.mirelin.common.models.SharePosterModel;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享
 */

public class WechatShareManager {
    /**
     * 图片分享到朋友圈
     */
    public static final int WECHAT_SHARE_WAY_PICTURE_TIME_LINE = 1;
    private static final int THUMB_SIZE = 150;
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static WechatShareManager mInstance;
    private Context mContext;
    private IWXAPI mWXApi;
    private ShareContentPicture mShareContentPicture;

    private WechatShareManager(Context context) {
        mContext = context;
        initWechatShare(context);
    }

    /**
     * Only the context from the first call is kept; contexts passed on later calls are ignored.
     */
    public static WechatShareManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new WechatShareManager(context);
        }
        return mInstance;
    }

    /**
     * Runs once per instance, from the constructor, so the API object is created and registered a
     * single time.
     */
    private void initWechatShare(Context context) {
        if (mWXApi == null) {
            mWXApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        }
        mWXApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    public void shareByWebchat(ShareContentPicture picture) {
        sharePicture(picture.getPicUrl(), picture.getShareType());
    }

    /**
     * Returns the same holder object each time with its fields overwritten, so any reference
     * returned earlier now shows the latest poster too.
     */
    public ShareContentPicture getShareContentPicture(SharePosterModel model) {
        if (mShareContentPicture == null) {
            mShareContentPicture = new ShareContentPicture(model.getPosterUrl(), model.getShareType());
        }
        mShareContentPicture.setShareType(model.getShareType());
        mShareContentPicture.setPicUrl(model.getPosterUrl());
        return mShareContentPicture;
    }

    // 把bitmap转换成byte[]
    private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value of 80 here.
        bmp.compress(Bitmap.CompressFormat.PNG, 80, output);
        // When needRecycle is true, the caller must not use bmp again after this call.
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void sharePicture(String picUrl, int shareWay) {
        // picUrl is read as a local file path, not a network address.
        Bitmap bitmap = BitmapFactory.decodeFile(picUrl);
        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage wxMediaMessage = new WXMediaMessage();
        wxMediaMessage.mediaObject = imageObject;
        // The thumbnail is made before the source bitmap is recycled on the next line; it is
        // always 150x150, so for example a 1080x1920 image is squashed to a square.
        Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        bitmap.recycle();
        wxMediaMessage.thumbData = bmpToByteArray(thumbBitmap, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("imgshareappdata");
        req.message = wxMediaMessage;
        // A share type of 1 posts to the timeline; any other value, such as 0, sends to a chat.
        if (shareWay == WECHAT_SHARE_WAY_PICTURE_TIME_LINE) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        mWXApi.sendReq(req);
    }

    private String buildTransaction(String type) {
        // Builds the transaction id from the prefix plus the current milliseconds, giving
        // "imgshareappdata" followed by those digits; a null prefix gives the digits alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * A non-static inner class, so each instance belongs to a manager; getShareContentPicture
     * creates it and then reuses it.
     */
    public class ShareContentPicture {
        private String picUrl;// 分享图片路径
        private int shareType;// 分享类型

        public ShareContentPicture(String picurl, int shareType) {
            this.picUrl = picurl;
            this.shareType = shareType;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public int getShareType() {
            return shareType;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
