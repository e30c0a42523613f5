package kr.neolab.sdk.ink.structure;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Stands in for the NeoLab SDK's stroke: the dots of one offline stroke.
 */
public class Stroke implements Parcelable {
    private final ArrayList<Dot> dots = new ArrayList<>();

    protected Stroke(Parcel in) {
        in.readTypedList(dots, Dot.CREATOR);
    }

    public ArrayList<Dot> getDots() {
        return dots;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(dots);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Stroke> CREATOR = new Creator<Stroke>() {
        @Override
        public Stroke createFromParcel(Parcel in) {
            return new Stroke(in);
        }

        @Override
        public Stroke[] newArray(int size) {
            return new Stroke[size];
        }
    };
}
