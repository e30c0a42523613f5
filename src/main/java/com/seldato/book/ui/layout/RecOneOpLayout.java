/*
 * Single-button control bar. The constructors read a normal and a pressed drawable from the
 * RecButton attributes. onFinishInflate inflates the bar's layout, finds its button and applies
 * the drawables, and setOnClickRecListener passes a listener on to that button.
 */
package com.seldato.book.ui.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.seldato.book.R;
import com.seldato.book.ui.view.RecButton;

/**
 * 可复用的控制条（单个操作项）
 */
public class RecOneOpLayout extends LinearLayout {
    /**
     * Null until onFinishInflate runs, so setOnClickRecListener only works after inflation.
     */
    private RecButton opButton;

    private Drawable opNormalDrawable;
    private Drawable opPressedDrawable;

    public RecOneOpLayout(Context context) {
        this(context, null);
    }

    public RecOneOpLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecOneOpLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // The indexes passed to getDrawable are positions in the RecButton styleable and must
        // follow its declared attribute order. The array is recycled right after the two reads.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RecButton);
        opNormalDrawable = array.getDrawable(4);
        opPressedDrawable = array.getDrawable(3);
        array.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflate(getContext(), R.layout.l_rec_one_op, this);
        // The layout just inflated must contain this id as a RecButton, because setImageDrawable
        // is called on it next.
        opButton = findViewById(R.id.rb);
        opButton.setImageDrawable(opNormalDrawable, opPressedDrawable);
    }

    public void setOnClickRecListener(RecButton.OnClickRecListener listener) {
        opButton.setOnClickRecListener(listener);
    }
}
