/*
 * Lays out a drawing surface and its overlays. The NotePath child is added at construction and
 * fills the whole group. Image, pen and eraser children place themselves through their own
 * applyLayout. A selection frame is drawn over everything once the children have been drawn.
 */
package com.seldato.book.video.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 笔记页面：持有手写板 NotePath，图片、笔尖和橡皮图形按各自记录的位置摆放，选中的图片画一个边框
 */
public class LNoteGroup extends ViewGroup {

    private NotePath notePath;
    private NoteImage selectedImage;
    private Paint framePaint;

    public LNoteGroup(Context context) {
        this(context, null);
    }

    public LNoteGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The NotePath is added first, so it is drawn below every view added later.
        notePath = new NotePath(context);
        addView(notePath);
        framePaint = new Paint();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.GRAY);
        framePaint.setStrokeWidth(2);
        setWillNotDraw(false);
    }

    public NotePath getNotePath() {
        return notePath;
    }

    /**
     * null 取消选中
     */
    public void selectImage(NoteImage image) {
        selectedImage = image;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every child is measured against the group's own specs, while the group's own size comes
        // from super.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof NoteImage) {
                ((NoteImage) child).applyLayout();
            } else if (child instanceof PenImage) {
                ((PenImage) child).applyLayout();
            } else if (child instanceof WipeImage) {
                ((WipeImage) child).applyLayout();
            } else {
                // Any other child, including NotePath, gets the group's full size from its
                // top-left corner.
                child.layout(0, 0, r - l, b - t);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The frame is drawn after the children so it sits on top of them.
        super.dispatchDraw(canvas);
        // The parent check stops a frame from being drawn for an image that was removed from the
        // group while still selected.
        if (selectedImage != null && selectedImage.getParent() == this) {
            // The frame uses the image's recorded left, top, right and bottom, not its view
            // bounds.
            canvas.drawRect(selectedImage.left, selectedImage.top, selectedImage.right, selectedImage.bottom, framePaint);
        }
    }
}
