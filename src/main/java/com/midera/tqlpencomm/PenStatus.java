package com.midera.tqlpencomm;

/** The pen state handed to PenCallback.onPenStatusChanged. */
public class PenStatus {
}
