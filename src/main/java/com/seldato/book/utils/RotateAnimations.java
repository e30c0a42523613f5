/*
 * Each call builds a new animation for the caller to start on a view.
 */
package com.seldato.book.utils;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Endless spin about the view's centre, one turn a second.
 */
public class RotateAnimations {

    public static Animation createRotateAnimation() {
        RotateAnimation animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000L);
        animation.setRepeatCount(Animation.INFINITE);
        // The linear interpolator keeps the angle rising evenly, so each repeat joins the last
        // without the default ease in and out.
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }
}
