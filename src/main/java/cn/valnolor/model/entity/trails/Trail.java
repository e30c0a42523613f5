/*
 * Builds the serialized form of one trail from a note's trail entity. fromEntity copies block,
 * type, color and extra info, converts each point from device to window coordinates,
 * Base64-encodes the trail bytes and turns millisecond times into seconds. Afterward only the data
 * and the two times can be read, while the block and trail keys can be set separately.
 */
package cn.valnolor.model.entity.trails;

import android.util.Base64;

import cn.valnolor.model.DevicePoint;
import cn.valnolor.model.entity.note.NoteEntity;
import cn.valnolor.model.entity.note.PointEntity;
import cn.valnolor.model.entity.note.TrailsEntity;

public class Trail {
    private String blockKey;
    private int color;
    private String data;
    private double endTime;
    private String extInfo;
    private double startTime;
    private String trailKey;
    private int trailType;

    public void fromEntity(TrailsEntity trailsEntity, NoteEntity noteEntity) {
        this.blockKey = trailsEntity.getBlock();
        this.trailType = trailsEntity.getTrailType();
        this.color = trailsEntity.getColor();
        this.extInfo = trailsEntity.getExtInfo();
        DevicePoint devicePoint = new DevicePoint();
        devicePoint.setDeviceType(noteEntity.getDeviceType());
        // Any positive orientation flag counts as horizontal, and zero or negative does not.
        devicePoint.setIsHorizontal(noteEntity.getIsHorizontal() > 0);
        // Convert the raw device coordinates to window coordinates in place
        for (PointEntity pointEntity : trailsEntity.getTrails()) {
            devicePoint.setOriginalX(pointEntity.getX());
            devicePoint.setOriginalY(pointEntity.getY());
            // This overwrites the points in the caller's entity, so the entity keeps window
            // coordinates after this call.
            pointEntity.setX(devicePoint.getWindowX());
            pointEntity.setY(devicePoint.getWindowY());
        }
        // Flag 2 is Base64.NO_WRAP, so the result is a single line with no newlines.
        this.data = Base64.encodeToString(trailsEntity.getTrailsData(true), 2);
        // Unboxing a null start or end time throws NullPointerException here.
        double startMillis = trailsEntity.getStartTime().longValue();
        // Example: a start of 1500 ms becomes 1.5 seconds.
        this.startTime = startMillis / 1000.0d;
        double endMillis = trailsEntity.getEndTime().longValue();
        this.endTime = endMillis / 1000.0d;
    }

    public String getData() {
        return this.data;
    }

    public double getEndTime() {
        return this.endTime;
    }

    public double getStartTime() {
        return this.startTime;
    }

    public void setBlockKey(String str) {
        this.blockKey = str;
    }

    public void setTrailKey(String str) {
        this.trailKey = str;
    }
}
