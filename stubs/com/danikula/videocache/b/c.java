package com.danikula.videocache.b;

import com.danikula.videocache.m;

/**
 * Stand-in for AndroidVideoCache's source info storage interface (obfuscated name c): look up
 * and store the info of one URL.
 */
public interface c {
    m a(String url);

    void a(String url, m source);
}
