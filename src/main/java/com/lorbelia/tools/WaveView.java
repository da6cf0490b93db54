package com.lorbelia.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

/**
 * A dot in the middle of the view. Each startUI() sends out one wave lasting 2 seconds: a ring grows
 * from the dot to the edge while fading, and a second ring follows half a wave behind.
 */
public class WaveView extends View {
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private UIAnimation animation = new UIAnimation();
	/** Progress of the running wave, 0 to 1; 1 when idle (no rings drawn). */
	private float progress = 1;

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(2000);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float max = Math.min(cx, cy), dot = max / 5;
		mPaint.setColor(0xfff1662f);
		for (float f = progress; f > 0 && progress < 1; f -= 0.5f) {
			mPaint.setAlpha((int) (160 * (1 - f)));
			canvas.drawCircle(cx, cy, dot + (max - dot) * f, mPaint);
		}
		mPaint.setAlpha(255);
		canvas.drawCircle(cx, cy, dot, mPaint);
	}

	private class UIAnimation extends Animation {
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			progress = interpolatedTime;
			postInvalidate();
		}
	}

	public void startUI() {
		startAnimation(animation);
	}
}
