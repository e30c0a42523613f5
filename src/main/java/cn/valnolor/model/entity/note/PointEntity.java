/*
 * Holds one pen point (x, y, width, speed, time) and converts it to and from a 20-byte array and a
 * Parcel. initPoint reads the fields back in the same order toByteArray puts them. It uses
 * ByteBuffer's default big-endian order, which is what the no-argument toByteArray produces.
 * Subclasses override initPoint and reuse the returned buffer to read extra fields.
 */
package cn.valnolor.model.entity.note;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 笔记点对象
 */
public class PointEntity implements Parcelable {

    /**
     * Four 4-byte floats plus one 4-byte int: 4*4 + 4 = 20.
     */
    public final static int BUFFER_LEN = 20; // x y w s t

    protected float x;
    protected float y;
    protected float width;
    protected float speed;
    protected int time;

    public PointEntity() {
    }

    public PointEntity(byte[] buffer) {
        initPoint(buffer);
    }

    protected PointEntity(Parcel in) {
        x = in.readFloat();
        y = in.readFloat();
        width = in.readFloat();
        speed = in.readFloat();
        time = in.readInt();
    }

    public float getSpeed() {
        return speed;
    }

    public int getTime() {
        return time;
    }

    public float getWidth() {
        return width;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * Reads relatively from the start of the array, so the buffer must hold at least 20 bytes or
     * BufferUnderflowException is thrown. Any extra bytes are left unread from position 20 for
     * subclasses.
     */
    public ByteBuffer initPoint(byte[] buffer) {
        ByteBuffer bb = ByteBuffer.wrap(buffer);
        x = bb.getFloat();
        y = bb.getFloat();
        width = bb.getFloat();
        speed = bb.getFloat();
        time = bb.getInt();
        return bb;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public byte[] toByteArray() {
        return toByteArray(false);
    }

    /**
     * 点转字节数组
     * @return 字节数组
     */
    public byte[] toByteArray(boolean isLittle) {
        // isLittle only changes byte order. Output read back with initPoint matches only when it
        // is big-endian.
        return ByteBuffer.allocate(BUFFER_LEN).order(isLittle ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN)
                .putFloat(x)
                .putFloat(y)
                .putFloat(width)
                .putFloat(speed)
                .putInt(time)
                .array();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeFloat(width);
        dest.writeFloat(speed);
        dest.writeInt(time);
    }

    /**
     * Delegates to the protected Parcel constructor. PhotoEntity's CREATOR also calls this to read
     * the shared point fields.
     */
    public static final Creator<PointEntity> CREATOR = new Creator<PointEntity>() {
        @Override
        public PointEntity createFromParcel(Parcel in) {
            return new PointEntity(in);
        }

        @Override
        public PointEntity[] newArray(int size) {
            return new PointEntity[size];
        }
    };
}
