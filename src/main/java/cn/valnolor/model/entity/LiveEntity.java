/*
 * Models one live broadcast (ids, session, owner, on/off flags, counts, cover, description,
 * channel, blocked entries and tags) and carries it between components as a Parcel. Tags are held
 * as TagEntity objects, but setTags(String) and tagsToString convert them from and to a
 * comma-separated string. getCover falls back to a URL derived from the live id when no cover is
 * stored. The Parcel constructor and writeToParcel must keep the same field order.
 */
package cn.valnolor.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LiveEntity implements Parcelable {

    public final static Creator<LiveEntity> CREATOR = new Creator<LiveEntity>() {

        @Override
        public LiveEntity createFromParcel(Parcel source) {
            return new LiveEntity(source);
        }

        @Override
        public LiveEntity[] newArray(int size) {
            return new LiveEntity[size];
        }
    };
    private int liveId;
    /**
     * Boxed so that a missing session can be held as null; writeValue and readValue carry that
     * null through the Parcel.
     */
    private Long liveSession;
    private String name;
    private int deviceType;
    /**
     * The is* fields are plain ints, so whatever values the source supplies pass through
     * unchanged; nothing in this class limits them to 0 or 1.
     */
    private int isHorizontal;
    private int isEncrypt;
    private int isComment;
    private int isWrite;
    private int isSpeak;
    private int isStart;
    private long updateTime;
    private int liveLike;
    private UserEntity user;
    private String block;
    private String[] blocks;
    private int online;
    private String cover;
    private String about;
    private String channel;
    private TagEntity[] tags;

    /** default constructor. */
    public LiveEntity() {
    }

    /**
     * Reads fields in the exact sequence writeToParcel writes them. The tags are rebuilt through
     * TagEntity.CREATOR before channel, matching the writer.
     */
    protected LiveEntity(Parcel in) {
        liveId = in.readInt();
        liveSession = (Long) in.readValue(Long.class.getClassLoader());
        name = in.readString();
        deviceType = in.readInt();
        isHorizontal = in.readInt();
        isEncrypt = in.readInt();
        isComment = in.readInt();
        isWrite = in.readInt();
        isSpeak = in.readInt();
        isStart = in.readInt();
        updateTime = in.readLong();
        liveLike = in.readInt();
        user = in.readParcelable(UserEntity.class.getClassLoader());
        block = in.readString();
        blocks = in.createStringArray();
        online = in.readInt();
        cover = in.readString();
        about = in.readString();
        tags = in.createTypedArray(TagEntity.CREATOR);
        channel = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getBlock() {
        return block;
    }

    public String getChannel() {
        return channel;
    }

    public String getCover() {
        // A null or empty cover yields a default JPEG URL built from the live id, so callers
        // always get a non-empty string; a stored cover is returned as is. toString prints the raw
        // field, not this fallback.
        return TextUtils.isEmpty(cover) ? "http://avatar.livehost.example/LIVE/" + getLiveId() + ".jpg" : cover;
    }

    public int getIsComment() {
        return isComment;
    }

    public int getIsEncrypt() {
        return isEncrypt;
    }

    public int getIsHorizontal() {
        return isHorizontal;
    }

    public void setIsHorizontal(int isHorizontal) {
        this.isHorizontal = isHorizontal;
    }

    public int getIsSpeak() {
        return isSpeak;
    }

    public void setIsSpeak(int isSpeak) {
        this.isSpeak = isSpeak;
    }

    public int getIsStart() {
        return isStart;
    }

    public int getIsWrite() {
        return isWrite;
    }

    public void setIsWrite(int isWrite) {
        this.isWrite = isWrite;
    }

    public int getLiveId() {
        return liveId;
    }

    public int getLiveLike() {
        return liveLike;
    }

    public long getLiveSession() {
        return liveSession;
    }

    public void setLiveSession(long liveSession) {
        this.liveSession = liveSession;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public String[] getBlocks() {
        return blocks;
    }

    public int getOnline() {
        return online;
    }

    public TagEntity[] getTags() {
        return tags;
    }

    /**
     * @param tags
     *         ","分割字符串 sting(",")
     */
    public void setTags(String tags) {
        // Null or empty input sets tags to null rather than to an empty array.
        if (TextUtils.isEmpty(tags)) {
            // The cast selects the varargs overload; a bare null would match both setTags
            // overloads and not compile.
            setTags((TagEntity[]) null);
        } else {
            List<TagEntity> list = new ArrayList<>();
            // Empty pieces between commas are skipped, so "a,,b" gives two tags, a and b, while
            // "," gives a zero-length array rather than null. Each tag comes from
            // TagEntity(String), which leaves its id, createTime and flag null.
            for (String tag : tags.split(",")) {
                if (!TextUtils.isEmpty(tag)) {
                    list.add(new TagEntity(tag));
                }
            }
            setTags(list.toArray(new TagEntity[] {}));
        }
    }

    /**
     * Stores the given array itself with no copy, so later changes to that array show up here.
     */
    public void setTags(TagEntity... tags) {
        this.tags = tags;
    }

    public UserEntity getUser() {
        return user;
    }

    public String tagsToString() {
        // Both a null and a zero-length tags array give "", so the result cannot tell an absent
        // list from an empty one.
        if (tags != null && tags.length > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (TagEntity tag : tags) {
                // Each tag is prefixed with a comma, and substring(1) drops the first one. For
                // example, tags a and b build ",a,b" and return "a,b", which setTags(String) turns
                // back into the same tag names.
                stringBuilder.append("," + tag.getTag());
            }
            return stringBuilder.substring(1);
        } else {
            return "";
        }
    }

    @Override
    public String toString() {
        return "LiveEntity{" +
                "liveId=" + liveId +
                ", liveSession=" + liveSession +
                ", name='" + name + '\'' +
                ", deviceType=" + deviceType +
                ", isHorizontal=" + isHorizontal +
                ", isEncrypt=" + isEncrypt +
                ", isComment=" + isComment +
                ", isWrite=" + isWrite +
                ", isSpeak=" + isSpeak +
                ", isStart=" + isStart +
                ", updateTime=" + updateTime +
                ", liveLike=" + liveLike +
                ", user=" + user +
                ", block='" + block + '\'' +
                ", blocks=" + Arrays.toString(blocks) +
                ", online='" + online + '\'' +
                ", cover='" + cover + '\'' +
                ", about='" + about + '\'' +
                ", channel='" + channel + '\'' +
                ", tags='" + Arrays.toString(tags) + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(liveId);
        // writeValue records the value's type along with it, so a null liveSession is written and
        // readValue returns null.
        dest.writeValue(liveSession);
        dest.writeString(name);
        dest.writeInt(deviceType);
        dest.writeInt(isHorizontal);
        dest.writeInt(isEncrypt);
        dest.writeInt(isComment);
        dest.writeInt(isWrite);
        dest.writeInt(isSpeak);
        dest.writeInt(isStart);
        dest.writeLong(updateTime);
        dest.writeInt(liveLike);
        dest.writeParcelable(user, flags);
        dest.writeString(block);
        dest.writeStringArray(blocks);
        dest.writeInt(online);
        dest.writeString(cover);
        dest.writeString(about);
        // writeTypedArray marks a null array, which createTypedArray in the constructor reads back
        // as null.
        dest.writeTypedArray(tags, flags);
        dest.writeString(channel);
    }
}
