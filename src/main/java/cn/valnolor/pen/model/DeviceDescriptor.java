/*
 * Parcelable description of a device, built from a MAC and optionally a name, with type and
 * version filled in later through setters; only name, MAC and type travel through the parcel.
 */
package cn.valnolor.pen.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceDescriptor implements Parcelable {



    private String deviceName;
    private String mac;
    private int deviceType;
    private String deviceVersion;
    /**
     * Has no accessor or parcel entry here, and toString shows neither version field.
     */
    private String version;

    @Override
    public String toString() {
        return "DeviceDescriptor{" +
                "deviceName='" + deviceName + '\'' +
                ", mac='" + mac + '\'' +
                ", deviceType=" + deviceType +
                '}';
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getMac() {
        return mac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String version) {
        this.deviceVersion = version;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public DeviceDescriptor() {
    }

    public DeviceDescriptor(String mac, String deviceName) {
        this.mac = mac;
        this.deviceName = deviceName;
    }

    public DeviceDescriptor(String mac) {
        this.mac = mac;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is deviceName, mac, deviceType; the Parcel constructor must read in exactly this
        // order.
        dest.writeString(this.deviceName);
        dest.writeString(this.mac);
        dest.writeInt(this.deviceType);
    }

    /**
     * deviceVersion is not written to the parcel, so a copy rebuilt by CREATOR has it null until
     * setDeviceVersion is called.
     */
    protected DeviceDescriptor(Parcel in) {
        this.deviceName = in.readString();
        this.mac = in.readString();
        this.deviceType = in.readInt();
    }

    public static final Creator<DeviceDescriptor> CREATOR = new Creator<DeviceDescriptor>() {
        @Override
        public DeviceDescriptor createFromParcel(Parcel source) {
            return new DeviceDescriptor(source);
        }

        @Override
        public DeviceDescriptor[] newArray(int size) {
            return new DeviceDescriptor[size];
        }
    };
}
