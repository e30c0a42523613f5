package com.allen.library.config;

import android.content.Context;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

/** Stand-in for com.allen.library.config.OkHttpConfig: builds the OkHttp client its Builder describes. */
public class OkHttpConfig {

    public static class Builder {
        private final Context context;
        private final OkHttpClient.Builder client = new OkHttpClient.Builder();
        private boolean cache;
        private int netCacheTime;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCache(boolean cache) {
            this.cache = cache;
            return this;
        }

        public Builder setHasNetCacheTime(int seconds) {
            this.netCacheTime = seconds;
            return this;
        }

        public Builder setCookieType(CookieJar cookieJar) {
            client.cookieJar(cookieJar);
            return this;
        }

        public Builder setReadTimeout(long seconds) {
            client.readTimeout(seconds, TimeUnit.SECONDS);
            return this;
        }

        public Builder setWriteTimeout(long seconds) {
            client.writeTimeout(seconds, TimeUnit.SECONDS);
            return this;
        }

        public Builder setConnectTimeout(long seconds) {
            client.connectTimeout(seconds, TimeUnit.SECONDS);
            return this;
        }

        /**
         * setDebug ignores its argument here; in the library, true adds an OkHttp logging
         * interceptor for requests and responses.
         */
        public Builder setDebug(boolean debug) {
            return this;
        }

        public OkHttpClient build() {
            if (cache) {
                client.cache(new Cache(new File(context.getCacheDir(), "RxHttpUtilsCache"), 10L * 1024 * 1024));
                final int maxAge = netCacheTime;
                client.addNetworkInterceptor(chain -> chain.proceed(chain.request()).newBuilder()
                        .header("Cache-Control", "public, max-age=" + maxAge).build());
            }
            return client.build();
        }
    }
}
