/*
 * Draws a daily sleep summary card as a custom Android View: a blue header with the total sleep
 * time, a middle band with deep and shallow totals, and a 24-hour axis with bars for sleep
 * segments. setSleepdataAndShow copies yesterday's last entry, all of today's entries and
 * tomorrow's first entry into working lists, then starts UIAnimation. Each animation frame
 * invalidates the view, and onDraw rebuilds every bar and total from those lists through
 * getRectArrayList, getYesTodaySleepTime, startAfterActivity and getSleepTime before painting.
 * onMeasure must run before any draw, because columnWidth and deviationX place every point on the
 * axis. Totals are computed only during a draw, so getSleepAllTime reflects the last frame.
 */
package com.lorbelia.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.lorbelia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All sizes come from dip2px in init or from onMeasure. The bars and totals live in fields that
 * onDraw refills on every frame from the yesterday, today and tomorrow lists.
 */
public class SleepPandectUI extends View {
	private Context mContext;
	private String Tag = "SleepPandectUI";
	private Paint mPaint;
	private Paint mTextPaint;
	private Paint mLinePaint;// 折线画笔
	private UIAnimation animation;

	/**
	 * Minimum length in minutes a segment of today's data needs before it is drawn and counted.
	 * For example, 100 to 115 (15 minutes) is dropped from both the bars and the totals, while 100
	 * to 116 is kept.
	 */
	public static final int TIME_MIN_INTERVAL = 16;
	private int blueColor;// 蓝色
	private int grayColor;
	private int grayColorBg;
	// 所有
	private RectF mRectA, mRectA1;
	// 头 保存
	private RectF mRectA2, mTextRectA, mTextRectB;
	// 中 保存
	private RectF mRectB, mTextRectC, mTextRectD;
	/**
	 * deviationX is the x of axis position 0 (minute 0) and is set in onMeasure. deviationY, 1.5
	 * radios, is how far above the bottom edge the hour labels are centred.
	 */
	private float deviationX, deviationY;// x轴偏差值,y轴偏差值

	private Rect bounds;
	private String timeText;
	/**
	 * Width in px of one 15-minute axis column. It is always a whole number because onMeasure
	 * divides ints.
	 */
	private float columnWidth;
	private float x, y;
	/**
	 * Corner radius in px (10dp), also used as the unit for vertical layout: axis dots sit 3
	 * radios above the bottom, bar bottoms at 3.5 and the cover's bottom at 3.3.
	 */
	private int radios;
	private int lineWidth;// 折线线宽

	private int mTextRectHeightTitle;
	private int mTextRectHeightContent;
	private float textSize15;
	private float textSize24;

	private int sleepTimeHighHour;// 深度睡眠时长(小时)
	private int sleepTimeHighMin;// 深度睡眠时长(分钟)
	private int sleepTimeSmallHour;// 浅度睡眠时长(小时)
	private int sleepTimeSmallMin;// 浅度睡眠时长(分钟)
	private int allSleepTime;// 总睡眠时间(分钟),用来比较谁睡的更好

	private int allSleepTimeHour;// 总睡眠时长(小时)
	private int allSleepTimeMin;// 总睡眠时长(分钟)

	/**
	 * Bars built by getRectArrayList and getYesTodaySleepTime and drawn by onDraw. A bar's kind is
	 * encoded only in its height: sleepMode1 for deep, sleepMode2 for shallow.
	 */
	ArrayList<RectF> rectFArrayList = new ArrayList<RectF>();
	/**
	 * Parallel to minutesArray: index k holds the mode and start minute of today's k-th entry, so
	 * segment k runs from minutesArray[k] to minutesArray[k+1].
	 */
	ArrayList<Integer> modeArray = new ArrayList<Integer>();
	ArrayList<Integer> minutesArray = new ArrayList<Integer>();
	/**
	 * Minute lengths of each counted shallow or deep segment. getSleepTime sums these into the
	 * displayed totals.
	 */
	ArrayList<Integer> smallSleepTimeArray = new ArrayList<Integer>();
	ArrayList<Integer> highSleepTimeArray = new ArrayList<Integer>();
	List<HashMap<String, String>> sportData; // 运动数据列表
	/**
	 * Set when getRectArrayList finds today's data and reset by setSleepdataAndShow. Bars are
	 * drawn only while it is true.
	 */
	private boolean isStart;// 判断是不是要显示睡眠 数据

	/**
	 * Bar height used by getYesTodaySleepTime. It is 0 until that method sets it to sleepMode1 or
	 * sleepMode2 just before building its bar.
	 */
	private int sleepMode;// 睡眠模式 深度or浅度
	/**
	 * Bar heights in px: 80dp for deep and 50dp for shallow, so deep bars stand taller. onDraw
	 * tells the two kinds apart by comparing a bar's height with these values.
	 */
	private int sleepMode1;
	private int sleepMode2;

	private Paint removePaint;// 去除画笔
	private Paint noSleepPaint;// 无画笔

	private Paint deepSleepPaint;// 深度睡眠画笔
	private Paint smallSleepPaint;// 浅度睡眠画笔
	private double minWidth;// 每个单位分钟对应的宽
	private Paint dottedLinePaint;// 虚线画笔

	/**
	 * Height in px (90dp) of the cover that hides the bars. The cover spans from 3.3 radios to 3.3
	 * radios plus 90dp above the bottom, which encloses the tallest 80dp bar whose bottom sits at
	 * 3.5 radios.
	 */
	private int remove;// 去除的高度
	/**
	 * Grows from 0 towards remove while UIAnimation runs. onDraw raises the cover's bottom edge by
	 * this amount, so the bars appear from the bottom up.
	 */
	private int removeTemp;// 去除的高度

	/**
	 * The other two constructors chain to this one, and only this one calls init, so every
	 * construction path gets the paints and sizes.
	 */
	public SleepPandectUI(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public SleepPandectUI(Context context) {
		this(context, null);
	}

	public SleepPandectUI(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Converts every dp size once at the current density and builds the paints. onMeasure and
	 * every draw read these values. Example at density 3: radios = dip2px(10) = 30 px and remove =
	 * 270 px.
	 */
	private void init(Context context) {
		mContext = context;
		blueColor = 0xff21a5e9;
		grayColor = 0xff656565;
		grayColorBg = 0xffc0c0c0;

		textSize24 = dip2px(mContext, 20f);
		textSize15 = dip2px(mContext, 14f);
		radios = dip2px(mContext, 10f);
		lineWidth = dip2px(mContext, 1.5f);
		mTextRectHeightTitle = dip2px(mContext, 55f);
		mTextRectHeightContent = dip2px(mContext, 72.5f);

		remove = dip2px(mContext, 90f);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);// 设置抗锯齿
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);// 设置抗锯齿
		mTextPaint.setStyle(Paint.Style.FILL);// 实心效果
		mTextPaint.setStrokeWidth(lineWidth);

		// 睡眠曲线画笔
		mLinePaint = new Paint();
		mLinePaint.setColor(blueColor);
		mLinePaint.setAntiAlias(true);// 设置抗锯齿
		mLinePaint.setStyle(Paint.Style.FILL);

		// 无睡眠画笔
		noSleepPaint = new Paint();
		noSleepPaint.setColor(getResources().getColor(R.color.no_sleep_color));
		noSleepPaint.setAntiAlias(true);// 设置抗锯齿
		noSleepPaint.setStyle(Paint.Style.FILL);

		// 深度睡眠画笔
		deepSleepPaint = new Paint();
		deepSleepPaint.setColor(getResources().getColor(R.color.deep_sleep_color));
		deepSleepPaint.setAntiAlias(true);// 设置抗锯齿
		deepSleepPaint.setStyle(Paint.Style.FILL);

		// 浅度睡眠画笔
		smallSleepPaint = new Paint();
		smallSleepPaint.setColor(getResources().getColor(R.color.small_sleep_color));
		smallSleepPaint.setAntiAlias(true);// 设置抗锯齿
		smallSleepPaint.setStyle(Paint.Style.FILL);

		// 去除画笔
		removePaint = new Paint();
		removePaint.setColor(getResources().getColor(R.color.white));
		removePaint.setAntiAlias(true);// 设置抗锯齿
		removePaint.setStyle(Paint.Style.FILL);

		dottedLinePaint = new Paint();
		dottedLinePaint.setAntiAlias(true);// 设置抗锯齿
		dottedLinePaint.setStyle(Paint.Style.STROKE);// 空心效果,
		dottedLinePaint.setStrokeWidth(5);

		mTextPaint.setTextAlign(Paint.Align.LEFT);
		mTextPaint.setColor(grayColorBg);
		mTextPaint.setTextSize(dip2px(mContext, 13f));
		deviationY = (float) (radios * 1.5);

		sleepMode = dip2px(mContext, 0f);
		sleepMode1 = dip2px(mContext, 80f);// 深
		sleepMode2 = dip2px(mContext, 50f);// 浅

		// One one-second animation is reused by every startAnimation call. Each of its frames
		// updates removeTemp and redraws.
		animation = new UIAnimation();
		animation.setDuration(1000);
	}

	/**
	 * getRectArrayList runs first so the header and middle texts read this frame's totals. The
	 * background comes before the axis and bars so they paint over it, and the cover is drawn last
	 * so it hides the bars. Deep bars are all drawn before shallow ones, so shallow paints over
	 * deep where they overlap.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		getRectArrayList();
		getCanvasBackground(canvas);

		getCoordinatePoint(canvas);// 绘制坐标点

		if (isStart) {
			if (rectFArrayList.size() > 0) {
				// 画模式1
				for (int i = 0; i < rectFArrayList.size(); i++) {
					if (rectFArrayList.get(i).height() == sleepMode1) {
						canvas.drawRoundRect(rectFArrayList.get(i), 0, 0,
								deepSleepPaint);
					}
				}
				for (int i = 0; i < rectFArrayList.size(); i++) {
					if (rectFArrayList.get(i).height() == sleepMode2) {
						canvas.drawRoundRect(rectFArrayList.get(i), 0, 0,
								smallSleepPaint);
					}
				}

				// The cover runs from 4 columns left of minute 0 to 100 columns right of it,
				// matching the extra axis dots. With remove 270 and removeTemp 135 halfway
				// through, its bottom sits 135 px higher, exposing the lower half of the band.
				RectF rectFremove = new RectF(deviationX - 4 * columnWidth,
						(float) (getHeight() - radios * 3.3 - remove), deviationX
								+ 100 * columnWidth, (float) (getHeight()
								- radios * 3.3 - removeTemp));
				canvas.drawRoundRect(rectFremove, 0, 0, removePaint);
			}
		}
	}

	/**
	 * Draws 97 axis positions, i = 0 to 96, one per 15 minutes. Only even positions get a dot, one
	 * every 30 minutes. Positions 0, 24, 48, 72 and 96 get a dot 2 px larger plus a centred label
	 * 0, 6, 12, 18 or 24. The method sets its own text size and colours because
	 * getCanvasBackground leaves mTextPaint white.
	 */
	public void getCoordinatePoint(Canvas canvas) {
		mTextPaint.setTextSize(textSize15);
		mPaint.setColor(grayColor);
		mTextPaint.setColor(grayColor);
		// 2个额外（一个相当于0，一个继续为24）
		canvas.drawCircle(deviationX - columnWidth * 2, getHeight() - radios
				* 3, columnWidth / 2, mPaint);
		canvas.drawCircle(deviationX - columnWidth * 2 * 2, getHeight()
				- radios * 3, columnWidth / 2, mPaint);
		// 1440 / 15 + 1 = 97, so both minute 0 and minute 1440 get a position.
		for (int i = 0; i < 1440 / 15 + 1; i++) {// 次数
			if (i % 2 == 0) {// 偶数点
				if (i == 0) {
					bounds = new Rect();
					timeText = ("0");
					canvas.drawCircle(deviationX + i * columnWidth,
							getHeight() - radios * 3, columnWidth / 2 + 2,
							mPaint);
					mTextPaint.getTextBounds(timeText, 0, timeText.length(),
							bounds);

					// Centres the label on its dot. For example, "0" measuring 8 px at i 0 with
					// deviationX 55 starts at 55 - 4 = 51.
					x = deviationX - mTextPaint.measureText(timeText) / 2
							+ i * columnWidth;
					// The baseline sits half the text height below the line at deviationY, which
					// centres the glyphs on that line.
					y = getHeight() - deviationY + bounds.height() / 2;
					// 0
					canvas.drawText(timeText, x, y, mTextPaint);

				} else if (i == 6 * 60 / 15) {
					canvas.drawCircle(deviationX + i * columnWidth,
							getHeight() - radios * 3, columnWidth / 2 + 2,
							mPaint);
					bounds = new Rect();
					timeText = ("6");
					mTextPaint.getTextBounds(timeText, 0, timeText.length(),
							bounds);
					x = deviationX - mTextPaint.measureText(timeText) / 2
							+ i * columnWidth;
					y = getHeight() - deviationY + bounds.height() / 2;
					// 6
					canvas.drawText(timeText, x, y, mTextPaint);
				} else if (i == 12 * 60 / 15) {
					canvas.drawCircle(deviationX + i * columnWidth,
							getHeight() - radios * 3, columnWidth / 2 + 2,
							mPaint);
					bounds = new Rect();
					timeText = ("12");
					mTextPaint.getTextBounds(timeText, 0, timeText.length(),
							bounds);
					x = deviationX - mTextPaint.measureText(timeText) / 2
							+ i * columnWidth;
					y = getHeight() - deviationY + bounds.height() / 2;
					// 12
					canvas.drawText(timeText, x, y, mTextPaint);
				} else if (i == 18 * 60 / 15) {
					canvas.drawCircle(deviationX + i * columnWidth,
							getHeight() - radios * 3, columnWidth / 2 + 2,
							mPaint);
					bounds = new Rect();
					timeText = ("18");
					mTextPaint.getTextBounds(timeText, 0, timeText.length(),
							bounds);
					x = deviationX - mTextPaint.measureText(timeText) / 2
							+ i * columnWidth;
					y = getHeight() - deviationY + bounds.height() / 2;
					// 18
					canvas.drawText(timeText, x, y, mTextPaint);
				} else if (i == 24 * 60 / 15) {
					canvas.drawCircle(deviationX + i * columnWidth,
							getHeight() - radios * 3, columnWidth / 2 + 2,
							mPaint);
					bounds = new Rect();
					timeText = ("24");
					mTextPaint.getTextBounds(timeText, 0, timeText.length(),
							bounds);
					x = deviationX - mTextPaint.measureText(timeText) / 2
							+ i * columnWidth;
					y = getHeight() - deviationY + bounds.height() / 2;
					// 24
					canvas.drawText(timeText, x, y, mTextPaint);
				} else {
					canvas.drawCircle(deviationX + i * columnWidth,
							getHeight() - radios * 3, columnWidth / 2, mPaint);
				}

			}
		}
		// 2个额外
		canvas.drawCircle(deviationX + 98 * columnWidth, getHeight()
				- radios * 3, columnWidth / 2, mPaint);
		canvas.drawCircle(deviationX + 25 * 4 * columnWidth, getHeight()
				- radios * 3, columnWidth / 2, mPaint);
	}

	/**
	 * Paints the white card, the blue header and the middle band with their texts. The numbers
	 * come from fields last written by getSleepTime or reset by setSleepdataAndShow.
	 */
	private void getCanvasBackground(Canvas canvas) {
		// 背景色
		mPaint.setColor(Color.WHITE);
		mRectA = new RectF(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(mRectA, radios, radios, mPaint);
		// 头部背景色
		mPaint.setColor(blueColor);

		// mRectA1 covers the header. mRectA2 is built with top mTextRectHeightTitle and bottom
		// mTextRectHeightContent (72.5dp), which is below that top.
		mRectA1 = new RectF(0, 0, getWidth(), mTextRectHeightTitle);
		mRectA2 = new RectF(0, mTextRectHeightTitle, getWidth(),
				mTextRectHeightContent);
		// 头部所有背景色
		canvas.drawRoundRect(mRectA1, radios, radios, mPaint);
		canvas.drawRoundRect(mRectA2, radios, radios, mPaint);

		// 头部textRect背景色
		mTextRectA = new RectF(0, 0, getWidth() / 2, mTextRectHeightTitle);
		mTextRectB = new RectF(getWidth() / 2, 0, getWidth(),
				mTextRectHeightTitle);

		// 头部左右圆角矩形
		canvas.drawRoundRect(mTextRectA, radios, radios, mPaint);
		canvas.drawRoundRect(mTextRectB, radios, radios, mPaint);

		mTextPaint.setColor(Color.WHITE);// 字体颜色
		mTextPaint.setTextAlign(Paint.Align.LEFT);// 左对齐
		mTextPaint.setTextSize(dip2px(mContext, 20f));
		Rect boundsTodayAct = new Rect();
		String todayAct = getResources().getString(R.string.sleepView);
		mTextPaint.getTextBounds(todayAct, 0, todayAct.length(), boundsTodayAct);
		// The title is left-aligned and vertically centred in the left half of the header.
		canvas.drawText(todayAct,
				dip2px(mContext, radios / 2),
				mTextRectA.centerY() + boundsTodayAct.height() / 2, mTextPaint);

		// 02:03
		Rect boundsTextA1 = new Rect();
		Rect boundsTextA2 = new Rect();
		Rect boundsTextA3 = new Rect();
		Rect boundsTextA4 = new Rect();

		// Each duration is shown as number and unit pairs. Numbers use textSize24 and units
		// textSize15, so each piece is measured at its own size before it is placed.
		String textA1 = allSleepTimeHour + "";
		String textA2 = getResources().getString(R.string.hour);
		String textA3 = allSleepTimeMin + "";
		String textA4 = getResources().getString(R.string.minutes);

		mTextPaint.setColor(Color.WHITE);// 字体颜色
		mTextPaint.setTextSize(textSize24);
		mTextPaint.getTextBounds(textA1, 0, textA1.length(), boundsTextA1);
		float totalHourWidth = mTextPaint.measureText(textA1);
		float totalY = mTextRectB.centerY() + boundsTextA1.height() / 2;

		mTextPaint.setTextSize(textSize15);
		mTextPaint.getTextBounds(textA2, 0, textA2.length(), boundsTextA2);
		float totalHourUnitWidth = mTextPaint.measureText(textA2);

		mTextPaint.setTextSize(textSize24);
		mTextPaint.getTextBounds(textA3, 0, textA3.length(), boundsTextA3);
		float totalMinWidth = mTextPaint.measureText(textA3);

		mTextPaint.setTextSize(textSize15);
		mTextPaint.getTextBounds(textA4, 0, textA4.length(), boundsTextA4);
		float totalMinUnitWidth = mTextPaint.measureText(textA4);

		// The block is right-aligned: its width is the four measured widths plus a margin of
		// dip2px(radios / 2), and each x is a running sum from viewWidth - totalWidth. Example on
		// a 1080 view with widths 30, 40, 30, 40 and margin 45: x1 = 895, x2 = 925, x3 = 965, x4 =
		// 995.
		float totalWidth = totalHourWidth + totalHourUnitWidth + totalMinWidth + totalMinUnitWidth + dip2px(mContext, radios / 2);
		float viewWidth = getWidth();
		float totalX1 = viewWidth - totalWidth;
		float totalX2 = viewWidth - totalWidth + totalHourWidth;
		float totalX3 = viewWidth - totalWidth + totalHourWidth + totalHourUnitWidth;
		float totalX4 = viewWidth - totalWidth + totalHourWidth + totalHourUnitWidth + totalMinWidth;

		mTextPaint.setTextSize(textSize24);
		// The extra 5, 10 and 15 px offsets grow cumulatively, so every number and unit is
		// separated by 5 px.
		canvas.drawText(textA1, totalX1, totalY, mTextPaint);

		mTextPaint.setTextSize(textSize15);
		canvas.drawText(textA2, totalX2 + 5, totalY, mTextPaint);

		mTextPaint.setTextSize(textSize24);
		canvas.drawText(textA3, totalX3 + 10, totalY, mTextPaint);

		mTextPaint.setTextSize(textSize15);
		canvas.drawText(textA4, totalX4 + 15, totalY, mTextPaint);

		// 第二行
		mPaint.setColor(blueColor);
		// 中部背景 大
		mRectB = new RectF(0, mTextRectHeightTitle, getWidth(),
				mTextRectHeightTitle + mTextRectHeightContent);
		// 中部背景 小
		mTextRectC = new RectF(0, mTextRectHeightTitle, getWidth() / 2,
				getHeight() / 2);
		mTextRectD = new RectF(getWidth() / 2, mTextRectHeightTitle, getWidth(),
				getHeight() / 2);

		// 中部背景色圆角矩形
		canvas.drawRoundRect(mRectB, 0, 0, mPaint);
		// 中部背景色左
		canvas.drawRoundRect(mTextRectC, 0, 0, mPaint);
		// 中部背景色右
		canvas.drawRoundRect(mTextRectD, 0, 0, mPaint);

		// 绘制虚线
		dottedLinePaint.setColor(Color.WHITE);
		mPaint.setColor(Color.WHITE);
		// A white dashed separator runs along the header's bottom edge. Dash and gap are both
		// getWidth() / 100 px, computed in int, so a 1080 view gives 10.
		Path path = new Path();
		path.moveTo(0f, mTextRectHeightTitle);
		path.lineTo(getWidth(), mTextRectHeightTitle);
		float f = getWidth() / 100;
		PathEffect effects = new DashPathEffect(new float[] { f, f, f, f }, 0);
		dottedLinePaint.setPathEffect(effects);
		canvas.drawPath(path, dottedLinePaint);

		// White circles of 5dp radius are centred on the two side edges at the separator, so only
		// their inner halves fall inside the view.
		canvas.drawCircle(0, mTextRectHeightTitle, dip2px(mContext, 5f), mPaint);
		canvas.drawCircle(getWidth(), mTextRectHeightTitle,
				dip2px(mContext, 5f), mPaint);

		// 深度睡眠
		Rect boundTextB = new Rect();
		Rect boundsTextB1 = new Rect();
		Rect boundsTextB2 = new Rect();
		Rect boundsTextB3 = new Rect();
		Rect boundsTextB4 = new Rect();

		String textB = getResources().getString(R.string.deepSleep);

		String textB1 = sleepTimeHighHour + "";
		String textB2 = getResources().getString(R.string.hour);
		String textB3 = sleepTimeHighMin + "";
		String textB4 = getResources().getString(R.string.minutes);

		mTextPaint.setColor(Color.WHITE);// 字体颜色
		mTextPaint.setTextSize(textSize15);
		mTextPaint.getTextBounds(textB, 0, textB.length(), boundTextB);

		mTextPaint.setTextSize(textSize24);
		mTextPaint.getTextBounds(textB1, 0, textB1.length(), boundsTextB1);
		float deepHourWidth = mTextPaint.measureText(textB1);
		// The value baseline sits below the centre of mTextRectC by half the combined heights of
		// value and label, so the two lines together are centred vertically.
		float deepY = mTextRectC.centerY()
				+ (boundsTextB1.height() + boundTextB.height()) / 2;

		mTextPaint.setTextSize(textSize15);
		mTextPaint.getTextBounds(textB2, 0, textB2.length(), boundsTextB2);
		float deepHourUnitWidth = mTextPaint.measureText(textB2);

		mTextPaint.setTextSize(textSize24);
		mTextPaint.getTextBounds(textB3, 0, textB3.length(), boundsTextB3);
		float deepMinWidth = mTextPaint.measureText(textB3);

		mTextPaint.setTextSize(textSize15);
		mTextPaint.getTextBounds(textB4, 0, textB4.length(), boundsTextB4);
		float deepMinUnitWidth = mTextPaint.measureText(textB4);

		// Centred horizontally in mTextRectC: deepX1 is the centre minus half the total width, and
		// each later x adds the widths before it.
		float deepWidth = deepHourWidth + deepHourUnitWidth + deepMinWidth + deepMinUnitWidth + dip2px(mContext, radios / 2);
		float deepX1 = mTextRectC.centerX() - deepWidth / 2;
		float deepX2 = mTextRectC.centerX() - deepWidth / 2 + deepHourWidth;
		float deepX3 = mTextRectC.centerX() - deepWidth / 2 + deepHourWidth + deepHourUnitWidth;
		float deepX4 = mTextRectC.centerX() - deepWidth / 2 + deepHourWidth + deepHourUnitWidth + deepMinWidth;

		mTextPaint.setTextSize(textSize24);
		canvas.drawText(textB1, deepX1, deepY, mTextPaint);

		mTextPaint.setTextSize(textSize15);
		canvas.drawText(textB2, deepX2 + 5, deepY, mTextPaint);

		mTextPaint.setTextSize(textSize24);
		canvas.drawText(textB3, deepX3 + 10, deepY, mTextPaint);

		mTextPaint.setTextSize(textSize15);
		canvas.drawText(textB4, deepX4 + 15, deepY, mTextPaint);

		// 深度睡眠
		mTextPaint.setTextSize(textSize15);
		// Since deepY minus half the combined heights is the centre line, the label's baseline
		// sits 5dp above the centre, left-aligned with the hour number.
		canvas.drawText(textB, deepX1, deepY - (boundsTextB1.height() + boundTextB.height()) / 2 - dip2px(mContext, 5f), mTextPaint);

		// 浅度睡眠
		Rect boundTextC = new Rect();
		Rect boundsTextC1 = new Rect();
		Rect boundsTextC2 = new Rect();
		Rect boundsTextC3 = new Rect();
		Rect boundsTextC4 = new Rect();

		String textC = getResources().getString(R.string.shallowSleep);

		String textC1 = sleepTimeSmallHour + "";
		String textC2 = getResources().getString(R.string.hour);
		String textC3 = sleepTimeSmallMin + "";
		String textC4 = getResources().getString(R.string.minutes);

		mTextPaint.setTextSize(textSize15);
		mTextPaint.getTextBounds(textC, 0, textC.length(), boundTextC);

		mTextPaint.setTextSize(textSize24);
		mTextPaint.getTextBounds(textC1, 0, textC1.length(), boundsTextC1);
		float shallowHourWidth = mTextPaint.measureText(textC1);

		mTextPaint.setTextSize(textSize15);
		mTextPaint.getTextBounds(textC2, 0, textC2.length(), boundsTextC2);
		float shallowHourUnitWidth = mTextPaint.measureText(textC2);

		mTextPaint.setTextSize(textSize24);
		mTextPaint.getTextBounds(textC3, 0, textC3.length(), boundsTextC3);
		float shallowMinWidth = mTextPaint.measureText(textC3);

		mTextPaint.setTextSize(textSize15);
		mTextPaint.getTextBounds(textC4, 0, textC4.length(), boundsTextC4);
		float shallowMinUnitWidth = mTextPaint.measureText(textC4);

		// Laid out like the deep block but centred in mTextRectD, with the width summed from the
		// four measured widths alone.
		float shallowWidth = shallowHourWidth + shallowHourUnitWidth + shallowMinWidth + shallowMinUnitWidth;
		float shallowX1 = mTextRectD.centerX() - shallowWidth / 2;
		float shallowX2 = mTextRectD.centerX() - shallowWidth / 2 + shallowHourWidth;
		float shallowX3 = mTextRectD.centerX() - shallowWidth / 2 + shallowHourWidth + shallowHourUnitWidth;
		float shallowX4 = mTextRectD.centerX() - shallowWidth / 2 + shallowHourWidth + shallowHourUnitWidth + shallowMinWidth;
		float shallowY = mTextRectD.centerY()
				+ (boundsTextC1.height() + boundTextC.height()) / 2;

		mTextPaint.setTextSize(textSize24);
		canvas.drawText(textC1, shallowX1, shallowY, mTextPaint);

		mTextPaint.setTextSize(textSize15);
		canvas.drawText(textC2, shallowX2 + 5, shallowY, mTextPaint);

		mTextPaint.setTextSize(textSize24);
		canvas.drawText(textC3, shallowX3 + 10, shallowY, mTextPaint);

		mTextPaint.setTextSize(textSize15);
		canvas.drawText(textC4, shallowX4 + 15, shallowY, mTextPaint);

		mTextPaint.setTextSize(textSize15);
		canvas.drawText(
				textC,
				shallowX1,
				shallowY - (boundsTextC1.height() + boundTextC.height()) / 2 - dip2px(
						mContext, 5f), mTextPaint);

	}

	/**
	 * Does nothing while today's list is empty, which leaves the state set by setSleepdataAndShow.
	 * Otherwise it clears and refills every derived list, so running on each frame never
	 * accumulates.
	 */
	private void getRectArrayList() {
		if (todaydayTemp.size() > 0) {

			modeArray.clear();
			minutesArray.clear();
			rectFArrayList.clear();
			highSleepTimeArray.clear();
			smallSleepTimeArray.clear();

			// Pixels per minute over a 1440-minute day, which spans the axis's 96 columns. With
			// columnWidth 10 that is 960 / 1440, about 0.67 px per minute.
			minWidth = (float) (columnWidth * 96 / 1440.0);

			for (HashMap<String, String> mTodayTemp : todaydayTemp) { // 依次读取数据存入集合中
				// Integer.parseInt throws NumberFormatException if a map lacks the key or holds
				// non-numeric text.
				int mode = Integer.parseInt(mTodayTemp.get("Mode"));
				int minutes = Integer.parseInt(mTodayTemp.get("Minutes"));
				modeArray.add(mode);
				minutesArray.add(minutes);
			}
			// Always true here, because the check at the top guarantees at least one entry and
			// each entry adds one mode.
			if (modeArray.size() > 0) { // 确保今日数据不能为空
				isStart = true;
				// A single entry forms no pair, so only the carry-over from yesterday can make a
				// bar. getYesTodaySleepTime adds nothing without yesterday's data.
				if (modeArray.size() == 1) {// 表示今天只有一个点
					isStart = true;
					int startTime = minutesArray.get(0);
					getYesTodaySleepTime(startTime);
				}
				// Each k pairs entry k's mode with the span up to entry k+1. The last entry has no
				// end and is handled after the loop. An out-of-order pair gives a span of 0, which
				// the 16-minute rule then drops. Modes other than 1 and 2 produce nothing.
				for (int k = 0; k < modeArray.size() - 1; k++) {
					int mode = modeArray.get(k);
					int startTime = minutesArray.get(k);
					int endTime = minutesArray.get(k + 1);
					Integer time = endTime - startTime < 0 ? 0 : endTime
							- startTime; // 时长

					// Only the first segment links to yesterday, through a bar from minute 0 to
					// its start. A deep first segment is not trimmed by startAfterActivity, unlike
					// later ones.
					if (k == 0) { // 第一个数据模式
						if (yesterdayTemp.size() != 0) {// 表示有昨天数据
							getYesTodaySleepTime(startTime);
						}
						if (mode == 2) {// 浅度睡眠
							if (time >= TIME_MIN_INTERVAL) {
								this.smallSleepTimeArray.add(time);
								// x runs from startTime to endTime scaled by minWidth, and the
								// bottom sits 3.5 radios above the view bottom. Example with
								// deviationX 55 and minWidth 0.667: minutes 60 to 120 map to x 95
								// to 135.
								RectF rectF = new RectF(
										(float) (deviationX + startTime
												* minWidth), (float) (getHeight()
												- radios * 3.5 - sleepMode2),
										(float) (deviationX + endTime
												* minWidth), (float) (getHeight()
												- radios * 3.5));
								rectFArrayList.add(rectF);
							}
						} else if (mode == 1) {// 深度睡眠
							if (time >= TIME_MIN_INTERVAL) {
								this.highSleepTimeArray.add(time);
								RectF rectF = new RectF(
										(float) (deviationX + startTime
												* minWidth), (float) (getHeight()
												- radios * 3.5 - sleepMode1),
										(float) (deviationX + endTime
												* minWidth), (float) (getHeight()
												- radios * 3.5));
								rectFArrayList.add(rectF);
							}
						}
					} else {
						if (mode == 2) {
							if (time >= TIME_MIN_INTERVAL) {
								this.smallSleepTimeArray.add(time);
								RectF rectF = new RectF(
										(float) (deviationX + startTime
												* minWidth), (float) (getHeight()
												- radios * 3.5 - sleepMode2),
										(float) (deviationX + endTime
												* minWidth), (float) (getHeight()
												- radios * 3.5));
								rectFArrayList.add(rectF);
							}
						} else if (mode == 1) {// 深度睡眠
							// The start may move to the end of a stretch with steady steps, and
							// the length is recomputed from the new start and checked against 16
							// again. Example: 60 to 200 trimmed to start at 90 leaves 110 minutes.
							startTime = startAfterActivity(startTime, endTime);
							time = endTime-startTime<0?0:endTime-startTime;
							if (time >= TIME_MIN_INTERVAL) {
								RectF rectF = new RectF(
										(float) (deviationX + startTime
												* minWidth), (float) (getHeight()
												- radios * 3.5 - sleepMode1),
										(float) (deviationX + endTime
												* minWidth), (float) (getHeight()
												- radios * 3.5));
								rectFArrayList.add(rectF);
								this.highSleepTimeArray.add(time);
							}
						}
					}
				}
				// The last entry has no end within today. When tomorrow has data and the mode is
				// not 3, a mode 1 or 2 extends to the day's end. Example: mode 1 at 1380 draws a
				// bar from 1380 to 1430 and counts 60 minutes.
				int mode = modeArray.get(modeArray.size() - 1); // 最后一个时间的模式
				int lastTime = minutesArray.get(modeArray.size() - 1);
				if (tomorrowTemp.size() != 0 && mode != 3) {// 有明天数据

					if (mode == 2) {
						RectF rectF = new RectF((float) (deviationX + lastTime
								* minWidth), (float) (getHeight() - radios
								* 3.5 - sleepMode2), (float) (deviationX + 1430
								* minWidth), (float) (getHeight() - radios * 3.5));
						rectFArrayList.add(rectF);
						smallSleepTimeArray.add(1440 - lastTime);
					}
					if (mode == 1) {
						RectF rectF = new RectF((float) (deviationX + lastTime
								* minWidth), (float) (getHeight() - radios
								* 3.5 - sleepMode1), (float) (deviationX + 1430
								* minWidth), (float) (getHeight() - radios * 3.5));
						rectFArrayList.add(rectF);
						highSleepTimeArray.add(1440 - lastTime);
					}
				}

				// Converts the lists just built into the hour and minute fields the texts read.
				getSleepTime();
			}
		}
	}
	/**
	 * 判断是否是运动<br>
	 * 提取两次睡眠 时间段 与运动数据
	 */
	private int startAfterActivity(int starttime, int endtime){
		int stepAll = 0;
		int alltime = 0;
		int newStartTime = 0;
		for (HashMap<String, String> map : sportData) {
			int time = Integer.parseInt(map.get("offSet")) * 15;
			if (time >= starttime && time <= endtime) {
				int stepCount = Integer.parseInt(map.get("stepCount"));
				stepAll += stepCount;
				newStartTime =  time+15;
			}
		}
		alltime = newStartTime-starttime;
		if (alltime == 0)
			return starttime;// 除0异常
		// Steps per minute, as in SleepUI. Example: start 60 with matches at offSet 4 (20 steps) and
		// offSet 5 (5 steps) gives stepAll 25, newStartTime 90, alltime 30 and sport 0.83, so the
		// deep span is trimmed to start at 90.
		double sport = (double) stepAll / alltime;
		if (sport > 0.67)
			return newStartTime;
		return starttime;
	}
	/**
	 * Adds up the counted deep and shallow minutes. A zero sum leaves the related fields at the
	 * zeros set by setSleepdataAndShow. Example: 135 minutes becomes 2 hours and 15 minutes.
	 */
	private void getSleepTime() {
		int highSleepTime = 0;
		int smallSleepTime = 0;
		for (int m = 0; m < highSleepTimeArray.size(); m++) {
			highSleepTime += highSleepTimeArray.get(m);
		}
		for (int n = 0; n < smallSleepTimeArray.size(); n++) {
			smallSleepTime += smallSleepTimeArray.get(n);
		}
		if (highSleepTime != 0) {
			sleepTimeHighHour = highSleepTime / 60;
			sleepTimeHighMin = highSleepTime % 60;
		}
		if (smallSleepTime != 0) {
			sleepTimeSmallHour = smallSleepTime / 60;
			sleepTimeSmallMin = smallSleepTime % 60;
		}

		allSleepTime = highSleepTime + smallSleepTime;
		if (allSleepTime != 0) {
			allSleepTimeHour = allSleepTime / 60;
			allSleepTimeMin = allSleepTime % 60;
		}
	}

	/** 得到 当前页面和前一天 数据中连接的点 */
	public void getYesTodaySleepTime(int startTime) {
		// Draws a carry-over bar from minute 0 to today's first start, in the mode of yesterday's
		// last entry. The start is capped at 600, so at most 10 hours are counted. The count uses
		// the value before the bar is widened to at least 5 minutes. Example: a first start of 3
		// counts 3 minutes but draws 0 to 5; 720 counts and draws 600. Modes other than 1 and 2
		// add nothing.
		if (yesterdayTemp.size() != 0) {
			if (startTime >= 10 * 60)// 10点过后,算睡眠时间为10；
				startTime = 10 * 60;

			int yesterdayMode = Integer.parseInt(yesterdayTemp.get(
					yesterdayTemp.size() - 1).get("Mode")); // 得到当前页面和前一天
			// 数据中连接的点
			if (yesterdayMode == 2) {// 浅度睡眠
				sleepMode = sleepMode2;
				smallSleepTimeArray.add(startTime);
				if (startTime < 5)
					startTime = 5;
				RectF rectF = new RectF((float) (deviationX), (float) (getHeight()
						- radios * 3.5 - sleepMode), (float) (deviationX + startTime
						* minWidth), (float) (getHeight() - radios * 3.5));
				rectFArrayList.add(rectF);
			}
			if (yesterdayMode == 1) {// 深度睡眠
				sleepMode = sleepMode1;
				highSleepTimeArray.add(startTime);
				if (startTime < 5)
					startTime = 5;
				RectF rectF = new RectF((float) (deviationX), (float) (getHeight()
						- radios * 3.5 - sleepMode), (float) (deviationX + startTime
						* minWidth), (float) (getHeight() - radios * 3.5));
				rectFArrayList.add(rectF);
			}
		}
	}

	/**
	 * Fits 97 whole-pixel columns inside the width minus a radius on each side and centres the
	 * leftover. Example: width 1080 and radios 30 give lineLen 1020, columnWidth 10 (1020 / 97 in
	 * int) and deviationX 30 + 50 / 2 = 55.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getDefaultSize(getSuggestedMinimumHeight(),
				heightMeasureSpec);
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int lineLen = width - radios * 2;
		columnWidth = lineLen / 97;
		deviationX = radios + (lineLen - columnWidth * 97) / 2;
		setMeasuredDimension(width, height);
	}

	/**
	 * Adding 0.5 before truncation rounds positive values to the nearest pixel. Example: 1.5dp at
	 * density 3 gives 4.5 + 0.5 = 5.
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);// 转换方法
	}

	/**
	 * Replays the reveal animation on the data already set.
	 */
	public void startUI() {
		startAnimation(animation);
	}

	/** 启动下次刷新 */
	public class UIAnimation extends Animation {
		/**
		 * Runs once per frame with interpolatedTime going from 0 to 1. Example: remove 270 at 0.5
		 * sets removeTemp to 135. postInvalidate leads to a full onDraw, which rebuilds the bars
		 * and totals as well as the cover.
		 */
		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			if (interpolatedTime < 1.0f) {
				removeTemp = (int) (remove * interpolatedTime);
			}
			postInvalidate();
		}
	}

	/**
	 * Working copies filled by setSleepdataAndShow: at most one entry from yesterday (its last),
	 * all of today's, and at most one from tomorrow (its first). Each map holds only "Mode" and
	 * "Minutes".
	 */
	ArrayList<HashMap<String, String>> yesterdayTemp = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> todaydayTemp = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> tomorrowTemp = new ArrayList<HashMap<String, String>>();

	/**
	 * Resets the totals and isStart, replaces the working lists and starts the animation on every
	 * path. The bars and totals are computed later, during drawing. When today's data is present,
	 * sleepDataYesterday and sleepDataTomorrow must be non-null because size() is called on them
	 * directly.
	 */
	public void setSleepdataAndShow(

	ArrayList<HashMap<String, String>> sleepDataYesterday,// 昨天数据
			ArrayList<HashMap<String, String>> sleepDataToday,// 今天数据
			ArrayList<HashMap<String, String>> sleepDataTomorrow,// 明天数据
			List<HashMap<String, String>> sportData) {
        // Reset so a day without counted sleep shows 0 rather than the previous numbers, since
        // getSleepTime writes only non-zero sums.
        isStart = false;
		allSleepTime = 0;
		allSleepTimeHour = 0;
		allSleepTimeMin = 0;
		sleepTimeSmallHour = 0;
		sleepTimeSmallMin = 0;
		sleepTimeHighHour = 0;
		sleepTimeHighMin = 0;

		rectFArrayList.clear();
		yesterdayTemp = new ArrayList<HashMap<String, String>>();
		todaydayTemp = new ArrayList<HashMap<String, String>>();
		tomorrowTemp = new ArrayList<HashMap<String, String>>();
		this.sportData = sportData;
		if (sleepDataToday == null || sleepDataToday.size() == 0
				|| (sleepDataToday.size() == 1 && sleepDataToday.get(0) == null)) {
			// With no data for today the view still animates and redraws, showing the axis, zero
			// totals and no bars.
			startAnimation(animation);
			return;
		}
		// Both offsets are 0, so the stored Minutes equal the parsed input values, rewritten in
		// plain decimal form.
		Integer timeYesterdayPrevious = 0; // 昨天偏移量
		Integer timeTodayPrevious = 0; // 今天偏移量
		String minutesPrevious = "0";
		String minutesNext = "0"; // 偏移量后数据存入
		// Only yesterday's last entry is kept; getYesTodaySleepTime reads just its mode.
		if (sleepDataYesterday.size() != 0 && sleepDataYesterday.get(0) != null) { // 昨天数据不为空
			HashMap<String, String> stringStringHashMap = sleepDataYesterday
					.get(sleepDataYesterday.size() - 1);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Mode", stringStringHashMap.get("Mode"));
			int minutes = Integer.parseInt(stringStringHashMap.get("Minutes"));
			minutesPrevious = String.valueOf(minutes + timeYesterdayPrevious);
			map.put("Minutes", minutesPrevious);
			yesterdayTemp.add(map); // 存入昨天最后一段睡眠
		}
		if (sleepDataToday.size() != 0 && sleepDataToday.get(0) != null) { // 今天数据不为空
			for (HashMap<String, String> mSleepdataToday : sleepDataToday) { // 依次读取存入集合中
				int minutes = Integer.parseInt(mSleepdataToday.get("Minutes"));
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Mode", mSleepdataToday.get("Mode"));
				minutesNext = String.valueOf(minutes + timeTodayPrevious);
				map.put("Minutes", minutesNext);
				todaydayTemp.add(map); // 存入今天数据
			}
		}
		// Only tomorrow's first entry is kept; getRectArrayList checks only that tomorrowTemp is
		// non-empty.
		if (sleepDataTomorrow.size() != 0 && sleepDataTomorrow.get(0) != null) { // 明天数据不为空

			HashMap<String, String> stringStringHashMap = sleepDataTomorrow
					.get(0);
			int minutes = Integer.parseInt(stringStringHashMap.get("Minutes"));
			HashMap<String, String> map = new HashMap<String, String>();
			minutesNext = String.valueOf(minutes);
			map.put("Mode", stringStringHashMap.get("Mode"));
			map.put("Minutes", minutesNext);
			tomorrowTemp.add(map); // 存入明天第一段睡眠
		}
		startAnimation(animation);
	}

	/**
	 * Returns the value from the most recent getSleepTime, so it reads 0 right after
	 * setSleepdataAndShow until a draw has run.
	 */
	public int getSleepAllTime() {
		return allSleepTime;
	}

	/**
	 * Afterwards setSleepdataAndShow (through rectFArrayList.clear) and onDraw (through
	 * todaydayTemp.size) both use lists set to null here, so this must be the last call made on
	 * the view.
	 */
	public void cleanRes() {
		if (modeArray != null) {
			modeArray.clear();
			minutesArray.clear();
			modeArray = null;
			minutesArray = null;
		}
		if (rectFArrayList != null) {
			rectFArrayList.clear();
			rectFArrayList = null;
		}
		if (todaydayTemp != null) {
			todaydayTemp.clear();
			todaydayTemp = null;
		}
		System.gc();
	}

}
