/*
 * Represents one tag with an optional id, text, creation time and flag, and is parcelable so
 * arrays of tags can travel inside LiveEntity. All non-text fields are boxed, so absent values
 * stay null. The Parcel form uses writeValue and readValue to keep those nulls. LiveEntity.setTags
 * uses the single-string constructor when splitting a comma list.
 */
package cn.valnolor.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TagEntity implements Parcelable {

    public final static Creator<TagEntity> CREATOR = new Creator<TagEntity>() {

        @Override
        public TagEntity createFromParcel(Parcel source) {
            return new TagEntity(source);
        }

        @Override
        public TagEntity[] newArray(int size) {
            return new TagEntity[size];
        }
    };

    private Long id;
    private String tag;
    private Long createTime;
    private Integer flag;

    /** default constructor. */
    public TagEntity() {
    }

    /**
     * Reads in writeToParcel's order: id, tag, createTime, flag. Each readValue returns null
     * wherever null was written.
     */
    protected TagEntity(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.tag = in.readString();
        this.createTime = (Long) in.readValue(Long.class.getClassLoader());
        this.flag = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public TagEntity(Long id, String tag, Long createTime, Integer flag) {
        this.id = id;
        this.tag = tag;
        this.createTime = createTime;
        this.flag = flag;
    }

    /**
     * Sets only the text, leaving id, createTime and flag null.
     */
    public TagEntity(String tag) {
        this.tag = tag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public Integer getFlag() {
        return flag;
    }

    public Long getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        // createTime is quoted in this output as if it were a string, although it is a Long; null
        // fields print as null.
        return "TagEntity{" +
                "id=" + id +
                ", tag='" + tag + '\'' +
                ", createTime='" + createTime + '\'' +
                ", flag=" + flag +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.tag);
        dest.writeValue(this.createTime);
        dest.writeValue(this.flag);
    }

}
