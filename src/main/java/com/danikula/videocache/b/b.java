package com.danikula.videocache.b;

import com.danikula.videocache.m;

/**
 * 不做任何缓存
 * {@link #a(String)} returns nothing. {@link #a(String, m)} stores nothing.
 *
 */
public class b implements c {

    @Override
    public m a(String url) {
        // Always null, so every lookup misses and the caller must treat the source as uncached.
        return null;
    }

    @Override
    public void a(String url, m source) {
        //NOP
    }

}
