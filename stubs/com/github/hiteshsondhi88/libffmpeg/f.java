package com.github.hiteshsondhi88.libffmpeg;

/** Stand-in for libffmpeg's load-binary response handler: a() failure, b() success, c() start, d() finish. */
public interface f {
    void a();

    void b();

    void c();

    void d();
}
