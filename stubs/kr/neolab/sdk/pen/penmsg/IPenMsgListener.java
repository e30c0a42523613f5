/*
 * Receives a pen's messages, tagged with its address.
 */
package kr.neolab.sdk.pen.penmsg;

/**
 * Stands in for the NeoLab SDK's message listener.
 */
public interface IPenMsgListener {
    void onReceiveMessage(String address, PenMsg penMsg);
}
