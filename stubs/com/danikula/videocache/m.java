package com.danikula.videocache;

/**
 * Stand-in for AndroidVideoCache's source info (obfuscated name m), which the bundled
 * no-op storage only passes along; none of its members are called.
 */
public class m {
}
