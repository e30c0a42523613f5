/*
 * SwitchCompat subclass with only the XML-inflation constructor, so it is meant to come from
 * layouts.
 */
package com.seldato.book.ui.view;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * On/off switch of the settings screen.
 */
public class SwitchButton extends SwitchCompat {

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
