/*
 * Draws a sleep comparison chart in which yesterday's and today's sleep records appear as
 * overlapping bars on one 0–24 hour axis, under a header with a title and a legend.
 * setSleepdataAndShow copies the supplied day lists into internal maps holding only Mode and
 * Minutes, then starts UIAnimation. Each animation frame calls postInvalidate, and onDraw rebuilds
 * the bar rectangles from those maps through getRectArrayList. It then draws the background, the
 * axis, the gray yesterday bars, the blue today bars, and a mask whose bottom edge rises to reveal
 * the bars. Bar x positions come from columnWidth and deviationX set in onMeasure, bar heights
 * from the record mode, and mode 1 bars may start later according to step data. cleanView sets a
 * flag that stops all further drawing.
 */
package com.lorbelia.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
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

public class SleepCompareUI extends View {

	/**
	 * Shared by the background, the legend dots and the axis line; each of these sets a color on
	 * it before drawing, so none depends on what the previous one left.
	 */
	private Paint mPaint;
	private RectF mRectA;
	private RectF mRectB;
	private RectF mRectC;
	private int radios;// 圆角半径
	private int lineWidth;

	private int whiteColor;
	private int orangeColor;
	private int grayColor;
	private int grayColorBg;
	private int blueColor;
	private Paint mTextPaint;
	private RectF mTextRectA;
	private RectF mTextRectB;
	private int mTextRectHeightTitle;
	private float columnWidth;// 分时图表绘图时每列的宽度
	private float deviationX; // sportX轴距离View左边的距离
	private float deviationY; // sportY轴距离View底部的距离

	private Paint mQuadPaintA;
	private Paint mQuadPaintB;
	private Context mContext;
	private ArrayList<Point> pointA = new ArrayList<Point>();
	private ArrayList<Point> pointB = new ArrayList<Point>();

	// 以下三个状态分别的bar的高度
	private int sleepMode;
	private int sleepMode1;
	private int sleepMode2;

	/**
	 * Entries carry "offSet" (a quarter-hour index; times 15 gives minutes) and "stepCount"; they
	 * are read for today's mode 1 segments, and yesTedaysportData is read the same way for
	 * yesterday's.
	 */
	List<HashMap<String, String>> sportData;
	List<HashMap<String, String>> yesTedaysportData;
	/**
	 * Each of these four lists holds maps with only "Mode" and "Minutes", where Minutes counts
	 * from 00:00; setSleepdataAndShow replaces all four on every call, and twoDaysAgo and
	 * tomorrowTemp hold at most one entry.
	 */
	ArrayList<HashMap<String, String>> yesterdayTemp = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> todaydayTemp = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> tomorrowTemp = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> twoDaysAgo = new ArrayList<HashMap<String, String>>();

	/**
	 * Parallel lists: index k holds the mode and start minute of record k; the today and yesterday
	 * passes both reuse them, so the yesterday pass clears them first.
	 */
	ArrayList<Integer> modeArray;
	ArrayList<Integer> minutesArray;
	/**
	 * Set true by getRectArrayList once a day has records and reset by setSleepdataAndShow; onDraw
	 * draws bars only while it is true.
	 */
	private boolean isStart = false;

	/**
	 * Today's bars (drawn blue) and yesterday's bars (drawn gray); both are cleared and refilled
	 * on every onDraw.
	 */
	ArrayList<RectF> rectFArrayList = new ArrayList<RectF>();
	ArrayList<RectF> yestodayrectFArrayList = new ArrayList<RectF>();
	/**
	 * Scratch values reused by getCoordinatePoint for each axis label.
	 */
	float x, y;
	Rect bounds;
	String timeText;
	private float minWidth;// 每份分钟宽度（全天）按照1440分钟算
	private UIAnimation animation;
	boolean isOne = true;

	/**
	 * remove is the full height of the reveal mask and removeTemp is how far its bottom edge has
	 * risen, growing from 0 toward remove as the animation runs.
	 */
	private int remove;
	private int removeTemp;
	private Paint removePaint;
	private boolean clean = false;// 为true时不再绘制

	// 用于程序new一个对象
	public SleepCompareUI(Context context) {
		this(context, null);
	}

	// 用于系统加载
	public SleepCompareUI(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SleepCompareUI(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getDefaultSize(getSuggestedMinimumHeight(),
				heightMeasureSpec);
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Axis length inside the rounded corners, in pixels.
		int lineLen = (width - this.radios * 2);
		// Integer division makes columnWidth a whole number of pixels: lineLen 700 gives 700 / 97
		// = 7, leaving 700 - 679 = 21 px unused.
		this.columnWidth = (lineLen / 97); // 24小时除以15分钟等于96 ,首尾两列空出来
		// 第一个元素在ViewGroup中左上角（第一个元素靠近坐标轴） deviationX 就是坐标X轴距离最左边的距离
		this.deviationX = (this.radios + (lineLen - 97 * this.columnWidth) / 2);
		// In that example the 21 spare pixels are split on both sides, so deviationX is radios +
		// 10.5 and the 97 columns sit centered; deviationY places the axis labels 1.5 radios above
		// the bottom.
		this.deviationY = (float) (1.5 * this.radios);
		setMeasuredDimension(width, height);
	}

	private void init(Context context) {
		this.mContext = context;
		// radios is in pixels and most vertical positions below are multiples of it.
		this.radios = dip2px(this.mContext, 10.0F);
		this.lineWidth = dip2px(this.mContext, 1.5F);// 默认的为1.5f

		clean = false;// 为false时绘图才走进去

		// Colors are ARGB; blueColor carries its own alpha, but every place that draws with it
		// calls setAlpha afterwards, which replaces that alpha.
		this.whiteColor = 0xffe9e9e9;
		this.orangeColor = 0xfff1662f;
		this.grayColor = 0xff656565;
		this.grayColorBg = 0xffc0c0c0;
		this.blueColor = 0x6487c3e9;
		this.mTextRectHeightTitle = dip2px(this.mContext, 55);

		this.mPaint = new Paint();
		this.mPaint.setAntiAlias(true);// 抗锯齿
		this.mPaint.setStyle(Paint.Style.FILL);/**fill是设置paint的填充模式，而stroke是设置paint的描边模式**/
		this.mTextPaint = new Paint();
		this.mTextPaint.setAntiAlias(true);
		this.mTextPaint.setStyle(Paint.Style.FILL);
		this.mTextPaint.setStrokeWidth(this.lineWidth);

		this.mQuadPaintA = new Paint();
		this.mQuadPaintA.setAntiAlias(true);
		this.mQuadPaintA.setStyle(Paint.Style.FILL);// 实心
		this.mQuadPaintB = new Paint();
		this.mQuadPaintB.setAntiAlias(true);// 抗锯齿
		this.mQuadPaintB.setStyle(Paint.Style.FILL);// 实心

		this.mTextPaint.setColor(grayColorBg);

		this.mTextPaint.setTextSize(dip2px(mContext, 13));
		this.mTextPaint.setTextAlign(Paint.Align.LEFT);// 左对齐时，较短的文字左边对齐；右对齐时，较短的文字右边对齐；中间对齐时，中间对齐

		// sleepMode starts at 0 and is overwritten only when a day's first segment carries over a
		// mode from the day before.
		sleepMode = dip2px(mContext, 0);
		sleepMode1 = dip2px(mContext, 80);
		sleepMode2 = dip2px(mContext, 50);

		// 90dp is taller than the tallest bar (80dp): with radios at 10dp the mask spans H-123dp
		// to H-33dp while bars span at most H-115dp to H-35dp, so the bars start fully covered.
		remove = dip2px(mContext, 90);
		removePaint = new Paint();
		removePaint.setAntiAlias(true);
		removePaint.setColor(whiteColor);

		// A single animation instance is reused by every setSleepdataAndShow call and restarts the
		// 1.5 s reveal each time.
		animation = new UIAnimation();
		animation.setDuration(1500);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (!clean) {

			// Rebuilding the bars on every frame keeps them in step with the current getHeight and
			// columnWidth.
			getRectArrayList();

			// The background goes first because it paints the whole view and would hide anything
			// drawn before it.
			getBackgroundCanvas(canvas);// 绘制底色
			// 绘图坐标系
			getCoordinatePoint(canvas);

			// 绘制四边形A
			mQuadPaintA.setColor(blueColor);
			// setAlpha after setColor replaces the color's own alpha, so bars draw at 10 of 255.
			mQuadPaintA.setAlpha(10);// 设置画笔的透明度 0为完全透明，255为完全不透明
			// 绘制四边形
			mQuadPaintB.setColor(grayColor);
			mQuadPaintB.setAlpha(10);

			// Yesterday's bars are drawn before today's so the blue bars lie on top where the two
			// days overlap.
			if (isStart && yestodayrectFArrayList.size() > 0) {

				for (int i = 0; i < yestodayrectFArrayList.size(); i++) {
					canvas.drawRect(yestodayrectFArrayList.get(i),
							mQuadPaintB);
				}

			}

			if (isStart && rectFArrayList.size() > 0) {

				for (int i = 0; i < rectFArrayList.size(); i++) {
					canvas.drawRect(rectFArrayList.get(i), mQuadPaintA);
				}

			}

			// 动画遮罩，随动画逐渐露出柱状图
			RectF rectFremove = new RectF(deviationX - 4 * columnWidth,
					(float) (getHeight() - 3.3 * radios - remove), deviationX
							+ 100 * columnWidth,
					(float) (getHeight() - 3.3 * radios - removeTemp));
			// The mask reaches down to 3.3 radios above the bottom, below the bars' base at 3.5
			// radios; as removeTemp grows its bottom edge rises and uncovers the bars from the
			// base up, and a radius of 0 keeps it a plain rectangle.
			canvas.drawRoundRect(rectFremove, 0, 0, removePaint);
		}
	}

	/**
	 * Record k with mode m covers minutes[k] to minutes[k+1]; mode 2 bars are sleepMode2 (50dp)
	 * tall, mode 1 bars sleepMode1 (80dp), and other modes add nothing; every bar's base is
	 * getHeight() - 3.5*radios and minute m sits at x = deviationX + m*minWidth.
	 */
	private void getRectArrayList() {
		rectFArrayList.clear();
		yestodayrectFArrayList.clear();

		// This pass fills rectFArrayList from today; the pass below repeats it for yesterday, with
		// twoDaysAgo, yesTedaysportData and todaydayTemp taking the roles of yesterday, sportData
		// and tomorrow.
		if (todaydayTemp.size() > 0) {

			modeArray = new ArrayList<Integer>();
			minutesArray = new ArrayList<Integer>();

			// Pixels per minute across a 1440-minute day, which spans the axis's 96 columns. With
			// 7.5 px columns the span is 720 px, one minute is 0.5 px and a 16-minute bar is 8 px
			// wide.
			minWidth = (float) (columnWidth * 96 / 1440.0);

			for (HashMap<String, String> mTodayTemp : todaydayTemp) {

				// Integer.parseInt throws NumberFormatException for a missing or non-numeric
				// value, which aborts the draw.
				int mode = Integer.parseInt(mTodayTemp.get("Mode"));
				int minutes = Integer.parseInt(mTodayTemp.get("Minutes"));

				modeArray.add(mode);
				minutesArray.add(minutes);
			}

			if (modeArray.size() > 0) {

				isStart = true;

				// The loop stops one short of the end because each segment needs the next record's
				// start; a day with a single record produces only the tail bar below.
				for (int k = 0; k < modeArray.size() - 1; k++) {

					int mode = modeArray.get(k);
					int startTime = minutesArray.get(k);
					int endTime = minutesArray.get(k + 1);

					Integer time = endTime - startTime;
					// Records out of order give a zero length, which the 16-minute check then
					// filters out.
					if (time < 0) {
						time = 0;
					}

					if (k == 0) {
						// If yesterday's last mode was 1 or 2, that state is drawn from midnight
						// to today's first record with no length filter: a final mode 2 with the
						// first record at minute 90 gives a 50dp bar over minutes 0 to 90.
						if (yesterdayTemp.size() != 0) {
							int yesterdayMode = Integer
									.parseInt(yesterdayTemp.get(
											yesterdayTemp.size() - 1).get(
											"Mode"));
							if (yesterdayMode == 2) {
								sleepMode = sleepMode2;
								int endTimeTemp = startTime;

								RectF rectF = new RectF(deviationX,
										(float) (getHeight() - 3.5 * radios - sleepMode),
										deviationX + endTimeTemp * minWidth,
										(float) (getHeight() - 3.5 * radios));
								rectFArrayList.add(rectF);

							}

							if (yesterdayMode == 1) {

								sleepMode = sleepMode1;

								int endTimeTemp = startTime;
								RectF rectF = new RectF(deviationX,
										(float) (getHeight() - 3.5 * radios - sleepMode),
										deviationX + endTimeTemp * minWidth,
										(float) (getHeight() - 3.5 * radios));
								rectFArrayList.add(rectF);
							}

						}

						if (mode == 2) {

							// 画的时候做一次过滤
							if (time >= 16) {
								RectF rectF = new RectF(deviationX + startTime
										* minWidth,
										(float) (getHeight() - 3.5 * radios - sleepMode2),
										deviationX + endTime * minWidth,
										(float) (getHeight() - 3.5 * radios));
								rectFArrayList.add(rectF);
							}

						} else if (mode == 1) {

							// 画的时候做一次过滤
							if (time >= 16) {
								RectF rectF = new RectF(deviationX + startTime
										* minWidth,
										(float) (getHeight() - 3.5 * radios - sleepMode1),
										deviationX + endTime * minWidth,
										(float) (getHeight() - 3.5 * radios));
								rectFArrayList.add(rectF);
							}

						}
					} else {

						// For later segments only mode 2 is drawn here; mode 1 is handled by the
						// block below.
						if (mode == 2) {

							// 画的时候做一次过滤
							if (time >= 16) {
								RectF rectF = new RectF(deviationX + startTime
										* minWidth,
										(float) (getHeight() - 3.5 * radios - sleepMode2),
										deviationX + endTime * minWidth,
										(float) (getHeight() - 3.5 * radios));
								rectFArrayList.add(rectF);
							}

						}
					}

					// Mode 1 bars start at whatever startAfterActivity returns, so a stretch ending in enough
					// steps is shortened to begin after the last active quarter.
					if (mode == 1) {

						int newStartTime = startAfterActivity(startTime, endTime, sportData);
						// When startAfterActivity pushes the start past endTime, time comes out negative.
						// Clamping it to 0 makes the 16-minute filter skip the bar.
						time = endTime - newStartTime;

						time = (time < 0) ? 0 : time ;
						
						if (time >= 16) {
							RectF rectF = new RectF(deviationX + newStartTime
									* minWidth,
									(float) (getHeight() - 3.5 * radios - sleepMode1),
									deviationX + endTime * minWidth,
									(float) (getHeight() - 3.5 * radios));
							rectFArrayList.add(rectF);
						}

					}

				}

				// The last record has no successor, so its extent depends on whether the next day
				// has data.
				int mode = modeArray.get(modeArray.size() - 1);
				int lastTime = minutesArray.get(modeArray.size() - 1);

				// When the next day has data and the last mode is 1 or 2, the bar runs from the
				// last record to minute 1430; with no next-day data the day's final state draws no
				// bar.
				if (tomorrowTemp.size() != 0 && mode != 3) {

					if (mode == 2) {
						RectF rectF = new RectF(deviationX + lastTime
								* minWidth,
								(float) (getHeight() - 3.5*radios - sleepMode2),
								deviationX + 1430 * minWidth,
								(float) (getHeight() - 3.5*radios));
						rectFArrayList.add(rectF);
					}
					if (mode == 1) {
						RectF rectF = new RectF(deviationX + lastTime
								* minWidth,
								(float) (getHeight() - 3.5*radios - sleepMode1),
								deviationX + 1430 * minWidth,
								(float) (getHeight() - 3.5*radios));
						rectFArrayList.add(rectF);
					}
					
				}

			}

		}

		if (yesterdayTemp.size() > 0) {

			// modeArray is still null here only when today's pass found no records.
			if ((modeArray != null) && (minutesArray != null)) {
				modeArray.clear();
				minutesArray.clear();
			}
			else {
				modeArray = new ArrayList<Integer>();
				minutesArray = new ArrayList<Integer>();
			}

			minWidth = (float) (columnWidth * 96 / 1440.0);

			for (HashMap<String, String> mTodayTemp : yesterdayTemp) {

				int mode = Integer.parseInt(mTodayTemp.get("Mode"));
				int minutes = Integer.parseInt(mTodayTemp.get("Minutes"));

				modeArray.add(mode);
				minutesArray.add(minutes);
			}

			if (modeArray.size() > 0) {

				isStart = true;

				for (int k = 0; k < modeArray.size() - 1; k++) {

					int mode = modeArray.get(k);
					int startTime = minutesArray.get(k);
					int endTime = minutesArray.get(k + 1);

					Integer time = endTime - startTime;
					if (time < 0) {
						time = 0;
					}

					if (k == 0) {
						// Same midnight carry-over as in today's pass, taken from the last mode of
						// the day before yesterday.
						if (twoDaysAgo.size() > 0) {
							int twoDaysAgoMode = Integer.parseInt(twoDaysAgo
									.get(twoDaysAgo.size() - 1).get("Mode"));
							if (twoDaysAgoMode == 2) {
								sleepMode = sleepMode2;
								int endTimeTemp = startTime;

								RectF rectF = new RectF(deviationX,
										(float) (getHeight() - 3.5 * radios - sleepMode),
										deviationX + endTimeTemp * minWidth,
										(float) (getHeight() - 3.5 * radios));
								yestodayrectFArrayList.add(rectF);

							}

							if (twoDaysAgoMode == 1) {

								sleepMode = sleepMode1;

								int endTimeTemp = startTime;
								RectF rectF = new RectF(deviationX,
										(float) (getHeight() - 3.5 * radios - sleepMode),
										deviationX + endTimeTemp * minWidth,
										(float) (getHeight() - 3.5 * radios));
								yestodayrectFArrayList.add(rectF);
							}

						}

						if (mode == 2) {

							// 画的时候做一次过滤
							if (time >= 16) {
								RectF rectF = new RectF(deviationX + startTime
										* minWidth,
										(float) (getHeight() - 3.5 * radios - sleepMode2),
										deviationX + endTime * minWidth,
										(float) (getHeight() - 3.5 * radios));
								yestodayrectFArrayList.add(rectF);
							}

						} else if (mode == 1) {

							// 画的时候做一次过滤
							if (time >= 16) {
								RectF rectF = new RectF(deviationX + startTime
										* minWidth,
										(float) (getHeight() - 3.5 * radios - sleepMode1),
										deviationX + endTime * minWidth,
										(float) (getHeight() - 3.5 * radios));
								yestodayrectFArrayList.add(rectF);
							}

						}
					} else {

						if (mode == 2) {

							// 画的时候做一次过滤
							if (time >= 16) {
								RectF rectF = new RectF(deviationX + startTime
										* minWidth,
										(float) (getHeight() - 3.5 * radios - sleepMode2),
										deviationX + endTime * minWidth,
										(float) (getHeight() - 3.5 * radios));
								yestodayrectFArrayList.add(rectF);
							}

						}
					}

					if (mode == 1) {

						// Yesterday's mode 1 segments are trimmed with yesterday's step data.
						int newStartTime = startAfterActivity(startTime, endTime, yesTedaysportData);
						time = endTime - newStartTime;
						if (time < 0) {
							time = 0;
						}
						if (time >= 16) {
							RectF rectF = new RectF(deviationX + newStartTime
									* minWidth,
									(float) (getHeight() - 3.5 * radios - sleepMode1),
									deviationX + endTime * minWidth, (float)  (getHeight() - 3.5 * radios));
							yestodayrectFArrayList.add(rectF);
						}

					}

				}

				int mode = modeArray.get(modeArray.size() - 1);
				int lastTime = minutesArray.get(modeArray.size() - 1);

				// For yesterday the next day is today, so the tail is drawn only when today has
				// records.
				if (todaydayTemp.size() != 0 && mode != 3) {


					if (mode == 2) {
						RectF rectF = new RectF(deviationX + lastTime
								* minWidth,
								(float) (getHeight() - 3.5*radios - sleepMode2),
								deviationX + 1430 * minWidth,
								(float) (getHeight() - 3.5*radios));
						yestodayrectFArrayList.add(rectF);
					}
					if (mode == 1) {
						RectF rectF = new RectF(deviationX + lastTime
								* minWidth,
								(float) (getHeight() - 3.5*radios - sleepMode1),
								deviationX + 1430 * minWidth,
								(float) (getHeight() - 3.5*radios));
						yestodayrectFArrayList.add(rectF);
					}
					
					
				}

			}

		}

	}

	// 若该时段步数足够多，则把起始时间推后到最后一次运动结束时
	private int startAfterActivity(int starttime, int endtime,
			List<HashMap<String, String>> data) {
		// Sums stepCount over quarters whose start (offSet*15) lies within starttime..endtime
		// inclusive: starttime 60 and endtime 120 with offSet 4 (50 steps) and 5 (10 steps) give
		// count 60, newStartTime 90, alltime 30 and rate 2, so 90 is returned and the bar spans 90
		// to 120.
		int newStartTime = 0;// 初始状态
		int count = 0;
		for (HashMap<String, String> map : data) {
			// A missing "offSet" or "stepCount" key makes parseInt throw.
			int time = Integer.parseInt(map.get("offSet")) * 15;
			if ((time >= starttime) && (time <= endtime)) {
				count += Integer.parseInt(map.get("stepCount"));
				// newStartTime becomes the end of the last matching quarter, so it can exceed endtime by
				// up to 15 minutes.
				newStartTime = time + 15;
			}
		}
		// If no entry matched, newStartTime is still 0 and alltime is -starttime. count is then 0, so
		// starttime is returned either way.
		int alltime = newStartTime - starttime;
		// alltime is 0 only when nothing matched and starttime is 0, and any match makes it at
		// least 15, so this check keeps the division away from a zero divisor.
		if (alltime != 0) {
			// Steps per minute, in double as SleepUI works it out: 30 steps over 45 minutes give
			// 0.67, which is not more than 0.67 and returns starttime, while 45 give 1 and return newStartTime.
			double rate = (double) count / alltime;
			if (rate > 0.67D) {
				return newStartTime;
			}
			return starttime;
		}
		return starttime;
	}

	public void getBackgroundCanvas(Canvas canvas) {
		// 绘制背景
		mPaint.setColor(whiteColor);
		// Full-view background with corners rounded by radios; whiteColor also resets mPaint to
		// full alpha after the previous frame's legend dots.
		mRectA = new RectF(0, 0, getWidth(), getHeight());

		canvas.drawRoundRect(mRectA, radios, radios, mPaint);

		// The header strip is mTextRectHeightTitle (55dp) tall and split into a left half for the
		// title and a right half for the legend.
		mTextRectA = new RectF(0, 0, (getWidth() / 2), mTextRectHeightTitle);
		mTextRectB = new RectF((getWidth() / 2), 0, getWidth(),
				mTextRectHeightTitle);
		canvas.drawRoundRect(mTextRectA, radios, radios, mPaint);
		canvas.drawRoundRect(mTextRectB, radios, radios, mPaint);

		// ************************************************************************************
		// 绘制标准
		// ************************************************************************************
		mTextPaint.setColor(grayColor);
		mTextPaint.setTextAlign(Paint.Align.LEFT);// 设置文字的排版方向
		mTextPaint.setTextSize(dip2px(mContext, 14));

		Rect boundsTodayAct = new Rect();
		String todayAct = mContext.getResources().getString(R.string.DateContrast);// 数据对比
		mTextPaint.getTextBounds(todayAct, 0, todayAct.length(), boundsTodayAct);
		// A baseline at centerY plus half the text height centers the glyphs vertically in the
		// strip.
		canvas.drawText(
				todayAct,// 显示的文字内容 ,
				dip2px(mContext, (radios / 2)),// 左举例
				(mTextRectA.centerY() + boundsTodayAct.height() / 2),// 底部距离位置
				mTextPaint);

		// These split the right half into two quarters: a width of 1000 gives 500..750 and
		// 750..1000.
		mRectB = new RectF((getWidth() / 2), 0,
				((getWidth() + mTextRectB.width()) / 2), mTextRectB.height());
		mRectC = new RectF(((getWidth() + mTextRectB.width()) / 2), 0,
				(getWidth() / 2 + mTextRectB.width()), mTextRectB.height());
		canvas.drawRoundRect(mRectB, radios, radios, mPaint);
		canvas.drawRoundRect(mRectC, radios, radios, mPaint);

		// This 12dp size stays on mTextPaint and is also the size getCoordinatePoint uses for the
		// axis labels, since that method never sets one.
		mTextPaint.setTextSize(dip2px(mContext, 12));
		Rect boundsYesterdayStr = new Rect();
		String yesterdayStr = mContext.getResources().getString(R.string.Yesterday);
		mTextPaint.getTextBounds(yesterdayStr, 0, yesterdayStr.length(), boundsYesterdayStr);

		// fromRight is the distance from the right edge and grows as the legend is laid out right to
		// left: the Yesterday label, the gray dot, the Today label, then the blue dot. Each dot
		// sits just left of its label and matches that day's bar color.
		float fromRight = mTextPaint.measureText(yesterdayStr) + dip2px(mContext, (radios / 2));
		canvas.drawText(
				yesterdayStr,// 显示的文字内容
				getWidth() - fromRight,// 左举例
				(mTextRectB.centerY() + boundsYesterdayStr.height() / 2),// 底部距离位置
				mTextPaint);

		mPaint.setColor(grayColor);
		mPaint.setAlpha(200);// 设置画笔的透明度 0为完全透明，255为完全不透明

		// After adding 20dp, the dot's center at W - fromRight + 10dp lands 10dp left of the
		// Yesterday label, and with a 6dp radius that leaves a 4dp gap.
		fromRight += dip2px(mContext, 20);

		canvas.drawCircle(getWidth() - fromRight + dip2px(mContext, 10),
				mTextRectB.centerY(), dip2px(mContext, 6), mPaint);

		Rect boundsTodayStr = new Rect();
		String todayStr = mContext.getResources().getString(R.string.Today);
		mTextPaint.getTextBounds(todayStr, 0, todayStr.length(), boundsTodayStr);
		// The Today label's right edge ends up 15dp left of the gray dot's center, so 9dp from its
		// edge.
		fromRight += mTextPaint.measureText(todayStr) + dip2px(mContext, 5);
		canvas.drawText(
				todayStr,// 显示的文字内容 ,
				getWidth() - fromRight,// 左举例
				(mTextRectB.centerY() + boundsTodayStr.height() / 2),// 底部距离位置
				mTextPaint);

		// mPaint is left blue at alpha 200; getCoordinatePoint's setColor(grayColor) restores full
		// alpha because that color's alpha byte is ff.
		mPaint.setColor(blueColor);
		mPaint.setAlpha(200);// 设置画笔的透明度 0为完全透明，255为完全不透明

		fromRight += dip2px(mContext, 20);

		canvas.drawCircle(getWidth() - fromRight + dip2px(mContext, 10),
				mTextRectB.centerY(), dip2px(mContext, 6), mPaint);
	}

	public void getCoordinatePoint(Canvas canvas) {

		mPaint.setColor(grayColor);
		mTextPaint.setColor(grayColor);

		mPaint.setStrokeWidth(lineWidth);// 默认的为1.5f
		// The axis line runs 3 radios above the bottom, so the bars' base sits half a radios above
		// it.
		canvas.drawLine(radios, getHeight() - radios * 3, getWidth() - radios,
				getHeight() - radios * 3, mPaint);
		mTextPaint.setColor(grayColor);
		// 0 6 12 18 24
		for (int i = 0; i < 97; i++) {
			// Labels appear only on every 24th column: 24 quarter-hour columns make 6 hours,
			// matching minWidth, since minute 360 maps to deviationX + 24*columnWidth.
			if (i == 0) {
				bounds = new Rect();
				timeText = "0";
				mTextPaint.getTextBounds(timeText, 0, timeText.length(), bounds);
				// The label is centered on the column boundary: with columnWidth 7 and a 20 px
				// wide "12", x is deviationX + 336 - 10.
				x = deviationX - mTextPaint.measureText(timeText) / 2 + i
						* columnWidth;
				// The baseline sits half the text height below deviationY, so the text is centered
				// 1.5 radios above the bottom.
				y = getHeight() - deviationY + bounds.height() / 2;
				canvas.drawText(timeText, x, y, mTextPaint);
			}

			if (i == 24) {
				bounds = new Rect();
				timeText = "6";
				mTextPaint.getTextBounds(timeText, 0, timeText.length(), bounds);
				x = deviationX - mTextPaint.measureText(timeText) / 2 + i
						* columnWidth;
				y = getHeight() - deviationY + bounds.height() / 2;
				canvas.drawText(timeText, x, y, mTextPaint);
			}

			if (i == 48) {
				bounds = new Rect();
				timeText = "12";
				mTextPaint.getTextBounds(timeText, 0, timeText.length(), bounds);
				x = deviationX - mTextPaint.measureText(timeText) / 2 + i
						* columnWidth;
				y = getHeight() - deviationY + bounds.height() / 2;
				canvas.drawText(timeText, x, y, mTextPaint);
			}

			if (i == 72) {
				bounds = new Rect();
				timeText = "18";
				mTextPaint.getTextBounds(timeText, 0, timeText.length(), bounds);
				x = deviationX - mTextPaint.measureText(timeText) / 2 + i
						* columnWidth;
				y = getHeight() - deviationY + bounds.height() / 2;
				canvas.drawText(timeText, x, y, mTextPaint);
			}

			if (i == 96) {
				bounds = new Rect();
				timeText = "24";
				mTextPaint.getTextBounds(timeText, 0, timeText.length(), bounds);
				x = deviationX - mTextPaint.measureText(timeText) / 2 + i
						* columnWidth;
				y = getHeight() - deviationY + bounds.height() / 2;
				canvas.drawText(timeText, x, y, mTextPaint);
			}

		}
	}

	/**
	 * dp转换成px
	 */
	public static int dip2px(Context context, float dipValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel for positive values: density 3
		// and 1.5dp give 4.5 + 0.5, which yields 5.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 设置睡眠数据并展示
	 * 
	 * @param sleepDataToday
	 * @param sleepDataYesterday
	 */
	public void setSleepdataAndShow(
			ArrayList<HashMap<String, String>> sleepDataBeforeYesterday,
			ArrayList<HashMap<String, String>> sleepDataYesterday,
			ArrayList<HashMap<String, String>> sleepDataToday,
			ArrayList<HashMap<String, String>> sleepDataTomorrow,
			List<HashMap<String, String>> sportData,
			List<HashMap<String, String>> yesTedaysportData) {

		// Cleared so no bars from the previous data appear until getRectArrayList runs on the new
		// lists.
		isStart = false;
		rectFArrayList.clear();
		yestodayrectFArrayList.clear();

		// New lists are created here rather than clearing the old ones.
		yesterdayTemp = new ArrayList<HashMap<String, String>>();
		todaydayTemp = new ArrayList<HashMap<String, String>>();
		tomorrowTemp = new ArrayList<HashMap<String, String>>();
		twoDaysAgo = new ArrayList<HashMap<String, String>>();

		this.sportData = sportData;
		// sportData is read for every mode 1 segment of today and yesTedaysportData for every
		// one of yesterday, so each must be non-null whenever its day has mode 1.
		this.yesTedaysportData = yesTedaysportData;

		// && binds tighter than ||, so this branch runs when today has data, or when yesterday is
		// non-null and is not a single null entry; an empty yesterday list passes because its size
		// is not 1.
		if ((sleepDataToday != null)
				&& (sleepDataToday.size() != 0)
				&& ((sleepDataToday.size() != 1) || (sleepDataToday.get(0) != null))
				|| ((sleepDataYesterday != null) && ((sleepDataYesterday
						.size() != 1) || (sleepDataYesterday.get(0) != null)))) {

			// 前天
			if ((sleepDataBeforeYesterday.size() != 0)
					&& (sleepDataBeforeYesterday.get(0) != null)) {
				// Only the last record of the day before yesterday is kept, since only its mode is
				// read, for the midnight carry-over; this list is dereferenced without a null
				// check, so callers must pass a list, even an empty one.
				HashMap<String, String> sleepBeforeyesterday = sleepDataBeforeYesterday
						.get(sleepDataBeforeYesterday.size() - 1);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Mode", sleepBeforeyesterday.get("Mode"));

				int minutes = Integer.parseInt(sleepBeforeyesterday
						.get("Minutes"));

				// 00:00为基准
				minutes = minutes + 0;
				// Minutes is parsed and turned back into a string, so every value must be an
				// integer string.
				String minutesPrevious = String.valueOf(minutes);
				map.put("Minutes", minutesPrevious);
				twoDaysAgo.add(map);

			}

			// 昨天
			if ((sleepDataYesterday != null)
					&& (sleepDataYesterday.size() != 0)
					&& (sleepDataYesterday.get(0) != null)) {
				// Yesterday is copied in full, keeping only Mode and Minutes.
				for (HashMap<String, String> mSleepDataYesterday : sleepDataYesterday) {
					int minutes = Integer.parseInt(mSleepDataYesterday
							.get("Minutes"));

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Mode", mSleepDataYesterday.get("Mode"));

					// 00:00为基准
					minutes = minutes + 0;
					String minutesNext = String.valueOf(minutes);
					map.put("Minutes", minutesNext);
					yesterdayTemp.add(map);
				}
			}

			// 今天
			if ((sleepDataToday != null)
					&& (sleepDataToday.size() != 0)
					&& (sleepDataToday.get(0) != null)) {
				for (HashMap<String, String> mSleepdataToday : sleepDataToday) {
					int minutes = Integer.parseInt(mSleepdataToday
							.get("Minutes"));
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Mode", mSleepdataToday.get("Mode"));
					minutes = minutes + 0;
					String minutesNext = String.valueOf(minutes);
					map.put("Minutes", minutesNext);
					todaydayTemp.add(map);
				}
			}

			// 第二天
			if ((sleepDataTomorrow.size() != 0)
					&& (sleepDataTomorrow.get(0) != null)) {
				// Only tomorrow's first record is copied, and getRectArrayList only checks that
				// tomorrowTemp is non-empty; this list is also dereferenced without a null check.
				HashMap<String, String> mSleepdataTommorow1 = sleepDataTomorrow
						.get(0);
				int minutes = Integer.parseInt(mSleepdataTommorow1
						.get("Minutes"));
				HashMap<String, String> map = new HashMap<String, String>();
				minutes = minutes + 0;
				String minutesNext = String.valueOf(minutes);
				map.put("Mode", mSleepdataTommorow1.get("Mode"));
				map.put("Minutes", minutesNext);
				tomorrowTemp.add(map);
			}

			// Restarting the animation resets the mask, and each frame repaints.
			startAnimation(animation);

		} else {
			// The lists stay empty here, so the frames draw only the background, axis and mask.
			startAnimation(animation);
		}

	}

	/**
	 * 清空画布
	 */
	public void cleanView() {

		// Only init sets clean back to false, so after this call onDraw draws nothing even if
		// setSleepdataAndShow runs again.
		if (rectFArrayList != null) {
			clean = true;
			rectFArrayList.clear();
			if (yestodayrectFArrayList != null) {
				yestodayrectFArrayList.clear();
			}
			// System.gc only suggests a collection to the runtime.
			System.gc();
		}
	}

	/**
	 * Drives the reveal by updating removeTemp; the Transformation is left unchanged, so the view
	 * itself is not moved or faded.
	 */
	public class UIAnimation extends Animation {

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			if (interpolatedTime < 1.0f) {
				// With remove at 270 px, halfway through the animation gives 135; the value
				// updates only while interpolatedTime is below 1.
				removeTemp = (int) (remove * interpolatedTime);
			}
			if (!isOne) {
				isOne = false;
				if ((todaydayTemp == null) || (todaydayTemp.size() == 0) || (yesterdayTemp == null) || (yesterdayTemp.size() == 0))
					return;
			}
			// postInvalidate schedules onDraw, which rebuilds the bars and redraws the mask at its
			// new height.
			postInvalidate();
		}
	}
}
