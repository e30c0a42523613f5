/*
 * Image button whose enabled flag serves as a selected state. The constructor reads the images,
 * the background and the flags from XML attributes, then calls setEnabled, whose override calls
 * refresh to pick the image and background. Touches are always consumed and turned into a click on
 * release. performClick forwards the click to the rec listener only while canClickable is true,
 * whatever the enabled state.
 */
package com.seldato.book.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.seldato.book.R;

/**
 * 录制页按钮：enabled 表示选中，显示 focus 图片（没有 focus 图片时显示普通图片）；
 * 不管是否选中都能点击，setCanClickable(false) 才不响应点击
 */
public class RecButton extends AppCompatImageView {

    private Drawable norDrawable;
    private Drawable focusDrawable;
    private Drawable focusBg;
    private boolean canClickable = true;
    private OnClickRecListener listener;

    public RecButton(Context context) {
        this(context, null);
    }

    public RecButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RecButton);
        canClickable = array.getBoolean(R.styleable.RecButton_rbClickable, true);
        focusBg = array.getDrawable(R.styleable.RecButton_rbFocusBg);
        norDrawable = array.getDrawable(R.styleable.RecButton_rbImgNor);
        focusDrawable = array.getDrawable(R.styleable.RecButton_rbImgFocus);
        // Unselected unless the layout sets the attribute.
        boolean enabled = array.getBoolean(R.styleable.RecButton_rbEnabled, false);
        // The TypedArray is recycled once its values have been read into fields. The setEnabled
        // call that follows needs those drawables already set.
        array.recycle();
        setEnabled(enabled);
    }

    public interface OnClickRecListener {
        void onClickRec(View v);
    }

    public void setOnClickRecListener(OnClickRecListener listener) {
        this.listener = listener;
    }

    public void setCanClickable(boolean canClickable) {
        this.canClickable = canClickable;
    }

    /**
     * 0 表示没有该图片
     */
    public void setImageRes(int norRes, int focusRes) {
        // A resource id of 0 becomes a null drawable instead of a resource lookup.
        setImageDrawable(norRes == 0 ? null : ContextCompat.getDrawable(getContext(), norRes),
                focusRes == 0 ? null : ContextCompat.getDrawable(getContext(), focusRes));
    }

    public void setImageDrawable(Drawable nor, Drawable focus) {
        norDrawable = nor;
        focusDrawable = focus;
        refresh();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        refresh();
    }

    private void refresh() {
        // A selected button with no focus image falls back to norDrawable, and an unselected one
        // always shows norDrawable.
        setImageDrawable(isEnabled() && focusDrawable != null ? focusDrawable : norDrawable);
        // The focus background only appears while enabled; null removes any background.
        setBackground(isEnabled() ? focusBg : null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP triggers a click, even when the finger has moved off the view. Returning
        // true for every action keeps the rest of the gesture coming to this view, even while it
        // is disabled.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        // The super call still runs any plain OnClickListener and the accessibility click event,
        // even when canClickable is false.
        super.performClick();
        if (canClickable && listener != null) {
            listener.onClickRec(this);
        }
        return true;
    }
}
