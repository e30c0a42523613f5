/*
 * Small popup beside a view that offers save or cancel. It reports the choice through SaveListener
 * as true or false and then dismisses itself. The constructor sizes the popup to its content and
 * measures that content once. showAt places the popup according to the orientation stored in
 * preferences under REC_OTN.
 */
package com.seldato.book.ui.pop;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.seldato.book.R;
import com.seldato.book.utils.PreferenceUtil;
import com.seldato.book.utils.ViewUtil;

public class SavePop extends PopupWindow {
    private SaveListener listener;

    /**
     * Same helper as in RecPagePop. Here both dimensions are WRAP_CONTENT, so both specs are
     * UNSPECIFIED and the content takes its natural size.
     */
    private int measureSpec(int size) {
        int widthSpec = size == ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY;
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(size), widthSpec);
    }

    public SavePop(Activity activity) {
        super(activity);

        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        setOutsideTouchable(true);

        setFocusable(true);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View content = LayoutInflater.from(activity).inflate(R.layout.p_rec_save, null, false);

        content.setBackground(ViewUtil.getShadowBackground(activity));

        setContentView(content);

        ButterKnife.bind(this, content);

        content.measure(measureSpec(getWidth()), measureSpec(getHeight()));

    }


    public void showAt(View view) {

        int margin = ViewUtil.dpToPx(view.getContext(), 8.0F);

        // If the preference is missing the value falls back to 2, which equals
        // Configuration.ORIENTATION_LANDSCAPE, so landscape placement is the default.
        int orientation = PreferenceUtil.loadIntOr(view.getContext(), "REC_OTN", 2);

        boolean portrait = orientation == Configuration.ORIENTATION_PORTRAIT;

        // Portrait: shift right by the anchor width and up by its height plus the margin, so the
        // popup's top sits 8 dp above the anchor's top, next to its right edge. With a 48 px
        // anchor and an 8 dp margin of 24 px, the offsets are (48, -72).
        if (portrait) {
            PopupWindowCompat.showAsDropDown(
                this,
                view,
                view.getWidth(),
                -view.getHeight() - margin,
                Gravity.NO_GRAVITY);
        }else{
            // Landscape: directly below the anchor, shifted left by the margin.
            PopupWindowCompat.showAsDropDown(
                this,
                view,
                -margin,
                0,
                Gravity.NO_GRAVITY);
        }


    }

    /**
     * Save sends true and cancel sends false; with no listener only the dismissal happens.
     */
    @OnClick({R.id.ll_save, R.id.ll_cancel})
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_save:
                if (listener != null) {
                    listener.save(true);
                }
                break;
            case R.id.ll_cancel:
                if (listener != null) {
                    listener.save(false);
                }
                break;
        }
        dismiss();
    }

    public interface SaveListener{
        void save(boolean isSave);
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public SavePop setListener(SaveListener listener) {
        this.listener = listener;
        return this;
    }
}
