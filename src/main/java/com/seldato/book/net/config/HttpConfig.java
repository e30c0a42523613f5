/*
 * Supplies network settings read from resources and preferences. It provides a key-to-URL map for
 * multiple base URLs, the currently selected base URL, and an OkHttpClient with caching, cookie
 * persistence and fixed timeouts.
 */
package com.seldato.book.net.config;

import android.content.Context;

import com.allen.library.config.OkHttpConfig;
import com.allen.library.cookie.store.SPCookieStore;
import com.seldato.book.R;
import com.seldato.book.mgr.UbApp;
import com.seldato.book.utils.PreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

public class HttpConfig {
    public static Map<String, String> getBaseUrlMap() {
        Map<String, String> baseUrlMap = new HashMap<>();
        String[] baseKey = UbApp.getContext().getResources().getStringArray(R.array.base_key);
        String[] baseUrl = UbApp.getContext().getResources().getStringArray(R.array.baseUrl);
        // Keys and URLs pair by index, e.g. base_key[1] with baseUrl[1]. base_key needs at least
        // as many entries as baseUrl, and extra keys are ignored.
        for (int i = 0; i < baseUrl.length; i++) {
            baseUrlMap.put(baseKey[i], baseUrl[i]);
        }
        return baseUrlMap;
    }

    public static String getBaseUrl() {
        int urlIndex = PreferenceUtil.loadIntOr(UbApp.getContext(), "BASEURL_INDEX", 0);
        // BASEURL_INDEX picks an entry of the same baseUrl array, with 0 (the first entry) used
        // when nothing is stored. An index past the end of the array throws.
        return UbApp.getContext().getResources().getStringArray(R.array.baseUrl)[urlIndex];
    }

    //构建okhttpClient类
    public static OkHttpClient buildOkHttpClient(Context context) {
        return new OkHttpConfig.Builder(context)
                //开启缓存
                .setCache(true)
                //有网络时的缓存时间
                .setHasNetCacheTime(10)
                //Cookie持久化到SP中
                .setCookieType(new SPCookieStore(context))
                //设置读取超时时长
                .setReadTimeout(10L)
                //设置写入超时时长
                .setWriteTimeout(10L)
                //设置连接超时时长
                .setConnectTimeout(10L)
                //关闭调试
                .setDebug(false)
                .build();
    }
}
