/*
 * Custom view that draws two paths, from getPath1 and getPath2, and then two straight lines, all
 * with one shared paint set to black with stroke width 3. Every constructor calls initPaint, so
 * the paint is set however the view is created.
 */
package com.seldato.book._test;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class DrawPathView extends View {

    private Paint paint = new Paint();
    private int offsetY;

    public DrawPathView(Context context) {
        super(context);
        initPaint();
    }

    public DrawPathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public DrawPathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path path1 = getPath1();
        Path path2 = getPath2();
        canvas.drawPath(path1, paint);
        canvas.drawPath(path2, paint);

        // offsetY moves only the end points down; with offsetY 20 the first line ends at (200,220)
        // and the second at (300,320).
        canvas.drawLine(100, 100, 200, 200 + offsetY, paint);
        canvas.drawLine(100, 200, 300, 300 + offsetY, paint);
    }

    private Path getPath1() {
        return new Path();
    }

    private Path getPath2() {
        return new Path();
    }
}
