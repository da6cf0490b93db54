/*
 * Draws an activity summary card with three parts: a title band showing the total active time, an
 * orange band showing the ordinary and intense time, and a dotted bar chart of step counts.
 * setSportdataAndShow turns step records and sleep-mode records into minute totals and into 49 bar
 * heights in pixels, then starts UIAnimation. On each animation frame, UIAnimation copies those
 * heights into dataT, scaled by the animation progress, and asks for a redraw. onDraw rebuilds all
 * rectangles from the current view size and reads only these fields, so the totals and bars show
 * zero until the first call to setSportdataAndShow.
 */
package com.lorbelia.tools;

import android.content.Context;
import android.graphics.Canvas;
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
 * A canvas-drawn view with no child views: it keeps no layout state between draws apart from the
 * computed totals and the two bar arrays.
 */
public class ActivityPandectUI extends View {
    private Paint mPaint, mTextPaint, mLinePaint, dottedLinePaint;
    private RectF mRectA, mRectB, mTextRectA, mTextRectB, mTextRectC, mTextRectD, mRectA1, mRectA2;
    private int orangeColor, mTextRectHeightTitle, mTextRectHeightContent;
    private float columnWidth, textSize24, textSize15;
    private int lineWidth;
    private int grayColor, grayColorBg;
    /**
     * Value is in pixels. Besides the corner radius it sets the chart spacing: the axis sits
     * radios * 3 above the bottom edge, the hour labels sit radios * 1.5 above it, and the axis
     * line is inset by radios on each side.
     */
    private int radios;//边角大小
    private Context mContext;
    private UIAnimation animation;
    /**
     * data holds the target bar height in pixels for each of the 49 slots once setSportdataAndShow
     * has scaled it; dataT holds the heights actually drawn, which the animation moves from zero
     * toward data.
     */
    private int[] data, dataT;//数据
    /**
     * Parallel lists filled from the sleep records: index k of mModeArray and index k of mMindate
     * come from the same record, and intervals are formed from neighbouring indexes.
     */
    private ArrayList<Integer> mModeArray = new ArrayList<Integer>();
    private ArrayList<Integer> mMindate = new ArrayList<Integer>();

    public ActivityPandectUI(Context context) {
        super(context);
        init(context);
    }

    public ActivityPandectUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActivityPandectUI(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called by every constructor, so all paints, sizes and arrays exist before the first onDraw.
     * Sizes are converted from dp to pixels once here, using the density of the context.
     */
    private void init(Context context) {
        mContext = context;
        orangeColor = 0xFFF1662F;
        grayColor = 0xFF656565;
        grayColorBg = 0xFFC0C0C0;

        textSize24 = dip2px(mContext, 20);
        textSize15 = dip2px(mContext, 14);
        radios = dip2px(mContext, 10);
        lineWidth = dip2px(mContext, 1.5f);
        mTextRectHeightTitle = dip2px(mContext, 55);
        mTextRectHeightContent = dip2px(mContext, 72.5f);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setStrokeWidth(lineWidth);
        mLinePaint = new Paint();
        mLinePaint.setColor(orangeColor);
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Paint.Style.FILL);

        dottedLinePaint = new Paint();
        dottedLinePaint.setAntiAlias(true);
        dottedLinePaint.setStyle(Paint.Style.STROKE);
        // The dashed divider paint strokes with a fixed 5 pixel width that is not scaled by
        // density.
        dottedLinePaint.setStrokeWidth(5);

        animation = new UIAnimation();
        animation.setDuration(1000);
        // The 49 slots match the 49 even positions (0, 2, ..., 96) of the chart, so slot i / 2
        // feeds the bar at position i.
        dataT = new int[49];
        data = new int[49];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 最外的背景
        mPaint.setColor(0xFFFFFFFF);
        // Rectangles are rebuilt on every draw from getWidth and getHeight, so a resize needs no
        // extra handling.
        mRectA = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(mRectA, radios, radios, mPaint);

        // 标题的背景
        mPaint.setColor(orangeColor);

        mRectA1 = new RectF(0, 0, getWidth(), mTextRectHeightTitle);
        mRectA2 = new RectF(0, mTextRectHeightTitle, getWidth(), mTextRectHeightContent);
        canvas.drawRoundRect(mRectA1, radios, radios, mPaint);
        canvas.drawRoundRect(mRectA2, radios, radios, mPaint);

        // actives 与 activeTime 所在的矩形
        mTextRectA = new RectF(0, 0, getWidth() / 2, mTextRectHeightTitle);
        mTextRectB = new RectF(getWidth() / 2, 0, getWidth(), mTextRectHeightTitle);
        canvas.drawRoundRect(mTextRectA, radios, radios, mPaint);
        canvas.drawRoundRect(mTextRectB, radios, radios, mPaint);

        // 当天活动，daily actives文字
        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTextSize(dip2px(mContext, 20));
        Rect boundsTodayAct = new Rect();
        String todayAct = getResources().getString(R.string.active);
        mTextPaint.getTextBounds(todayAct, 0, todayAct.length(), boundsTodayAct);
        // The x offset passes the pixel value radios / 2 through dip2px again, so the left inset
        // grows with screen density twice.
        canvas.drawText(todayAct, dip2px(mContext, radios / 2), mTextRectA.centerY() + boundsTodayAct.height() / 2, mTextPaint);

        Rect boundsTextA1 = new Rect();
        Rect boundsTextA2 = new Rect();
        Rect boundsTextA3 = new Rect();
        Rect boundsTextA4 = new Rect();
        // allHour and allMin come from setSportdataAndShow; before that call both are zero, so the
        // row reads as 0 and 0.
        String textA1 = allHour + "";
        String textA2 = getResources().getString(R.string.hour);
        String textA3 = allMin + "";
        String textA4 = getResources().getString(R.string.minutes);
        mTextPaint.setColor(0xFFFFFFFF);
        // mTextPaint is shared by every piece of text, so each measurement first sets the size
        // that piece will be drawn at. The draw calls below set the size again, because a width
        // measured at one size does not fit text drawn at another.
        mTextPaint.setTextSize(textSize24);
        mTextPaint.getTextBounds(textA1, 0, textA1.length(), boundsTextA1);
        float todayHourWidth = mTextPaint.measureText(textA1);
        float todayY = mTextRectB.centerY() + boundsTextA1.height() / 2;
        mTextPaint.setTextSize(textSize15);
        mTextPaint.getTextBounds(textA2, 0, textA2.length(), boundsTextA2);
        float todayHourUnitWidth = mTextPaint.measureText(textA2);
        mTextPaint.setTextSize(textSize24);
        mTextPaint.getTextBounds(textA3, 0, textA3.length(), boundsTextA3);
        float todayMinWidth = mTextPaint.measureText(textA3);
        mTextPaint.setTextSize(textSize15);
        mTextPaint.getTextBounds(textA4, 0, textA4.length(), boundsTextA4);
        float todayMinUnitWidth = mTextPaint.measureText(textA4);

        // The total width of the row is the sum of the four measured widths plus a margin of
        // dip2px(radios / 2).
        float todayWidth = todayHourWidth + todayHourUnitWidth + todayMinWidth + todayMinUnitWidth + dip2px(mContext, radios / 2);
        float viewWidth = getWidth();
        // Right-aligns the total-time row: todayWidth includes a margin so the row ends that far from the
        // right edge. The +5, +10 and +15 shifts add pixel gaps between the pieces that todayWidth does
        // not count.
        float todayX1 = (viewWidth - todayWidth);
        float todayX2 = (viewWidth - todayWidth) + todayHourWidth;
        float todayX3 = (viewWidth - todayWidth) + todayHourWidth + todayHourUnitWidth;
        float todayX4 = (viewWidth - todayWidth) + todayHourWidth + todayHourUnitWidth + todayMinWidth;

        mTextPaint.setTextSize(textSize24);
        canvas.drawText(textA1, todayX1, todayY, mTextPaint);
        mTextPaint.setTextSize(textSize15);
        canvas.drawText(textA2, todayX2 + 5, todayY, mTextPaint);
        mTextPaint.setTextSize(textSize24);
        canvas.drawText(textA3, todayX3 + 10, todayY, mTextPaint);
        mTextPaint.setTextSize(textSize15);
        canvas.drawText(textA4, todayX4 + 15, todayY, mTextPaint);

        // 活动量背景
        mPaint.setColor(orangeColor);
        mRectB = new RectF(0, mTextRectHeightTitle, getWidth(), mTextRectHeightTitle + mTextRectHeightContent);
        mTextRectC = new RectF(0, mTextRectHeightTitle, getWidth() / 2, getHeight() / 2);
        mTextRectD = new RectF(getWidth() / 2, mTextRectHeightTitle, getWidth(), getHeight() / 2);
        canvas.drawRoundRect(mRectB, 0, 0, mPaint);
        canvas.drawRoundRect(mTextRectC, 0, 0, mPaint);
        canvas.drawRoundRect(mTextRectD, 0, 0, mPaint);
        dottedLinePaint.setColor(0xFFFFFFFF);
        mPaint.setColor(0xFFFFFFFF);
        Path path = new Path();
        path.moveTo(0, mTextRectHeightTitle);
        path.lineTo(getWidth(), mTextRectHeightTitle);
        // Integer division before the conversion to float: a 1080 pixel wide view gives d = 10, so
        // the divider is drawn as 10 pixel dashes with 10 pixel gaps.
        float d = getWidth() / 100;
        PathEffect effects = new DashPathEffect(new float[]{d, d, d, d}, 0);
        dottedLinePaint.setPathEffect(effects);
        canvas.drawPath(path, dottedLinePaint);
        // Both circles are centred on the view's left and right edges, so only their inner halves
        // show, as notches at the ends of the dashed line.
        canvas.drawCircle(0, mTextRectHeightTitle, dip2px(mContext, 5), mPaint);
        canvas.drawCircle(getWidth(), mTextRectHeightTitle, dip2px(mContext, 5), mPaint);

        Rect boundTextB = new Rect();
        Rect boundsTextB1 = new Rect();
        Rect boundsTextB2 = new Rect();
        Rect boundsTextB3 = new Rect();
        Rect boundsTextB4 = new Rect();
        String textB = getResources().getString(R.string.ordinaryActivity);
        String textB1 = allGeneralHour + "";
        String textB2 = getResources().getString(R.string.hour);
        String textB3 = allGeneralMin + "";
        String textB4 = getResources().getString(R.string.minutes);
        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setTextSize(textSize15);
        mTextPaint.getTextBounds(textB, 0, textB.length(), boundTextB);
        mTextPaint.setTextSize(textSize24);
        mTextPaint.getTextBounds(textB1, 0, textB1.length(), boundsTextB1);
        float generalHourWidth = mTextPaint.measureText(textB1);
        // Places the baseline of the number row half the combined height of the number row and the
        // label below the centre of the left half. The label is then drawn the same distance
        // higher plus 5dp, so the pair sits as two lines around that centre.
        float generalY = mTextRectC.centerY() + (boundsTextB1.height() + boundTextB.height()) / 2;
        mTextPaint.setTextSize(textSize15);
        mTextPaint.getTextBounds(textB2, 0, textB2.length(), boundsTextB2);
        float generalHourUnitWidth = mTextPaint.measureText(textB2);
        mTextPaint.setTextSize(textSize24);
        mTextPaint.getTextBounds(textB3, 0, textB3.length(), boundsTextB3);
        float generalMinWidth = mTextPaint.measureText(textB3);
        mTextPaint.setTextSize(textSize15);
        mTextPaint.getTextBounds(textB4, 0, textB4.length(), boundsTextB4);
        float generalMinUnitWidth = mTextPaint.measureText(textB4);

        float generalWidth = generalHourWidth + generalHourUnitWidth + generalMinWidth + generalMinUnitWidth + dip2px(mContext, radios / 2);
        // Centres the hour and minute row horizontally in the left half. The label below starts at
        // generalX1, so it lines up with the left edge of the numbers.
        float generalX1 = mTextRectC.centerX() - generalWidth / 2;
        float generalX2 = mTextRectC.centerX() - generalWidth / 2 + generalHourWidth;
        float generalX3 = mTextRectC.centerX() - generalWidth / 2 + generalHourWidth + generalHourUnitWidth;
        float generalX4 = mTextRectC.centerX() - generalWidth / 2 + generalHourWidth + generalHourUnitWidth + generalMinWidth;

        mTextPaint.setTextSize(textSize24);
        canvas.drawText(textB1, generalX1, generalY, mTextPaint);
        mTextPaint.setTextSize(textSize15);
        canvas.drawText(textB2, generalX2 + 5, generalY, mTextPaint);
        mTextPaint.setTextSize(textSize24);
        canvas.drawText(textB3, generalX3 + 10, generalY, mTextPaint);
        mTextPaint.setTextSize(textSize15);
        canvas.drawText(textB4, generalX4 + 15, generalY, mTextPaint);
        mTextPaint.setTextSize(textSize15);
        // Draws the ordinary-activity label one line above the number row, at the same x position.
        canvas.drawText(textB, generalX1, generalY - (boundsTextB1.height() + boundTextB.height()) / 2
                - dip2px(mContext, 5), mTextPaint);

        Rect boundTextC = new Rect();
        Rect boundsTextC1 = new Rect();
        Rect boundsTextC2 = new Rect();
        Rect boundsTextC3 = new Rect();
        Rect boundsTextC4 = new Rect();
        String textC = getResources().getString(R.string.acutenessActivity);
        String textC1 = allDrasticHour + "";
        String textC2 = getResources().getString(R.string.hour);
        String textC3 = allDrasticMin + "";
        String textC4 = getResources().getString(R.string.minutes);
        mTextPaint.setTextSize(textSize15);
        mTextPaint.getTextBounds(textC, 0, textC.length(), boundTextC);
        mTextPaint.setTextSize(textSize24);
        mTextPaint.getTextBounds(textC1, 0, textC1.length(), boundsTextC1);
        float drasticHourWidth = mTextPaint.measureText(textC1);
        mTextPaint.setTextSize(textSize15);
        mTextPaint.getTextBounds(textC2, 0, textC2.length(), boundsTextC2);
        float drasticHourUnitWidth = mTextPaint.measureText(textC2);
        mTextPaint.setTextSize(textSize24);
        mTextPaint.getTextBounds(textC3, 0, textC3.length(), boundsTextC3);
        float drasticMinWidth = mTextPaint.measureText(textC3);
        mTextPaint.setTextSize(textSize15);
        mTextPaint.getTextBounds(textC4, 0, textC4.length(), boundsTextC4);
        float drasticMinUnitWidth = mTextPaint.measureText(textC4);

        // This row is centred on the sum of its four widths alone, with no margin added. The +5,
        // +10 and +15 gaps added when drawing are not included either.
        float drasticWidth = drasticHourWidth + drasticHourUnitWidth + drasticMinWidth + drasticMinUnitWidth;
        float drasticX1 = mTextRectD.centerX() - drasticWidth / 2;
        float drasticX2 = mTextRectD.centerX() - drasticWidth / 2 + drasticHourWidth;
        float drasticX3 = mTextRectD.centerX() - drasticWidth / 2 + drasticHourWidth + drasticHourUnitWidth;
        float drasticX4 = mTextRectD.centerX() - drasticWidth / 2 + drasticHourWidth + drasticHourUnitWidth + drasticMinWidth;
        float drasticY = mTextRectD.centerY() + (boundsTextC1.height() + boundTextC.height()) / 2;

        mTextPaint.setTextSize(textSize24);
        canvas.drawText(textC1, drasticX1, drasticY, mTextPaint);
        mTextPaint.setTextSize(textSize15);
        canvas.drawText(textC2, drasticX2 + 5, drasticY, mTextPaint);
        mTextPaint.setTextSize(textSize24);
        canvas.drawText(textC3, drasticX3 + 10, drasticY, mTextPaint);
        mTextPaint.setTextSize(textSize15);
        canvas.drawText(textC4, drasticX4 + 15, drasticY, mTextPaint);
        mTextPaint.setTextSize(textSize15);
        canvas.drawText(textC, drasticX1, drasticY - (boundsTextC1.height() + boundTextC.height()) / 2
                - dip2px(mContext, 5), mTextPaint);

        // 绘制柱状图里的内容
        int lineLen = getWidth() - radios * 2;
        // lineLen / 97 is an integer division. Example: width 1080 with radios 30 gives lineLen
        // 1020 and columnWidth 10, because 1020 / 97 = 10.5 is truncated. So 97 columns use 970 of
        // the 1020 pixels.
        columnWidth = (lineLen / 97);

        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setColor(grayColorBg);
        mTextPaint.setTextSize(dip2px(mContext, 13));
        // The leftover width is split evenly on both sides. In the example above, deviationX = 30
        // + (1020 - 970) / 2 = 55, which is the x position of chart position 0.
        float deviationX = radios + (lineLen - columnWidth * 97) / 2;// 柱体偏移量（左边距+柱体组成宽度/2）共49根
        float deviationY = (float) (radios * 1.5); // 柱状下方的文字与矩形底部的距离
        // 画一个点

        mPaint.setColor(grayColor);
        // Two extra dots at 2 and 4 columns left of position 0, and two more after position 96 at
        // columns 98 and 100, extend the dotted axis past the labelled range.
        canvas.drawCircle((deviationX - 2 * columnWidth), getHeight() - radios * 3, columnWidth / 2, mPaint);
        canvas.drawCircle((deviationX - 4 * columnWidth), getHeight() - radios * 3, columnWidth / 2, mPaint);
        // Only even positions get a dot, which makes 49 dots: one per bar slot.
        for (int i = 0; i < 97; i++) {
            if (i % 2 == 0) {
                canvas.drawCircle((columnWidth * i + deviationX), getHeight() - radios * 3, columnWidth / 2, mPaint);
            }

        }
        canvas.drawCircle((columnWidth * 98 + deviationX), getHeight() - radios * 3, columnWidth / 2, mPaint);
        canvas.drawCircle((columnWidth * 100 + deviationX), getHeight() - radios * 3, columnWidth / 2, mPaint);

        mTextPaint.setColor(grayColor);
        // Stops after the axis is drawn, so with no data the bars and the hour labels are not
        // drawn.
        if (data == null || data.length == 0) {
            return;
        }

        for (int i = 0; i < 97; i++) {
            if (i % 2 == 0) {
                // Each bar is one column wide and centred on its dot. Its top rises dataT[i / 2]
                // pixels above a point 1.5dp above the axis, and its bottom is fixed 3dp above the
                // axis.
                RectF rectF = new RectF(
                        columnWidth * i + deviationX - columnWidth / 2,
                        getHeight() - radios * 3 - dip2px(mContext, 1.5f)
                                - dataT[i / 2],
                        columnWidth * (i + 1) + deviationX - columnWidth / 2,
                        getHeight() - radios * 3 - dip2px(mContext, 3));
                canvas.drawRoundRect(rectF, 1, 1, mLinePaint);
            }
            // Positions 0, 24, 48, 72 and 96 get a larger dot and an hour label from 0 to 24. That
            // makes 24 positions between labels, or four positions per labelled unit. Position 0
            // uses a radius 3 pixels larger than its normal dot; the others use 2 pixels larger.
            if (i == 0) {
                Rect bounds = new Rect();
                canvas.drawCircle(columnWidth * i + deviationX, getHeight()
                        - radios * 3, columnWidth / 2 + 3, mPaint);
                String timeText = "0";
                mTextPaint.getTextBounds(timeText, 0, timeText.length(), bounds);
                // The label is centred horizontally on its dot, and its vertical centre sits
                // deviationY above the bottom of the view.
                canvas.drawText(
                        timeText,
                        deviationX - mTextPaint.measureText(timeText) / 2
                                + columnWidth * i,
                        getHeight() - deviationY + bounds.height() / 2,
                        mTextPaint);
            }
            if (i == 24) {
                canvas.drawCircle(columnWidth * i + deviationX, getHeight()
                        - radios * 3, columnWidth / 2 + 2, mPaint);
                Rect bounds = new Rect();
                String timeText = "6";
                mTextPaint.getTextBounds(timeText, 0, timeText.length(), bounds);
                canvas.drawText(
                        timeText,
                        deviationX - mTextPaint.measureText(timeText) / 2
                                + columnWidth * i,
                        getHeight() - deviationY + bounds.height() / 2,
                        mTextPaint);
            }
            if (i == 48) {
                canvas.drawCircle(columnWidth * i + deviationX, getHeight()
                        - radios * 3, columnWidth / 2 + 2, mPaint);
                Rect bounds = new Rect();
                String timeText = "12";
                mTextPaint.getTextBounds(timeText, 0, timeText.length(), bounds);
                canvas.drawText(
                        timeText,
                        deviationX - mTextPaint.measureText(timeText) / 2
                                + columnWidth * i,
                        getHeight() - deviationY + bounds.height() / 2,
                        mTextPaint);
            }
            if (i == 72) {
                canvas.drawCircle(columnWidth * i + deviationX, getHeight()
                        - radios * 3, columnWidth / 2 + 2, mPaint);
                Rect bounds = new Rect();
                String timeText = "18";
                mTextPaint.getTextBounds(timeText, 0, timeText.length(), bounds);
                canvas.drawText(
                        timeText,
                        deviationX - mTextPaint.measureText(timeText) / 2
                                + columnWidth * i,
                        getHeight() - deviationY + bounds.height() / 2,
                        mTextPaint);
            }
            if (i == 96) {
                canvas.drawCircle(columnWidth * i + deviationX, getHeight()
                        - radios * 3, columnWidth / 2 + 2, mPaint);
                Rect bounds = new Rect();
                String timeText = "24";
                mTextPaint.getTextBounds(timeText, 0, timeText.length(), bounds);
                canvas.drawText(
                        timeText,
                        deviationX - mTextPaint.measureText(timeText) / 2
                                + columnWidth * i,
                        getHeight() - deviationY + bounds.height() / 2,
                        mTextPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the size from the measure spec for both EXACTLY and AT_MOST, so
        // wrap_content fills the space the parent offers. Only UNSPECIFIED falls back to the
        // suggested minimum.
        int height = getDefaultSize(getSuggestedMinimumHeight(),
                heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // The 0.5 rounds to the nearest pixel instead of truncating. Example: 1.5dp at density
        // 2.75 gives 4.125 + 0.5 = 4.625, which becomes 4; 20dp at density 3 gives exactly 60.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 开启动画
     */
    public void startUI() {
        // Replays the bar growth using the current data without recomputing anything.
        startAnimation(animation);
    }

    /**
     * Runs for the 1000 ms set in init and drives the bar heights. It is an inner class, so it
     * writes directly into the view's dataT and data arrays.
     */
    public class UIAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime,
                                           Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            // dataT is updated only while interpolatedTime is below 1.0. On the final frame the
            // heights from the previous frame stay, and only the redraw below runs.
            if (interpolatedTime < 1.0f) {
                for (int i = 0; i < 49; i++) {
                    dataT[i] = (int) (data[i] * interpolatedTime);
                }
            }
            // postInvalidate runs on every frame, including the last one, so onDraw sees each new
            // set of dataT values.
            postInvalidate();
        }
    }

    /**
     * All three totals are in minutes and are computed only in setSportdataAndShow.
     */
    private int allActiveTime;//活动总量
    private int allGeneralTime;//普通活动量
    private int allDrasticTime;//剧烈活动量
    private int allDrasticHour, allDrasticMin, allGeneralHour, allGeneralMin, allHour, allMin;//省略为他的xx时xx分

    /**
     * Resets all totals, builds an active-time figure from the sleep records, then reads the step
     * records. The step records give the per-slot step counts and the intense minutes, and also
     * cap the active time. Each value is read with Integer.parseInt, so a missing key or a
     * non-numeric value throws NumberFormatException, and the animation is not started.
     */
    public void setSportdataAndShow(ArrayList<HashMap<String, String>> sportsdata, List<HashMap<String, String>> sleepDate) {
        allDrasticTime = 0;
        allGeneralTime = 0;
        allActiveTime = 0;
        allDrasticHour = 0;
        allDrasticMin = 0;
        allGeneralHour = 0;
        allGeneralMin = 0;
        allHour = 0;
        allMin = 0;
        mModeArray.clear();
        mMindate.clear();
        // With no step records the bars are zeroed and the animation runs. This happens before the
        // sleep records are read, so all totals stay zero even when sleep data is given.
        if (sportsdata == null || sportsdata.size() == 0) {
            data = new int[49];
            startAnimation(animation);
            return;
        }
        if (sleepDate != null && sleepDate.size() > 0) {
            for (HashMap<String, String> mTodayTemp : sleepDate) {
                int sleepmode = Integer.parseInt(mTodayTemp.get("Mode"));
                int minutes = Integer.parseInt(mTodayTemp.get("Minutes"));
                mModeArray.add(sleepmode);
                mMindate.add(minutes);
            }
            if (mModeArray.size() > 0) {
                // Each record except the last starts an interval that ends at the next record's
                // Minutes value. Only intervals whose mode is 3 count toward active time. Example:
                // (3, 100) followed by (1, 130) adds 30; the last record never adds anything.
                for (int k = 0, size = mModeArray.size(); k < size - 1; k++) {
                    int modesleep = mModeArray.get(k);
                    int startTime = mMindate.get(k);
                    int endTime = mMindate.get(k + 1);
                    if (modesleep == 3) {
                        int time = endTime - startTime;
                        allActiveTime += time;
                    }
                }
            }
        }
        // Step counts are summed into a fresh array, so values from an earlier call do not carry
        // over.
        data = new int[49];
        if (sportsdata != null && sportsdata.size() > 0) {
            // Starts by counting every record as a full 15 minutes; each record with a nonzero
            // activeTime then takes back 15 minus its active minutes, at most the 15 of its slot.
            // Example: 4 records give 60; one with activeTime 5 adds 5 to the drastic total and
            // lowers alltime to 60 - 10 = 50, one with activeTime 15 adds 15 and keeps 60.
            int alltime = sportsdata.size() * 15;
            for (int i = 0; i < sportsdata.size(); i++) {
                Integer.parseInt(sportsdata.get(i).get("mode"));
                int stepCount = Integer.parseInt(sportsdata.get(i)
                        .get("stepCount"));
                int activeTime = Integer.parseInt(sportsdata.get(i).get("activeTime"));
                int offSet = Integer.parseInt(sportsdata.get(i).get("offSet"));
                // Offsets above 96 fall outside the chart, so those records add neither steps nor
                // minutes. They still count toward the starting alltime of size * 15.
                if (offSet > 96) {
                    continue;
                }
                // Two neighbouring offsets share one slot: offsets 10 and 11 both add to data[5].
                data[offSet / 2] += stepCount;
                if (activeTime == 0) continue;
                // Caps activeTime at the 15 minutes one record stands for, so each record adds at
                // most 15 to the intense total.
                activeTime = Math.min(activeTime, 15);
                allDrasticTime += activeTime;
                alltime += (activeTime - 15);
            }
            // The active time taken from sleep records is lowered to the step-based alltime when
            // alltime is smaller, so it never exceeds the time the step records cover.
            if (alltime < allActiveTime) {
                allActiveTime = alltime;
            }

        }
        if (allDrasticTime != 0) {
            allDrasticHour = allDrasticTime / 60;
            allDrasticMin = allDrasticTime % 60;
        }
        // Raises active time to at least the intense time, so allGeneralTime below is never
        // negative.
        if (allActiveTime < allDrasticTime) {
            allActiveTime = allDrasticTime;
        }
        if (allActiveTime != 0) {
            // Splits minutes into hours and minutes for display: 135 gives 2 and 15.
            allHour = allActiveTime / 60;
            allMin = allActiveTime % 60;
        }
        // Ordinary time is what remains of active time after the intense minutes. Example: 135
        // active and 40 intense leave 95, shown as 1 and 35.
        allGeneralTime = allActiveTime - allDrasticTime;
        if (allGeneralTime != 0) {
            allGeneralHour = allGeneralTime / 60;
            allGeneralMin = allGeneralTime % 60;
        }
        // 计算柱体
        int max = data[0];
        for (int i = 1; i < data.length; i++) {
            if (max < data[i]) {
                max = data[i];
            }
        }
        float scale = 0;
        if (max != 0)
            scale = (float) (1.0 * dip2px(mContext, 80) / max);
        for (int i = 0; i < data.length; i++) {
            // Overwrites the step counts in place with pixel heights. After this, data no longer
            // holds steps.
            data[i] = (int) (data[i] * scale);
        }
        startAnimation(animation);
    }

    public int getSportAllTime() {
        // Adds the hour and minute split back together, which gives allActiveTime: 2 and 15 give
        // 135, and a zero total gives 0.
        return allHour * 60 + allMin;
    }

    public int getMinToke(int time) {
        // Integer division gives the number of complete 15-minute blocks: 44 gives 2, and 15 gives
        // 1.
        return time / 15;
    }

    public int getAllActiviTime() {
        // Returns the total minutes from the last call to setSportdataAndShow, or 0 before any
        // call.
        return allActiveTime;
    }

}
