/*
 * Holds one video record (ids, dimensions, sizes, counters, flags, timestamps, text and an array
 * of TagEntity) as a mutable bean that can pass between Android components as a Parcelable. The
 * Parcel constructor and writeToParcel must read and write the same fields in the same order.
 * Nullable Long fields go through readValue/writeValue and int fields through readInt/writeInt.
 * tagsToString and getSnapshot derive display values, while the other getters and setters read and
 * write fields directly.
 */
package cn.valnolor.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Arrays;

public class VideoEntity implements Parcelable {

    /**
     * Unlike the other Long fields, this one starts as null, so the Parcel path uses
     * writeValue/readValue to carry that null across.
     */
    private Long videoID;
    private String name;
    private String path;
    private int playCount;
    /**
     * The Long fields updateTime, size, length and createdTime start at 0 rather than null.
     * Setters and the eight-argument constructor can still store null in them.
     */
    private Long updateTime = 0L;
    private int width; // 宽
    private int height; // 高
    private Long size = 0L;
    private Long length = 0L;
    private int isComment;
    private int isMyLike; // 是否已通过此移动设备喜欢
    private int myUserLike; // 已通过当前用户帐户喜欢
    private int videoLike; // 该视频有多少喜欢
    private int userLike; // 用户有多少真实帐户喜欢该视频
    private String snapshot;
    private int commentCount;
    private Long createdTime = 0L;
    private String about;

    /**
     * Public, and also settable through setTags. A null array survives parcelling because
     * writeTypedArray and createTypedArray both handle null.
     */
    public TagEntity[] tags;

    public VideoEntity() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Swapping any two reads here
     * without the matching change there shifts every later value.
     */
    protected VideoEntity(Parcel in) {
        videoID = (Long) in.readValue(Long.class.getClassLoader());
        name = in.readString();
        path = in.readString();
        playCount = in.readInt();
        updateTime = (Long) in.readValue(Long.class.getClassLoader());
        width = in.readInt();
        height = in.readInt();
        size = (Long) in.readValue(Long.class.getClassLoader());
        length = (Long) in.readValue(Long.class.getClassLoader());
        isComment = in.readInt();
        isMyLike = in.readInt();
        myUserLike = in.readInt();
        videoLike = in.readInt();
        userLike = in.readInt();
        snapshot = in.readString();
        commentCount = in.readInt();
        createdTime = (Long) in.readValue(Long.class.getClassLoader());
        about = in.readString();
        tags = in.createTypedArray(TagEntity.CREATOR);
    }

    /**
     * Sets only identity, file and size data. Counters, flags, snapshot, about and tags keep their
     * defaults, and updateTime stays 0.
     */
    public VideoEntity(Long videoID, String name, String path, int width, int height,
                       Long size, Long length, Long createdTime) {
        this.videoID = videoID;
        this.name = name;
        this.path = path;
        this.width = width;
        this.height = height;
        this.size = size;
        this.length = length;
        this.createdTime = createdTime;
    }

    /**
     * Stores the varargs array as given. A call with no arguments stores an empty array, for which
     * tagsToString returns an empty string.
     */
    public void setTags(TagEntity... tags) {
        this.tags = tags;
    }

    /**
     * @return Like: "MEMS,壁纸"
     */
    public String tagsToString() {
        // For tags a and b the loop builds ",a,b", then the leading comma is dropped, giving
        // "a,b".
        StringBuilder result = new StringBuilder();
        // Null or empty arrays return early, which also keeps substring(1) from running on an
        // empty builder.
        if (tags == null || tags.length <= 0) {
            return "";
        } else {
            for (TagEntity tmp : tags) {
                result.append("," + tmp.getTag());
            }
            return result.substring(1);
        }
    }

    public String getAbout() {
        return about;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public Long getCreatedTime() {
        return createdTime;
    }

    public int getHeight() {
        return height;
    }

    public int getIsComment() {
        return isComment;
    }

    public int getIsMyLike() {
        return isMyLike;
    }

    public Long getLength() {
        return length;
    }

    public int getMyUserLike() {
        return myUserLike;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getPlayCount() {
        return playCount;
    }

    public Long getSize() {
        return size;
    }

    public String getSnapshot() {
        // TextUtils.isEmpty treats null and the empty string alike, so either one falls back to a
        // URL built from the video id with updateTime as a query value. A new updateTime yields a
        // different URL for the same id.
        if (TextUtils.isEmpty(snapshot)) {
            return "http://avatar.vendor.example/VIDEO/" + getVideoID() + ".jpg?t=" + updateTime;
        } else {
            return snapshot;
        }
    }

    public TagEntity[] getTags() {
        return tags;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public int getUserLike() {
        return userLike;
    }

    public Long getVideoID() {
        return videoID;
    }

    public int getVideoLike() {
        return videoLike;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Zero because no file descriptors are written to the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setCreatedTime(Long createdTime) {
        this.createdTime = createdTime;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIsComment(int isComment) {
        this.isComment = isComment;
    }

    public void setIsMyLike(int isMyLike) {
        this.isMyLike = isMyLike;
    }

    public void setLength(Long length) {
        this.length = length;
    }

    public void setMyUserLike(int myUserLike) {
        this.myUserLike = myUserLike;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public void setSnapshot(String snapshot) {
        this.snapshot = snapshot;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserLike(int userLike) {
        this.userLike = userLike;
    }

    public void setVideoID(Long videoID) {
        this.videoID = videoID;
    }

    public void setVideoLike(int videoLike) {
        this.videoLike = videoLike;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Delegates to Object, so the hash is identity-based, consistent with equals, which is not
     * overridden here.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        // Prints the raw snapshot field, so an empty snapshot shows as it is rather than as the
        // fallback URL from getSnapshot.
        return "VideoEntity{" +
                "tags=" + Arrays.toString(tags) +
                ", videoID=" + videoID +
                ", name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", playCount=" + playCount +
                ", updateTime=" + updateTime +
                ", width=" + width +
                ", height=" + height +
                ", size=" + size +
                ", length=" + length +
                ", isComment=" + isComment +
                ", isMyLike=" + isMyLike +
                ", myUserLike=" + myUserLike +
                ", videoLike=" + videoLike +
                ", userLike=" + userLike +
                ", snapshot='" + snapshot + '\'' +
                ", commentCount=" + commentCount +
                ", createdTime=" + createdTime +
                ", about='" + about + '\'' +
                '}';
    }

    /**
     * The field order here is the wire format read back by the Parcel constructor. The tags array
     * goes last, and each element is written with TagEntity's own writeToParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(videoID);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeInt(playCount);
        dest.writeValue(updateTime);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeValue(size);
        dest.writeValue(length);
        dest.writeInt(isComment);
        dest.writeInt(isMyLike);
        dest.writeInt(myUserLike);
        dest.writeInt(videoLike);
        dest.writeInt(userLike);
        dest.writeString(snapshot);
        dest.writeInt(commentCount);
        dest.writeValue(createdTime);
        dest.writeString(about);
        dest.writeTypedArray(tags, flags);
    }

    /**
     * Rebuilds a VideoEntity by delegating to the Parcel constructor. newArray supplies arrays of
     * the requested size for typed-array reads.
     */
    public static final Creator<VideoEntity> CREATOR = new Creator<VideoEntity>() {
        @Override
        public VideoEntity createFromParcel(Parcel in) {
            return new VideoEntity(in);
        }

        @Override
        public VideoEntity[] newArray(int size) {
            return new VideoEntity[size];
        }
    };
}
