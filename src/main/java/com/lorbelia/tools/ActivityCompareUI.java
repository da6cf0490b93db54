/*
 * Draws a card that compares today's and yesterday's step counts as two filled, smoothed curves
 * over a 0 to 24 axis, with a title and a colored legend. setSportdataAndShow sums "stepCount"
 * entries into 49 buckets by "offSet", scales both series by one shared maximum and starts a
 * 1.5-second animation. Each animation frame turns the scaled values into y coordinates in dataTA
 * and dataTB, sets isStart and posts a redraw. onDraw paints the card, the legend and the axis
 * labels. Once isStart is set, it builds points from dataTA and dataTB and turns them into cubic
 * paths with getPointCurvePath. After cleanView, onDraw draws nothing.
 */
package com.lorbelia.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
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
 * Compare UI: displays today's and yesterday's step counts as curve charts
 */
public class ActivityCompareUI extends View {

  private Paint mPaint, mQuadPaintA, mQuadPaintB, mTextPaint; // Brush

  private Path mQuadPathA, mQuadPathB; // Path

  private RectF mRectA, mTextRectA, mTextRectB; // Rectangular

  private UIAnimation animation; // Display animation

  private int radios; // Fillet radius

  private int lineWidth; // Curve width

  private int whiteColor; // White Fillet

  private int orangeColor;

  private int grayColor; // Line and text color

  private int grayColorBg;

  private Context mContext;

  private ArrayList<Point> pointA = new ArrayList<Point>(); // Collection of calibration points

  private ArrayList<Point> pointB = new ArrayList<Point>(); // Collection of calibration points

  private float columnWidth; // Column width

  /**
   * Set in onMeasure to the height minus 3 * radios, the same y as the baseline drawn in onDraw,
   * so a zero value sits at the axis.
   */
  private float heightT; // Display maximum height

  private int mTextRectHeightTitle;

  private int[] dataA;

  /**
   * dataA and dataB hold scaled pixel heights for today and yesterday. Each of the 49 buckets
   * covers two consecutive offSet values.
   */
  private int[] dataB; // Every half an hour in the storage of data

  private int[] dataTA;

  /**
   * dataTA and dataTB are the y coordinates currently drawn; only the animation writes them.
   */
  private int[] dataTB; // Every half an hour in the storage of data

  /**
   * Stays false until the first animation frame, so no curves are drawn before setSportdataAndShow
   * or startUI runs.
   */
  private boolean isStart = false;

  private boolean clean = false;

  public ActivityCompareUI(Context context) {
    super(context);
    init(context);
  }

  public ActivityCompareUI(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public ActivityCompareUI(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  private void init(Context context) {
    clean = false;
    mContext = context;
    radios = dip2px(mContext, 10);
    lineWidth = dip2px(mContext, 1.5f);
    whiteColor = 0xffe9e9e9;
    orangeColor = 0xfff1662f;
    grayColor = 0xff656565;
    grayColorBg = 0xffc0c0c0;
    mTextRectHeightTitle = dip2px(mContext, 55);
    mPaint = new Paint();
    mPaint.setAntiAlias(true);
    mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    mTextPaint = new Paint();
    mTextPaint.setAntiAlias(true);
    mTextPaint.setStyle(Paint.Style.FILL);
    mTextPaint.setStrokeWidth(lineWidth);
    mQuadPaintA = new Paint();
    mQuadPathA = new Path();
    mQuadPaintA.setAntiAlias(true);
    mQuadPaintA.setStyle(Paint.Style.FILL);
    mQuadPaintB = new Paint();
    mQuadPathB = new Path();
    mQuadPaintB.setAntiAlias(true);
    mQuadPaintB.setStyle(Paint.Style.FILL);
    animation = new UIAnimation();
    animation.setDuration(1500);
    // Fixed at 49 entries because the animation and onDraw loop over exactly 49 indices.
    dataA = new int[49];
    dataB = new int[49];
    dataTA = new int[49];
    dataTB = new int[49];
  }

  public class UIAnimation extends Animation {
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
      super.applyTransformation(interpolatedTime, t);
      if (interpolatedTime < 1.f) {
        for (int i = 0; i < 49; i++) {
          // Height grows linearly with the interpolated time from the baseline. The extra 1dp
          // lifts the curve just above the baseline stroke. For example, heightT 510, a value of
          // 240 and time 0.5 give 510 - 120 - 3 = 387 at density 3.
          dataTA[i] =
                  (int) (heightT - dataA[i] * interpolatedTime - dip2px(mContext, 1));
          dataTB[i] =
                  (int) (heightT - dataB[i] * interpolatedTime - dip2px(mContext, 1));
        }
        postInvalidate();
        isStart = true;
      }
    }
  }

  /**
   * To determine the size of the View
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
    int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
    setMeasuredDimension(width, height);
    heightT = height - radios * 3;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (!clean) {
      mPaint.setColor(whiteColor);
      // The full card and the two title halves are redrawn in whiteColor on every frame.
      mRectA = new RectF(0, 0, getWidth(), getHeight());
      canvas.drawRoundRect(mRectA, radios, radios, mPaint);
      mTextRectA = new RectF(0, 0, getWidth() / 2, mTextRectHeightTitle);
      mTextRectB = new RectF(getWidth() / 2, 0, getWidth(), mTextRectHeightTitle);
      canvas.drawRoundRect(mTextRectA, radios, radios, mPaint);
      canvas.drawRoundRect(mTextRectB, radios, radios, mPaint);
      mTextPaint.setColor(grayColor);
      mTextPaint.setTextAlign(Paint.Align.LEFT);
      mTextPaint.setTextSize(dip2px(mContext, 16));
      Rect boundsTodayAct = new Rect();
      String todayAct =
              this.mContext.getResources().getString(R.string.DateContrast);
      mTextPaint.getTextBounds(todayAct, 0, todayAct.length(), boundsTodayAct);
      // Adding half the text height to the centerY of the left title band centers the title
      // vertically.
      canvas.drawText(todayAct, dip2px(mContext, radios / 2), mTextRectA.centerY()
              + boundsTodayAct.height() / 2, mTextPaint);
      mTextPaint.setTextSize(dip2px(mContext, 12));
      Rect boundsYdStr = new Rect();
      String ydStr = this.mContext.getResources().getString(R.string.Yesterday);
      mTextPaint.getTextBounds(ydStr, 0, ydStr.length(), boundsYdStr);
      // The legend is laid out from the right edge leftwards: the Yesterday text, then a gray dot,
      // then the Today text, then an orange dot. Each "FromRight" value is the running distance
      // from the right edge.
      float yesterdayFromRight = mTextPaint.measureText(ydStr) + dip2px(mContext, radios / 2);
      canvas.drawText(ydStr, getWidth() - yesterdayFromRight,
              mTextRectB.centerY() + boundsYdStr.height() / 2, mTextPaint);
      mPaint.setColor(grayColor);
      mPaint.setAlpha(200);
      float grayDotFromRight = yesterdayFromRight + dip2px(mContext, 20);
      // The gray dot is centered 10dp left of where the Yesterday text begins, because width -
      // (yesterdayFromRight + 20dp) + 10dp equals width - yesterdayFromRight - 10dp.
      float cX = getWidth() - grayDotFromRight + dip2px(mContext, 10);
      float cY = mTextRectB.centerY();
      canvas.drawCircle(cX, cY, dip2px(mContext, 6), mPaint);
      Rect bounds_today_str = new Rect();
      String todayStr = this.mContext.getResources().getString(R.string.Today);
      mTextPaint.getTextBounds(todayStr, 0, todayStr.length(), bounds_today_str);
      float todayFromRight = mTextPaint.measureText(todayStr) + grayDotFromRight + dip2px(mContext, 5);
      canvas.drawText(todayStr, getWidth() - todayFromRight,
              mTextRectB.centerY() + bounds_today_str.height() / 2, mTextPaint);
      mPaint.setColor(orangeColor);
      mPaint.setAlpha(200);
      float orangeDotFromRight = todayFromRight + dip2px(mContext, 20);
      float cX1 = getWidth() - orangeDotFromRight + dip2px(mContext, 10);
      float cY1 = mTextRectB.centerY();
      canvas.drawCircle(cX1, cY1, dip2px(mContext, 6), mPaint);
      int lineLen = getWidth() - radios * 2;
      // The axis has 97 slots, indices 0 to 96. Because of integer division, deviationX adds half
      // the leftover so the axis is centered. For example, lineLen 940 gives columnWidth 9, and
      // deviationX is radios + (940 - 873) / 2 = radios + 33.5.
      columnWidth = lineLen / 97;
      mTextPaint.setTextAlign(Paint.Align.LEFT);
      mTextPaint.setColor(grayColorBg);
      mTextPaint.setTextSize(dip2px(mContext, 13));
      float deviationX = radios + (lineLen - 97 * columnWidth) / 2;
      float deviationY = (float) (1.5 * radios);
      mPaint.setColor(grayColor);
      mTextPaint.setColor(grayColor);
      mPaint.setStrokeWidth(lineWidth);
      canvas.drawLine(radios, getHeight() - radios * 3, getWidth() - radios, getHeight() - radios
              * 3, mPaint);
      // Only indices 0, 24, 48, 72 and 96 get a label, reading 0, 6, 12, 18 and 24. Each label is
      // centered on its slot by subtracting half its measured width.
      for (int i = 0; i < 97; i++) {
        if (i == 0) {
          Rect bounds_num = new Rect();
          String textStr = 0 + "";
          mTextPaint.getTextBounds(textStr, 0, textStr.length(), bounds_num);
          float x = deviationX - mTextPaint.measureText(textStr) / 2 + i * columnWidth;
          float y = getHeight() - deviationY + bounds_num.height() / 2;
          canvas.drawText(textStr, x, y, mTextPaint);
        }
        if (i == 24) {
          Rect bounds_num = new Rect();
          String textStr = 6 + "";
          mTextPaint.getTextBounds(textStr, 0, textStr.length(), bounds_num);
          float x = deviationX - mTextPaint.measureText(textStr) / 2 + i * columnWidth;
          float y = getHeight() - deviationY + bounds_num.height() / 2;
          canvas.drawText(textStr, x, y, mTextPaint);
        }
        if (i == 48) {
          Rect bounds_num = new Rect();
          String textStr = 12 + "";
          mTextPaint.getTextBounds(textStr, 0, textStr.length(), bounds_num);
          float x = deviationX - mTextPaint.measureText(textStr) / 2 + i * columnWidth;
          float y = getHeight() - deviationY + bounds_num.height() / 2;
          canvas.drawText(textStr, x, y, mTextPaint);
        }
        if (i == 72) {
          Rect bounds_num = new Rect();
          String textStr = 18 + "";
          mTextPaint.getTextBounds(textStr, 0, textStr.length(), bounds_num);
          float x = deviationX - mTextPaint.measureText(textStr) / 2 + i * columnWidth;
          float y = getHeight() - deviationY + bounds_num.height() / 2;
          canvas.drawText(textStr, x, y, mTextPaint);
        }
        if (i == 96) {
          Rect bounds_num = new Rect();
          String textStr = 24 + "";
          mTextPaint.getTextBounds(textStr, 0, textStr.length(), bounds_num);
          float x = deviationX - mTextPaint.measureText(textStr) / 2 + i * columnWidth;
          float y = getHeight() - deviationY + bounds_num.height() / 2;
          canvas.drawText(textStr, x, y, mTextPaint);
        }
      }
      mQuadPaintA.setColor(orangeColor);
      mQuadPaintA.setAlpha(150);
      mQuadPaintB.setColor(grayColor);
      mQuadPaintB.setAlpha(100);
      // The points sit every two slots, so the 49 values span slots 0 to 96 and line up under the
      // axis labels.
      if (isStart) {
        for (int i = 0; i < 49; i++) {
          pointA.add(new Point(i * 2 * columnWidth + deviationX, dataTA[i]));
        }
        mQuadPathA = getPointCurvePath(pointA);
        canvas.drawPath(mQuadPathA, mQuadPaintA);
        // Cleared after each use so the lists do not grow across frames.
        pointA.clear();
      }
      if (isStart) {
        for (int i = 0; i < 49; i++) {
          pointB.add(new Point(i * 2 * columnWidth + deviationX, dataTB[i]));
        }
        mQuadPathB = getPointCurvePath(pointB);
        canvas.drawPath(mQuadPathB, mQuadPaintB);
        pointB.clear();
      }
    }
  }

  /**
   * Dip transformation
   */
  public static int dip2px(Context context, float dipValue) {
    final float scale = context.getResources().getDisplayMetrics().density;
    return (int) (dipValue * scale + 0.5f);
  }

  /**
   * 获取曲线点路径
   */
  private Path getPointCurvePath(List<Point> mPathPonits) {
    // The control points are reused for every segment; only their coordinates change.
    Point p3 = new Point(); // 起点一侧的控制点
    Point p4 = new Point(); // 终点一侧的控制点
    Path path = new Path();
    // A null or empty list gives an empty path, which draws nothing.
    if (mPathPonits == null || mPathPonits.size() == 0) {
      return path;
    }
    Point firstPoint = mPathPonits.get(0);
    path.moveTo(firstPoint.x, firstPoint.y);
    for (int i = 0; i < mPathPonits.size() - 1; i++) {
      // 起点
      Point startp = mPathPonits.get(i);
      // 终点
      Point endPointF = mPathPonits.get(i + 1);
      // 中点
      int middleX = (int) (startp.getX() + endPointF.getX()) / 2;
      int middleY = (int) (startp.getY() + endPointF.getY()) / 2;
      // Both control points take the segment's middle x, and each keeps its own end's y. The curve
      // therefore leaves and enters every data point horizontally and forms a smooth S between
      // levels. For example, from (0, 100) to (20, 40) the controls are (10, 100) and (10, 40).
      p3.y = startp.y;
      p3.x = middleX;
      p4.y = endPointF.y;
      p4.x = middleX;
      // The path is left open. Filling it closes it from the last point back to the first, and
      // both of those sit at the baseline, so the filled area lies between the curve and the axis.
      path.cubicTo(p3.x, p3.y, p4.x, p4.y, endPointF.x, endPointF.y);
    }
    return path;
  }

  /**
   * 显示曲线图形
   */
  public void startUI() {
    startAnimation(animation);
  }

  /**
   * 设置数据并显示
   */
  public void setSportdataAndShow(ArrayList<HashMap<String, String>> sportsdataToday,
                                  ArrayList<HashMap<String, String>> sportsdataYesterday) {
    // Either list being null aborts with the previous data and curves kept; an empty list is
    // accepted and leaves its curve flat.
    if (sportsdataToday == null || sportsdataYesterday == null) {
      return;
    }
    // Both curves start from zero, so an empty list leaves its curve flat.
    dataA = new int[49];
    dataB = new int[49];
    dataA[0] = 0;
    dataB[0] = 0;
    if (sportsdataToday.size() > 0) {
      for (int i = 0; i < sportsdataToday.size(); i++) {
        int stepCount = Integer.parseInt(sportsdataToday.get(i).get("stepCount"));
        int offSet = Integer.parseInt(sportsdataToday.get(i).get("offSet"));
        // offSet values above 96 are skipped. Two offsets share each bucket, for example offsets
        // 10 and 11 both add into bucket 5.
        if (offSet > 96) {
          continue;
        }
        // Bucket 0, which takes offsets 0 and 1, is kept at 0 so each curve starts on the
        // baseline.
        if (offSet / 2 == 0) {
          dataA[offSet / 2] = 0;
        } else {
          dataA[offSet / 2] = dataA[offSet / 2] + stepCount;
        }
      }
    }
    if (sportsdataYesterday.size() > 0) {
      for (int i = 0; i < sportsdataYesterday.size(); i++) {
        int stepCount = Integer.parseInt(sportsdataYesterday.get(i).get("stepCount"));
        int offSet = Integer.parseInt(sportsdataYesterday.get(i).get("offSet"));
        if (offSet > 96) {
          continue;
        }
        if (offSet / 2 == 0) {
          dataB[offSet / 2] = 0;
        } else {
          dataB[offSet / 2] = dataB[offSet / 2] + stepCount;
        }
      }
    }
    // The last bucket is forced to 0 as well, so both curves end on the baseline and the filled
    // shape closes along the axis.
    dataA[48] = 0;
    dataB[48] = 0;
    int maxa = dataA[0];
    int maxb = dataB[0];
    for (int i = 1; i < 49; i++) {
      if (maxa < dataA[i]) {
        maxa = dataA[i];
      }
      if (maxb < dataB[i]) {
        maxb = dataB[i];
      }
    }
    double scale = 0.0;
    // Both series use the larger of the two maxima, so the two curves stay comparable. For
    // example, maxima of 3000 and 6000 at density 3 give scale 240 / 6000 = 0.04, and 3000 steps
    // become 120px.
    maxa = maxa < maxb ? maxb : maxa;
    // When both series are all zeros, scale stays 0 and both curves lie flat on the baseline.
    if (maxa != 0) {
      scale = (float) ((dip2px(mContext, 80) * 1.0) / maxa);
    }
    for (int i = 0; i < 49; i++) {
      if (dataA[i] != 0) {
        dataA[i] = (int) (dataA[i] * scale);
      }
      if (dataB[i] != 0) {
        dataB[i] = (int) (dataB[i] * scale);
      }
    }
    startAnimation(animation);
  }

  public void cleanView() {
    // Only the flag set here stops drawing; System.gc is just a request to the runtime.
    clean = true;
    System.gc();
  }

}
