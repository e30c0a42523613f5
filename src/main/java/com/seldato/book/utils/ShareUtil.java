/*
 * Shares content outside the app: a video becomes a WeChat webpage message with a downloaded cover
 * thumbnail, and plain text goes through the system share chooser. The video path builds the
 * message on the calling thread, then fetches the cover and sends the request on a new thread,
 * which keeps the network read off the Android main thread, where it would throw
 * NetworkOnMainThreadException.
 */
package com.seldato.book.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.seldato.book.R;
import com.seldato.book.bean.VideoBean;
import com.seldato.book.mgr.MessageDispatcher;
import com.seldato.book.mgr.UbApp;
import com.seldato.book.mgr.UserManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.IOException;
import java.net.URL;

public class ShareUtil {

    public static void shareVideoToWeChat(final VideoBean video, final boolean circle) {
        // A video that still needs upload only shows a toast and is not shared.
        if (video.needUpload()) {
            MessageDispatcher.showToast(R.string.video_upload_un);
            return;
        }
        final WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = video.getShareLink();
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = UserManager.getInstance().getUser().getShareName() + "分享的笔记";
        msg.description = "录优课 伴分享";
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap cacheBmp;
                URL url;
                try {
                    url = new URL(video.getCover_path_intact());
                    cacheBmp = BitmapFactory.decodeStream(url.openStream());
                    if (cacheBmp == null) {
                        throw new IOException("Cover image could not be decoded");
                    }
                    // The cover is scaled to 120×120 whatever its aspect ratio, then compressed
                    // into thumbData.
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(cacheBmp, 120, 120, true);
                    msg.thumbData = BitmapCompressor.bitmapToBytes(thumbBmp, true);
                    if (!cacheBmp.isRecycled()) {
                        cacheBmp.recycle();
                    }
                } catch (IOException e) {
                    // A download or decode failure is only logged; the message is still sent, just
                    // without a thumbnail.
                    e.printStackTrace();
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.message = msg;
                // circle picks the timeline scene, otherwise a chat session.
                req.scene = circle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                UbApp.get().mWxApi.sendReq(req);
            }
        }).start();
    }

    public static void shareText(Context context, String text) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser lists the apps that accept text/plain.
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.app_name)));
    }
}
