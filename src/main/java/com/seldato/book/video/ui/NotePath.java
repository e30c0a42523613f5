/*
 * A drawing surface that keeps finished strokes in an off-screen bitmap the size of the screen and
 * copies it to the screen on each onDraw, optionally followed by one pending path. For tool types
 * 10, 11 and 14, touches go to the current user's BrushTool, and each step is reported through
 * LiveTalkManager. On lift, the brush's stroke is passed to the recorder. setOperateMgr must run
 * before drawing because it creates the cache, and setUserPath must run before touches because
 * brush is used without a null check. Pen and eraser tip images are added to the operator's note
 * group and follow the point.
 */
package com.seldato.book.video.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.seldato.book.mgr.LiveTalkManager;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.ui.dialog.ProgressHelper;
import com.seldato.book.video.draw.BrushTool;
import com.seldato.book.video.draw.StrokeData;
import com.seldato.book.video.note.NoteOperator;

import java.util.Map;

/**
 * 手写板
 */
public class NotePath extends View {

    /**
     * Strokes already drawn; null after recycleCache.
     */
    private Bitmap cacheBitmap;
    private Canvas cacheCanvas;
    private Paint bitmapPaint;
    private BrushTool brush; // 绘制方式
    private NoteOperator operateMgr;
    private PenImage penView;
    private WipeImage wipeView;
    /**
     * Drawn straight onto the screen canvas in one onDraw, never into the cache.
     */
    private Path pendingPath;
    private Paint pendingPaint;
    private boolean pendingDraw;

    /**
     * Screen size captured by initCache and reused by clearStrokes.
     */
    private int width = 0;
    private int height = 0;

    public NotePath(Context context) {
        super(context);
    }

    public NotePath(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotePath(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOperateMgr(NoteOperator widget) {
        operateMgr = widget;

        initCache();
    }

    public void setUserPath() {
        brush = operateMgr.getBrushTool(UserManager.getCurrentUserId());
    }

    /**
     * An ARGB_8888 bitmap uses 4 bytes per pixel, so a 1080x1920 screen costs 8,294,400 bytes.
     */
    private void initCache() {
        width = UserManager.screenWidth;
        height = UserManager.screenHeight;
        cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(cacheBitmap);
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (operateMgr.isInputDisabled()) {
            return super.onTouchEvent(event);
        }

        // Stops the grandparent from intercepting the touch, so a container cannot take the stroke
        // mid-gesture; this runs even when loading then rejects it.
        getParent().getParent().requestDisallowInterceptTouchEvent(true);

        if (ProgressHelper.getInstance().isLoading()) {
            return false;
        }

        float x = event.getX();
        float y = event.getY();

        // Type 13 returns false, so the touch is not consumed here; other unlisted types are
        // consumed and ignored.
        switch (brush.getToolType()) {
            case 10:
            case 11:
            case 14:
                // getAction is not masked, so second-finger events match no case and fall through
                // to return true.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Finger input uses a fixed pressure of 100. A touch-down removes any pen
                        // tip, and moves here update only the eraser tip.
                        onPenDown(x, y, 100);
                        removePenView();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        onPenMove(x, y, 100);
                        updateWipeView(x, y);
                        return true;
                    case MotionEvent.ACTION_UP:
                        onPenUp();
                        return true;
                }
                break;
            case 13:
                return false;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cacheBitmap == null) {
            return;
        }
        canvas.drawBitmap(cacheBitmap, 0, 0, bitmapPaint);

        drawPending(canvas);
    }

    /**
     * 恢复等待绘制的路径
     */
    public void setPendingPath(Path path, Paint paint, boolean draw) {
        // With draw true, the path is shown once on the next onDraw; with false, it is drawn into
        // the cache at once. Neither path invalidates the view.
        pendingDraw = draw;
        pendingPath = path;
        pendingPaint = paint;

        if (cacheCanvas == null) {
            return;
        }

        if (!draw) {
            if (cacheCanvas != null) {
                cacheCanvas.drawPath(path, paint);
            }
        }
    }

    /**
     * 画线
     */
    public void drawPending(Canvas canvas) {
        // The flag is cleared after drawing, so the path disappears at the next redraw unless it
        // is set again.
        if (!pendingDraw) {
            return;
        }
        if (pendingPath == null) {
            return;
        }
        if (pendingPaint == null) {
            return;
        }
        canvas.drawPath(pendingPath, pendingPaint);
        pendingDraw = false;
    }

    /**
     * 画笔触点
     */
    public void onPenDown(float x, float y, int pressure) {
        brush.beginStroke(x, y, pressure);
        invalidate();

        reportTouch("down", x, y);
    }

    /**
     * 触点移动
     */
    public void dispatchTouch(boolean draw, float x, float y, int pressure) {
        // Moves the tip images to a point given by the caller, and adds to the stroke only when
        // draw is true.
        updatePenView(x, y);
        updateWipeView(x, y);

        if (draw) {
            onPenMove(x, y, pressure);
        }
    }

    /**
     * 画笔移动
     */
    public void onPenMove(float x, float y, int pressure) {
        brush.continueStroke(x, y, pressure);
        invalidate();

        reportTouch("move", x, y);
    }

    /**
     * 画笔抬起
     */
    public void onPenUp() {
        // onPenUp receives no coordinates, so the up report uses the brush's last position.
        brush.endStroke(true);
        invalidate();

        reportTouch("up", brush.getCurrentX(), brush.getCurrentY());
        operateMgr.getRecorder().recordPath(brush.stroke);
    }

    /**
     * 通知手写板绘制操作
     */
    private void reportTouch(String action, float x, float y) {
        LiveTalkManager.getInstance().sendDrawCmd(brush.getToolType(), action, x, y, brush.getOpacity());
    }

    public void clearStrokes() {
        // A fresh empty bitmap replaces the old one, which also makes the canvas usable again
        // after recycleCache.
        cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        cacheCanvas.setBitmap(cacheBitmap);
    }

    /**
     * After this, cacheCanvas still points at the recycled bitmap until clearStrokes is called.
     */
    public void recycleCache() {
        // The guard makes a second call do nothing.
        if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
    }

    public void resetDrawing() {
        removeWipeView();
        removePenView();
    }

    /**
     * The eraser image is created on first use with tool 11. This view is then brought to the
     * front so strokes show above it.
     */
    private void updateWipeView(float x, float y) {
        if (brush.getToolType() == 11) {
            if (wipeView == null) {
                wipeView = new WipeImage(getContext(), operateMgr.getNoteGroup());
                operateMgr.getNoteGroup().addView(wipeView);
                operateMgr.getNoteGroup().bringChildToFront(this);
                postInvalidate();
            }
            wipeView.setTipPosition(x, y);
        }
    }

    /**
     * Same as the eraser tip, but for tools 10 and 14; the tool type picks the icon.
     */
    private void updatePenView(float x, float y) {
        if (brush.getToolType() == 10
                || brush.getToolType() == 14) {
            if (penView == null) {
                penView = new PenImage(getContext(), operateMgr.getNoteGroup(), brush.getToolType());
                operateMgr.getNoteGroup().addView(penView);
                operateMgr.getNoteGroup().bringChildToFront(this);
                postInvalidate();
            }
            penView.setTipPosition(x, y);
        }
    }

    private void removeWipeView() {
        if (wipeView != null) {
            operateMgr.getNoteGroup().removeView(wipeView);
            wipeView = null;
        }
    }

    private void removePenView() {
        if (penView != null) {
            operateMgr.getNoteGroup().removeView(penView);
            penView = null;
        }
    }

    /**
     * 绘制记录
     */
    public void addStroke(StrokeData record) {
        // A null paint skips the record. Per-path widths win over the plain path list, which wins
        // over the single path. Drawing goes only into the cache and does not invalidate.
        Paint paint = record.preparePaint();
        if (paint == null) {
            return;
        }

        if (!record.getPathWidths().isEmpty()) {
            for (Map.Entry<Path, Float> entry : record.getPathWidths().entrySet()) {
                paint.setStrokeWidth(entry.getValue());
                cacheCanvas.drawPath(entry.getKey(), paint);
            }
        } else if (!record.getPaths().isEmpty()) {
            for (Path path : record.getPaths()) {
                cacheCanvas.drawPath(path, paint);
            }
        } else {
            cacheCanvas.drawPath(record.getPath(), paint);
        }
    }
}
