/*
 * Defines a PNG compression constant and a fragment that marks itself retained when created, so
 * its instance survives activity re-creation.
 */
package com.rallavio.lib.bitmaps.util;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class ImageCache {
	private static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

	public static class RetainFragment extends Fragment {

		@Override
		public void onCreate(Bundle bundle) {
			super.onCreate(bundle);

			setRetainInstance(true);
		}
	}
}
