package com.allen.library;

import android.app.Application;

import okhttp3.OkHttpClient;
import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

/** Stand-in for com.allen.library.RxHttpUtils: its global config fills a Retrofit builder. */
public class RxHttpUtils {
    private static final RxHttpUtils INSTANCE = new RxHttpUtils();

    private Application context;
    private final Config config = new Config();

    public static RxHttpUtils getInstance() {
        return INSTANCE;
    }

    public RxHttpUtils init(Application app) {
        context = app;
        return this;
    }

    public Config config() {
        return config;
    }

    /** The global Retrofit settings (GlobalRxHttp in the library). */
    public static class Config {
        /**
         * Settings only fill this builder; unlike the library, which creates services from them,
         * nothing here builds a Retrofit.
         */
        private final Retrofit.Builder retrofit = new Retrofit.Builder();

        public Config setCallAdapterFactory(CallAdapter.Factory factory) {
            retrofit.addCallAdapterFactory(factory);
            return this;
        }

        public Config setConverterFactory(Converter.Factory... factories) {
            for (Converter.Factory f : factories) {
                retrofit.addConverterFactory(f);
            }
            return this;
        }

        public Config setBaseUrl(String baseUrl) {
            retrofit.baseUrl(baseUrl);
            return this;
        }

        public Config setOkClient(OkHttpClient client) {
            retrofit.client(client);
            return this;
        }
    }
}
