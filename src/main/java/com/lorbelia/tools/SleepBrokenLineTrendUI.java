/*
 * Draws a rounded card with a title, a baseline, date labels under it and a polyline of
 * blue-ringed dots, then covers the plot with a white rectangle whose left edge slides right as
 * UIAnimation advances, so the line is revealed left to right. Data arrives either as per-day
 * sleep records (setSleepBrokenLineAndShow, which sums each day into seven totals) or as ready
 * totals (setSleepTotalsAndShow, setTimeDate). Both paths store values in tempData, rescale them
 * to pixel heights with scaleToHeights and start the one-second animation. onDraw rebuilds every
 * point from tempData on each frame, and mType picks the label set and the spacing between points.
 */
package com.lorbelia.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.lorbelia.R;
import com.lorbelia.tools.Utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 图标样式ui
 * 
 */
public class SleepBrokenLineTrendUI extends View {

	public SleepBrokenLineTrendUI(Context context) {
		super(context);
		initUI(context);
	}

	public SleepBrokenLineTrendUI(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	public SleepBrokenLineTrendUI(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI(context);
	}

	private Context mContext;
	private UIAnimation animation;

	private Paint mPaint, mPaintA, mTextPaint;
	private int whiteColor;
	private int grayColorBg;
	private int orangeColor;
	private int grayColor;
	private int blueColor;
	private int radios;
	private int lineWidth;
	private int mTextRectHeightTitle;
	private RectF mTextRectA;

	private float len = 0;

	/**
	 * lineLen is the plot width, dev the horizontal step between points and deviationX the x of
	 * the first point, all in pixels.
	 */
	int lineLen;
	float deviationX;
	float dev;
	private ArrayList<Point> points = new ArrayList<Point>();
	private int mType = 1;
	private String mTime = null;

	private boolean clean = false;

	private void initUI(Context context) {
		mContext = context;
		mPaint = new Paint();
		mPaint.setStrokeWidth(5);
		mPaint.setAntiAlias(true);
		clean = false;
		mPaintA = new Paint();
		mPaintA.setStrokeWidth(5);
		mPaintA.setAntiAlias(true);
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setStyle(Paint.Style.FILL);

		mTextPaint.setStrokeWidth(lineWidth);
		whiteColor = 0xffe9e9e9;
		orangeColor = 0xfff1662f;
		grayColor = 0xff656565;
		grayColorBg = 0xffc0c0c0;
		blueColor = 0xff21a5e9;
		// With density 3, radios is 30 px; the baseline, margins and labels are all derived from
		// it.
		radios = dip2px(mContext, 10);
		lineWidth = dip2px(mContext, 1.5f);
		mTextRectHeightTitle = dip2px(mContext, 55);

		interpolator = new DecelerateInterpolator();
		animation = new UIAnimation();
		animation.setDuration(1000);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Example with width 1080 and radios 30: lineLen 960, dev 160 and deviationX 60. With
		// lineLen 965, integer division still gives dev 160, so the remaining 5 px are split and
		// deviationX becomes 62.5.
		lineLen = width - (radios * 4);

		dev = lineLen / 6;
		deviationX = radios * 2 + (lineLen - 6 * dev) / 2.0f;
		setMeasuredDimension(width, height);
	}

	/**
	 * Holds raw minute totals until scaleToHeights rewrites them in place as pixel heights.
	 */
	private int[] tempData;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!clean) {
			// 背景白色圆角
			getViewBackground(canvas);

			mPaint.setColor(Color.BLUE);
			mPaintA.setColor(whiteColor);
			mPaint.setColor(grayColorBg);
			mPaint.setStrokeWidth(lineWidth);
			// The baseline sits 3 * radios above the bottom; the labels go below it and the points
			// above it.
			canvas.drawLine(radios, getHeight() - radios * 3, getWidth() - radios, getHeight() - radios * 3, mPaint);

			mPaintA.setTextAlign(Paint.Align.CENTER);
			mPaintA.setColor(grayColor);
			mPaintA.setTextSize(dip2px(mContext, 12));
			// Must run before the points are built because it resets dev for types 2 and 3, so the
			// dots line up with their labels.
			getViewSubscript(canvas);

			if (points.size() != 0) {
				points.clear();
			}

			// Points are rebuilt on every frame from tempData, which holds pixel heights after
			// scaleToHeights; each point sits 10dp above the baseline plus its height.
			int size = tempData == null ? 0 : tempData.length;
			if (points.size() == 0) {
				for (int i = 0; i < size; i++) {
					Point pointTemp = new Point(deviationX + i * dev, getHeight() - radios * 3 - dip2px(mContext, 10)
							- tempData[i]);
					points.add(pointTemp);

				}
			}
			mPaint.setStrokeWidth(6);
			for (int i = 0; i < points.size() - 1; i++) {
				canvas.drawLine(points.get(i).getX(), points.get(i).getY(), points.get(i + 1).getX(), points.get(i + 1)
						.getY(), mPaint);
			}
			mPaint.setColor(whiteColor);
			mPaintA.setColor(blueColor);
			for (int i = 0; i < points.size(); i++) {
				// Each dot is a 12 px blue disc under an 8 px fill in whiteColor, which leaves a
				// blue ring.
				canvas.drawCircle(points.get(i).getX(), points.get(i).getY(), 12, mPaintA);
				canvas.drawCircle(points.get(i).getX(), points.get(i).getY(), 8, mPaint);
			}
			mPaintA.setColor(whiteColor);
			// len grows from 0 toward width - 2 * radios, so this cover starts over the whole plot
			// and shrinks from the left until little of the line is hidden.
			float animStartX = radios + len - dip2px(mContext, 1);
			float animStartY = mTextRectHeightTitle;
			float animEndX = getWidth() - radios + dip2px(mContext, 1);
			float animEndy = getHeight() - radios * 3 - dip2px(mContext, 3);
			RectF animRect = new RectF(animStartX, animStartY,
					animEndX, animEndy);
			canvas.drawRoundRect(animRect, 0, 0, mPaintA);

		}
	}

	/**
	 * Draws one label per tempData value at height - radios, centred under each point's x.
	 */
	private void getViewSubscript(Canvas canvas) {
		mPaintA.setColor(grayColor);
		int size = tempData == null ? 0 : tempData.length;
		switch (mType) {
		case 1:
			dev = lineLen / 6;
			for (int i = 0; i < size; i++) {
				// Type 1 is a week: index 6 is the last slot and is shown as today, and index i is
				// 6 - i days back.
				if (i != 6) {
					canvas.drawText(DateUtils.getCurrentDate(6 - i),

					deviationX + i * dev, getHeight() - radios, mPaintA);

				} else {
					canvas.drawText(getResources().getString(R.string.Today), deviationX + i * dev, getHeight() - radios,
							mPaintA);

				}
			}
			break;
		case 2:
			// Types 2 and 3 label the last entry with offset 0 and step back one unit per earlier
			// entry, using nine or eleven steps across the plot.
			dev = lineLen / 9;
			mPaintA.setTextSize(16);
			for (int i = 0; i < size; i++) {
				canvas.drawText(DateUtils.getCurrentDate1(size - 1 - i),
						deviationX + i * dev, getHeight() - radios, mPaintA);
			}
			break;
		case 3:
			dev = lineLen / 11;
			for (int i = 0; i < size; i++) {
				canvas.drawText(DateUtils.getCurrentDate2(size - 1 - i),
						deviationX + i * dev, getHeight() - radios, mPaintA);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 白色背景 圆角矩形
	 * 
	 * @param canvas
	 */
	public void getViewBackground(Canvas canvas) {
		// 背景白色圆角
		mPaint.setColor(whiteColor);
		RectF backgroundRect = new RectF(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(backgroundRect, radios, radios, mPaint);
		// Repaints the bottom strip square, so only the top corners remain rounded.
		Rect bottomRect = new Rect(0, getHeight() - radios * 3, getWidth(), getHeight());
		canvas.drawRect(bottomRect, mPaint);
		mTextRectA = new RectF(0, 0, getWidth() / 3, mTextRectHeightTitle);
		mTextPaint.setColor(grayColor);
		mTextPaint.setTextAlign(Paint.Align.LEFT);
		mTextPaint.setTextSize(dip2px(mContext, 16));

		Rect boundsTodayAct = new Rect();

		String todayAct = getResources().getString(R.string.sleepTrend);
		mTextPaint.getTextBounds(todayAct, 0, todayAct.length(), boundsTodayAct);
		// Adding half the text height to the band centre puts the title's baseline so the text is
		// vertically centred in the top mTextRectHeightTitle pixels.
		canvas.drawText(todayAct, dip2px(mContext, radios / 2), mTextRectA.centerY() + boundsTodayAct.height() / 2,
				mTextPaint);
	}

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The 0.5 rounds to the nearest pixel, for example 10 dp at density 2.75 gives 28 px.
		return (int) (dipValue * scale + 0.5f);
	}

	private DecelerateInterpolator interpolator;

	public class UIAnimation extends Animation {

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			if (interpolatedTime < 1.0f) {
				// Interpolated time rises with deceleration over the 1000 ms duration, and each
				// step requests a redraw so onDraw moves the cover.
				len = (getWidth() - radios * 2) * interpolatedTime;

			}
			postInvalidate();
		}
	}

	private ArrayList<Integer> modeArray;// 选择模式
	private ArrayList<Integer> minutesArray;// 时间
	private ArrayList<Integer> smallSleepTimeArray;// 浅睡眠
	private ArrayList<Integer> highSleepTimeArray;// 深睡眠

	/**
	 * 
	 * 绘制睡眠折线图
	 * 
	 * @param sleepdata
	 */
	public void setSleepBrokenLineAndShow(ArrayList<ArrayList<HashMap<String, String>>> sleepdata) {
		// Each inner list is one day of records with "Mode" and "Minutes" strings; a missing or
		// non-numeric value makes Integer.parseInt throw NumberFormatException.
		if (sleepdata == null || sleepdata.size() == 0) {
			return;
		}
		if (modeArray == null) {
			modeArray = new ArrayList<Integer>();
			minutesArray = new ArrayList<Integer>();
			smallSleepTimeArray = new ArrayList<Integer>();
			highSleepTimeArray = new ArrayList<Integer>();
		}
		int highSleepTime = 0;
		int smallSleepTime = 0;
		tempData = new int[7];
		// The first and last lists serve only as neighbours, so nine lists fill slots 0 to 6 of
		// the seven-slot tempData.
		for (int i = 1; i < sleepdata.size() - 1; i++) {
			modeArray.clear();
			minutesArray.clear();
			smallSleepTimeArray.clear();
			highSleepTimeArray.clear();
			for (int j = 0; j < sleepdata.get(i).size(); j++) {

				int mode = Integer.parseInt(sleepdata.get(i).get(j).get("Mode"));
				int minutes = Integer.parseInt(sleepdata.get(i).get(j).get("Minutes"));

				modeArray.add(mode);
				minutesArray.add(minutes);

			}
			// The lists are cleared for each day, so the sums below hold that day's records only.
			if (modeArray.size() > 0) {
				if (modeArray == null || modeArray.size() == 0) {
					return;
				}
				// 把睡眠时间加入集合
				for (int k = 0; k < modeArray.size() - 1; k++) {

					int mode = modeArray.get(k);

					int startTime = minutesArray.get(k);
					int endTime = minutesArray.get(k + 1);
					// Each record lasts until the next one starts. Example: records (1, 60), (2,
					// 300), (3, 420) with an empty previous day give 240 deep and 120 light
					// minutes, a total of 360.
					Integer time = endTime - startTime;

					if (k == 0) {
						if (sleepdata.get(i - 1) == null || sleepdata.get(i - 1).size() == 0
								|| (sleepdata.get(i - 1).get(0) == null)) {

							if (mode == 2) {
								smallSleepTimeArray.add(time);
							}
							if (mode == 1) {
								highSleepTimeArray.add(time);
							}
						} else {
							// When the previous day has records, startTime, the minutes since
							// midnight, is also credited in that day's last mode.
							int yesterdayMode = Integer.parseInt(sleepdata.get(i - 1).get(sleepdata.get(i - 1).size() - 1)
									.get("Mode"));
							// 昨天结束,今日后开始时间记录,并显示
							if (yesterdayMode == 2) {
								smallSleepTimeArray.add(startTime);
							}
							if (yesterdayMode == 1) {
								highSleepTimeArray.add(startTime);
							}
							if (mode == 2) {
								smallSleepTimeArray.add(time);
							}
							if (mode == 1) {
								highSleepTimeArray.add(time);
							}
						}
					} else {
						if (mode == 2) {
							smallSleepTimeArray.add(time);
						}
						if (mode == 1) {
							highSleepTimeArray.add(time);
						}
					}
				}

				// If the next day has records and the last mode is 1 or 2, that sleep runs to
				// midnight, credited as 1440 minus its start minute.
				if (sleepdata.get(i + 1) == null || sleepdata.get(i + 1).size() == 0
						|| (sleepdata.get(i + 1).get(0) == null)) {

				} else {
					// 今天最后一条
					int mode = modeArray.get(modeArray.size() - 1);
					int time = minutesArray.get(modeArray.size() - 1);

					if (mode != 3) {
						if (mode == 2) {
							smallSleepTimeArray.add(1440 - time);

						}
						if (mode == 1) {
							highSleepTimeArray.add(1440 - time);
						}
					}
				}
				highSleepTime = 0;
				smallSleepTime = 0;
				for (int m = 0; m < highSleepTimeArray.size(); m++) {
					highSleepTime = highSleepTime + highSleepTimeArray.get(m);
				}
				for (int n = 0; n < smallSleepTimeArray.size(); n++) {
					smallSleepTime = smallSleepTime + smallSleepTimeArray.get(n);
				}
				// Deep and light minutes are summed together; records with other modes add
				// nothing.
				tempData[i - 1] = highSleepTime + smallSleepTime;
			}
		}
		scaleToHeights();
		startAnimation(animation);
	}

	/**
	 * 
	 * 设置时间标签
	 * 
	 */
	public void setTime(String mtime) {
		this.mTime = mtime;
		// DateUtils.mTime is static, so this value is shared by every view that formats dates
		// through DateUtils.
		DateUtils.mTime = mTime;

	}

	/**
	 * 清除布局
	 */
	public void cleanView() {
		// Once set, onDraw skips all chart drawing; nothing in this class sets it back except
		// initUI.
		clean = true;
		System.gc();
	}

	/**
	 * 
	 * 绘制折线图
	 */
	public void setTimeDate(ArrayList<ArrayList<HashMap<String, String>>> sleepdata, int type) {

		// mType is read only when frames are drawn, which happens after this call returns, so
		// setting it after the animation starts still changes the labels and spacing.
		setSleepTotalsAndShow(sleepdata);
		mType = type;
	}

	public void setSleepTotalsAndShow(ArrayList<ArrayList<HashMap<String, String>>> sleepdata) {
		if (sleepdata == null || sleepdata.size() == 0) {
			return;
		}
		// Only the first list is read, one total per map taken from its "Minutes" entry.
		ArrayList<HashMap<String, String>> hashMaps = sleepdata.get(0);

		int size = hashMaps == null ? 0 : hashMaps.size();

		tempData = new int[size];

		for (int i = 0; i < size; i++) {

			tempData[i] = Integer.parseInt(hashMaps.get(i).get("Minutes"));

		}
		scaleToHeights();
		startAnimation(animation);
	}

	public void scaleToHeights() {
		if (tempData != null && tempData.length != 0) {
			// 求出tempData中最大的值
			int max = tempData[0];
			for (int i = 1; i < tempData.length; i++) {
				if (max < tempData[i])
					max = tempData[i];
			}

			double scale = 0.0;
			// 按最大值求出缩放比例
			if (max != 0) {
				// The largest value maps to 80 dp. Example at density 2: max 480 gives a scale of
				// 160 / 480, so 480 becomes 160 px and 240 becomes 80 px.
				scale = (float) (1.0 * dip2px(mContext, 80) / max);

			}
			for (int i = 0; i < tempData.length; i++) {
				// Zeros stay at zero and negatives are clamped to zero; if max is 0 or below,
				// scale stays 0 and every value ends at 0.
				if (tempData[i] == 0) {

				} else if (tempData[i] < 0) {

					tempData[i] = 0;

				} else {
					tempData[i] = (int) (tempData[i] * scale);
				}
			}
		}
	}

}
