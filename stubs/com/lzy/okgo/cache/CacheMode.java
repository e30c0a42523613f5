package com.lzy.okgo.cache;

/** Stand-in for OkGo's CacheMode. */
public enum CacheMode {
    /**
     * Only DEFAULT exists in this stub; the library's CacheMode also has the no-cache and
     * cache-first modes.
     */
    DEFAULT
}
