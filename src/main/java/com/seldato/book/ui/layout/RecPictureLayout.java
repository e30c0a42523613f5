/*
 * Container that adds the picture layout as its own children once its XML inflation finishes. It
 * holds no fields and binds no views.
 */
package com.seldato.book.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.seldato.book.R;

public class RecPictureLayout extends LinearLayout {

    public RecPictureLayout(Context context) {
        super(context);
    }

    public RecPictureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecPictureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Attached to this view as root, so the inflated children are added after any children
        // declared for it in XML.
        inflate(getContext(), R.layout.l_rec_picture, this);
    }
}
