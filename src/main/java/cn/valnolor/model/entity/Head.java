/*
 * Holds a numeric code, a long id and a message, with getters and setters. It writes them to a
 * Parcel in the order id, code, msg. It declares no CREATOR to read them back, which is why the
 * ParcelCreator lint warning is suppressed.
 */
package cn.valnolor.model.entity;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("ParcelCreator")
public class Head implements Parcelable {

    public int code;
    public long id;
    public String msg;

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCode() {
        return code;
    }

    public long getId() {
        return id;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(code);
        dest.writeString(msg);
    }

}
