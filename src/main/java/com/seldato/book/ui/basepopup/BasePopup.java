/*
 * The expected order is construct, then init(), then show. A subclass's initConfig must call
 * setContentLayout, because init inflates layoutId right afterwards. When dimming is enabled and
 * the context is an Activity, each show adds a full-screen translucent view to the window's decor,
 * and dismiss removes it.
 */
package com.seldato.book.ui.basepopup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Base of the app's popups: a subclass sets its layout and options in initConfig() and finds its
 * views in initViews(); init() builds it, show() places it by an anchor view.
 */
public abstract class BasePopup extends PopupWindow {
    /**
     * Used for inflation and for the Activity check in dim().
     */
    protected Context context;
    private int layoutId;
    private boolean dimEnable;
    private float dimValue;
    /**
     * Created on first use, so its colour reflects dimValue at that moment; later setDimValue
     * calls do not change it.
     */
    private View dimView;

    public BasePopup(Context context) {
        super(context);
        this.context = context;
    }

    protected abstract void initConfig();

    protected abstract void initViews(View view);

    /**
     * initConfig runs first because the layout id it sets is needed to inflate.
     */
    public BasePopup init() {
        initConfig();
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(view);
        initViews(view);
        return this;
    }

    public BasePopup setContentLayout(int layoutId, int width, int height) {
        this.layoutId = layoutId;
        setWidth(width);
        setHeight(height);
        return this;
    }

    /** A touch outside closes the popup; focus also lets the back key close it. */
    public BasePopup setFocusAndOutsideEnable(boolean enable) {
        setFocusable(enable);
        setOutsideTouchable(enable);
        // PopupWindow on older platform versions only acts on outside touches and the back key
        // when a background is set, hence the transparent drawable.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return this;
    }

    /**
     * Only focus changes here: a focusable popup receives the back key and closes on it.
     */
    public BasePopup setDismissOnBack(boolean dismiss) {
        setFocusable(dismiss);
        return this;
    }

    public BasePopup setBackgroundDimEnable(boolean enable) {
        this.dimEnable = enable;
        return this;
    }

    public BasePopup setDimValue(float dimValue) {
        this.dimValue = dimValue;
        return this;
    }

    /** Shows the popup over the bottom of the anchor's window, just above the anchor. */
    public void show(View anchor) {
        dim();
        // With BOTTOM gravity, the y offset counts up from the window's bottom edge. A 120 px tall
        // anchor therefore lifts the popup 120 px. Of the anchor, only its window and height are
        // used.
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, anchor.getHeight());
    }

    /**
     * Shows the popup by the anchor: vertGravity 2 below it, otherwise above it; horizGravity 0
     * centred on it, otherwise at its left edge; then moved by x, y.
     */
    public void show(View anchor, int vertGravity, int horizGravity, int x, int y) {
        dim();
        // The content is measured here because the offsets below need its size before it is shown.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // A positive fixed width is used as set. MATCH_PARENT and WRAP_CONTENT are negative, so
        // those fall back to the measured width.
        int w = getWidth() > 0 ? getWidth() : getContentView().getMeasuredWidth();
        int h = getContentView().getMeasuredHeight();
        int xoff = x + (horizGravity == 0 ? (anchor.getWidth() - w) / 2 : 0);
        // showAsDropDown places the popup under the anchor. Take a 200x80 anchor, a 120x50 popup,
        // vertGravity 1, horizGravity 0 and x=y=0. Then xoff = 40 and yoff = -130, which puts the
        // popup's bottom at the anchor's top.
        int yoff = y + (vertGravity == 2 ? 0 : -(anchor.getHeight() + h));
        showAsDropDown(anchor, xoff, yoff);
    }

    /**
     * The alpha is truncated, so dimValue 0.5 gives 127. With dimValue left at 0 the overlay is
     * fully transparent.
     */
    private void dim() {
        if (!dimEnable || !(context instanceof Activity)) return;
        ViewGroup root = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        if (dimView == null) {
            dimView = new View(context);
            dimView.setBackgroundColor(Color.argb((int) (255 * dimValue), 0, 0, 0));
        }
        // The parent check stops repeated show calls from adding the overlay twice. The -1 sizes
        // are MATCH_PARENT.
        if (dimView.getParent() == null) root.addView(dimView, -1, -1);
    }

    @Override
    public void dismiss() {
        // Outside touches and the back key also close the popup through dismiss, so the overlay is
        // removed on every close path.
        if (dimView != null && dimView.getParent() != null) {
            ((ViewGroup) dimView.getParent()).removeView(dimView);
        }
        super.dismiss();
    }
}
