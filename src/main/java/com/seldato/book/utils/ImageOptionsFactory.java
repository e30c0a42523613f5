/*
 * Turns dimension resource ids into pixel sizes through the application context and builds xUtils
 * ImageOptions from them, either plain or circular with equal sides.
 */
package com.seldato.book.utils;

import com.seldato.book.mgr.UbApp;

import org.xutils.image.ImageOptions;

/**
 * Builds xUtils image options from dimension resources.
 */
public class ImageOptionsFactory {

    public static ImageOptions createImageOptions(int widthDimen, int heightDimen) {
        return new ImageOptions.Builder()
                .setSize(px(widthDimen), px(heightDimen))
                .build();
    }

    public static ImageOptions createCircleImageOptions(int sizeDimen) {
        return new ImageOptions.Builder()
                .setSize(px(sizeDimen), px(sizeDimen))
                .setCircular(true)
                .build();
    }

    private static int px(int dimen) {
        // getDimensionPixelSize converts the resource to whole pixels for the current display
        // density.
        return UbApp.getContext().getResources().getDimensionPixelSize(dimen);
    }
}
