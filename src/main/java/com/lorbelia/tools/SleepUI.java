/*
 * Draws a one-day sleep chart as a custom View. The chart has a header with the total sleep time,
 * a middle panel with deep and light sleep durations, and a bottom axis of half-hour dots labelled
 * 0 to 24 hours, with coloured bars for sleep segments. setSleepdataAndShow copies yesterday's
 * last record, all of today's records, tomorrow's first record and a reference to the step data
 * into fields, then starts UIAnimation. Each animation frame calls postInvalidate, and onDraw
 * rebuilds the bars and durations before drawing the text that shows them. onMeasure must run
 * first, because it sets the column width and horizontal offset that every x coordinate uses.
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
import android.view.animation.Transformation;

import com.lorbelia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The three constructors all end in the three-argument one, so init runs exactly once per instance
 * whichever inflation path is used.
 */
public class SleepUI extends View {

    private String Tag = "SleepPandectUI";
    private Context mContext;
    private Paint mPaint;//背景及坐标点画笔
    private Paint mTextPaint;//坐标等文字信息画笔
    private Paint mLinePaint;
    private int whiteColor;
    private int grayColor;
    private int grayColorBg;
    private int blueColor;
    private float textSize24;
    private float textSize15;
    private float x, y;
    private Rect bounds;
    private String timeText;
    private Paint noSleepPaint;//清醒界面笔刷
    private Paint deepSleepPaint;//深睡界面笔刷
    private Paint smallSleepPaint;//浅睡界面笔刷
    private Paint removePaint;//移除睡眠动画笔刷
    private Paint dottedLinePaint;//虚线画笔


    /**
     * Base unit for the layout, set to 10dp in init. It sets corner radii, the axis baseline
     * (height minus 3 units), the bar baseline (height minus 3.5 units) and the side margins used
     * by onMeasure.
     */
    private int radios;
    /**
     * remove is the full height of the cover rectangle that hides the bars, 90dp. removeTemp is
     * how much of that height has been uncovered so far; UIAnimation raises it from 0 towards
     * remove.
     */
    private int remove;
    private int removeTemp;
    private RectF mRectA;
    private RectF mRectB;
    private RectF mRectC;
    private RectF mRectA1;
    private RectF mRectA2;
    private RectF mTextRectA;
    private RectF mTextRectB;
    private RectF mTextRectC;
    private RectF mTextRectD;

    /**
     * Pixels per minute on the time axis. getRectArrayList recomputes it on every frame from
     * columnWidth.
     */
    private double minWidth;
    private int lineWidth;
    /**
     * Set to true once today's records reach getRectArrayList, and reset to false by
     * setSleepdataAndShow. onDraw draws bars only while it is true.
     */
    private boolean isStart;


    /**
     * Duration totals shown as text. getSleepTime writes them while drawing, and
     * setSleepdataAndShow zeroes them for each new data set.
     */
    private int allSleepTime;// 全天睡眠时间
    private int allSleepTimeHour;//睡眠时间小时
    private int allSleepTimeMin;// 睡眠时间分钟

    private int sleepTimeHighHour;//深睡时间小时
    private int sleepTimeHighMin;// 深睡时间分钟

    private int sleepTimeSmallHour;//浅睡时间小时
    private int sleepTimeSmallMin;// 浅睡时间分钟


    /**
     * Per-frame working lists that getRectArrayList rebuilds from todaydayTemp. Index k of
     * modeArray and minutesArray describes the segment that starts at minutesArray[k] minutes past
     * midnight.
     */
    ArrayList<Integer> modeArray;//模式数组
    ArrayList<Integer> minutesArray;//分钟数组
    ArrayList<Integer> smallSleepTimeArray;//浅睡眠总时间数组
    ArrayList<Integer> highSleepTimeArray;//深睡眠总时间数组
    List<HashMap<String, String>> sportData;// 运动数组


    /**
     * Bars for the current frame. Each bar's height is exactly sleepMode1 or sleepMode2, and
     * onDraw uses that height to pick the paint.
     */
    ArrayList<RectF> rectFArrayList = new ArrayList<RectF>();

    /**
     * Normalized inputs holding only Mode and Minutes strings. The yesterday list keeps at most
     * one record (the last one) and the tomorrow list at most one (the first one).
     */
    ArrayList<HashMap<String, String>> yesterdayTemp = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> todaydayTemp = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> tomorrowTemp = new ArrayList<HashMap<String, String>>();

    private int mTextRectHeightTitle;
    private int mTextRectHeightContent;

    /**
     * deviationX is the x of the 0-hour dot, set in onMeasure. deviationY is 1.5 radios, so time
     * labels are centred 1.5 units above the bottom edge.
     */
    private float deviationX;
    private float deviationY;
    /**
     * Width of one axis column in pixels. It is a whole number because onMeasure uses integer
     * division. Two columns are one half-hour step and 96 columns span the day.
     */
    private float columnWidth;
    /**
     * Bar heights. sleepMode1 (80dp) is used for deep sleep and sleepMode2 (50dp) for light sleep.
     * sleepMode is overwritten by getYesTodaySleepTime with whichever of the two it uses.
     */
    private int sleepMode;
    private int sleepMode1;
    private int sleepMode2;

    /**
     * One shared animation instance, so every call to startAnimation restarts the same 2000 ms
     * reveal.
     */
    private UIAnimation animation;

    boolean isOne = true;
    /**
     * Once cleanView sets this, onDraw draws nothing. Only init sets it back to false, and init
     * runs only from the constructor.
     */
    boolean clean = false;

    public SleepUI(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SleepUI(Context context) {
        this(context, null);
    }

    public SleepUI(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Converts every size from dp to pixels once, using the display density, and creates the
     * paints. The sizes stay fixed for the life of the view even if it is measured again.
     */
    private void init(Context context) {
        clean = false;
        this.mContext = context;
        whiteColor = 0xffe9e9e9;
        grayColor = 0xff656565;
        grayColorBg = 0xffc0c0c0;
        blueColor = 0xff21a5e9;
        textSize24 = dip2px(mContext, 20);
        textSize15 = dip2px(mContext, 14);

        // With density 3, dip2px(10) gives 30 px. Then deviationY is 45 and the bars sit 105 px
        // above the bottom edge.
        radios = dip2px(mContext, 10);//圆角
        lineWidth = dip2px(mContext, 1.5f);
        mTextRectHeightTitle = dip2px(mContext, 55);
        mTextRectHeightContent = dip2px(mContext, 72.5f);

        // The cover must be taller than the tallest bar (80dp) so that, at the start of the
        // animation, it hides every bar completely.
        remove = dip2px(mContext, 90);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);// 填充并描边画笔

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);// 实体画笔
        mTextPaint.setStrokeWidth(lineWidth);

        mLinePaint = new Paint();
        mLinePaint.setColor(blueColor);
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Paint.Style.FILL);// 实体画笔

        noSleepPaint = new Paint();
        noSleepPaint.setColor(getResources().getColor(R.color.no_sleep_color));
        noSleepPaint.setAntiAlias(true);
        noSleepPaint.setStyle(Paint.Style.FILL);// 实体画笔

        deepSleepPaint = new Paint();
        deepSleepPaint.setColor(getResources().getColor(R.color.deep_sleep_color));
        deepSleepPaint.setAntiAlias(true);
        deepSleepPaint.setStyle(Paint.Style.FILL);// 实体画笔

        smallSleepPaint = new Paint();
        smallSleepPaint.setColor(getResources().getColor(R.color.small_sleep_color));
        smallSleepPaint.setAntiAlias(true);
        smallSleepPaint.setStyle(Paint.Style.FILL);// 实体画笔

        removePaint = new Paint();
        removePaint.setColor(whiteColor);
        removePaint.setAntiAlias(true);
        removePaint.setStyle(Paint.Style.FILL);// 实体画笔

        dottedLinePaint = new Paint();
        dottedLinePaint.setAntiAlias(true);
        dottedLinePaint.setStyle(Paint.Style.STROKE);// 空心画笔
        dottedLinePaint.setStrokeWidth(5);

        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setColor(grayColorBg);
        mTextPaint.setTextSize(dip2px(mContext, 13));

        deviationY = (float) (1.5 * radios);

        sleepMode = dip2px(mContext, 0);
        sleepMode1 = dip2px(mContext, 80);
        sleepMode2 = dip2px(mContext, 50);

        // A 2000 ms run. UIAnimation uses the progress of each frame to shrink the cover.
        animation = new UIAnimation();
        animation.setDuration(2000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The order matters. getRectArrayList runs first because it also computes the durations
        // that getCanvasBackground prints. The axis is drawn over the background, the bars over
        // the axis, and the cover last so that it can hide the bars.
        super.onDraw(canvas);
        if (!clean) {
            getRectArrayList();
            getCanvasBackground(canvas);
            getCoordinatePoint(canvas);
            if (isStart && rectFArrayList.size() > 0) {
                for (int i = 0; i < rectFArrayList.size(); i++) {
                    // Bars whose height is neither of the two mode heights are skipped, so the
                    // height check also decides which bars are drawn at all.
                    if (rectFArrayList.get(i).height() == sleepMode1) {
                        canvas.drawRoundRect(rectFArrayList.get(i), 0, 0,
                                deepSleepPaint);
                    } else if (rectFArrayList.get(i).height() == sleepMode2) {
                        canvas.drawRoundRect(rectFArrayList.get(i), 0, 0,
                                smallSleepPaint);
                    }
                }
                // The cover spans the full axis width, from column -4 to column 100. Its lower
                // edge sits at height minus 3.3 units minus removeTemp, so as removeTemp grows the
                // edge rises and uncovers the bars from their baseline upwards.
                RectF rectFremove = new RectF(deviationX - 4 * columnWidth,
                        (float) (getHeight() - radios * 3.3 - remove),
                        deviationX + 100 * columnWidth,
                        (float) (getHeight() - radios * 3.3 - removeTemp));
                canvas.drawRoundRect(rectFremove, 0, 0, removePaint);
            }
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 1.5dp at density 3
     * is 4.5 + 0.5, which truncates to 5 px.
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Replays the reveal with the data already held; it loads nothing new.
     */
    public void startUI() {
        startAnimation(animation);
    }

    /**
     * 绘制坐标点
     *
     * @param canvas
     */
    public void getCoordinatePoint(Canvas canvas) {
        // Draws the dots centred on the axis baseline. Plain dots have a radius of half a column
        // and the five labelled dots are 2 px larger. The label text is horizontally centred under
        // its dot.
        mTextPaint.setTextSize(textSize15);
        mPaint.setColor(grayColor);
        mTextPaint.setColor(grayColor);

        // Extra dots at columns -4 and -2 (and at 98 and 100 after the loop) extend the row past
        // both ends of the day.
        canvas.drawCircle(deviationX - (columnWidth * 2),
                getHeight() - radios * 3, columnWidth / 2, mPaint);
        canvas.drawCircle(deviationX - (4 * columnWidth),
                getHeight() - radios * 3, columnWidth / 2, mPaint);

        // Only even indices draw, which gives 49 dots from column 0 to column 96. Each dot is half
        // an hour apart, because 96 columns cover 24 hours.
        for (int i = 0; i < 97; i++) {
            if (i % 2 == 0) {
                // Labelled hours fall every 24 columns: index 0 is 0, 24 is 6, 48 is 12, 72 is 18
                // and 96 is 24.
                if (i == 0) {
                    bounds = new Rect();
                    timeText = "0";
                    canvas.drawCircle(deviationX + (i * columnWidth),
                            getHeight() - radios * 3, columnWidth / 2 + 2, mPaint);
                    mTextPaint.getTextBounds(timeText, 0, timeText.length(),
                            bounds);
                    x = deviationX - (mTextPaint.measureText(timeText) / 2)
                            + (i * columnWidth);
                    // The baseline is shifted down by half the glyph height so the text is
                    // vertically centred on the line deviationY above the bottom edge.
                    y = getHeight() - deviationY + (bounds.height() / 2);
                    canvas.drawText(timeText, x, y, mTextPaint);
                } else if (i == 24) {
                    canvas.drawCircle(deviationX + (i * columnWidth),
                            getHeight() - radios * 3, columnWidth / 2 + 2, mPaint);
                    bounds = new Rect();
                    timeText = "6";
                    mTextPaint.getTextBounds(timeText, 0, timeText.length(),
                            bounds);
                    x = deviationX - (mTextPaint.measureText(timeText) / 2)
                            + (i * columnWidth);
                    y = getHeight() - deviationY + (bounds.height() / 2);
                    canvas.drawText(timeText, x, y, mTextPaint);

                } else if (i == 48) {
                    canvas.drawCircle(deviationX + (i * columnWidth),
                            getHeight() - radios * 3, columnWidth / 2 + 2, mPaint);
                    bounds = new Rect();
                    timeText = "12";
                    mTextPaint.getTextBounds(timeText, 0, timeText.length(),
                            bounds);
                    x = deviationX - (mTextPaint.measureText(timeText) / 2)
                            + (i * columnWidth);
                    y = getHeight() - deviationY + (bounds.height() / 2);
                    canvas.drawText(timeText, x, y, mTextPaint);

                } else if (i == 72) {
                    canvas.drawCircle(deviationX + (i * columnWidth),
                            getHeight() - radios * 3, columnWidth / 2 + 2, mPaint);
                    bounds = new Rect();
                    timeText = "18";
                    mTextPaint.getTextBounds(timeText, 0, timeText.length(),
                            bounds);
                    x = deviationX - (mTextPaint.measureText(timeText) / 2)
                            + (i * columnWidth);
                    y = getHeight() - deviationY + (bounds.height() / 2);
                    canvas.drawText(timeText, x, y, mTextPaint);
                } else if (i == 96) {
                    canvas.drawCircle(deviationX + (i * columnWidth),
                            getHeight() - radios * 3, columnWidth / 2 + 2, mPaint);
                    bounds = new Rect();
                    timeText = "24";
                    mTextPaint.getTextBounds(timeText, 0, timeText.length(),
                            bounds);
                    x = deviationX - (mTextPaint.measureText(timeText) / 2)
                            + (i * columnWidth);
                    y = getHeight() - deviationY + (bounds.height() / 2);
                    canvas.drawText(timeText, x, y, mTextPaint);
                } else {
                    canvas.drawCircle(deviationX + (i * columnWidth),
                            getHeight() - radios * 3, columnWidth / 2, mPaint);
                }
            }
        }

        canvas.drawCircle(deviationX + (98 * columnWidth),
                getHeight() - radios * 3, columnWidth / 2, mPaint);
        canvas.drawCircle(deviationX + (100 * columnWidth),
                getHeight() - radios * 3, columnWidth / 2, mPaint);
    }

    /**
     * 绘制睡眠界面背景
     *
     * @param canvas
     */
    private void getCanvasBackground(Canvas canvas) {
        // Paints the panels from back to front. It lays out four text groups by measuring each
        // piece at its own size first and then drawing the pieces at the computed x positions.
        // mTextPaint's size and colour are changed between pieces, so each draw call depends on
        // the setter just before it.
        mPaint.setColor(whiteColor);
        //最底部背景
        mRectA = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(mRectA, radios, radios, mPaint);
        //顶部当日睡眠时间数据背景区域
        mTextRectA = new RectF(0, 0, getWidth() / 3, mTextRectHeightTitle);
        mTextRectB = new RectF(getWidth() * 2 / 3, 0, getWidth(),
                mTextRectHeightTitle);
        canvas.drawRoundRect(mTextRectA, radios, radios, mPaint);
        canvas.drawRoundRect(mTextRectB, radios, radios, mPaint);

        mTextPaint.setColor(grayColor);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTextSize(dip2px(mContext, 20));

        //左侧顶部--今日睡眠
        Rect boundsTodayAct = new Rect();
        String todayAct = getResources().getString(R.string.todaySleep);
        mTextPaint.getTextBounds(todayAct, 0, todayAct.length(), boundsTodayAct);
        // The left margin is dip2px applied to radios/2, a pixel value converted again. The text
        // baseline is half the glyph height below the cell's centre.
        canvas.drawText(todayAct,
                dip2px(mContext, radios / 2),
                mTextRectA.centerY() + (boundsTodayAct.height() / 2),
                mTextPaint);
        //右侧顶部--绘制当晚睡眠时间
        Rect boundsTextA1 = new Rect();
        Rect boundsTextA2 = new Rect();
        Rect boundsTextA3 = new Rect();
        Rect boundsTextA4 = new Rect();
        float totalHourWidth, totalHourUnitWidth, totalMinWidth, totalMinUnitWidth, totalWidth, totalX1, totalX2, totalX3, totalX4, totalY;
        // These values come from getSleepTime, called by getRectArrayList earlier in the same
        // onDraw, so the header matches the bars drawn in that frame.
        String textA1 = "" + allSleepTimeHour;
        String textA2 = getResources().getString(R.string.hour);
        String textA3 = "" + allSleepTimeMin;
        String textA4 = getResources().getString(R.string.minutes);

        mTextPaint.setColor(blueColor);
        mTextPaint.setTextSize(textSize24);
        mTextPaint.getTextBounds(textA1, 0, textA1.length(), boundsTextA1);
        totalHourWidth = mTextPaint.measureText(textA1);
        // Only the large hour digits decide the baseline, so the smaller unit texts share the
        // digits' baseline.
        totalY = mTextRectB.centerY() + (boundsTextA1.height() / 2);
        mTextPaint.setTextSize(textSize15);
        mTextPaint.getTextBounds(textA2, 0, textA2.length(), boundsTextA2);
        totalHourUnitWidth = mTextPaint.measureText(textA2);
        mTextPaint.setTextSize(textSize24);
        mTextPaint.getTextBounds(textA3, 0, textA3.length(), boundsTextA3);
        totalMinWidth = mTextPaint.measureText(textA3);
        mTextPaint.setTextSize(textSize15);
        mTextPaint.getTextBounds(textA4, 0, textA4.length(), boundsTextA4);
        totalMinUnitWidth = mTextPaint.measureText(textA4);

        // The time is right-aligned: its start is the view width minus the measured pieces and a
        // margin. The 5, 10 and 15 px gaps added when drawing are not part of `totalWidth`, so they push
        // the pieces right into that margin.
        totalWidth = totalHourWidth + totalHourUnitWidth + totalMinWidth + totalMinUnitWidth + dip2px(mContext, radios / 2);
        float viewWidth = getWidth();
        totalX1 = (viewWidth - totalWidth);
        totalX2 = (viewWidth - totalWidth + totalHourWidth);
        totalX3 = (viewWidth - totalWidth + totalHourWidth + totalHourUnitWidth);
        totalX4 = (viewWidth - totalWidth + totalHourWidth + totalHourUnitWidth + totalMinWidth);

        mTextPaint.setTextSize(textSize24);
        canvas.drawText(textA1, totalX1, totalY, mTextPaint);
        mTextPaint.setTextSize(textSize15);
        canvas.drawText(textA2, 5 + totalX2, totalY, mTextPaint);
        mTextPaint.setTextSize(textSize24);
        canvas.drawText(textA3, 10 + totalX3, totalY, mTextPaint);
        mTextPaint.setTextSize(textSize15);
        canvas.drawText(textA4, 15 + totalX4, totalY, mTextPaint);

        mPaint.setColor(grayColorBg);
        // A full-width band directly under the header. The deep and light panels below are drawn
        // over its top part with the same colour.
        mRectB = new RectF(0, mTextRectHeightTitle, getWidth(),
                mTextRectHeightTitle + mTextRectHeightContent);
        canvas.drawRoundRect(mRectB, 0, 0, mPaint);

        //中间部分当日深睡、浅睡时间数据背景区域
        mTextRectC = new RectF(0, mTextRectHeightTitle, getWidth() / 2,
                getHeight() / 2);
        mTextRectD = new RectF(getWidth() / 2, mTextRectHeightTitle,
                getWidth(), getHeight() / 2);
        // The deep and light panels are the left and right halves, running from below the header
        // to mid-height. Each group is centred in its own half.
        canvas.drawRoundRect(mTextRectC, 0, 0, mPaint);
        canvas.drawRoundRect(mTextRectD, 0, 0, mPaint);

        //左侧--深睡眠时间
        Rect boundTextB = new Rect();
        Rect boundsTextB1 = new Rect();
        Rect boundsTextB2 = new Rect();
        Rect boundsTextB3 = new Rect();
        Rect boundsTextB4 = new Rect();
        float deepHourWidth, deepHourUnitWidth, deepMinWidth, deepMinUnitWidth, deepY, deepWidth, deepX1, deepX2, deepX3, deepX4;
        String textB = getResources().getString(R.string.deepSleep);
        String textB1 = "" + sleepTimeHighHour;
        String textB2 = getResources().getString(R.string.hour);
        String textB3 = "" + sleepTimeHighMin;
        String textB4 = getResources().getString(R.string.minutes);

        mTextPaint.setColor(grayColor);
        mTextPaint.setTextSize(textSize15);
        mTextPaint.getTextBounds(textB, 0, textB.length(), boundTextB);

        mTextPaint.setTextSize(textSize24);
        mTextPaint.getTextBounds(textB1, 0, textB1.length(), boundsTextB1);
        deepHourWidth = mTextPaint.measureText(textB1);
        // The label and the number are treated as one block. Its baseline is set half the combined
        // glyph heights below the panel centre, so the pair sits about centred, with the label
        // above the number.
        deepY = mTextRectC.centerY()
                + (boundsTextB1.height() + boundTextB.height()) / 2;
        mTextPaint.setTextSize(textSize15);
        mTextPaint.getTextBounds(textB2, 0, textB2.length(), boundsTextB2);
        deepHourUnitWidth = mTextPaint.measureText(textB2);

        mTextPaint.setTextSize(textSize24);
        mTextPaint.getTextBounds(textB3, 0, textB3.length(), boundsTextB3);
        deepMinWidth = mTextPaint.measureText(textB3);
        mTextPaint.setTextSize(textSize15);
        mTextPaint.getTextBounds(textB4, 0, textB4.length(), boundsTextB4);
        deepMinUnitWidth = mTextPaint.measureText(textB4);

        deepWidth = deepHourWidth + deepHourUnitWidth + deepMinWidth + deepMinUnitWidth;
        // The group starts at the centre minus half the measured width. The fixed 5, 10 and 15 px
        // gaps added when drawing are not in deepWidth, so the whole group sits up to 15 px right
        // of true centre.
        deepX1 = mTextRectC.centerX() - (deepWidth / 2);
        deepX2 = mTextRectC.centerX() - (deepWidth / 2) + deepHourWidth;
        deepX3 = mTextRectC.centerX() - (deepWidth / 2) + deepHourWidth + deepHourUnitWidth;
        deepX4 = mTextRectC.centerX() - (deepWidth / 2) + deepHourWidth + deepHourUnitWidth + deepMinWidth;

        mTextPaint.setTextSize(textSize24);
        canvas.drawText(textB1, deepX1, deepY, mTextPaint);
        mTextPaint.setTextSize(textSize15);
        canvas.drawText(textB2, 5 + deepX2, deepY, mTextPaint);
        mTextPaint.setTextSize(textSize24);
        canvas.drawText(textB3, 10 + deepX3, deepY, mTextPaint);
        mTextPaint.setTextSize(textSize15);
        canvas.drawText(textB4, 15 + deepX4, deepY, mTextPaint);

        mTextPaint.setTextSize(textSize15);
        // The label starts at the same x as the hour digits and sits above them by the combined
        // half height plus a 2.5dp gap.
        canvas.drawText(textB, deepX1, deepY
                - (boundsTextB1.height()
                + boundTextB.height()) / 2 - dip2px(mContext, 2.5f), mTextPaint);

        //右侧--浅睡眠
        Rect boundTextC = new Rect();
        Rect boundsTextC1 = new Rect();
        Rect boundsTextC2 = new Rect();
        Rect boundsTextC3 = new Rect();
        Rect boundsTextC4 = new Rect();
        float shallowHourWidth, shallowHourUnitWidth, shallowMinWidth, shallowMinUnitWidth, shallowY, shallowWidth, shallowX1, shallowX2, shallowX3, shallowX4;
        String textC = getResources().getString(R.string.shallowSleep);
        String textC1 = "" + sleepTimeSmallHour;
        String textC2 = getResources().getString(R.string.hour);
        String textC3 = "" + sleepTimeSmallMin;
        String textC4 = getResources().getString(R.string.minutes);

        mTextPaint.setTextSize(textSize15);
        mTextPaint.getTextBounds(textC, 0, textC.length(), boundTextC);

        mTextPaint.setTextSize(textSize24);
        mTextPaint.getTextBounds(textC1, 0, textC1.length(), boundsTextC1);
        shallowHourWidth = mTextPaint.measureText(textC1);
        mTextPaint.setTextSize(textSize15);
        mTextPaint.getTextBounds(textC2, 0, textC2.length(), boundsTextC2);
        shallowHourUnitWidth = mTextPaint.measureText(textC2);
        mTextPaint.setTextSize(textSize24);
        mTextPaint.getTextBounds(textC3, 0, textC3.length(), boundsTextC3);
        shallowMinWidth = mTextPaint.measureText(textC3);
        mTextPaint.setTextSize(textSize15);
        mTextPaint.getTextBounds(textC4, 0, textC4.length(), boundsTextC4);
        shallowMinUnitWidth = mTextPaint.measureText(textC4);

        shallowWidth = shallowHourWidth + shallowHourUnitWidth + shallowMinWidth + shallowMinUnitWidth;
        shallowX1 = mTextRectD.centerX() - (shallowWidth / 2);
        shallowX2 = mTextRectD.centerX() - (shallowWidth / 2) + shallowHourWidth;
        shallowX3 = mTextRectD.centerX() - (shallowWidth / 2) + shallowHourWidth + shallowHourUnitWidth;
        shallowX4 = mTextRectD.centerX() - (shallowWidth / 2) + shallowHourWidth + shallowHourUnitWidth + shallowMinWidth;

        // Built the same way as the deep block, but the measurement order differs, so the y is
        // computed after the x values here.
        shallowY = mTextRectD.centerY()
                + (boundsTextC1.height() + boundTextC.height()) / 2;

        mTextPaint.setTextSize(textSize24);
        canvas.drawText(textC1, shallowX1, shallowY, mTextPaint);
        mTextPaint.setTextSize(textSize15);
        canvas.drawText(textC2, 5 + shallowX2, shallowY, mTextPaint);
        mTextPaint.setTextSize(textSize24);
        canvas.drawText(textC3, 10 + shallowX3, shallowY, mTextPaint);
        mTextPaint.setTextSize(textSize15);
        canvas.drawText(textC4, 15 + shallowX4, shallowY, mTextPaint);

        mTextPaint.setTextSize(textSize15);
        canvas.drawText(textC, shallowX1, shallowY
                - (boundsTextC1.height()
                + boundTextC.height()) / 2 - dip2px(mContext, 2.5f), mTextPaint);

        //底部背景
        mPaint.setColor(Color.TRANSPARENT);
        // Uses a transparent paint, so this bottom panel leaves the grey-white base from the first
        // rectangle showing behind the axis.
        mRectC = new RectF(0, mTextRectHeightTitle + mTextRectHeightContent,
                getWidth(), getHeight());
        canvas.drawRoundRect(mRectC, radios, radios, mPaint);
    }

    /**
     * 设置单位长度返回集合<br>
     * 根据昨日最后的睡眠状态补上今日开始前的睡眠时间<br>
     * 最多回溯10小时<br>
     * 根据运动与深睡区间重合处理深睡眠部分时间区域<br>
     */
    private void getRectArrayList() {
        // Turns today's records into bars and duration lists. With no records for today, the list
        // stays empty and the totals keep their last values.
        rectFArrayList.clear();
        if (todaydayTemp.size() > 0) {
            int startTime, endTime, time, mode, minutes, lastTime, k;

            modeArray = new ArrayList<Integer>();
            minutesArray = new ArrayList<Integer>();
            smallSleepTimeArray = new ArrayList<Integer>();
            highSleepTimeArray = new ArrayList<Integer>();

            // Pixels per minute across the day, which spans the axis's 96 columns. For example,
            // with `columnWidth` 10, 960 / 1440 ≈ 0.667.
            minWidth = (float) (columnWidth * 96 / 1440.0);
            // Parses Mode and Minutes from each record. A missing or non-numeric value throws
            // NumberFormatException from onDraw.
            for (HashMap<String, String> mTodayTemp : todaydayTemp) {
                mode = Integer.parseInt(mTodayTemp.get("Mode"));
                minutes = Integer.parseInt(mTodayTemp.get("Minutes"));
                modeArray.add(mode);
                minutesArray.add(minutes);
            }

            if (modeArray.size() > 0) {//当天有数据时
                isStart = true;
                // With one record, the loop below never runs. The backfill from yesterday here,
                // and the tomorrow extension after the loop, are then the only bars possible.
                if (modeArray.size() == 1) {//今日睡眠如果只有一个状态数据的话
                    startTime = minutesArray.get(0);
                    getYesTodaySleepTime(startTime);//单独一个数据时需要此方法
                }
                // Segment k has the mode of record k and ends where record k+1 starts, so the last
                // record never closes a segment inside this loop.
                for (k = 0; k < modeArray.size() - 1; k++) {
                    mode = modeArray.get(k);
                    startTime = minutesArray.get(k);
                    endTime = minutesArray.get(k + 1);
                    // Out-of-order times clamp to 0, so the 16-minute threshold below drops that
                    // segment.
                    time = endTime - startTime < 0 ? 0 : endTime - startTime;//初始化startTime到endTime之间的时间差

                    // The first segment is where yesterday's trailing state is backfilled, from
                    // minute 0 up to the first record's start.
                    if (k == 0) {
                        if (yesterdayTemp.size() != 0) {
                            getYesTodaySleepTime(startTime);
                        }
                        // Segments shorter than 16 minutes are neither drawn nor counted. For
                        // example, records at minutes 100 and 115 give 15 and are skipped, while
                        // 100 and 116 give 16 and are kept.
                        if (mode == 2 && time >= 16) {//状态为2时显示小睡眠
                            smallSleepTimeArray.add(time);
                            RectF rectF = new RectF(
                                    (float) (deviationX + startTime * minWidth),
                                    (float) (getHeight() - 3.5 * radios - sleepMode2),
                                    (float) (deviationX + (endTime) * minWidth),
                                    (float) (getHeight() - 3.5 * radios));
                            rectFArrayList.add(rectF);
                        }

                        if (mode == 1 && time >= 16) {
                            //当状态为深睡眠时且分钟数小于16时不做显示
                            highSleepTimeArray.add(time);
                            RectF rectF = new RectF(
                                    (float) (deviationX + startTime * minWidth),
                                    (float) (getHeight() - 3.5 * radios - sleepMode1),
                                    (float) (deviationX + (endTime) * minWidth),
                                    (float) (getHeight() - 3.5 * radios));
                            rectFArrayList.add(rectF);

                        }
                    } else {
                        if (mode == 2 && time >= 16) {//状态为2时显示小睡眠
                            smallSleepTimeArray.add(time);
                            RectF rectF = new RectF(
                                    (float) (deviationX + startTime * minWidth),
                                    (float) (getHeight() - 3.5 * radios - sleepMode2),
                                    (float) (deviationX + (endTime) * minWidth),
                                    (float) (getHeight() - 3.5 * radios));
                            rectFArrayList.add(rectF);
                        }
                        // Only segments after the first are trimmed by `startAfterActivity`. A deep first
                        // segment keeps its full start.
                        if (mode == 1) {//当状态为深睡眠时
                            // Moves the start past active minutes at the head of the segment. The
                            // threshold is then checked again against the shortened length, so a
                            // deep segment can vanish after trimming.
                            startTime = startAfterActivity(startTime, endTime);
                            time = endTime - startTime < 0 ? 0 : (endTime - startTime);
                            if (time >= 16) {
                                //当状态为深睡眠时且分钟数小于16时不做显示
                                RectF rectF = new RectF(
                                        (float) (deviationX + (startTime * minWidth)),
                                        (float) (getHeight() - 3.5 * radios - sleepMode1),
                                        (float) (deviationX + (endTime * minWidth)),
                                        (float) (getHeight() - 3.5 * radios));
                                rectFArrayList.add(rectF);
                                highSleepTimeArray.add(time);
                            }
                        }
                    }
                }
                //有次日数据时最后一段睡眠延伸到当天结束
                mode = modeArray.get(modeArray.size() - 1);
                // The last record opens a segment with no end inside today. It is drawn only when
                // tomorrow has data, because that shows the sleep continued past midnight.
                lastTime = minutesArray.get(modeArray.size() - 1);
                if (tomorrowTemp.size() != 0) {
                    // Mode 3 is never extended, and modes other than 1 and 2 produce no bar.
                    if (mode != 3) {
                        if (mode == 2) {//状态为2时显示小睡眠
                            // The bar's right edge stops at minute 1430, but the counted duration
                            // runs to 1440. For example, lastTime 1380 draws 50 minutes of width
                            // and counts 60.
                            RectF rectF = new RectF(
                                    (float) (deviationX + lastTime * minWidth),
                                    (float) (getHeight() - 3.5 * radios - sleepMode2),
                                    (float) (deviationX + (1440 - 10) * minWidth),
                                    (float) (getHeight() - 3.5 * radios));
                            rectFArrayList.add(rectF);
                            smallSleepTimeArray.add(1440 - lastTime);
                        }
                        if (mode == 1) {//状态为1时显示深睡眠
                            RectF rectF = new RectF(
                                    (float) (deviationX + lastTime * minWidth),
                                    (float) (getHeight() - 3.5 * radios - sleepMode1),
                                    (float) (deviationX + (1440 - 10) * minWidth),
                                    (float) (getHeight() - 3.5 * radios));
                            rectFArrayList.add(rectF);
                            highSleepTimeArray.add(1440 - lastTime);
                        }
                    }
                }
            }
            // Runs even when no bar was produced, so the totals always match the duration lists
            // built in this frame.
            getSleepTime();
        }
    }

    /**
     * 根据昨日最后的睡眠状态得出今日开始前的睡眠区间<br>
     * 昨日最后状态为深睡或浅睡时才回溯<br>
     * 回溯时间为分钟数<br>
     *
     * @param startTime
     */
    public void getYesTodaySleepTime(int startTime) {
        // startTime is minutes since midnight for today's first record. That record's gap is
        // filled with the state from yesterday's last record, but only when that state is deep (1)
        // or light (2).
        int yesterdayMode;
        // Caps the backfill at 600 minutes. A first record at minute 720 backfills only 600
        // minutes, so the bar ends at the 10-hour mark.
        startTime = startTime >= 600 ? 600 : startTime; //最多回溯10个小时
        if (yesterdayTemp.size() != 0) {
            yesterdayMode = Integer.parseInt(yesterdayTemp
                    .get(yesterdayTemp.size() - 1).get("Mode"));

            if (yesterdayMode == 2) {//状态为2时显示小睡眠
                sleepMode = sleepMode2;
                smallSleepTimeArray.add(startTime);
                // The bar is drawn at least 5 minutes wide so a very early first record stays
                // visible. The counted duration is still the capped startTime, which can be below
                // 5.
                RectF rectF = new RectF(
                        deviationX,
                        (float) (getHeight() - 3.5 * radios - sleepMode),
                        (float) (deviationX + (startTime < 5 ? 5 : startTime) * minWidth),
                        (float) (getHeight() - 3.5 * radios));
                rectFArrayList.add(rectF);
            }
            if (yesterdayMode == 1) {
                sleepMode = sleepMode1;
                highSleepTimeArray.add(startTime);
                RectF rectF = new RectF(
                        deviationX,
                        (float) (getHeight() - 3.5 * radios - sleepMode),
                        (float) (deviationX + (startTime < 5 ? 5 : startTime) * minWidth),
                        (float) (getHeight() - 3.5 * radios));
                rectFArrayList.add(rectF);
            }
        }
    }

    /**
     * 是否是运动<br>
     * 运动时间错避开<br>
     */
    private int startAfterActivity(int starttime, int endtime) {
        // Trims the start of a deep-sleep segment when the step data shows activity there. Each
        // sport record covers a 15-minute slot: offSet is multiplied by 15 to get its start
        // minute.
        int newStartTime = 0, count = 0, time;
        int alltime;
        // newStartTime becomes the end of the last matching slot in list order, not the latest
        // slot in time. Step counts from every matching slot are summed. Throws if sportData is
        // null.
        for (HashMap<String, String> map : sportData) {
            time = Integer.parseInt(map.get("offSet")) * 15;
            if ((time >= starttime) && (time <= endtime)) {
                count += Integer.parseInt(map.get("stepCount"));
                newStartTime = time + 15;
            }
        }
        // For example, start 60 with slots at minutes 75 (20 steps) and 90 (30 steps) gives 50
        // steps over 45 minutes. That is about 1.11 steps per minute, which is over 0.67, so 105
        // is returned.
        alltime = newStartTime - starttime;
        if (alltime != 0) {
            // If no slot matched, newStartTime stays 0, so alltime is negative or zero and count
            // is 0. The ratio can then never pass the threshold, and the original start is kept.
            if (((double) count / alltime) > 0.67) {
                return newStartTime;
            }
        }
        return starttime;
    }

    /**
     * 获取浅睡、深睡总时长<br>
     */
    private void getSleepTime() {
        // Sums the minute lists and splits each total into hours and minutes. For example, 95 deep
        // and 130 light minutes give 1h35, 2h10 and a total of 3h45.
        int highSleepTime = 0;// 深睡眠总时间
        int smallSleepTime = 0;// 浅睡眠总时间

        for (int m = 0; m < highSleepTimeArray.size(); m++) {
            highSleepTime += highSleepTimeArray.get(m);
        }
        for (int n = 0; n < smallSleepTimeArray.size(); n++) {
            smallSleepTime += smallSleepTimeArray.get(n);
        }

        // A zero total leaves the old fields untouched. setSleepdataAndShow zeroes them
        // beforehand, which is what makes an empty day show 0.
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

    /**
     * 设置宽高<br>
     * 计算坐标点间距与横向偏移
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view takes whatever size its parent allows; it sets no preferred size of its own.
        int height = getDefaultSize(getSuggestedMinimumHeight(),
                heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        // The axis spans the width minus one radios unit on each side. It is split into 97 columns
        // so that the dots from -4 to 100 still fit near the edges.
        int lineLen = width - (2 * radios);

        // Integer division leaves a remainder, which the next line splits evenly on both sides.
        // For example, width 1080 and radios 30 give lineLen 1020, columnWidth 10 and deviationX
        // 30 + 25 = 55.
        columnWidth = lineLen / 97;
        deviationX = radios + ((lineLen - 97 * columnWidth) / 2);
        setMeasuredDimension(width, height);
    }

    /**
     * 接收数据ArrayList
     *
     * @param sleepDataYesterday 昨日睡眠数据
     * @param sleepDataToday     今日睡眠数据
     * @param sleepDataTomorrow  次日睡眠数据
     * @param sportData          运动数据
     */
    public void setSleepdataAndShow(
            ArrayList<HashMap<String, String>> sleepDataYesterday,
            ArrayList<HashMap<String, String>> sleepDataToday,
            ArrayList<HashMap<String, String>> sleepDataTomorrow,
            List<HashMap<String, String>> sportData) {
        // Resets everything shown, so a day without data draws only the empty frame with zero
        // durations.
        isStart = false;
        allSleepTimeHour = 0;
        allSleepTimeMin = 0;
        sleepTimeSmallHour = 0;
        sleepTimeSmallMin = 0;
        sleepTimeHighHour = 0;
        sleepTimeHighMin = 0;
        // The bars are cleared here and on each frame, so each data set starts from an empty list.
        rectFArrayList.clear();
        // Fresh lists rather than cleared ones, so the previous inputs are released and the
        // caller's lists are never changed.
        yesterdayTemp = new ArrayList<HashMap<String, String>>();
        todaydayTemp = new ArrayList<HashMap<String, String>>();
        tomorrowTemp = new ArrayList<HashMap<String, String>>();
        int minutesPrevious, minutesNext;

        // Stored by reference, so later changes to the caller's list affect later trimming in
        // startAfterActivity.
        this.sportData = sportData;
        // With no usable data for today, the animation still runs to redraw the blank chart, and
        // the other lists are left empty.
        if ((sleepDataToday == null || sleepDataToday.size() == 0) || ((sleepDataToday.size() != 0 && sleepDataToday.get(0) == null))) {
            startAnimation(animation);
            return;
        }
        // Only yesterday's last state matters, because it is what continues past midnight. This
        // line assumes sleepDataYesterday is not null.
        if (sleepDataYesterday.size() != 0 && sleepDataYesterday.get(0) != null) {
            HashMap<String, String> stringStringHashMap = sleepDataYesterday.get(sleepDataYesterday.size() - 1);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Mode", stringStringHashMap.get("Mode"));
            minutesPrevious = Integer.parseInt(stringStringHashMap.get("Minutes"));
            minutesPrevious = minutesPrevious + 0;
            map.put("Minutes", String.valueOf(minutesPrevious));
            yesterdayTemp.add(map);
        }
        // Minutes are parsed and stored again as text. A non-numeric value therefore fails here,
        // before any drawing.
        if (sleepDataToday.size() != 0 && sleepDataToday.get(0) != null) {
            for (HashMap<String, String> mSleepdataToday : sleepDataToday) {
                minutesNext = Integer.parseInt(mSleepdataToday.get("Minutes"));
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Mode", mSleepdataToday.get("Mode"));
                minutesNext = minutesNext + 0;
                map.put("Minutes", String.valueOf(minutesNext));
                todaydayTemp.add(map);
            }
        }

        // Only tomorrow's first record is kept. getRectArrayList checks only whether it exists, to
        // decide whether today's last state runs to the end of the day.
        if (sleepDataTomorrow.size() != 0 && sleepDataTomorrow.get(0) != null) {
            HashMap<String, String> stringStringHashMap = sleepDataTomorrow.get(0);
            minutesNext = Integer.parseInt(stringStringHashMap.get("Minutes"));

            HashMap<String, String> map = new HashMap<String, String>();
            minutesNext = minutesNext + 0;
            map.put("Mode", stringStringHashMap.get("Mode"));
            map.put("Minutes", String.valueOf(minutesNext));
            tomorrowTemp.add(map);
        }
        // Starting the animation resets the cover, and its frames drive the redraws that build the
        // bars from these inputs.
        startAnimation(animation);
    }

    public void cleanView() {
        // After this the view stays blank for good, because clean is never reset. Requesting
        // garbage collection here has no effect on what is drawn.
        if (rectFArrayList != null) {
            clean = true;
            rectFArrayList.clear();
            System.gc();
        }
    }

    /**
     * An inner class so that each frame can write removeTemp and trigger a redraw. It applies no
     * transformation of its own to the view.
     */
    public class UIAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // At progress 0.5 with remove at 270 px, removeTemp is 135, so half of the cover has
            // lifted. The value from the last frame below 1.0 is kept after the end.
            if (interpolatedTime < 1.0f) {
                removeTemp = (int) (remove * interpolatedTime);
            }
            if (!isOne) {
                isOne = false;
                if ((todaydayTemp == null || todaydayTemp.size() == 0)) {
                    return;
                }
            }
            // postInvalidate lets the redraw be requested from any thread. onDraw then rebuilds
            // the bars with the new cover height.
            postInvalidate();
        }
    }
}
