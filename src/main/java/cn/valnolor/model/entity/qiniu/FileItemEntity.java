/*
 * Carries the attributes of one stored file entry (key, hash, fsize, mimeType and putTime) and
 * passes them between Android components as a Parcelable. The three public constructors fill only
 * some fields and leave the rest null or zero. The class has no setters, so in its own code the
 * rest are filled only when reading a parcel.
 */
package cn.valnolor.model.entity.qiniu;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 七牛文件详细属性
 */
public class FileItemEntity implements Parcelable {

    private String key;
    private String hash;
    private long fsize;
    private String mimeType;
    private long putTime;

    public FileItemEntity() {
    }

    public FileItemEntity(String key, long fsize, long putTime) {
        this.key = key;
        this.fsize = fsize;
        this.putTime = putTime;
    }

    public FileItemEntity(long fsize) {
        this.fsize = fsize;
    }

    public long getFsize() {
        return fsize;
    }

    public String getHash() {
        return hash;
    }

    public String getKey() {
        return key;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getPutTime() {
        return putTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in the order the parcel constructor reads them; changing one order
     * without the other shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.hash);
        dest.writeLong(this.fsize);
        dest.writeString(this.mimeType);
        dest.writeLong(this.putTime);
    }

    protected FileItemEntity(Parcel in) {
        this.key = in.readString();
        this.hash = in.readString();
        this.fsize = in.readLong();
        this.mimeType = in.readString();
        this.putTime = in.readLong();
    }

    public static final Parcelable.Creator<FileItemEntity> CREATOR = new Parcelable.Creator<FileItemEntity>() {
        @Override
        public FileItemEntity createFromParcel(Parcel source) {
            return new FileItemEntity(source);
        }

        @Override
        public FileItemEntity[] newArray(int size) {
            return new FileItemEntity[size];
        }
    };
}
