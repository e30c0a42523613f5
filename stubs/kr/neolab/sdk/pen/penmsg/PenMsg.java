/*
 * Carries a pen message's numeric type and its text content.
 */
package kr.neolab.sdk.pen.penmsg;

/**
 * Stands in for the NeoLab SDK's pen message: a type (3 connect failed, 4 disconnected, 5
 * authorized, 16 firmware, 17 battery, 38/81 password, 48 offline note list) and JSON content.
 */
public class PenMsg {
    public int penMsgType;
    public String content;

    public PenMsg(int penMsgType, String content) {
        this.penMsgType = penMsgType;
        this.content = content;
    }

    public int getPenMsgType() {
        return penMsgType;
    }

    public String getContent() {
        return content;
    }
}
