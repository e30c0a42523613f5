package kr.neolab.sdk.pen;

import android.content.Context;

import kr.neolab.sdk.pen.penmsg.IPenMsgListener;
import kr.neolab.sdk.pen.penmsg.PenMsg;

/**
 * Stands in for the NeoLab SDK's pen controller: holds the connection state and the listeners the
 * pen's messages and dots go to.
 */
public class PenCtrl {
    private static PenCtrl instance;
    private Context context;
    private IPenMsgListener listener;
    private IPenDotListener dotListener;
    private boolean leMode;
    private boolean duplicateWatch;
    private String address;
    private String password;
    private int[] offlineRequest;
    private boolean allNotes;

    public static synchronized PenCtrl getInstance() {
        if (instance == null) {
            instance = new PenCtrl();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void registerBroadcastBTDuplicate() {
        duplicateWatch = true;
    }

    public void unregisterBroadcastBTDuplicate() {
        duplicateWatch = false;
    }

    public void setListener(IPenMsgListener listener) {
        this.listener = listener;
    }

    public void setDotListener(IPenDotListener dotListener) {
        this.dotListener = dotListener;
    }

    public void setLeMode(boolean leMode) {
        this.leMode = leMode;
    }

    public void connect(String address) {
        this.address = address;
    }

    public void inputPassword(String password) {
        this.password = password;
    }

    public void disconnect() {
        String was = address;
        address = null;
        if (was != null && listener != null) {
            listener.onReceiveMessage(was, new PenMsg(4, ""));
        }
    }

    public void reqOfflineData(int sectionId, int ownerId, int noteId) {
        offlineRequest = new int[]{sectionId, ownerId, noteId};
    }

    public void reqAddUsingNoteAll() {
        allNotes = true;
    }
}
