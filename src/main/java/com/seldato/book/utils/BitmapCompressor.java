/*
 * Decodes images in two passes. A bounds-only decode gets the size, sampleSize picks a
 * power-of-two subsample so the decoder does not allocate full resolution, and fit then scales
 * exactly into the box while keeping the aspect ratio. compressToFile adds toByteArray's quality
 * loop before writing the file. The save helpers encode to JPEG and can recycle the bitmap they
 * receive, after which the caller must not use it.
 */
package com.seldato.book.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片的解码、缩放、压缩和保存
 */
public class BitmapCompressor {

    /** 最长边不超过该值 */
    private static final int MAX_SIDE = 1280;

    /**
     * 按 maxWidth x maxHeight 缩小图片并保存为 jpg，文件不超过 maxKb
     */
    public static Bitmap compressToFile(String srcPath, String destPath, int maxWidth, int maxHeight, int maxKb) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode fills only outWidth and outHeight, with no pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
        // The flag must be cleared, or the second decode would again return no bitmap.
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + srcPath);
        }
        bitmap = fit(bitmap, maxWidth, maxHeight);
        byte[] data = toByteArray(bitmap, maxKb);
        try (FileOutputStream out = new FileOutputStream(destPath)) {
            out.write(data);
        }
        // Returns the bitmap after fit, which is the one whose pixels were encoded into the file.
        return bitmap;
    }

    /**
     * 读取相册图片，最长边缩到 MAX_SIDE 以内；读不了返回 null
     */
    public static Bitmap compress(ContentResolver resolver, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Each decode opens a new stream, because the bounds pass consumes the first one.
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, MAX_SIDE, MAX_SIDE);
        options.inJustDecodeBounds = false;
        try (InputStream in = resolver.openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            return bitmap == null ? null : fit(bitmap, MAX_SIDE, MAX_SIDE);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, int quality, boolean recycle) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (recycle) {
                bitmap.recycle();
            }
        }
    }

    /**
     * 把控件当前的画面保存为 jpg（白底）
     */
    public static boolean saveViewToFile(View view, String path) {
        // An unmeasured or empty view gives false here, since Bitmap.createBitmap throws for zero
        // dimensions.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // JPEG has no alpha, so the white fill first makes transparent parts of the view white
        // instead of black.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return saveBitmap(bitmap, path, 90, true);
    }

    public static byte[] bitmapToBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        // Recycling happens after encoding, so the bytes are already captured.
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /**
     * jpg 数据，逐步降低质量直到不超过 maxKb
     */
    public static byte[] toByteArray(Bitmap bitmap, int maxKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Lowers quality in steps of 10. For example, maxKb 200 means 204800 bytes, and the loop
        // tries 100, 90 and so on down to 10. It stops at 10 even if the data is still larger, so
        // the result can exceed maxKb.
        while (out.size() > maxKb * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    private static int sampleSize(int width, int height, int maxWidth, int maxHeight) {
        int size = 1;
        // Doubles the subsample while half the current size still reaches either limit. For
        // example, 4000x3000 into 1280x1280: at size 1, 4000 / 2 = 2000 ≥ 1280, so size becomes 2.
        // At size 2, 1000 and 750 are both below 1280, so it returns 2. A non-positive limit
        // disables sampling.
        while (maxWidth > 0 && maxHeight > 0 && (width / (size * 2) >= maxWidth || height / (size * 2) >= maxHeight)) {
            size *= 2;
        }
        return size;
    }

    private static Bitmap fit(Bitmap bitmap, int maxWidth, int maxHeight) {
        // Returns the same instance when the image already fits or when either limit is not
        // positive.
        if (maxWidth <= 0 || maxHeight <= 0 || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight)) {
            return bitmap;
        }
        // Uses the smaller ratio so both sides fit: 2000x1500 into 1280x1280 gives min(0.64,
        // 0.853) = 0.64, which is 1280x960.
        float scale = Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight());
        // The floor of 1 keeps truncation from producing a zero dimension, which
        // createScaledBitmap rejects.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
    }
}
