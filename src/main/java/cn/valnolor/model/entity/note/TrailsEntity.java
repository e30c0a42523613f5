/*
 * Holds one trail record (identity, owner, block, colour, type, time span and point data) and
 * converts it between a packed byte array (setData, getData, parcels) and a list of PointEntity or
 * PhotoEntity objects (getTrails, addTrail, setTrails). The record size depends on isPhoto(). Each
 * conversion runs lazily and keeps its result in the target field once that result is non-null.
 * draw reads the packed bytes, maps each point to window coordinates through a DevicePoint set up
 * from a FrameSizeUtil, and strokes a midpoint-smoothed path whose width follows each point's
 * width. The Paint and Path are created once per instance, because every constructor calls
 * initPaint, and are reused on every draw.
 */
package cn.valnolor.model.entity.note;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import cn.valnolor.model.DevicePoint;
import cn.valnolor.model.utils.FrameSizeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * TrailsEntity represent
 * <p>
 * Basic data information: trail ID, user ID, location block identifier, extended information, line color,
 * trail type, start and end time and the packed point data.
 * Also draws the trail as lines whose width follows the points, smoothed into curves.
 */
public class TrailsEntity implements Parcelable {

    /**
     * Of the values below, only TYPE_PHOTO changes behaviour in this class: it makes isPhoto()
     * true and switches the record size from 20 to 28 bytes.
     */
    public static final int TYPE_NOTHING = -1;      //nothing
    public static final int TYPE_TRAILS = 0;
    public static final int TYPE_PHOTO = 1;         //photo
    public static final int TYPE_PAGE = 2;          //page
    public static final int TYPE_BG = 3;

    public static final int TYPE_CLEAR_SCREEN = 10;     //clean screen
    public static final int TYPE_CLEAR_PHOTO = 11;      //del photo
    public static final int TYPE_CLEAR_SHAPE = 12;      //del shape
    public static final int TYPE_CLEAR_TRAILS = 13;     //del trails

    public static final int TYPE_DELETE_PHOTO = 21;      //del photo
    public static final int TYPE_DELETE_BLOCK = 22;      //del block

    //------------------------------------
    public static final int TYPE_REQUEST_WRITE = 100;       //write request
    public static final int TYPE_REQUEST_SPEAK = 101;       //speak request
    public static final int TYPE_GRANT_WRITE = 200;         //get write permission
    public static final int TYPE_GRANT_SPEAK = 201;         //get speak permission
    public static final int TYPE_GRANT_QUIT = 210;

    public static final int TYPE_UPDATE_LIVE_HOUR = 300;
    public static final int TYPE_UPDATE_LIVE_NUM = 301;
    public static final int TYPE_UPDATE_LIVE_START = 302;
    public static final int TYPE_UPDATE_LIVE_STOP = 303;
    public static final int TYPE_UPDATE_LIVE_BLOCKS = 304;

    /**
     * Value 399 lies above every request, grant and live-update type defined here (100 to 304) and
     * below TYPE_REFRESH_ALL.
     */
    public static final int TYPE_HANDLER_MSG_MAX = 399;

    public static final int TYPE_REFRESH_ALL = 1000;



    private byte[] data;        //Packed point data: 20 bytes per point, 28 bytes per photo
    private int color = Color.BLACK;        //Line color
    private int trailType;      //Flag TrailType, distinguish between page, photo and writing or erasing data
    private Long userId;        //User ID
    private Long trailID;       //Trail ID
    private String block;       //Location block identifier
    private String extInfo;     //extended information
    private Long startTime;     //Starting point time
    private Long endTime;       //End point time
    /**
     * Decoded list form of data. It stays null until getTrails decodes data or a point is added.
     * setTrails stores the caller's list by reference, so both refer to the same object.
     */
    private List<PointEntity> trails;   // Point List

    /**
     * Converts a point's original coordinates to window coordinates; it is reconfigured from the
     * FrameSizeUtil at the start of every draw.
     */
    private DevicePoint devicePoint;
    /**
     * Stroke paint shared by all draws of this instance; width, colour and alpha changed by
     * drawTrails carry over into the next draw.
     */
    private Paint paint;
    /**
     * Reused path that collects curve segments; drawTrails resets it whenever it strokes it, so it
     * is empty between draws.
     */
    private Path trailPath = new Path();
    /**
     * Area touched by the trail, reset around the first point and grown by each accepted midpoint
     * during drawTrails.
     */
    private RectF dirtyRect = new RectF();


    // ================== Constructor ================================
    public TrailsEntity() {
        // The paint is built even with no fields set, so draw can run once bytes come from setData
        // or points from addTrail.
        initPaint();
    }

    public TrailsEntity(Long trailID, String extInfo, String block,
                        int color, int trailType, Long userId,
                        Long startTime, Long endTime, byte[] data) {
        this.trailID = trailID;
        this.extInfo = extInfo;
        this.block = block;
        this.color = color;
        this.trailType = trailType;
        this.userId = userId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.data = data;
        initPaint();
    }

    /**
     * Every constructor, including the parcel one, must call this, because neither the paint nor
     * the DevicePoint is written to a parcel. The paint starts black with width 3 whatever the
     * color field holds; drawTrails applies the field later.
     */
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setMaskFilter(new BlurMaskFilter(0.6f, BlurMaskFilter.Blur.SOLID));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);    // set the join to round you want
        paint.setStrokeCap(Paint.Cap.ROUND);      // set the paint cap to round too
        paint.setStrokeWidth(3); // set the width
        paint.setColor(Color.BLACK);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        devicePoint = new DevicePoint();
    }

    // ================== Method ================================
    public void addTrail(PointEntity pointEntity) {
        // Cached bytes in data are not cleared here, so if getData already returned bytes it keeps
        // returning them without this point.
        if (trails == null) {
            trails = new ArrayList<>();
        }
        trails.add(pointEntity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Wrapping the drawing in save and restore leaves the canvas state after the call as it was
     * before.
     */
    public void draw(Canvas canvas, FrameSizeUtil frameSizeUtil) {
        canvas.save();
        drawTrails(canvas, frameSizeUtil);
        canvas.restore();
    }

    public String getBlock() {
        return block;
    }

    public int getColor() {
        return color;
    }

    public byte[] getData() {
        return getData(false);
    }

    /**
     * Cached bytes are returned as they are, so transform only matters on the first call that
     * packs from the list. A null result (no points) is not cached and is retried on the next
     * call.
     */
    public byte[] getData(boolean transform) {
        if (data == null) {
            data = getTrailsData(transform);
        }
        return data;
    }

    public Long getEndTime() {
        return endTime;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getTrailID() {
        return trailID;
    }

    public int getTrailType() {
        return trailType;
    }

    /**
     * Splits data into 28-byte records for photos and 20-byte records otherwise: 60 bytes of
     * writing give three PointEntity objects, and 56 bytes of photo data give two PhotoEntity
     * objects. The list is cached, so a later setData is not decoded again while trails is
     * non-null.
     */
    public List<PointEntity> getTrails() {
        if (trails == null && this.data != null) {
            int length;
            if (isPhoto()) {
                length = 28;
            } else {
                length = 20;
            }
            trails = new ArrayList<>(this.data.length / length);
            // One scratch buffer is reused for every record, and each entity is built from its
            // contents before the next copy overwrites it.
            byte[] byteTemp = new byte[length];
            PointEntity pointEntity;
            for (int i = 0; i < this.data.length; i += length) {
                System.arraycopy(this.data, i, byteTemp, 0, length);
                if (isPhoto()) {
                    pointEntity = new PhotoEntity(byteTemp);
                } else {
                    pointEntity = new PointEntity(byteTemp);
                }
                trails.add(pointEntity);
            }
        }
        return trails;
    }

    /**
     * Packs each entry at index times record size into one array; the third of three writing
     * points fills bytes 40 to 59 of a 60-byte array. Returns null for a null or empty list.
     */
    public byte[] getTrailsData(boolean transform) {
        byte[] bytesTemp = null;

        if (this.trails != null && this.trails.size() > 0) {
            int nSingleDataLength;
            if (isPhoto()) {
                nSingleDataLength = 28;
            } else {
                nSingleDataLength = 20;
            }
            bytesTemp = new byte[this.trails.size() * nSingleDataLength];
            for (int i = 0; i < this.trails.size(); i++) {
                byte[] byteTemp;
                int srcPos;
                int length;
                if (isPhoto()) {
                    // For a photo trail every entry must be a PhotoEntity, or this cast throws
                    // ClassCastException.
                    PhotoEntity pointEntity = (PhotoEntity) trails.get(i);
                    byteTemp = pointEntity.toByteArray();
                    srcPos = i * nSingleDataLength;
                    length = pointEntity.toByteArray().length;
                } else {
                    // Only writing points receive the transform flag when converted to bytes.
                    PointEntity pointEntity = trails.get(i);
                    byteTemp = pointEntity.toByteArray(transform);
                    srcPos = i * nSingleDataLength;
                    length = pointEntity.toByteArray(transform).length;
                }
                System.arraycopy(byteTemp, 0, bytesTemp, srcPos, length);
            }
        }
        return bytesTemp;
    }

    public Long getUserId() {
        return userId;
    }

    /**
     * judge the trail-entity is photo or handwriting
     **/
    public boolean isPhoto() {
        return trailType == TrailsEntity.TYPE_PHOTO;
    }

    public void setBlock(String block) {
        this.block = block;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    /**
     * There is only one pointEntity for this TrailsEntity
     */
    public void setTrail(PointEntity pointEntity) {
        // Clearing the list in place also empties any list handed in earlier through setTrails,
        // since that list is held by reference.
        if (this.trails != null) {
            this.trails.clear();
        }
        addTrail(pointEntity);
    }

    public void setTrailID(Long id) {
        this.trailID = id;
    }

    public void setTrailType(int trailType) {
        this.trailType = trailType;
    }

    public void setTrails(List<PointEntity> trails) {
        this.trails = trails;
    }

    public void setUserId(long id) {
        this.userId = id;
    }

    public void setUserId(Long id) {
        this.userId = id;
    }

    @Override
    public String toString() {
        return "TrailsEntity{" +
                ", trailID=" + trailID +
                ", extInfo='" + extInfo + '\'' +
                ", block=" + block +
                ", color=" + color +
                ", trailType=" + trailType +
                ", userId=" + userId +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }

    /**
     * Field order here must match the parcel constructor exactly. getData() may pack the point
     * list first if no bytes are cached, and paint and path state are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(getTrailID());
        dest.writeByteArray(getData());
        dest.writeString(getExtInfo());
        dest.writeString(getBlock());
        dest.writeInt(getColor());
        dest.writeInt(getTrailType());
        dest.writeValue(getUserId());
        dest.writeValue(getStartTime());
        dest.writeValue(getEndTime());
    }

    // ================== Creator ================================

    public static final Parcelable.Creator<TrailsEntity> CREATOR = new Parcelable.Creator<TrailsEntity>() {
        public TrailsEntity createFromParcel(Parcel in) {
            return new TrailsEntity(in);
        }

        public TrailsEntity[] newArray(int size) {
            return new TrailsEntity[size];
        }
    };

    /**
     * Reads fields back in the order writeToParcel wrote them; the point list stays null until
     * getTrails decodes the bytes.
     */
    private TrailsEntity(Parcel in) {
        trailID = (Long) in.readValue(Long.class.getClassLoader());
        data = in.createByteArray();
        extInfo = in.readString();
        block = in.readString();
        color = in.readInt();
        trailType = in.readInt();
        userId = (Long) in.readValue(Long.class.getClassLoader());
        startTime = (Long) in.readValue(Long.class.getClassLoader());
        endTime = (Long) in.readValue(Long.class.getClassLoader());

        initPaint();
    }

    // ================== Custom Methods ================================
    private void drawTrails(Canvas canvas, FrameSizeUtil frameSizeUtil) {

        // Nothing is drawn without bytes, whether cached or packed from the point list.
        if (getData() == null) return;

        devicePoint.setDeviceType(frameSizeUtil.getDeviceType());
        devicePoint.setIsHorizontal(frameSizeUtil.getIsHorizontal());
        devicePoint.setWindowWidth(frameSizeUtil.windowWidth);
        devicePoint.setWindowHeight(frameSizeUtil.windowHeight);
        devicePoint.setStateValue((byte) 17);

        // get points
        byte[] byteTemp = getData();

        // Each point is read as a 20-byte record into one reused buffer and one reused
        // PointEntity.
        byte[] byteSingle = new byte[20];
        int offset = 0;
        boolean isFirst = true;
        PointEntity pointEntity = new PointEntity();
        // startX and startY hold the last accepted point in window coordinates and startW the
        // width last recorded; both start coordinates being zero means no point has been accepted
        // yet.
        float startX = 0, startY = 0, startW = 0;
        float velocity = 0;

        while (offset < byteTemp.length) {
            System.arraycopy(byteTemp, offset, byteSingle, 0, 20);
            pointEntity.initPoint(byteSingle);

            devicePoint.setOriginalX(pointEntity.getX());
            devicePoint.setOriginalY(pointEntity.getY());

            // if set view size
            float x = devicePoint.getWindowX();
            float y = devicePoint.getWindowY();
            // The point width times the window scale becomes the stroke width, so width 2 at scale
            // 1.5 gives a 3-pixel stroke.
            float width = pointEntity.getWidth() * frameSizeUtil.getWindowScale();

            // Data holding exactly one record is drawn as a single dot of that point's width, and
            // the loop stops.
            if (byteTemp.length == 20) {    // if only single point

                setRectAround(dirtyRect, x, y, width);
                paint.setStrokeWidth(width);
                // A color of 0 leaves the paint's current colour in place.
                if (this.getColor() != 0) {
                    paint.setColor(this.getColor());
                }
                canvas.drawPoint(x, y, paint);
                break;
            } else {
                // if first point, move to start point
                if (startX == 0 && startY == 0) {
                    // The first point of a multi-point trail only sets the anchor and the dirty
                    // rectangle; nothing is drawn for it.
                    setRectAround(dirtyRect, x, y, width);
                    startX = x;
                    startY = y;
                    startW = width;
                    offset += 20;
                    continue;
                }

                // skip points that are too close to the previous one
                velocity = (float) Math.sqrt(Math.pow((startX - x), 2) + Math.pow((startY - y), 2));
                // velocity is the pixel distance from the anchor. A point is accepted only when it
                // lies farther than the average of the two widths: with widths 4 and 6, a point 5
                // pixels away or nearer is skipped and the anchor stays put.
                if (velocity > (width + startW) / 2) {
                    // Each segment ends at the midpoint between the anchor and the new point, and
                    // later segments curve through the anchor as control point, which rounds the
                    // corners between samples.
                    float cX = (startX + x) / 2;
                    float cY = (startY + y) / 2;
                    // grow the dirty rect to include the midpoint
                    expandRect(dirtyRect, cX, cY, startW);

                    // The first accepted point opens the path with a straight line from the anchor
                    // to the midpoint, stroked at the anchor's width.
                    if (isFirst) {
                        paint.setStrokeWidth(startW);
                        if (this.getColor() != 0) {
                            paint.setColor(this.getColor());
                        }
                        trailPath.reset();
                        trailPath.moveTo(startX, startY);
                        trailPath.lineTo(cX, cY);
                        isFirst = false;
                        startW = width;
                    } else {
                        trailPath.quadTo(startX, startY, cX, cY);
                        // 宽度变化时重新绘制

                        if (Math.abs(startW - width) > 0.008f) {
                            // One path has only one stroke width. So when the width changes by
                            // more than 0.008 pixels, the path so far is stroked at the old width,
                            // and a new path starts at the midpoint with the new width.
                            canvas.drawPath(trailPath, paint);
                            if (this.getColor() != 0) {
                                // Alpha runs from 255 at speed 0 down to 191 at speed 1, so speed
                                // 0.5 gives 223. It is set after this stroke, so it affects only
                                // later segments.
                                int nAlpha = (int) (191 + (1 - pointEntity.getSpeed()) * 64);
                                paint.setAlpha(nAlpha);
                            }
                            paint.setStrokeWidth(width);
                            trailPath.reset();
                            trailPath.moveTo(cX, cY);
                            startW = width;
                        }
                    }

                    pointEntity.getTime();

                    startX = x;
                    startY = y;
                }
            }
            offset += 20;
        }

        // devicePoint still holds the last point read, so the remaining path is finished with a
        // straight line to it and then stroked.
        if (!trailPath.isEmpty()) {
            trailPath.lineTo(devicePoint.getWindowX(), devicePoint.getWindowY());
            canvas.drawPath(trailPath, paint);
            trailPath.reset();
        }
    }

    /**
     * Sets a square of half-side r around (x, y), with each edge truncated toward zero; x 10.7 and
     * r 3 give left 7 and right 13.
     */
    private void setRectAround(RectF rect, float x, float y, float r) {
        rect.left = (int) (x - r);
        rect.right = (int) (x + r);
        rect.top = (int) (y - r);
        rect.bottom = (int) (y + r);
    }

    /**
     * Grows rect to cover a square of half-side r around (x, y) plus one extra pixel. On each axis
     * only one side can move, and left or top is checked first: with left 10, x minus r equal to 8
     * sets left to 7.
     */
    private void expandRect(RectF rect, float x, float y, float r) {
        if (x - r < rect.left) {
            rect.left = (x - r - 1);
        } else if (x + r > rect.right) {
            rect.right = (x + r + 1);
        }

        if (y - r < rect.top) {
            rect.top = (y - r - 1);
        } else if (y + r > rect.bottom) {
            rect.bottom = (y + r + 1);
        }
    }


}
