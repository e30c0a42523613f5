package com.ralredex.sdk.entity;

/** One coordinate sample of the pen (PenEventListener2.onPenData). */
public class PenData {
}
