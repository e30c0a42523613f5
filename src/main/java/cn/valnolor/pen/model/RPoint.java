/*
 * Package-private Parcelable pen point holding coordinates, pressure and a state byte, written and
 * read in the fixed order x, y, pressure, state.
 */
package cn.valnolor.pen.model;

import android.os.Parcel;
import android.os.Parcelable;

class RPoint implements Parcelable {


    int x;
    int y;
    /**
     * Defaults to 1 only for the no-arg constructor; the Parcel constructor overwrites it with the
     * parcelled value.
     */
    int pressure = 1;
    byte state;


    public RPoint() {
    }

    @Override
    public String toString() {
        return "RPoint{" +
                "x=" + x +
                ", y=" + y +
                ", presure=" + pressure +
                ", state=" + state +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.x);
        dest.writeInt(this.y);
        dest.writeInt(this.pressure);
        dest.writeByte(this.state);
    }

    /**
     * Reads fields in the same order writeToParcel writes them; changing either order alone
     * scrambles every field.
     */
    protected RPoint(Parcel in) {
        this.x = in.readInt();
        this.y = in.readInt();
        this.pressure = in.readInt();
        this.state = in.readByte();
    }

    public static final Creator<RPoint> CREATOR = new Creator<RPoint>() {
        @Override
        public RPoint createFromParcel(Parcel source) {
            return new RPoint(source);
        }

        @Override
        public RPoint[] newArray(int size) {
            return new RPoint[size];
        }
    };
}
