/*
 * Shows a pen icon that follows the drawing point. The constructor picks the icon by tool type,
 * scales it to 65%, centres it in the page and tilts it 45 degrees. setTipPosition then places the
 * box relative to the given point.
 */
package com.seldato.book.video.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.AppCompatImageView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.seldato.book.R;

public class PenImage extends AppCompatImageView {

	public float left = 0, top = 0, right = 0, bottom = 0;
	private int scaledWidth;
	private int scaledHeight;

	public PenImage(Context context, LNoteGroup pageLayout, int type) {
		super(context);

		setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)));

		int resource = R.drawable.icon_light_nor;
		// Type 14 keeps icon_light_nor; every other type uses icon_script_bt_nor.
		if (type != 14) {
			resource = R.drawable.icon_script_bt_nor;
		}

		Bitmap pen = BitmapFactory.decodeResource(getResources(), resource);
		// Scaled to 65% and truncated, e.g. 100x200 becomes 65x130.
		scaledWidth = (int) (pen.getWidth() * 0.65f);
		scaledHeight = (int) (pen.getHeight() * 0.65f);

		left = (pageLayout.getWidth() - scaledWidth) / 2f;
		top = (pageLayout.getHeight() - scaledHeight) / 2f;
		right = left + scaledWidth;
		bottom = top + scaledHeight;

		setRotation(45f);
		setImageBitmap(pen);
		setScaleType(ScaleType.FIT_XY);
	}

	/**
	 * 设置坐标点
	 */
	public void setTipPosition(float x, float y) {
		// Offsets the box from the point by a ninth of the height leftward and a fifth of the
		// height downward. Example: height 130 puts left at x - 14.4 and bottom at y + 26.
		left = x - scaledHeight / 9f;
		right = left + scaledWidth;
		bottom = y + scaledHeight / 5f;
		top = bottom - scaledHeight;

		applyLayout();
	}

	/**
	 * 更新位置
	 */
	public void applyLayout() {
		// Float edges are truncated to whole pixels.
		layout((int) left, (int) top, (int) right, (int) bottom);
	}
}
