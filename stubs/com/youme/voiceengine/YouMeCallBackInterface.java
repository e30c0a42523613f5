package com.youme.voiceengine;

/** Stand-in for the YouMe voice engine's callback interface: the engine reports its events here. */
public interface YouMeCallBackInterface {
    void onEvent(int eventType, int errCode, String channel, Object param);

    void onBroadcast(int bc, String room, String param1, String param2, String content);

    void onMemberChange(String channel, MemberChange[] arrChanges, boolean isUpdate);

    void onRequestRestAPI(int requestId, int iErrorCode, String strQuery, String strResult);
}
