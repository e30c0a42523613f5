/*
 * Holds one pen sample (phase, raw position, pressure, temperature, status code, button side and
 * pen index) together with several device fields. The parser fills it, and it can be passed
 * through an Android Parcel, where the write order and the read order must match field for field.
 */
package com.jalvelin.ebeam.pen.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public final class PenDataClass implements Parcelable {
    public int PenStatus = 0;
    public int Pen_Alive = 0;
    public float Pen_Battery = 0.0f;
    public int Pen_Ir = 0;
    public float Pen_Station_Battery = 0.0f;
    public float Pen_RawX = 0.0f;
    public float Pen_RawY = 0.0f;
    public int Pen_Temperature = 0;
    public int Pen_Pressure = 0;
    public int Pen_Us = 0;
    public int MakerPenStatus = 0;
    /**
     * Defaults to true; the parser sets it from the button bit in the status-code layout only.
     */
    public boolean bRight = true;
    public int penIndex = 0;
    /**
     * Declared with a raw Creator, so createFromParcel and newArray return Object and Object[],
     * which delegate to the typed helpers.
     */
    public static final Creator<PenDataClass> CREATOR = new Creator() {
        public PenDataClass parsePenData(Parcel parcel) {
            return new PenDataClass(parcel);
        }

        public PenDataClass[] newPenDataArray(int size) {
            return new PenDataClass[size];
        }

        public Object createFromParcel(Parcel parcel) {
            return this.parsePenData(parcel);
        }

        public Object[] newArray(int size) {
            return this.newPenDataArray(size);
        }
    };

    public int describeContents() {
        return 0;
    }

    public PenDataClass() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one method must
     * be made in the other too, or every later field is read wrongly.
     */
    protected PenDataClass(Parcel parcel) {
        this.PenStatus = parcel.readInt();
        this.Pen_RawX = parcel.readFloat();
        this.Pen_RawY = parcel.readFloat();
        this.Pen_Temperature = parcel.readInt();
        this.Pen_Pressure = parcel.readInt();
        this.Pen_Alive = parcel.readInt();
        this.Pen_Ir = parcel.readInt();
        this.Pen_Us = parcel.readInt();
        this.Pen_Station_Battery = parcel.readFloat();
        this.Pen_Battery = parcel.readFloat();
        this.MakerPenStatus = parcel.readInt();
        // Any nonzero byte reads back as true.
        this.bRight = parcel.readByte() != 0;
        this.penIndex = parcel.readInt();
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.PenStatus);
        parcel.writeFloat(this.Pen_RawX);
        parcel.writeFloat(this.Pen_RawY);
        parcel.writeInt(this.Pen_Temperature);
        parcel.writeInt(this.Pen_Pressure);
        parcel.writeInt(this.Pen_Alive);
        parcel.writeInt(this.Pen_Ir);
        parcel.writeInt(this.Pen_Us);
        parcel.writeFloat(this.Pen_Station_Battery);
        parcel.writeFloat(this.Pen_Battery);
        parcel.writeInt(this.MakerPenStatus);
        // The boolean goes out as a single byte, 1 or 0.
        parcel.writeByte((byte)(this.bRight ? 1 : 0));
        parcel.writeInt(this.penIndex);
    }
}
