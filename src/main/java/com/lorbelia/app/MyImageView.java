package com.lorbelia.app;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Image helpers for the pet picture.
 */
public class MyImageView {

	/** Rounds to the nearest pixel, like the dip2px of the views in tools/. */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/** The bitmap scaled (filtered) to width x height. */
	public static Bitmap zoomImage(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
