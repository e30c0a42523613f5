package com.ralredex.sdk.entity;

/** A change of the pen connection state (PenEventListener2.onPenStatus). */
public class PenStatus2 {
}
