/*
 * Sends images, given as file paths, either to WeChat or to the system share sheet; the global
 * StateHolder.shareTarget picks the route. The WeChat routes decode the first image into a bitmap
 * and send it through the WeChat API registered in UbApp. The system routes build ACTION_SEND or
 * ACTION_SEND_MULTIPLE intents and start a chooser from the stored context.
 */
package com.seldato.book.mgr;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import com.seldato.book.R;
import com.seldato.book.c.StateHolder;
import com.seldato.book.utils.BitmapCompressor;
import com.seldato.book.utils.FileUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 分享管理类
 * <p>
 *
 */

public class ShareMgr {

    private Context context;

    public ShareMgr(Context context) {
        this.context = context;
    }

    /**
     * 分享
     *
     * @param imageList 包含图片路径的集合
     */
    public void share(List<String> imageList) {
        // A null or empty list does nothing. StateHolder.shareTarget picks the target, and values other
        // than 1000–1003 also do nothing.
        if (imageList == null || imageList.isEmpty()) {
            return;
        }
        switch (StateHolder.shareTarget) {
            case 1000:  // 微信分享
                // Both WeChat targets and the single-file target use only the first path; later
                // entries are ignored.
                shareToWeChat(imageList.get(0), false);
                break;
            case 1001:  // 朋友圈分享
                shareToWeChat(imageList.get(0), true);
                break;
            case 1002:  // 系统分享多个文件
                shareMultipleFiles(imageList);
                break;
            case 1003:  // 系统分享单个文件
                shareFile(imageList.get(0));
                break;
        }
    }

    /**
     * 调起分享
     */
    private void shareFile(String path) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("*/*");
        // A file URI is sent on every API level. On N and later this relies on UbApp.onCreate
        // replacing the VM StrictMode policy, which removes the check that rejects file URIs
        // leaving the app.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
    }
    private void shareMultipleFiles(List<String> path) {
        Intent intent = new Intent();
        ArrayList<Uri> uris = new ArrayList<>();
        // From N on, each path becomes a content URI through FileUtils, and the flags below let
        // the receiving app open them; older versions get file URIs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            for (String s : path) {
                uris.add(FileUtils.findOrInsertImageUri(context, new File(s)));
            }
        } else {
            for (String s : path) {
                uris.add(Uri.fromFile(new File(s)));
            }
        }
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
    }

    /**
     * 调起分享至微信
     */
    private void shareToWeChat(String filePath, boolean isTimeline) {
        Bitmap bitmap;
        bitmap = BitmapFactory.decodeFile(filePath);
        WXImageObject imgObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.thumbData = BitmapCompressor.toByteArray(bitmap, 32);
        // Recycling comes after thumbData is built, because a recycled bitmap can no longer be
        // read.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline :  SendMessageToWX.Req.WXSceneSession;
        // mWxApi is set by UbApp.registToWX during onCreate.
        UbApp.get().mWxApi.sendReq(req);
    }
}
