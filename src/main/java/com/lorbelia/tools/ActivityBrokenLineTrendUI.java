/*
 * Draws a card-style line chart of step counts and reveals it from left to right with a one-second
 * animation. setActivityBrokenLineAndShow (or setTimeDate, which also picks the label mode) parses
 * the "stepCount" values, scales them to pixel heights in tempData and starts the animation. Each
 * animation frame updates len and posts a redraw. onDraw paints the background and date labels,
 * rebuilds the points from tempData, and draws the lines and dots. A background-colored cover then
 * hides everything to the right of len. After cleanView, onDraw stops drawing anything.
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
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.lorbelia.R;
import com.lorbelia.tools.Utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Trend UI: displays the step count trend as a broken line chart
 */
public class ActivityBrokenLineTrendUI extends View {

  /**
   * Width of the revealed part of the chart. It runs from 0 toward getWidth() - 2 * radios while
   * the animation plays, and onDraw starts its cover at radios + len.
   */
  private float len = 0.0F; // Spread out the horizontal distance from the origin

  /**
   * Rebuilt from tempData on every onDraw pass, so it never keeps points from an earlier data set.
   */
  private ArrayList<Point> points = new ArrayList<Point>(); // Calibration point set

  private UIAnimation animation; // Display animation

  private Paint mPaint, mPaintA; // Brush

  private Paint mTextPaint; // Text brush

  private int radios; // Fillet radius

  private int lineWidth; // Line width

  private int whiteColor; // White color

  private int orangeColor;

  private int grayColor; // Background lines and text brush color

  private int grayColorBg;

  private int mTextRectHeightTitle;

  private RectF mTextRectA;

  /**
   * onMeasure seeds this with lineLen / 6, but getViewSubscript resets it for the current mType
   * before the points are placed, so the labels and the points share one spacing.
   */
  float dev; // Row spacing

  float deviationX; // Distance from the left

  private Context mContext;

  /**
   * After setActivityBrokenLineAndShow these hold pixel heights scaled so the largest count is
   * 80dp, not raw step counts.
   */
  private int[] tempData; // Temporary storage data

  int lineLen;

  private boolean clean = false;

  /**
   * Selects the label mode in getViewSubscript. With 1, 2 or 3 the spacing is lineLen divided by
   * 6, 9 or 11, which fits 7, 10 or 12 evenly spaced points; any other value keeps the previous
   * spacing.
   */
  private int mType = 1;

  private String mTime = null;

  public ActivityBrokenLineTrendUI(Context context) {
    super(context);
    initUI(context);
  }

  public ActivityBrokenLineTrendUI(Context context, AttributeSet attrs) {
    super(context, attrs);
    initUI(context);
  }

  public ActivityBrokenLineTrendUI(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initUI(context);
  }

  /**
   * Drawing data in time
   */
  public class UIAnimation extends Animation {
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
      super.applyTransformation(interpolatedTime, t);
      // Moves the cover edge in proportion to the interpolated time and requests a redraw on every
      // frame.
      if (interpolatedTime < 1.f) {
        len = (getWidth() - radios * 2) * interpolatedTime;
      }
      postInvalidate();
    }
  }

  private void initUI(Context context) {
    clean = false;
    mContext = context;
    mPaint = new Paint();
    mPaint.setStrokeWidth(5);
    mPaint.setAntiAlias(true);
    mPaintA = new Paint();
    mPaintA.setStrokeWidth(5);
    mPaintA.setAntiAlias(true);
    mTextPaint = new Paint();
    mTextPaint.setAntiAlias(true);
    mTextPaint.setStyle(Paint.Style.FILL);
    mTextPaint.setStrokeWidth(lineWidth);
    whiteColor = 0xffe9e9e9; // White fillet
    orangeColor = 0xfff1662f; // Orange color
    grayColor = 0xff656565; // Background lines and font color
    grayColorBg = 0xffc0c0c0;
    radios = dip2px(mContext, 10); // Fillet radius
    lineWidth = dip2px(mContext, 1.5f); // Line width
    mTextRectHeightTitle = dip2px(mContext, 55);
    interpolator = new DecelerateInterpolator();
    animation = new UIAnimation();
    animation.setDuration(1000);
  }

  /**
   * To determine the size of the View
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
    int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
    // The chart spans the width minus 2 * radios of padding on each side. Because lineLen / 6 is
    // integer division, deviationX adds half the leftover. For example, width 1000 and radios 30
    // give lineLen 880, dev 146 and deviationX 60 + (880 - 876) / 2 = 62.
    lineLen = width - radios * 4;
    dev = lineLen / 6;
    deviationX = radios * 2 + (lineLen - 6 * dev) / 2;
    setMeasuredDimension(width, height);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Once cleanView has set clean, nothing is drawn, not even the background.
    if (!clean) {
      // The labels must be drawn before the points are built, because getViewSubscript sets dev,
      // which fixes each point's x position.
      getViewBackground(canvas);
      getViewSubscript(canvas);
      mPaint.setColor(0xFF0000FF);
      mPaintA.setColor(whiteColor);
      mPaint.setColor(grayColorBg);
      mPaint.setStrokeWidth(lineWidth);
      // Baseline of the chart, 3 * radios above the bottom edge; the date labels sit below it.
      canvas.drawLine(radios, getHeight() - radios * 3, getWidth() - radios, getHeight() - radios * 3,
              mPaint);
      mPaintA.setTextAlign(Paint.Align.CENTER);
      mPaintA.setColor(grayColor);
      mPaintA.setTextSize(dip2px(mContext, 12));
      if (0 != points.size()) {
        points.clear();
      }
      int size = tempData == null ? 0 : tempData.length;
      for (int i = 0; i < size; i++) {
        // Each point stands 10dp above the baseline plus its scaled height. For example, with
        // height 600 and radios 30 at density 3, a value of 120 lands at y = 600 - 90 - 30 - 120 =
        // 360.
        Point pointTemp = new Point(deviationX + i * dev, getHeight() - radios * 3
                - dip2px(mContext, 10) - tempData[i]);
        points.add(pointTemp);
      }
      // The connecting segments use grayColorBg with a 6px stroke and join each point to the next,
      // so n points give n - 1 segments.
      mPaint.setStrokeWidth(6);
      for (int i = 0; i < points.size() - 1; i++) {

        canvas.drawLine(points.get(i).getX(), points.get(i).getY(), points.get(i + 1).getX(),
                points.get(i + 1).getY(), mPaint);
      }
      mPaint.setColor(orangeColor);
      mPaintA.setColor(whiteColor);
      // A white 12px disc under an orange 8px disc gives each point a light ring.
      for (int i = 0; i < points.size(); i++) {
        canvas.drawCircle(points.get(i).getX(), points.get(i).getY(), 12, mPaintA);
        canvas.drawCircle(points.get(i).getX(), points.get(i).getY(), 8, mPaint);
      }
      // Cover that shrinks to the right as the animation progresses
      RectF rectf =
              new RectF(radios + len - dip2px(mContext, 1), mTextRectHeightTitle, getWidth()
                      - radios + dip2px(mContext, 1), getHeight() - radios * 3
                      - dip2px(mContext, 3));
      // mPaintA still holds whiteColor here, so the cover blends into the card background and
      // hides the not yet revealed part of the chart.
      canvas.drawRoundRect(rectf, 0, 0, mPaintA);
    }
  }

  /**
   * Drawing calibration value
   */
  private void getViewSubscript(Canvas canvas) {
    mPaintA.setColor(grayColor);
    int size = tempData == null ? 0 : tempData.length;
    // Each label is centered under its point at x = deviationX + i * dev, on a baseline radios
    // above the bottom edge.
    switch (mType) {
      case 1:
        dev = lineLen / 6;
        for (int i = 0; i < size; i++) {
          // In mode 1 the label at index 6 is the Today string resource; the other indices get
          // DateUtils.getCurrentDate(6 - i).
          if (i != 6) {
            canvas.drawText(DateUtils.getCurrentDate(6 - i), deviationX + i * dev, getHeight() - radios,
                    mPaintA);
          } else {
            canvas.drawText(getResources().getString(R.string.Today), deviationX + i * dev,
                    getHeight() - radios, mPaintA);
          }
        }
        break;
      case 2:
        dev = lineLen / 9;
        mPaintA.setTextSize(16);
        for (int i = 0; i < size; i++) {
          // In modes 2 and 3 the argument counts down from size - 1 to 0, so the last point gets
          // argument 0.
          canvas.drawText(DateUtils.getCurrentDate1(size - 1 - i), deviationX + i * dev, getHeight()
                  - radios, mPaintA);
        }
        break;
      case 3:
        dev = lineLen / 11;
        for (int i = 0; i < size; i++) {
          canvas.drawText(DateUtils.getCurrentDate2(size - 1 - i), deviationX + i * dev, getHeight()
                  - radios, mPaintA);
        }
        break;
    }
  }

  /**
   * Draw the background
   */
  private void getViewBackground(Canvas canvas) {
    mPaint.setColor(whiteColor);
    RectF rectF = new RectF(0, 0, getWidth(), getHeight());
    // The full rounded card is drawn first. The plain rectangle over the bottom 3 * radios strip
    // then squares off the two lower corners.
    canvas.drawRoundRect(rectF, radios, radios, mPaint);
    Rect rect = new Rect(0, getHeight() - radios * 3, getWidth(), getHeight());
    canvas.drawRect(rect, mPaint);
    mTextRectA = new RectF(0, 0, getWidth() / 3, mTextRectHeightTitle);
    mTextPaint.setColor(grayColor);
    mTextPaint.setTextAlign(Paint.Align.LEFT);
    mTextPaint.setTextSize(dip2px(mContext, 16));
    Rect boundsTodayAct = new Rect();
    String todayAct = getResources().getString(R.string.activeTrend);
    mTextPaint.getTextBounds(todayAct, 0, todayAct.length(), boundsTodayAct);
    // Adding half the text height to the title band's centerY places the title vertically centered
    // in the top 55dp band.
    canvas.drawText(todayAct, dip2px(mContext, radios / 2), mTextRectA.centerY()
            + boundsTodayAct.height() / 2, mTextPaint);
  }

  /**
   * Display UI
   */
  public void startUI() {
    startAnimation(animation);
  }

  /**
   * Dip transformation
   */
  public static int dip2px(Context context, float dipValue) {
    final float scale = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before truncating rounds to the nearest pixel for positive values. For example,
    // 1.5dp at density 2 is 3.0 + 0.5, which truncates to 3.
    return (int) (dipValue * scale + 0.5f);
  }

  private DecelerateInterpolator interpolator;

  /**
   * @Title: setActivityBrokenLineAndShow
   * @Description: Line generation and display
   * @param sports
   * @return void
   */
  public void setActivityBrokenLineAndShow(ArrayList<HashMap<String, String>> sports) {
    // A null or empty list returns early, so the previous tempData and the chart stay as they
    // were.
    if (sports == null || sports.size() == 0) {
      return;
    }
    int size = sports == null ? 0 : sports.size();
    tempData = new int[size];
    for (int i = 0; i < size; i++) {
      // Integer.parseInt throws NumberFormatException when an entry lacks "stepCount" or holds
      // non-numeric text.
      int stepCount = Integer.parseInt(sports.get(i).get("stepCount"));
      tempData[i] = stepCount;
    }
    int max = tempData[0];
    for (int i = 1; i < tempData.length; i++) {
      if (max < tempData[i]) {
        max = tempData[i];
      }
    }
    // If every count is 0, scale stays 0, all heights stay 0, and the points sit on the 10dp
    // offset line.
    double scale = 0.0;
    if (max != 0) {
      // Maps the largest count to 80dp. For example, at density 3 the max of 4000 becomes 240px,
      // so the scale is 0.06 and 2000 steps become 120px.
      scale = (float) ((dip2px(mContext, 80) * 1.0) / max);
    }
    for (int i = 0; i < tempData.length; i++) {
      if (tempData[i] != 0) {
        tempData[i] = (int) (tempData[i] * scale);
      }
    }
    startAnimation(animation);
  }

  public void setTime(String mtime) {
    mTime = mtime;
    // Also writes the static DateUtils.mTime, so the value is shared with every other user of
    // DateUtils.
    DateUtils.mTime = mTime;
  }

  public void cleanView() {
    // Only the flag set here stops drawing; System.gc is just a request to the runtime.
    clean = true;
    System.gc();
  }

  public void setTimeDate(ArrayList<HashMap<String, String>> sports, int type) {
    // mType is set after the animation has been started, but onDraw reads it when each frame
    // draws, so the new label mode still applies.
    setActivityBrokenLineAndShow(sports);
    mType = type;
  }

}
