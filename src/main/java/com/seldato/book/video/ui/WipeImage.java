/*
 * Shows an eraser icon scaled to 65% of its bitmap. It starts roughly centred in the page, and
 * setTipPosition moves it so its left edge sits at the erasing point.
 */
package com.seldato.book.video.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.AppCompatImageView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.seldato.book.R;

/**
 * 橡皮擦图形
 */
public class WipeImage extends AppCompatImageView {

	// 相对于LNoteGroup的位置
	public float left = 0, top = 0, right = 0, bottom = 0;
	private int scaledWidth;
	private int scaledHeight;

	public WipeImage(Context context, LNoteGroup pageLayout) {
		super(context);

		setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)));

		Bitmap wipe = BitmapFactory.decodeResource(getResources(), R.drawable.icon_wipe_nor);
		// Scaled to 65% and truncated, e.g. 60x90 becomes 39x58.
		scaledWidth = (int) (wipe.getWidth() * 0.65f);
		scaledHeight = (int) (wipe.getHeight() * 0.65f);

		// left, top 大致设置为页面中间
		left = (pageLayout.getWidth() - scaledWidth) / 2f;
		top = (pageLayout.getHeight() - scaledHeight) / 2f;
		right = left + scaledWidth;
		bottom = top + scaledHeight;

		setImageBitmap(wipe);
		setScaleType(ScaleType.FIT_XY);
	}

	public void setTipPosition(float x, float y) {
		// Two thirds of the box sit above y and one third below. Example: height 90 gives offset
		// 30, so top is y - 60 and bottom is y + 30.
		float offset = scaledHeight / 3f;
		left = x;
		top = y - offset * 2f;
		right = left + scaledWidth;
		bottom = y + offset;

		applyLayout();
	}

	public void applyLayout() {
		// Float edges are truncated to whole pixels.
		layout((int) left, (int) top, (int) right, (int) bottom);
	}
}
