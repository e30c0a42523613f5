/*
 * Extends the user model with live-room state: a delay value, int speak and write settings, and
 * boolean flags for pending requests to speak or write and for active speaking or writing. It
 * declares no Parcel code of its own, so parceling uses UserEntity's methods, which cover only the
 * inherited fields.
 */
package cn.valnolor.model.entity;

public class LiveUserEntity extends UserEntity {

    int delay;
    private int isWrite;
    private int isSpeak;
    /**
     * Package-private, so code in the same package can set isSpeaking and isWriting, which have
     * getters but no setters here.
     */
    boolean isRequestSpeak, isRequestWrite, isSpeaking, isWriting;

    /** default constructor. */
    public LiveUserEntity() {
    }

    public int getDelay() {
        return delay;
    }

    public boolean getIsRequestSpeak() {
        return isRequestSpeak;
    }

    public boolean getIsRequestWrite() {
        return isRequestWrite;
    }

    public int getIsSpeak() {
        return isSpeak;
    }

    public boolean getIsSpeaking() {
        return isSpeaking;
    }

    public int getIsWrite() {
        return isWrite;
    }

    public boolean getIsWriting() {
        return isWriting;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setIsRequestSpeak(boolean isRequestSpeak) {
        this.isRequestSpeak = isRequestSpeak;
    }

    public void setIsRequestWrite(boolean isRequestWrite) {
        this.isRequestWrite = isRequestWrite;
    }

    public void setIsSpeak(int isSpeak) {
        this.isSpeak = isSpeak;
    }

    public void setIsWrite(int isWrite) {
        this.isWrite = isWrite;
    }
}
