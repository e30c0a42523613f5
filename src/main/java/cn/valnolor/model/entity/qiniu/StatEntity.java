/*
 * Holds the attributes of a single stored file (fsize, hash, mimeType and putTime) all as strings,
 * whereas FileItemEntity keeps fsize and putTime as long values. Getters and setters give plain
 * access, and toString prints every field. The Parcelable code writes the four strings in a fixed
 * order, and the parcel constructor reads them back in that same order.
 */
package cn.valnolor.model.entity.qiniu;

import android.os.Parcel;
import android.os.Parcelable;

public class StatEntity implements Parcelable {

    private String fsize;
    private String hash;
    private String mimeType;
    private String putTime;

    public StatEntity() {
    }

    public String getFsize() {
        return fsize;
    }

    public String getHash() {
        return hash;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getPutTime() {
        return putTime;
    }

    public void setFsize(String fsize) {
        this.fsize = fsize;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setPutTime(String putTime) {
        this.putTime = putTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null field is written and read back as null, since writeString and readString both accept
     * null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fsize);
        dest.writeString(this.hash);
        dest.writeString(this.mimeType);
        dest.writeString(this.putTime);
    }

    /**
     * Reads the strings in the order writeToParcel wrote them; reordering either side would put
     * each value into the wrong field.
     */
    protected StatEntity(Parcel in) {
        this.fsize = in.readString();
        this.hash = in.readString();
        this.mimeType = in.readString();
        this.putTime = in.readString();
    }

    public static final Parcelable.Creator<StatEntity> CREATOR = new Parcelable.Creator<StatEntity>() {
        @Override
        public StatEntity createFromParcel(Parcel source) {
            return new StatEntity(source);
        }

        @Override
        public StatEntity[] newArray(int size) {
            return new StatEntity[size];
        }
    };

    @Override
    public String toString() {
        return "StatEntity{" +
                "fsize='" + fsize + '\'' +
                ", hash='" + hash + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", putTime='" + putTime + '\'' +
                '}';
    }
}
