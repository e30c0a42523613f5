package com.github.hiteshsondhi88.libffmpeg;

/**
 * Stand-in for libffmpeg's execute response handler as the app calls it: a(String) success,
 * b(String) progress line, c(String) failure, c() start, d() finish.
 */
public interface e {
    void a(String message);

    void b(String message);

    void c(String message);

    void c();

    void d();
}
