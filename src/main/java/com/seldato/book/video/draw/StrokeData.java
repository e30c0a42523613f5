/*
 * Holds one recorded stroke: type 1 keeps pen points, per-segment paths and widths, type 2 keeps
 * an image and its sample points, and both keep timestamps. BrushTool fills type 1 and saves the
 * style it drew with, so preparePaint can restyle the shared Paint before a redraw.
 */
package com.seldato.book.video.draw;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.seldato.book.video.ui.NoteImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据笔记封装类
 */
public class StrokeData {

    /**
     * 笔记的ID
     */
    private String penId;
    /**
     * 开始绘制笔记的时间
     */
    private long startTime;
    /**
     * 结束绘制笔记的时间
     */
    private long endTime;
    /**
     * 第一种类型还会用到 ====绘制画笔的类型====
     */
    private Paint paint;
    /**
     * 画笔颜色
     */
    private int color;
    /**
     * 画笔宽度
     */
    private int strokeWidth;
    /**
     * 笔的模式(10 铅笔/11 橡皮/14 高亮笔)
     */
    private int mode;
    /**
     * 第二种类型还会用到 ====图片笔记的类型====
     */
    private NoteImage image = null;
    /**
     * 是否绘制完毕
     */
    private boolean finished = false;
    /**
     * 笔记的模式类型(1 画笔数据/2 图片数据)
     */
    private int type;
    /**
     * 笔的种类(铅笔/荧光笔/橡皮)
     */
    private int kind;

    /**
     * 第一种类型——画笔数据，存储笔迹的路径
     */
    private List<float[]> pathPoints;
    /**
     * 第二种类型——图片数据
     */
    private List<float[]> samplePoints;
    /**
     * path 列表
     */
    private List<Path> paths;
    /**
     * 路径和宽度的映射
     */
    private Map<Path, Float> pathWidths;
    /**
     * 绘制时间列表
     */
    private List<Long> timestamps;
    /**
     * 绘制的路径
     */
    private Path path;

    public StrokeData(String penId, int type) {
        this.penId = penId;
        startTime = System.currentTimeMillis();
        this.type = type;
        timestamps = new ArrayList<>();
        // The lists of the other type stay null, as do both for any type other than 1 or 2, and
        // their getters then return null.
        switch (type) {
            case 1://画笔的数据
                pathPoints = new ArrayList<>();
                pathWidths = new HashMap<>();
                paths = new ArrayList<>();
                break;
            case 2://图片的数据
                samplePoints = new ArrayList<>();
                break;
        }
    }

    /**
     * 设置画笔数据的样式
     *
     * @param paint  画笔
     * @param color  颜色
     * @param stroke 宽度
     * @param mode   笔迹类型
     */
    public void setPaintParams(Paint paint, int color, int stroke, int mode) {
        // Keeps a reference to the Paint, not a copy.
        this.paint = paint;
        this.color = color;
        this.strokeWidth = stroke;
        this.mode = mode;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public int getColor() {
        return color;
    }

    public int getMode() {
        return mode;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        // BrushTool sets kind to the same tool value that it passes as mode.
        this.kind = kind;
    }

    public NoteImage getImage() {
        return image;
    }

    public void setImage(NoteImage image) {
        this.image = image;
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    /**
     * 按笔记的样式设置画笔
     *
     * @return 一支画笔
     */
    public Paint preparePaint() {
        // A stroke that never received setPaintParams has no Paint and yields null.
        if (paint == null) {
            return null;
        }
        // Every value is reapplied because the Paint is shared with BrushTool, and later strokes
        // change it.
        paint.setColor(getColor());
        paint.setStrokeWidth(getStrokeWidth());
        // Mode 11 erases with CLEAR; mode 14 fills at alpha 100; the other modes draw opaque
        // strokes.
        paint.setXfermode(getMode() == 11 ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
        paint.setStyle(getMode() == 14 ? Paint.Style.FILL : Paint.Style.STROKE);
        // Alpha is set after the color because setColor also replaces the alpha.
        paint.setAlpha(getMode() == 14 ? 100 : 255);
        return paint;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public List<float[]> getPathPoints() {
        // For BrushTool strokes each entry is {x, y, opacity}, index-aligned with timestamps.
        return pathPoints;
    }

    public List<float[]> getSamplePoints() {
        return samplePoints;
    }

    public List<Long> getTimestamps() {
        return timestamps;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * The keys are the segment Paths that BrushTool.smoothSegment creates, each mapped to the
     * width it was drawn with.
     */
    public Map<Path, Float> getPathWidths() {
        return pathWidths;
    }

    public List<Path> getPaths() {
        return paths;
    }
}
