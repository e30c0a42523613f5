package kr.neolab.sdk.ink.structure;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stands in for the NeoLab SDK's dot: a position in page units, a raw pressure, a type (20 = pen up)
 * and a colour.
 */
public class Dot implements Parcelable {
    /**
     * Unlike NeoLab's Dot, it has no section, owner, note or page ids and no timestamp.
     */
    public float x;
    public float y;
    public int pressure;
    public int dotType;
    public int color;

    public Dot(float x, float y, int pressure, int dotType) {
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.dotType = dotType;
    }

    protected Dot(Parcel in) {
        this(in.readFloat(), in.readFloat(), in.readInt(), in.readInt());
        color = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeInt(pressure);
        dest.writeInt(dotType);
        dest.writeInt(color);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Dot> CREATOR = new Creator<Dot>() {
        @Override
        public Dot createFromParcel(Parcel in) {
            return new Dot(in);
        }

        @Override
        public Dot[] newArray(int size) {
            return new Dot[size];
        }
    };
}
