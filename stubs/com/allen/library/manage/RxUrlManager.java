package com.allen.library.manage;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for com.allen.library.manage.RxUrlManager: base urls by key. */
public class RxUrlManager {
    private static final RxUrlManager INSTANCE = new RxUrlManager();
    private final Map<String, String> urls = new HashMap<>();

    public static RxUrlManager getInstance() {
        return INSTANCE;
    }

    public RxUrlManager setMultipleUrl(Map<String, String> urlMap) {
        urls.putAll(urlMap);
        return this;
    }
}
