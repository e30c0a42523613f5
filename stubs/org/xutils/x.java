/*
 * Lazily creates one shared HttpManager and one ImageManager under the class lock.
 */
package org.xutils;

import android.app.Application;

/** Stand-in for xUtils3's entry point org.xutils.x: HTTP goes over OkHttp, images are decoded locally. */
public final class x {
    private static Application app;
    private static HttpManager http;
    private static ImageManager image;

    private x() {
    }

    public static synchronized HttpManager http() {
        if (http == null) http = new HttpManager();
        return http;
    }

    public static synchronized ImageManager image() {
        if (image == null) image = new ImageManager();
        return image;
    }

    public static class Ext {
        public static void init(Application application) {
            app = application;
        }
    }
}
