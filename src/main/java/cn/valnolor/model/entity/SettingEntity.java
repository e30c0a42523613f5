/*
 * Holds user settings (a video quality index, a direction flag and a pressure flag), loaded from
 * the private preferences file on construction and written back by each setter.
 * getVideoQualityValue maps the stored index to a numeric value. A Parcel copy carries only the
 * three values, not the preferences handle.
 */
package cn.valnolor.model.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

public class SettingEntity implements Parcelable {
    public final static Creator<SettingEntity> CREATOR = new Creator<SettingEntity>() {

        @Override
        public SettingEntity createFromParcel(Parcel source) {
            return new SettingEntity(source);
        }

        @Override
        public SettingEntity[] newArray(int size) {
            return new SettingEntity[size];
        }
    };
    /**
     * Indexed by videoQuality: 0 gives 22, 1 gives 12, 2 gives 2.
     */
    private final int[] videoQualityValues = {22, 12, 2};
    private int videoQuality;
    /**
     * The true initializer on pressure is overwritten by both constructors.
     */
    private boolean direction, pressure = true;
    private SharedPreferences preferences;

    public SettingEntity(Context context) {
        preferences = context.getSharedPreferences("SETTING_CONFIGURATION", Context.MODE_PRIVATE);
        // These defaults apply when a key is absent: index 1, direction off, pressure on.
        videoQuality = preferences.getInt("video_quality", 1);
        direction = preferences.getBoolean("direction", false);
        pressure = preferences.getBoolean("pressure", true);
    }

    /**
     * Each boolean is read back from a byte, with any non-zero byte taken as true, matching the 1
     * or 0 bytes writeToParcel writes.
     */
    protected SettingEntity(Parcel in) {
        videoQuality = in.readInt();
        direction = in.readByte() != 0;
        pressure = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getVideoQuality() {
        return videoQuality;
    }

    public int getVideoQualityValue() {
        // Indices outside 0 to 2 fall back to index 1, so a stored 5 or -1 gives 12.
        return (videoQuality >= 0 && videoQuality < videoQualityValues.length) ? videoQualityValues[videoQuality] : videoQualityValues[1];
    }

    public boolean isDirection() {
        return direction;
    }

    public boolean isPressure() {
        return pressure;
    }

    public void setDirection(boolean direction) {
        this.direction = direction;
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // the field and the stored value agree immediately.
        preferences.edit().putBoolean("direction", direction).apply();
    }

    public void setPressure(boolean pressure) {
        this.pressure = pressure;
        preferences.edit().putBoolean("pressure", pressure).apply();
    }

    public void setVideoQuality(int videoQuality) {
        this.videoQuality = videoQuality;
        preferences.edit().putInt("video_quality", videoQuality).apply();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.videoQuality);
        dest.writeByte((byte) (this.direction ? 1 : 0));
        dest.writeByte((byte) (this.pressure ? 1 : 0));
    }
}
