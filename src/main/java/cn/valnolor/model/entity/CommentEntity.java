/*
 * Holds one comment (its id, author, like count, the current user's like flag, creation time and
 * text) and moves it between Android components as a Parcel. CREATOR rebuilds instances through
 * the protected Parcel constructor, which must read fields in exactly the order writeToParcel
 * writes them. The author travels as a nested UserEntity parcel.
 */
package cn.valnolor.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentEntity implements Parcelable {

    /**
     * The Parcelable contract requires this object; the system calls it to turn a Parcel back into
     * a CommentEntity or to allocate an array of them.
     */
    public final static Creator<CommentEntity> CREATOR = new Creator<CommentEntity>() {

        @Override
        public CommentEntity createFromParcel(Parcel source) {
            return new CommentEntity(source);
        }

        @Override
        public CommentEntity[] newArray(int size) {
            return new CommentEntity[size];
        }
    };

    private int id;
    private UserEntity user;
    private int likeCount;
    /**
     * Kept as an int rather than a boolean, so whatever value the source supplies is carried
     * through unchanged.
     */
    private int myLike;
    private int createTime;
    private String msg;

    /** default constructor. */
    public CommentEntity() {
    }

    /**
     * Reads the four ints and the text first and the user last, mirroring writeToParcel.
     * Reordering either side without the other shifts every later value. The UserEntity class
     * loader is passed so the nested parcel can be resolved.
     */
    protected CommentEntity(Parcel in) {
        id = in.readInt();
        likeCount = in.readInt();
        myLike = in.readInt();
        createTime = in.readInt();
        msg = in.readString();
        user = in.readParcelable(UserEntity.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCreateTime() {
        return createTime;
    }

    public int getId() {
        return id;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public String getMsg() {
        return msg;
    }

    public int getMyLike() {
        return myLike;
    }

    public UserEntity getUser() {
        return user;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMyLike(int myLike) {
        this.myLike = myLike;
    }

    public void setUser(UserEntity user) {
        this.user = user;
    }

    /**
     * The user goes last, with the same flags, so readParcelable in the constructor finds it right
     * after the text.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(likeCount);
        dest.writeInt(myLike);
        dest.writeInt(createTime);
        dest.writeString(msg);
        dest.writeParcelable(user, flags);
    }
}
