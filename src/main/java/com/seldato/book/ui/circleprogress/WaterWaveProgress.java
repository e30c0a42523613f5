/*
 * Draws a round gauge whose water level follows an integer percentage kept within 0 to 100.
 * setProgress stores the clamped value and invalidates, and onDraw rebuilds everything from the
 * current view size on each draw. The water shape is a sine-topped polygon clipped to the circle;
 * the ring and the percentage text are drawn afterwards, outside the clip. The two Path fields are
 * reset and refilled on every draw rather than created anew.
 */
package com.seldato.book.ui.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress view filled with water up to the progress (0 to 100), with a wave on top and the
 * percentage in the middle.
 */
public class WaterWaveProgress extends View {
    private int progress;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint waterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wave = new Path();
    private final Path clip = new Path();

    public WaterWaveProgress(Context context) {
        this(context, null);
    }

    public WaterWaveProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3f);
        ringPaint.setColor(0xFF4FC3F7);
        waterPaint.setColor(0xAA4FC3F7);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        // Out-of-range input is clamped, not rejected: setProgress(150) stores 100 and
        // setProgress(-5) stores 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void reset() {
        setProgress(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = Math.min(w, h) / 2f;
        // Before layout the width or height is 0, so there is nothing to draw.
        if (r <= 0) return;
        float cx = w / 2f, cy = h / 2f;
        // Y of the water surface, measured down from the top: progress 0 gives cy + r (the bottom
        // of the circle), 50 gives cy, and 100 gives cy - r (the top).
        float level = cy + r - 2 * r * progress / 100f;
        wave.reset();
        wave.moveTo(cx - r, level);
        // Samples the wave every 4 px across the diameter. The sine argument runs from -2π to 2π,
        // so the wave shows two full periods. Its amplitude is 8% of the radius, for example 8 px
        // when r is 100.
        for (float x = cx - r; x <= cx + r; x += 4) {
            wave.lineTo(x, level + (float) Math.sin((x - cx) / r * Math.PI * 2) * r * 0.08f);
        }
        // Closes the shape down to the bottom of the bounding square so the whole area under the
        // wave is filled. The circular clip then trims the corners.
        wave.lineTo(cx + r, cy + r);
        wave.lineTo(cx - r, cy + r);
        wave.close();
        clip.reset();
        clip.addCircle(cx, cy, r, Path.Direction.CW);
        // save and restore limit the clip to the water, so the ring and the text drawn next are
        // not cut by it.
        canvas.save();
        canvas.clipPath(clip);
        canvas.drawPath(wave, waterPaint);
        canvas.restore();
        canvas.drawCircle(cx, cy, r - 1.5f, ringPaint);
        // Text size scales with the radius. The baseline sits 0.18 r below the centre so the
        // digits look vertically centred.
        textPaint.setTextSize(r * 0.5f);
        canvas.drawText(progress + "%", cx, cy + r * 0.18f, textPaint);
    }
}
