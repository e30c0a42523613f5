/*
 * View helpers for a drawing panel: converting dp to pixels, inflating views, mapping pen model
 * names to images, and sizing the panel. applyPanelSize stores the panel size in UserManager, and
 * the coordinate conversions and fitBitmapToScreen read those values at call time. Device
 * coordinates span 6300 by 8910 units across the panel.
 */
package com.seldato.book.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.seldato.book.R;
import com.seldato.book.bean.UbPen;
import com.seldato.book.mgr.UserManager;

public class ViewUtil {

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Example: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * density + 0.5f);//add 0.5f to round to nearest
    }

    public static View inflateFitWidth(Context context, int resId) {
        // With a null root the inflated view has no layout params, so full-width ones are set
        // next.
        View content = View.inflate(context, resId, null);
        setFullWidthLayout(content);
        return content;
    }

    public static View inflateView(Context context, int resId) {
        return View.inflate(context, resId, null);
    }

    public static void setFullWidthLayout(View content) {
        content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public static void setPenImage(UbPen penEntity, ImageView penImage) {
        // A switch on a null name throws NullPointerException; an unlisted name leaves the current
        // image unchanged, and several model names share one drawable.
        switch (penEntity.uban_name) {
            case "UB101":
                penImage.setImageResource(R.drawable.pen_ub101);
                break;
            case "UB102":
                penImage.setImageResource(R.drawable.pen_ub102);
                break;
            case "UB201":
                penImage.setImageResource(R.drawable.pen_ub201);
                break;
            case "UB202":
                penImage.setImageResource(R.drawable.pen_ub202);
                break;

            case "UB302":
            case "UB301":
                penImage.setImageResource(R.drawable.pen_ub701);
                break;
            case "UB312":
            case "UB311":
                penImage.setImageResource(R.drawable.pen_ub501);
                break;
            case "UB111":
            case "UB112":
                penImage.setImageResource(R.drawable.pen_ub601);
                break;
            case "UB411":
                penImage.setImageResource(R.drawable.pen_ub211);
                break;
            case "UB211":
                penImage.setImageResource(R.drawable.pen_ub211_gm);
                break;
            case "UB403":
                penImage.setImageResource(R.drawable.pen_ub403);
                break;
            case "UB401":
                penImage.setImageResource(R.drawable.pen_ub401);
                break;
            case "UB402":
                penImage.setImageResource(R.drawable.pen_ub402);
                break;
            case "UB321":
                penImage.setImageResource(R.drawable.pen_ub701);
                break;
            case "UB-W4":
                penImage.setImageResource(R.drawable.pen_ubw4);
                break;
            case "UB-W5":
                penImage.setImageResource(R.drawable.pen_ubw5);
                break;
            case "QC-682":
                penImage.setImageResource(R.drawable.pen_ubqc);
                break;
        }
    }

    public static void applyPanelSize(Context context, boolean portrait, boolean proportion) {
        int W = AppUtils.getScreenWidth(context);
        int H = AppUtils.getScreenHeight(context);
        // proportion scales the height by the screen's own aspect, then derives the width from it:
        // 1080×1920 gives H = 1080 × 0.5625 = 607, then W = 858.
        if (proportion) {
            H = (int) (W * (W / (float) H));
            W = (int) (H * 1.4142857f);
        } else if (portrait) {
            int temp = (int) (H * 1.4142857f);
            if (temp > W) {
                H = (int) (W * 0.7070707f);
            } else {
                W = temp;
            }
        } else {
            // Landscape mirrors portrait: 1920×1080 gives 2715 > 1080, so W becomes 763 and H
            // stays 1080.
            int temp = (int) (W * 1.4142857f);
            if (temp > H) {
                W = (int) (H * 0.7070707f);
            } else {
                H = temp;
            }
        }
        UserManager.setScreenSize(W, H);
    }

    public static int toDeviceUnitX(float rawX) {
        // Scales a panel pixel to the 6300-unit width: with screenWidth 1080, x = 540 gives 3150.
        return (int) (rawX / UserManager.screenWidth * 6300f);
    }

    public static int toDeviceUnitY(float rawY) {
        return (int) (rawY / (float) UserManager.screenHeight * 8910f);
    }

    public static float fromDeviceUnitX(int rawX) {
        // The inverse of toDeviceUnitX as a float: 3150 returns 540.0 with screenWidth 1080.
        return (float) rawX / 6300f * UserManager.screenWidth;
    }

    public static float fromDeviceUnitY(int rawY) {
        return (float) rawY / 8910f * (float) UserManager.screenHeight;
    }

    public static int unitToScreenX(int x) {
        // The same mapping as fromDeviceUnitX, but truncated to an int pixel.
        return (int) ((float) x / 6300f * (float) UserManager.screenWidth);
    }

    public static int unitToScreenY(int y) {
        return (int) ((float) y / 8910f * (float) UserManager.screenHeight);
    }

    /**
     * All three background getters load a resource drawable and set its alpha to 242 of 255 before
     * returning it.
     */
    public static Drawable getSuspensionBackground(Context context) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.rec_suspension_bg);
        drawable.setAlpha(242);//95%
        return drawable;
    }

    public static Drawable getShadowBackground(Context context) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.shadow_17396);
        drawable.setAlpha(242);//95%
        return drawable;
    }

    public static Drawable getSuspensionCircleBackground(Context context) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.rec_suspension_circle_bg);
        drawable.setAlpha(242);//95%
        return drawable;
    }

    /**
     * 图片放大到整个屏幕
     */
    public static float[] fitBitmapToScreen(Bitmap bm) {
        int screenWidth = UserManager.screenWidth;
        int screenHeight = UserManager.screenHeight;

        float targetWidth = 1.0f;
        float targetHeight = 1.0f;

        // 得到图片的宽，高

        int bmWidth = bm.getWidth();
        int bmHeight = bm.getHeight();

        float imageAspect = bmWidth / (float) bmHeight;

        float screenAspect = screenWidth / (float) screenHeight;
        // A relatively wider image fills the screen width, otherwise the height: a 2000×1000
        // bitmap on 1080×1920 gives 1080×540, and a 1000×2000 one gives 960×1920.
        if (imageAspect > screenAspect) {
            targetWidth = screenWidth;
            targetHeight = targetWidth / imageAspect;
        } else {
            targetHeight = screenHeight;
            targetWidth = targetHeight * imageAspect;
        }
        // Only the target size is returned; the bitmap itself is not scaled.
        return new float[]{targetWidth, targetHeight};
    }
}
