package com.lorbelia.sortlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal ruler under a fixed middle marker. Values are counted in ticks from 0 to the
 * maximum; every mod ticks make one unit, drawn as a long tick with its number. Dragging moves the
 * ruler with the finger and reports each new value as ticks / mod (so 201 ticks at mod 10 is 20.1).
 */
public class TuneWheelView extends View {
	private OnValueChangeListener mListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mValue, mMaxValue, mMod = 10;
	/** Ruler position in ticks, fractional while dragging; mValue is this rounded. */
	private float mPos;
	private float mLastX;
	private float mSpace;

	public TuneWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mSpace = 8 * density;
		mPaint.setStrokeWidth(density);
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** All three in ticks: the starting value, the maximum and the ticks per unit. */
	public void initViewParam(int defaultValue, int maxValue, int mod) {
		mValue = defaultValue;
		mPos = defaultValue;
		mMaxValue = maxValue;
		mMod = mod;
		invalidate();
	}

	public void setValueChangeListener(OnValueChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		int h = getHeight();
		int first = Math.max(0, (int) (mPos - cx / mSpace) - 1);
		int last = Math.min(mMaxValue, (int) (mPos + cx / mSpace) + 1);
		mPaint.setColor(0xff999999);
		for (int i = first; i <= last; i++) {
			float x = cx + (i - mPos) * mSpace;
			float len = i % mMod == 0 ? h / 3f : i % mMod * 2 == mMod ? h / 4f : h / 6f;
			canvas.drawLine(x, 0, x, len, mPaint);
			if (i % mMod == 0) {
				canvas.drawText(String.valueOf(i / mMod), x, len - mPaint.ascent() * 1.5f, mPaint);
			}
		}
		mPaint.setColor(0xfff1662f);
		canvas.drawLine(cx, 0, cx, h / 2f, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging left brings higher values under the marker.
			mPos = Math.max(0, Math.min(mMaxValue, mPos - (event.getX() - mLastX) / mSpace));
			if (Math.round(mPos) != mValue) {
				mValue = Math.round(mPos);
				if (mListener != null) {
					mListener.onValueChange(mValue / (float) mMod);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPos = mValue;
			break;
		}
		mLastX = event.getX();
		invalidate();
		return true;
	}

	public interface OnValueChangeListener {
		void onValueChange(float value);
	}
}
