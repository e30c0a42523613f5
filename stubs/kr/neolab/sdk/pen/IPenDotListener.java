package kr.neolab.sdk.pen;

import kr.neolab.sdk.ink.structure.Dot;

/**
 * Stands in for the NeoLab SDK's live dot listener.
 */
public interface IPenDotListener {
    void onReceiveDot(Dot dot);
}
