/*
 * Holds one page of a file listing, a marker string plus an array of FileItemEntity entries, and
 * passes it between Android components as a Parcelable. Neither field has a setter, and the parcel
 * constructor is the only code here that fills them.
 */
package cn.valnolor.model.entity.qiniu;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * 七牛空间文件列表结果
 */
public class QiNiuListResultEntity implements Parcelable {

    private String marker;      //文件列表标识符
    private FileItemEntity[] items;  //文件列表

    public FileItemEntity[] getItems() {
        return items;
    }

    public String getMarker() {
        return marker;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.marker);
        // The array is written element by element through each FileItemEntity's own writeToParcel
        // and rebuilt with its CREATOR, so a null array comes back as null.
        dest.writeTypedArray(this.items, flags);
    }

    public QiNiuListResultEntity() {
    }

    protected QiNiuListResultEntity(Parcel in) {
        this.marker = in.readString();
        this.items = in.createTypedArray(FileItemEntity.CREATOR);
    }

    public static final Parcelable.Creator<QiNiuListResultEntity> CREATOR = new Parcelable.Creator<QiNiuListResultEntity>() {
        @Override
        public QiNiuListResultEntity createFromParcel(Parcel source) {
            return new QiNiuListResultEntity(source);
        }

        @Override
        public QiNiuListResultEntity[] newArray(int size) {
            return new QiNiuListResultEntity[size];
        }
    };

    @Override
    public String toString() {
        return "QiNiuListResultEntity{" +
                "marker='" + marker + '\'' +
                ", items=" + Arrays.toString(items) +
                '}';
    }
}
