/*
 * Extends a pen point with a float height and an int rotation, both appended after the point's own
 * data in the byte form and in the Parcel. The byte layout is 28 bytes, all big-endian: the
 * point's 20 bytes, then height at offset 20 and rotate at offset 24.
 */
package cn.valnolor.model.entity.note;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;

public class PhotoEntity extends PointEntity {

    public final static int BUFFER_PHOTO_LEN = 28;

    public float height;
    public int rotate;

    /**
     * Unparcelling through this class's CREATOR gives a PhotoEntity with height and rotate.
     */
    public PhotoEntity() {
    }

    public static final Parcelable.Creator<PhotoEntity> CREATOR = new Parcelable.Creator<PhotoEntity>() {
        @Override
        public PhotoEntity createFromParcel(Parcel in) {
            // Reads the five point values first, in the order PointEntity writes them, then height
            // and rotate, matching writeToParcel below.
            PointEntity point = (PointEntity) PointEntity.CREATOR.createFromParcel(in);
            PhotoEntity photo = new PhotoEntity();
            photo.x = point.x;
            photo.y = point.y;
            photo.width = point.width;
            photo.speed = point.speed;
            photo.time = point.time;
            photo.height = in.readFloat();
            photo.rotate = in.readInt();
            return photo;
        }

        @Override
        public PhotoEntity[] newArray(int size) {
            return new PhotoEntity[size];
        }
    };

    public PhotoEntity(byte[] buffer) {
        initPoint(buffer);
    }

    public float getHeight() {
        return height;
    }

    public int getRotate() {
        return rotate;
    }

    @Override
    public ByteBuffer initPoint(byte[] buffer) {
        ByteBuffer bb = super.initPoint(buffer);
        // Absolute gets at fixed offsets leave the buffer position at 20. A buffer shorter than 28
        // bytes throws IndexOutOfBoundsException.
        height = bb.getFloat(BUFFER_LEN);
        rotate = bb.getInt(BUFFER_LEN + Float.BYTES);
        return bb;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    @Override
    public byte[] toByteArray() {
        return ByteBuffer.allocate(BUFFER_PHOTO_LEN)
                .putFloat(x)
                .putFloat(y)
                .putFloat(width)
                .putFloat(speed)
                .putInt(time)
                .putFloat(height)
                .putInt(rotate)
                .array();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(height);
        dest.writeInt(rotate);
    }
}
