/*
 * Represents a note as a Parcelable record with an id, a string key, an owner id, a title, a
 * device type, an orientation flag and second-based timestamps. New keys come from newNoteKey,
 * which prefixes a random UUID, and getTitle falls back to that key when no title is set.
 * Parcelling writes and reads the fields in one fixed order.
 */
package cn.valnolor.model.entity.note;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.valnolor.model.symbol.DeviceType;

import java.util.UUID;

/* 笔记 */
public class NoteEntity implements Parcelable {

    /**
     * Starts with KEY_NOTEKEY_PREFIX, so a prefix check alone cannot tell this key from one made
     * by newNoteKey.
     */
    public final static String KEY_NOTEKEY_TMP = "android_tmp";
    public final static String KEY_NOTEKEY_PREFIX = "android_";

    private Long noteID;
    private String noteKey;
    private Long userId = 0L;
    private String title;
    /**
     * The default comes from DeviceType.TOUCH, so a note built with the no-argument constructor
     * reports that type until setDeviceType is called.
     */
    private int deviceType = DeviceType.TOUCH.getValue();
    private int isHorizontal; // 横纵图
    /**
     * Unix time in seconds cast to int, unlike BlockEntity's milliseconds. For example,
     * 1,700,000,000,000 ms becomes 1,700,000,000, which still fits in an int. updateTime starts
     * equal to it because initializers run in order.
     */
    private int createTime = (int) (System.currentTimeMillis() / 1000L);
    private int updateTime = createTime;

    public NoteEntity() {
    }

    public NoteEntity(Long noteID, String noteKey, Long userId, String title, int deviceType,
                      int isHorizontal, int createTime, int updateTime) {
        this.noteID = noteID;
        this.noteKey = noteKey;
        this.userId = userId;
        this.title = title;
        this.deviceType = deviceType;
        this.isHorizontal = isHorizontal;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    /**
     * The read order must mirror writeToParcel. noteID and userId go through readValue so null
     * survives, and the ints use readInt.
     */
    protected NoteEntity(Parcel in) {
        noteID = (Long) in.readValue(Long.class.getClassLoader());
        noteKey = in.readString();
        userId = (Long) in.readValue(Long.class.getClassLoader());
        title = in.readString();
        deviceType = in.readInt();
        isHorizontal = in.readInt();
        createTime = in.readInt();
        updateTime = in.readInt();
    }

    public int getCreateTime() {
        return createTime;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getIsHorizontal() {
        return isHorizontal;
    }

    public Long getNoteID() {
        return noteID;
    }

    public String getNoteKey() {
        return noteKey;
    }

    public String getTitle() {
        // A null or empty title returns noteKey instead, which can itself be null. toString still
        // shows the raw title.
        return TextUtils.isEmpty(title) ? noteKey : title;
    }

    public int getUpdateTime() {
        return updateTime;
    }

    public Long getUserId() {
        return userId;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setIsHorizontal(int isHorizontal) {
        this.isHorizontal = isHorizontal;
    }

    public void setNoteID(Long noteID) {
        this.noteID = noteID;
    }

    public void setNoteKey(String noteKey) {
        this.noteKey = noteKey;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "NoteEntity{" +
                "noteID=" + noteID +
                ", noteKey='" + noteKey + '\'' +
                ", userId=" + userId +
                ", title='" + title + '\'' +
                ", deviceType=" + deviceType +
                ", isHorizontal=" + isHorizontal +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(noteID);
        dest.writeString(noteKey);
        dest.writeValue(userId);
        dest.writeString(title);
        dest.writeInt(deviceType);
        dest.writeInt(isHorizontal);
        dest.writeInt(createTime);
        dest.writeInt(updateTime);
    }

    public static final Creator<NoteEntity> CREATOR = new Creator<NoteEntity>() {
        @Override
        public NoteEntity createFromParcel(Parcel in) {
            return new NoteEntity(in);
        }

        @Override
        public NoteEntity[] newArray(int size) {
            return new NoteEntity[size];
        }
    };

    /** 创建Note key */
    public static String newNoteKey() {
        // Concatenates the prefix with UUID.toString, which is 36 characters, so each key is 44
        // characters long: android_ followed by the hyphenated UUID.
        return KEY_NOTEKEY_PREFIX + UUID.randomUUID();
    }
}
