/*
 * Maps the y position of a touch to one of 26 equal bands over the view's height. onTouchEvent
 * keeps the chosen index in mChoose and calls the listener only when the finger enters a new band.
 * onDraw paints the chosen index orange and the rest grey.
 */
package com.lorbelia.sortlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letters A to Z stacked evenly from top to bottom. Touching or sliding over a letter reports
 * it once and highlights it until the finger lifts.
 */
public class SideBar extends View {
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private OnTouchingLetterChangedListener mListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 means no letter is highlighted.
	 */
	private int mChoose = -1;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// 12 sp, scaled with the user's font size setting.
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? 0xfff1662f : 0xff656565);
			// Centres each letter in its band: y = h*i + (h - ascent - descent) / 2, e.g. h 40,
			// ascent -12, descent 3 gives a baseline 24.5 below the band top.
			canvas.drawText(LETTERS[i], getWidth() / 2f, h * i + (h - mPaint.ascent() - mPaint.descent()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On a 520 px bar, y 130 gives 130 / 520 * 26 = 6.5, cast to 6, the letter G; indices
		// outside 0 to 25 are ignored below.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			mChoose = -1;
		} else if (index != mChoose && index >= 0 && index < LETTERS.length) {
			mChoose = index;
			if (mListener != null) {
				mListener.onTouchingLetterChanged(LETTERS[index]);
			}
		}
		invalidate();
		// Returning true claims the gesture, so the later move and up events keep arriving here.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
