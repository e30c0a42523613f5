/*
 * Parcelable wrapper for a raw battery code that maps the code to an AllBatteryType level; only
 * the raw int crosses the parcel, so the mapping is redone on each side.
 */
package cn.valnolor.pen.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Battery implements Parcelable {

    public int value;

    /**
     *
     * @param value 原始value
     */
    public Battery(int value) {
        this.value = value;
    }

    /**
     * value 转换 AllBatteryType
     */
    public AllBatteryType getALLBatteryType() {
        // Codes outside the listed cases, including 0, fall back to PERCENT_0, as does 0x01.
        AllBatteryType power = AllBatteryType.PERCENT_0;
        switch (value) {
            case 0x01:
                power = AllBatteryType.PERCENT_0;
                break;
            case 0x02:
                power = AllBatteryType.PERCENT_10;
                break;
            case 0x03:
                power = AllBatteryType.PERCENT_20;
                break;
            case 0x04:
                power = AllBatteryType.PERCENT_50;
                break;
            case 0x05:
                power = AllBatteryType.PERCENT_75;
                break;
            case 0x06:
                power = AllBatteryType.PERCENT_90;
                break;
            case 0x07:
                power = AllBatteryType.PERCENT_100;
                break;
            // Matching needs the code passed unsigned: a byte 0xFE widened to int is -2, which
            // would fall to PERCENT_0 unless masked with 0xFF first.
            case 0xFE:
                power = AllBatteryType.PERCENT_CHARGING;
                break;
            case 0xFF:
                power = AllBatteryType.PERCENT_CHARGING_FULL;
                break;
        }
        return power;
    }


    /**
     * Reads the single int that writeToParcel wrote, so both must stay in step.
     */
    protected Battery(Parcel in) {
        value = in.readInt();
    }

    public static final Creator<Battery> CREATOR = new Creator<Battery>() {
        @Override
        public Battery createFromParcel(Parcel in) {
            return new Battery(in);
        }

        @Override
        public Battery[] newArray(int size) {
            return new Battery[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
    }
}
