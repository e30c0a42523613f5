/*
 * A RecyclerView subclass that adds nothing beyond the constructor for code and the constructor
 * used when inflating from XML.
 */
package com.seldato.book.ui.recycle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The RecyclerView the device list binds.
 */
public class MyRecyclerView extends RecyclerView {

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
