/*
 * Horizontal control bar with a left and right RecButton, a text label and a centre page number.
 * The constructors read four drawables from the RecHorizontal attributes. onFinishInflate then
 * inflates the bar's own layout into this view, binds the children and gives each button its
 * normal and pressed drawables, so the drawables must be read before inflation finishes. setTv and
 * setPage reveal their text views when first used, and the getters expose the buttons so callers
 * can attach listeners.
 */
package com.seldato.book.ui.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seldato.book.R;
import com.seldato.book.ui.view.RecButton;
import com.seldato.book.utils.ViewUtil;

public class RecHorizontalLayout extends LinearLayout {

    @BindView(R.id.rb_left)
    RecButton rb_left;
    @BindView(R.id.rb_right)
    RecButton rb_right;
    @BindView(R.id.tv)
    TextView tv;
    @BindView(R.id.tv_center)
    TextView tv_center;

    private Drawable leftNormalDrawable;
    private Drawable leftPressedDrawable;
    private Drawable rightNormalDrawable;
    private Drawable rightPressedDrawable;

    public RecHorizontalLayout(Context context) {
        this(context, null);
    }

    public RecHorizontalLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecHorizontalLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * With no attributes, as from the one-argument constructor, all four drawables stay null and
     * the buttons receive nulls.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if(attrs != null) {
            // The indexes passed to getDrawable are positions within this styleable array, so they
            // must follow its declared attribute order.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RecHorizontal);
            leftNormalDrawable = array.getDrawable(1);
            leftPressedDrawable = array.getDrawable(0);
            rightNormalDrawable = array.getDrawable(3);
            rightPressedDrawable = array.getDrawable(2);
            // Recycled after the four reads; the array must not be read after this.
            array.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children come from this inflated layout, so binding has to follow inflation or the
        // bound fields would not be found.
        inflate(getContext(), R.layout.l_rec_horizontal, this);
        ButterKnife.bind(this);
        rb_left.setImageDrawable(leftNormalDrawable, leftPressedDrawable);
        rb_right.setImageDrawable(rightNormalDrawable,rightPressedDrawable);
        setBackground(ViewUtil.getSuspensionBackground(getContext()));
    }

    /**
     * Makes the label visible and sets its text; nothing in this class hides it again.
     */
    public void setTv(String tvStr) {
        tv.setVisibility(View.VISIBLE);
        tv.setText(tvStr);
    }

    /**
     * Shows the page as plain decimal text; for example 3 becomes "3".
     */
    public void setPage(int page) {
        tv_center.setVisibility(View.VISIBLE);
        tv_center.setText(String.valueOf(page));
    }

    public RecButton getLeftButton() {
        return rb_left;
    }

    public RecButton getRightButton() {
        return rb_right;
    }
}
