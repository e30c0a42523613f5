/*
 * Draws a full-screen calibration target that moves a crosshair to one corner of the view per
 * calibration step. onSizeChanged sets the corner inset to a tenth of each dimension and builds
 * the first crosshair. onDraw then picks the corner from the current step and rebuilds the shared
 * Path before drawing it. The step lives in a static field, so setCalStep on any instance changes
 * what every instance draws on its next onDraw.
 */
package com.rallavio.lib.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.rallavio.lib.log.Logger;

public class OverlayCalView extends View {

    public enum CAL_STEP {
        NONE, START, GOT_LTP, GOT_LBP, GOT_RTP, GOT_RBP, DONE
    };

    /**
     * Static, so it is shared by every OverlayCalView; while it is NONE, onDraw only logs and
     * draws nothing.
     */
    private static CAL_STEP calStep = CAL_STEP.NONE;

    private Context context = null;
    private Paint paint = null;
    private Path path = null;

    private int viewHeight = 0;
    private int viewWidth = 0;

    private int layoutWidth;
    private int layoutHeight;
    private int insetX = 0;
    private int insetY = 0;

    public OverlayCalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    public OverlayCalView(Context context) {
        super(context);
        this.context = context;
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.BLACK);
    }

    /**
     * Replaces path with a circle of radius insetX / 2 around (x, y), plus horizontal and vertical
     * strokes across it; with insetX 108 the radius and each half-arm are 54 px.
     */
    private void buildCrosshair(int x, int y) {
        path = new Path();
        path.addCircle(x, y, insetX / 2, Path.Direction.CCW);
        path.moveTo(x - (insetX / 2), y);
        path.lineTo(x + (insetX / 2), y);
        path.moveTo(x, y - (insetX / 2));
        path.lineTo(x, y + (insetX / 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skips drawing until onSizeChanged has supplied a size.
        if (viewHeight == 0 || viewWidth == 0)
            return;

        Logger.debug("CalView", "Overlay::onDraw()------------------------------------------");
        Logger.debug("CalView", "Overlay::onDraw() height :" + viewHeight + " width : " + viewWidth);
        Logger.debug("CalView", "Overlay::onDraw()------------------------------------------");

        if (calStep == CAL_STEP.START) {
            if (path == null)
                return;
            Logger.debug("CalView", "Overlay::onDraw() : START");
            canvas.drawColor(Color.WHITE);
            // Targets go top-left, then bottom-left, top-right and bottom-right as the step
            // advances; START uses (insetX, insetY).
            buildCrosshair(insetX, insetY);
            canvas.drawPath(path, paint);

        } else if (calStep == CAL_STEP.GOT_LTP) {
            Logger.debug("CalView", "Overlay::onDraw() : GOT_LTP");
            canvas.drawColor(Color.WHITE);
            // For a 1080x1920 view insetY is 192, so this target sits at (108, 1728).
            buildCrosshair(insetX, viewHeight - insetY);
            canvas.drawPath(path, paint);
        } else if (calStep == CAL_STEP.GOT_LBP) {
            Logger.debug("CalView", "Overlay::onDraw() : GOT_LTP");
            canvas.drawColor(Color.WHITE);
            buildCrosshair(viewWidth - insetX, insetY);
            canvas.drawPath(path, paint);
        } else if (calStep == CAL_STEP.GOT_RTP) {
            Logger.debug("CalView", "Overlay::onDraw() : GOT_LTP");
            canvas.drawColor(Color.WHITE);
            buildCrosshair(viewWidth - insetX, viewHeight - insetY);
            canvas.drawPath(path, paint);
        } else if (calStep == CAL_STEP.GOT_RBP) {
            Logger.debug("CalView", "Overlay::onDraw() : DONE ");
            // After the last corner the view clears to white and drops the step back to NONE, so
            // later draws stay blank until a new step is set.
            calStep = CAL_STEP.NONE;
            canvas.drawColor(Color.WHITE);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        layoutWidth = w;
        layoutHeight = h;

        // Each inset is 10% of its dimension, truncated: a 1080x1920 view gives insetX 108 and
        // insetY 192.
        insetX = (int) (((float) layoutWidth) * 0.1f);
        insetY = (int) (((float) layoutHeight) * 0.1f);

        buildCrosshair(insetX, insetY);
    }

    public void setCalStep(CAL_STEP calStep) {
        OverlayCalView.calStep = calStep;
    }
}
