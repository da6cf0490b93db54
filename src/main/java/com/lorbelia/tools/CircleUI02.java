/*
 * Renders a square progress ring: a green arc over a grey full circle, a health title above the
 * centre, and a count with a grade unit below it. setSweepAngle fixes the arc's goal, and setText
 * supplies the number and starts a two-second ease-in-out BarAnimation. On each frame the
 * animation scales both goals by its progress and posts a redraw, so onDraw only paints the
 * current state. onMeasure forces the view square and places the ring's bounding rectangle, which
 * onDraw also uses to centre all the text.
 */
package com.lorbelia.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.lorbelia.R;

public class CircleUI02 extends View {

	// 圆环粗细
	private float circleStrokeWidth;

	// 外加上正常环的粗细
	private float pressExtraStrokeWidth;

	private Paint mColorWheelPaint;// 绘制圆环的画笔

	/**
	 * Right and bottom edge of the ring rectangle in pixels, recomputed on each measure pass.
	 */
	private float mColorWheelRadius;// 圆环矩形的右下边界

	private RectF mColorWheelRectangle = new RectF();// 圆环的矩形区域

	private Context mContext;

	private Paint mDefaultWheelPaint;

	BarAnimation anim;

	private String mText; // 绘制的文本
	private float mSweepAngle;
	/**
	 * Arc angle actually drawn, moving from 0 toward mSweepAngle as the animation runs.
	 */
	private float mSweepAnglePer;
	/**
	 * Integer drawn under the title, rebuilt from mText on every animation frame.
	 */
	private int mCount;

	private Paint textPaint; // 绘制text的画笔

	private Paint textPaintA; // 绘制text的画笔

	private Paint textPaintB; // 绘制text的画笔

	/**
	 * Pixel sizes for the score, its unit and the title, converted from 11, 8 and 14 dp.
	 */
	private int mTextSize;
	private int mTextSizeA;
	private int mTextSizeB;

	public CircleUI02(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CircleUI02(Context context) {
		super(context);
		init(context);
	}

	public CircleUI02(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {

		this.mContext = context;

		circleStrokeWidth = dip2px(getContext(), 10);
		pressExtraStrokeWidth = dip2px(getContext(), 2);

		mTextSize = dip2px(getContext(), 11);
		mTextSizeA = dip2px(getContext(), 8);
		mTextSizeB = dip2px(getContext(), 14);
		// 初始化绘制进度圆环的画笔
		mColorWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mColorWheelPaint.setColor(0xff0dbd73);
		mColorWheelPaint.setStyle(Paint.Style.STROKE);
		mColorWheelPaint.setStrokeWidth(circleStrokeWidth);
		// A round cap rounds both ends of the progress arc; the closed grey ring needs no cap.
		mColorWheelPaint.setStrokeCap(Cap.ROUND);

		// 初始化绘制默认圆环的画笔
		mDefaultWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mDefaultWheelPaint.setColor(0xffd5d5d5);
		mDefaultWheelPaint.setStyle(Paint.Style.STROKE);
		mDefaultWheelPaint.setStrokeWidth(circleStrokeWidth);

		// 初始化绘制text的画笔
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		textPaint.setColor(0xff747474);
		textPaint.setStyle(Style.FILL_AND_STROKE);
		textPaint.setTextAlign(Align.LEFT);
		textPaint.setTextSize(mTextSize);

		// 初始化绘制text的画笔
		textPaintA = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		textPaintA.setColor(0xff747474);
		textPaintA.setStyle(Style.FILL_AND_STROKE);
		textPaintA.setTextAlign(Align.LEFT);
		textPaintA.setTextSize(mTextSizeA);

		// 初始化绘制text的画笔
		textPaintB = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		textPaintB.setColor(0xff747474);
		textPaintB.setStyle(Style.FILL_AND_STROKE);
		textPaintB.setTextAlign(Align.LEFT);
		textPaintB.setTextSize(mTextSizeB);

		mText = "0";
		// A zero default lets startCustomAnimation run before any setText without a parse failure.
		mSweepAngle = 0;

		AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

		anim = new BarAnimation();
		anim.setDuration(2000);
		anim.setInterpolator(interpolator);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The grey ring runs the full 360 degrees from the top; the green arc is drawn afterwards
		// so it lies on top.
		canvas.drawArc(mColorWheelRectangle, -90, 360, false, mDefaultWheelPaint); // 绘制默认的圆环;

		canvas.drawArc(mColorWheelRectangle, -90, mSweepAnglePer, false,
				mColorWheelPaint); // 绘制进度圆环;

		Rect bounds = new Rect();
		Rect boundsA = new Rect();
		Rect boundsB = new Rect();

		String textstr = "" + mCount;

		String gradeText = getResources().getString(R.string.grades);
		String healthText = getResources().getString(R.string.health);

		textPaint.getTextBounds(textstr, 0, textstr.length(), bounds);
		textPaintA.getTextBounds(gradeText, 0, gradeText.length(), boundsA);
		textPaintB.getTextBounds(healthText, 0, healthText.length(), boundsB);

		float yOffsetA = dip2px(mContext, 5);

		float yOffsetB = dip2px(mContext, 15);

		// Half the width of score plus unit, so the pair is centred together. With a score 24 wide
		// and a unit 8 wide this is 16: the score starts at cx-16 and the unit at cx+8.
		float mComSpaceX = (textPaint.measureText(textstr) + textPaintA
				.measureText(gradeText)) / 2;
		
		canvas.drawText(
				"" + textstr,
				mColorWheelRectangle.centerX() - mComSpaceX,
				mColorWheelRectangle.centerY() + yOffsetB, textPaint); // 绘制分数
		
		canvas.drawText(gradeText, mColorWheelRectangle.centerX()
				+ textPaint.measureText(textstr) - mComSpaceX,
				mColorWheelRectangle.centerY() + yOffsetB, textPaintA); // 绘制分数单位
		
		// The title paint is left-aligned, so subtracting half the measured width centres it.
		canvas.drawText(healthText,
				mColorWheelRectangle.centerX()
						- (textPaintB.measureText(healthText) / 2),
				mColorWheelRectangle.centerY() - yOffsetA, textPaintB); // 绘制标题

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getDefaultSize(getSuggestedMinimumHeight(),
				heightMeasureSpec);
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int min = Math.min(width, height);// 获取View最小边的长度
		// Both sides take the smaller measured side, keeping the ring circular.
		setMeasuredDimension(min, min);// 强制改View为以最小边为长度的正方形

		// Example: min 200 at density 2 gives stroke 20 plus extra 4, so the rectangle spans 24 to
		// 176; the stroke's outer half reaches 14, leaving 14px of margin.
		mColorWheelRadius = min - circleStrokeWidth - pressExtraStrokeWidth;// 圆环矩形的右下边界

		mColorWheelRectangle.set(circleStrokeWidth + pressExtraStrokeWidth,
				circleStrokeWidth + pressExtraStrokeWidth, mColorWheelRadius,
				mColorWheelRadius);// 计算绘制圆环的矩形区域
	}

	/**
	 * Replaces the number to count toward and restarts the animation from zero; the arc goal is
	 * unchanged.
	 */
	public void setText(String text) {

		mText = text;

		this.startAnimation(anim);
	}

	/**
	 * Replays the count-up from zero with the text and angle already set.
	 */
	public void startCustomAnimation() {

		this.startAnimation(anim);
	}

	public class BarAnimation extends Animation {

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// Example: target 360 and text "60" at interpolatedTime 0.25 give 90 degrees and a
			// count of 15.
			if (interpolatedTime < 1.0f) {

				mSweepAnglePer = mSweepAngle * interpolatedTime;

				// The count climbs from 0 by scaling the parsed text with progress and truncating.
				// Any non-numeric text throws here.
				mCount = (int) (Float.parseFloat(mText) * interpolatedTime);

			} else {

				// The last frame snaps to the exact targets, so rounding down during the climb
				// never leaves the ring or the score below its goal; a decimal score is truncated
				// as during the climb.
				mSweepAnglePer = mSweepAngle;
				mCount = (int) Float.parseFloat(mText);

			}
			// Queues a redraw on the UI thread so onDraw paints the values set above.
			postInvalidate();
		}
	}

	/**
	 * Only stores the goal; frames read it while running, so set it before starting the animation.
	 */
	public void setSweepAngle(float sweepAngle) {

		mSweepAngle = sweepAngle;

	}

	/**
	 * Rounds to the nearest pixel: 2dp at density 1.5 is 3.0, which becomes 3.5 and truncates to
	 * 3.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Judges the goal angle, not the animated one; more than half the ring (over 180 degrees) is
	 * met, and exactly 180 is not.
	 */
	public boolean isTargetMet() {
		return mSweepAngle > 180;
	}
}
