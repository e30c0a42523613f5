/*
 * Turns touch input into one stroke at a time for the pencil (10), eraser (11) and highlighter
 * (14). A stroke runs beginStroke, then continueStroke for each move, then endStroke. The begin
 * step readies the shared Paint and a new StrokeData. Each move appends a point and a timestamp
 * and extends a Path by the tool's rule. The end step appends the last point and hands the stroke
 * to the NoteOperator. Drawing reaches the board's pending path only while this pen's page is
 * active.
 */
package com.seldato.book.video.draw;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.seldato.book.c.StyleConfig;
import com.seldato.book.mgr.UbApp;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.video.cmdbuild.RangeMapper;
import com.seldato.book.video.note.NoteOperator;

import java.util.Map;

/**
 * 笔迹工具类，把触摸点绘制成笔迹并记录为 StrokeData
 */
public class BrushTool {

    /**
     * 不透明度
     */
    private int opacity;
    /**
     * 尺寸(这个是笔触对应的index值<StyleConfig.dimens对应的值>，不是最终图片的width和height值)
     */
    public int sizeIndex;
    /**
     * 画笔的颜色
     */
    public String penColor;
    /**
     * 高亮笔的颜色
     */
    public String highlightColor;
    /**
     * 高亮笔尺寸
     */
    public int strength;
    /**
     * 绘制笔记的类型
     * 10 铅笔/11 橡皮/14 高亮笔
     */
    private int toolType;
    /**
     * Null when built with the no-argument constructor, so the stroke methods need the
     * two-argument one.
     */
    private NoteOperator board;
    private Paint paint;
    /**
     * 当前笔记的绘制路径
     */
    private Path path;
    /**
     * 笔触的宽度
     */
    private int baseWidth;
    /**
     * 橡皮的宽度
     */
    private int eraserWidth;
    /**
     * 笔的颜色(最终是要给paint使用的)
     */
    private int colorInt;
    /**
     * 笔迹宽度
     */
    private int strokeWidth;
    private String penId;
    private float currentX = 0f;
    private float currentY = 0f;
    /**
     * 0 means no midpoint yet in this stroke; beginStroke resets it.
     */
    private float lastMidX;
    private float lastMidY;
    /**
     * 高亮笔专用
     */
    private float lastX;
    /**
     * 高亮笔专用
     */
    private float lastY;
    /**
     * 笔迹块宽度（高亮笔）
     */
    private int brushWidth;
    /**
     * 笔迹块高度（高亮笔）
     */
    private int brushHeight;
    /**
     * 方向
     */
    private int direction;
    /**
     * 一画笔记
     */
    public StrokeData stroke;

    /**
     * Sets only the style defaults; board and penId stay null.
     */
    public BrushTool() {
        resetDefaults();
    }

    public BrushTool(NoteOperator board, String penId) {
        this.board = board;
        this.penId = penId;
        resetDefaults();
    }

    /**
     * 初始化变量
     */
    public void resetDefaults() {
        opacity = 100;//不透明度
        toolType = 10;//默认是画笔（铅笔）
        penColor = StyleConfig.colors[0];//画笔的颜色
        sizeIndex = 0;//尺寸
        highlightColor = StyleConfig.colors[1];//高亮笔的颜色
        strength = 4;//高亮笔尺寸
        // These sizes depend on the UserManager screen size at this moment and are recomputed only
        // here and when the highlighter size changes.
        computeSizes();//计算橡皮宽度和高亮笔笔迹块尺寸
    }

    public int getOpacity() {
        return opacity;
    }

    public int getToolType() {
        return toolType;
    }

    public void setToolType(int toolType) {
        this.toolType = toolType;
    }

    public void setColorForTool(String color) {
        // The eraser keeps no color, so tool 11 ignores the call.
        if (toolType == 14) {
            highlightColor = color;
        } else if (toolType == 10) {
            penColor = color;
        }
    }

    public void setSizeForTool(int size) {
        // Negative sizes clamp to 0, with no upper clamp; a pencil sizeIndex must stay within
        // StyleConfig.dimens, because preparePaint indexes it.
        if (size < 0) {
            size = 0;
        }
        if (toolType == 14) {
            strength = size;
            // The highlighter block size derives from strength, so it is recomputed right away.
            computeSizes();
        } else if (toolType == 10) {
            sizeIndex = size;
        }
    }

    private void setOpacity(int op) {
        opacity = op;
    }

    /**
     * 代表开始写字
     *
     * @param x       坐标x
     * @param y       坐标y
     * @param opacity 不透明度(压感)
     */
    public void beginStroke(float x, float y, int opacity) {
        setOpacity(opacity);
        preparePaint();

        /**
         * 绘制路径
         */
        path = new Path();
        path.moveTo(x, y);//移动路径的位置

        //绘制的时候用到，为了保证连贯性
        currentX = x;
        currentY = y;
        lastMidX = 0;
        lastX = 0;

        stroke = new StrokeData(penId, 1);
        // For the pencil the stroke keeps only this first Path, since smoothSegment replaces the
        // path field for each segment; the eraser and highlighter keep extending this one.
        stroke.setPath(path);
        /**
         * 在数据笔记上设置画笔样式
         */
        stroke.setPaintParams(paint, colorInt, strokeWidth, toolType);
        stroke.setKind(toolType);
        stroke.setStartTime(System.currentTimeMillis());

        //把笔迹的最初的点存储起来
        float[] coords = {x, y, opacity};
        // The start time becomes the first timestamp, which keeps timestamps index-aligned with
        // pathPoints.
        stroke.getTimestamps().add(stroke.getStartTime());
        stroke.getPathPoints().add(coords);
    }

    /**
     * 继续绘制笔记
     * 如果不调用beginStroke()方法，这个方法将不执行
     *
     * @param x       坐标x
     * @param y       坐标y
     * @param opacity 不透明度
     */
    public void continueStroke(float x, float y, int opacity) {
        if (stroke == null) {
            return;
        }
        setOpacity(opacity);

        //存储当前的状态数据
        float[] coords = {x, y, opacity};
        stroke.getTimestamps().add(System.currentTimeMillis());
        stroke.getPathPoints().add(coords);

        //高亮笔的绘制
        if (toolType == 14) {
            addInterpolatedPoints(x, y);
            drawPath(true);
        }
        //普通画笔的绘制
        else if (toolType == 10) {
            smoothSegment(x, y);
            drawPath(false);
        }
        //橡皮笔的绘制
        else if (toolType == 11) {
            // The eraser curves from the previous point to the midpoint: from (10,10) to (20,30)
            // the control point is (10,10) and the end (15,20).
            path.quadTo(currentX, currentY, (currentX + x) / 2, (currentY + y) / 2);
            drawPath(false);
        }

        currentX = x;
        currentY = y;
    }

    /**
     * 结束绘制笔记
     * 如果不调用beginStroke()，这个方法将不执行
     *
     * @param finished 是否完成
     */
    public void endStroke(boolean finished) {
        if (stroke == null) {
            return;
        }

        // The pencil and eraser close the gap from the last midpoint to the last point; the
        // highlighter only redraws its pending path.
        if (toolType == 14) {
            drawPath(false);
        } else {
            path.lineTo(currentX, currentY);
        }

        //存储最后的笔点
        float[] coords = {currentX, currentY, opacity};
        // This repeats the last point from continueStroke with a fresh timestamp, since currentX
        // and currentY already hold it.
        stroke.getTimestamps().add(System.currentTimeMillis());
        stroke.getPathPoints().add(coords);
        stroke.setEndTime(System.currentTimeMillis());

        //一笔笔记绘制完毕，交给board处理
        board.addStroke(finished, penId, stroke);
    }

    /**
     * 获取笔记当前的X坐标
     *
     * @return current x
     */
    public float getCurrentX() {
        return currentX;
    }

    /**
     * 获取笔记当前的Y坐标
     *
     * @return current y
     */
    public float getCurrentY() {
        return currentY;
    }

    /**
     * 绘制当前的路径
     *
     * @param complete 笔记是否完成
     */
    private void drawPath(boolean complete) {
        // Strokes from a pen whose page is not shown are still recorded, but not drawn.
        if (!board.isActivePage(penId)) {
            return;
        }
        if (path == null || paint == null) {
            return;
        }
        board.notePath().setPendingPath(path, paint, complete);
    }

    /**
     * 准备画笔的数据
     */
    private void preparePaint() {
        /**
         * 设置画笔
         */
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);//抗锯齿
            paint.setDither(true);
            paint.setStrokeJoin(Paint.Join.ROUND);//连接点样式（圆角）
            paint.setStrokeCap(Paint.Cap.ROUND);//拐角处绘制成圆角
        }

        /**
         * 笔触的宽度
         */
        this.baseWidth = UbApp.get().getResources().getDimensionPixelSize(StyleConfig.dimens[sizeIndex]);
        /**
         * 设置画笔的颜色
         */

        String penColor = (toolType == 14 ? highlightColor : this.penColor);
        try {
            colorInt = Color.parseColor(penColor);//字符串转换为颜色值
            paint.setColor(colorInt);
        } catch (IllegalArgumentException e) {
            // An invalid color string falls back to black instead of failing the stroke.
            colorInt = Color.BLACK;
            paint.setColor(colorInt);
        }

        /**
         * 设置画笔的宽度
         */
        strokeWidth = toolType == 11 ? eraserWidth : baseWidth;
        // The eraser width comes from the screen size; pencil and highlighter widths come from the
        // dimen resource.
        paint.setStrokeWidth(strokeWidth);

        /**
         * 如果画笔的类型是橡皮，那么就会擦除当前画布的图像(不会覆盖,新图层透明)
         */
        paint.setXfermode(toolType == 11 ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);

        /**
         * 如果画笔的类型是高亮笔，设置成实心
         */
        paint.setStyle(toolType == 14 ? Paint.Style.FILL : Paint.Style.STROKE);

        /**
         * 如果笔的类型是高亮笔，设置不透明度
         */
        paint.setAlpha(toolType == 14 ? 100 : 255);
    }

    /**
     * 计算橡皮宽度和高亮笔笔迹块的尺寸
     */
    private void computeSizes() {
        int dimen;

        int width = UserManager.screenWidth;
        int height = UserManager.screenHeight;

        if (width > height) {
            dimen = height;
        } else {
            dimen = width;
        }

        // With a short side of 1080: base 5, extended 15, eraser width 21; strength 4 gives
        // brushWidth 5 + 10 × 5/5 = 15 and height 75, and strength 0 gives 7 and 35.
        int base = dimen / 200;
        int baseExtended = base * 3;
        /**
         * 橡皮擦：屏幕短边的五十分之一
         */
        eraserWidth = dimen / 50;
        /**
         * 笔迹的高度和宽度
         */
        brushWidth = (int) (base + (baseExtended - base) * (((float) (strength + 1)) / 5));
        brushHeight = brushWidth * 5;
    }

    /**
     * 用于绘制普通画笔的笔迹
     * <p>
     * 计算xy曲线方程全局变量值
     */
    private void smoothSegment(float x, float y) {
        // Each segment gets its own Path so that it can carry its own pressure-based width in
        // pathWidths.
        path = new Path();

        // The first segment starts at the previous point and later ones at the last midpoint, so
        // consecutive curves join.
        if (lastMidX > 0) {
            path.moveTo(lastMidX, lastMidY);//moveTo 绘制路径中的某段路线的起点坐标
        } else {
            path.moveTo(currentX, currentY);
        }

        //中点
        lastMidX = (x + currentX) / 2;
        lastMidY = (y + currentY) / 2;
        // From (10,10) to (20,30): move to (10,10) and curve via (10,10) to (15,20); a next point
        // (40,30) then curves from (15,20) via (20,30) to (30,30).
        path.quadTo(currentX, currentY, lastMidX, lastMidY);	// 绘制曲线路线

        // 笔迹宽度随不透明度(压感)变化
        float tmpStroke = baseWidth * (opacity / 100f);
        // With baseWidth 8 and opacity 50 the segment is 4 px wide; setting it on the shared Paint
        // makes the pending draw use that width.
        paint.setStrokeWidth(tmpStroke);
        stroke.getPathWidths().put(path, tmpStroke);
    }

    /**
     * 用于绘制高亮笔的笔迹，在两点之间插值并添加矩形笔迹块
     */
    private void addInterpolatedPoints(float x, float y) {
        // 0 means no earlier highlighter point in this stroke, so only one block is stamped.
        if (lastX == 0) {
            stampBrush(x, y);
        } else {
            direction = x < lastX ? 1 : -1;

            // The interpolation count is the larger of the two distances RangeMapper reports along
            // x and y.
            int distance = Math.max(RangeMapper.distance(lastX, x), RangeMapper.distance(lastY, y));
            Map<Float, Float> points = RangeMapper.mapRange(lastX, lastY, x, y, distance);
            for (Map.Entry<Float, Float> data : points.entrySet()) {
                /**
                 * 在插值点上添加笔迹块
                 */
                stampBrush(data.getKey(), data.getValue());
            }
        }

        lastX = x;
        lastY = y;
    }

    /**
     * 画一堆要用的的笔迹块中的一块
     *
     * @param x x坐标
     * @param y y坐标
     */
    private void stampBrush(float x, float y) {
        // Integer halving drops odd remainders: brushWidth 15 gives a block from x − 7 to x + 7.
        int left = (int) (x - (brushWidth / 2));
        int top = (int) (y - (brushHeight / 2));

        int right = (int) (x + (brushWidth / 2));
        int bottom = (int) (y + (brushHeight / 2));

        //将笔迹块添加到路径图层
        path.addRect(left, top, right, bottom, Path.Direction.CW);
    }
}
