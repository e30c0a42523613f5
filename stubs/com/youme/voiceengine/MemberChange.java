package com.youme.voiceengine;

/** Stand-in for the YouMe voice engine's member change entry (named only by the callback). */
public class MemberChange {
}
