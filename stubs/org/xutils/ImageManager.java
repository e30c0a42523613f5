/*
 * Decodes a url or file path into a bitmap off the main thread, scales it if a size is set, and
 * sets it on the view, circular if asked.
 */
package org.xutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import org.xutils.image.ImageOptions;

import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for xUtils3's ImageManager (x.image()): loads an http(s) url over OkHttp or a local file
 * on a background thread, scales it to the options' size and sets it on the main looper.
 */
public class ImageManager {
    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());

    public void bind(final ImageView view, final String url, final ImageOptions options) {
        if (TextUtils.isEmpty(url)) return;
        // This stub has no cache, so each bind downloads and decodes again, unlike xUtils, which
        // keeps memory and disk caches.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    if (url.startsWith("http")) {
                        try (Response r = client.newCall(new Request.Builder().url(url).build()).execute();
                             InputStream in = r.body().byteStream()) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                    } else {
                        bitmap = BitmapFactory.decodeFile(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bitmap == null) return;
                if (options != null && options.getWidth() > 0 && options.getHeight() > 0) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, options.getWidth(), options.getHeight(), true);
                }
                final Bitmap result = bitmap;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (options != null && options.isCircular()) {
                            RoundedBitmapDrawable d = RoundedBitmapDrawableFactory.create(view.getResources(), result);
                            d.setCircular(true);
                            view.setImageDrawable(d);
                        } else {
                            view.setImageBitmap(result);
                        }
                    }
                });
            }
        }, "xutils-image").start();
    }
}
