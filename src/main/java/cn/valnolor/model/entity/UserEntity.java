/*
 * Models a user account (id, session, name, external source and id, file identifier, sex, avatar,
 * contact details, update time, profile text and counters) and moves it between components as a
 * Parcel, including when nested in CommentEntity and LiveEntity. getAvatar derives a URL when none
 * is stored, and getUserID maps a null id to 0. isEmpty treats a user without both a positive id
 * and a session as absent. The Parcel constructor and writeToParcel share one field order, and
 * LiveUserEntity inherits them.
 */
package cn.valnolor.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class UserEntity implements Parcelable {

    public final static Creator<UserEntity> CREATOR = new Creator<UserEntity>() {

        @Override
        public UserEntity createFromParcel(Parcel source) {
            return new UserEntity(source);
        }

        @Override
        public UserEntity[] newArray(int size) {
            return new UserEntity[size];
        }
    };
    /**
     * Boxed so that an unset id is null; getUserID and isEmpty both treat null as no user.
     */
    private Long userID;
    private String session;
    private String userName;
    private int extSource;
    private String extID;
    private String fileIdent;
    private int sex;
    private String avatar;
    private String email;
    private String phoneNumber;
    /**
     * Boxed and written with writeValue, so a null update time survives parceling; getAvatar
     * appends it to URLs as text.
     */
    private Long updateTime;
    private String about;
    private int likeCount;
    private int videoCount;
    private int liveHour;
    private String error;

    /** default constructor. */
    public UserEntity() {
    }

    /**
     * Reads sixteen fields in exactly writeToParcel's order. The two boxed Longs use readValue, so
     * a null that was written comes back as null.
     */
    protected UserEntity(Parcel in) {
        this.userID = (Long) in.readValue(Long.class.getClassLoader());
        this.session = in.readString();
        this.userName = in.readString();
        this.extSource = in.readInt();
        this.extID = in.readString();
        this.fileIdent = in.readString();
        this.sex = in.readInt();
        this.avatar = in.readString();
        this.email = in.readString();
        this.phoneNumber = in.readString();
        this.updateTime = (Long) in.readValue(Long.class.getClassLoader());
        this.about = in.readString();
        this.likeCount = in.readInt();
        this.videoCount = in.readInt();
        this.liveHour = in.readInt();
        this.error = in.readString();
    }

    /**
     * Leaves session, extSource, extID, sex, email, phoneNumber and error at their defaults, so
     * isEmpty is true for such an instance.
     */
    public UserEntity(Long userID, String session, String userName, String fileIdent, String avatar, Long updateTime, String about, int likeCount, int videoCount,
                      int liveHour) {
        this.userID = userID;
        this.session = session;
        this.userName = userName;
        this.fileIdent = fileIdent;
        this.avatar = avatar;
        this.updateTime = updateTime;
        this.about = about;
        this.likeCount = likeCount;
        this.videoCount = videoCount;
        this.liveHour = liveHour;
    }

    /**
     * Sets the id to 0 rather than null, so getUserID returns 0 and isEmpty reports true.
     */
    public UserEntity(String fileIdent) {
        this.userID = 0L;
        this.fileIdent = fileIdent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAbout() {
        return about;
    }

    public String getAvatar() {
        // Handles three cases. An empty avatar gives a default JPEG URL built from fileIdent and
        // the id, with the update time as t. An avatar already on that avatar host gets "?t=" plus
        // the update time appended, so the URL changes whenever the update time does. Any other
        // avatar is returned as stored. For example, fileIdent x, id 7 and updateTime 100 give a
        // path ending in "x/7.jpg?t=100".
        return TextUtils.isEmpty(avatar) ? "http://avatar.livehost.example/PHOTO/" + getFileIdent() + "/" + getUserID() + ".jpg?t=" + getUpdateTime() :
                avatar.contains("avatar.livehost.example/") ? avatar + "?t=" + getUpdateTime() : avatar;
    }

    public String getEmail() {
        return email;
    }

    public String getError() {
        return error;
    }

    public String getExtID() {
        return extID;
    }

    public int getExtSource() {
        return extSource;
    }

    public String getFileIdent() {
        return fileIdent;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getLiveHour() {
        return liveHour;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getSession() {
        return session;
    }

    public int getSex() {
        return sex;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public Long getUserID() {
        // Never returns null, unlike the field; toString and writeToParcel use the raw field.
        return userID == null ? 0L : userID;
    }

    public String getUserName() {
        return userName;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public boolean isEmpty() {
        // True when the id is null, zero or negative, or the session is null or empty; for
        // example, id 5 with session "" still counts as empty.
        return userID == null || userID <= 0L || TextUtils.isEmpty(session);
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setExtID(String extID) {
        this.extID = extID;
    }

    public void setExtSource(int extSource) {
        this.extSource = extSource;
    }

    public void setFileIdent(String fileIdent) {
        this.fileIdent = fileIdent;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setLiveHour(int liveHour) {
        this.liveHour = liveHour;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    @Override
    public String toString() {
        return "UserEntity{" +
                "userID=" + userID +
                ", session='" + session + '\'' +
                ", userName='" + userName + '\'' +
                ", extSource=" + extSource +
                ", extID='" + extID + '\'' +
                ", fileIdent='" + fileIdent + '\'' +
                ", sex=" + sex +
                ", avatar='" + avatar + '\'' +
                ", email='" + email + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", updateTime=" + updateTime +
                ", about='" + about + '\'' +
                ", likeCount=" + likeCount +
                ", videoCount=" + videoCount +
                ", liveHour=" + liveHour +
                ", error='" + error + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue encodes a null userID distinctly, so the constructor's readValue restores it
        // as null.
        dest.writeValue(this.userID);
        dest.writeString(this.session);
        dest.writeString(this.userName);
        dest.writeInt(this.extSource);
        dest.writeString(this.extID);
        dest.writeString(this.fileIdent);
        dest.writeInt(this.sex);
        dest.writeString(this.avatar);
        dest.writeString(this.email);
        dest.writeString(this.phoneNumber);
        dest.writeValue(this.updateTime);
        dest.writeString(this.about);
        dest.writeInt(this.likeCount);
        dest.writeInt(this.videoCount);
        dest.writeInt(this.liveHour);
        dest.writeString(this.error);
    }

}
