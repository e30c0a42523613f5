/*
 * Describes an input device by name, address, type and hardware and firmware versions, built from
 * either a Bluetooth device or a USB device and passed between components as a Parcel. Devices
 * built from hardware objects start with type TOUCH. In the Parcel form the type is stored as an
 * int, with -1 standing for a null type.
 */
package cn.valnolor.model.entity;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.os.Parcel;
import android.os.Parcelable;

import cn.valnolor.model.symbol.DeviceType;

public class DeviceEntity implements Parcelable {

    public final static Creator<DeviceEntity> CREATOR = new Creator<DeviceEntity>() {

        @Override
        public DeviceEntity createFromParcel(Parcel source) {
            return new DeviceEntity(source);
        }

        @Override
        public DeviceEntity[] newArray(int size) {
            return new DeviceEntity[size];
        }
    };
    private int firmwareVer;
    private int hardwareVer;
    private String name;
    private String address;
    /**
     * Both hardware constructors leave this at TOUCH; only the Parcel constructor or setDeviceType
     * changes it.
     */
    private DeviceType deviceType = DeviceType.TOUCH;

    public DeviceEntity(BluetoothDevice device) {
        this.name = device.getName();
        this.address = device.getAddress();
    }

    /**
     * A USB device supplies only its device name here, so address stays null until setAddress is
     * called.
     */
    public DeviceEntity(UsbDevice device) {
        this.name = device.getDeviceName();
    }

    /**
     * Reads in the same order writeToParcel writes: type code, name, address, hardware version,
     * firmware version. A code of -1 restores a null type; any other code indexes
     * DeviceType.values().
     */
    protected DeviceEntity(Parcel in) {
        int tmpDeviceType = in.readInt();
        this.deviceType = tmpDeviceType == -1 ? null : DeviceType.values()[tmpDeviceType];
        this.name = in.readString();
        this.address = in.readString();
        this.hardwareVer = in.readInt();
        this.firmwareVer = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAddress() {
        return address;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public int getFirmwareVer() {
        return firmwareVer;
    }

    public int getHardwareVer() {
        return hardwareVer;
    }


    public String getName() {
        return name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public void setFirmwareVer(int firmwareVer) {
        this.firmwareVer = firmwareVer;
    }

    public void setHardwareVer(int hardwareVer) {
        this.hardwareVer = hardwareVer;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null type is encoded as -1 so the reader can tell it apart from a real type code.
        dest.writeInt(this.deviceType == null ? -1 : this.deviceType.getValue());
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeInt(this.hardwareVer);
        dest.writeInt(this.firmwareVer);
    }

}
