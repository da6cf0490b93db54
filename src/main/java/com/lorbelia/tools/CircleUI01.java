/*
 * Draws a square, animated score ring: a grey full circle with a red arc over it that sweeps
 * clockwise from twelve o'clock, a title just above the centre, and a number with a unit just
 * below it. Callers set the target angle with setSweepAngle, then start the run with setText or
 * startCustomAnimation. The two-second ease-in-out BarAnimation scales both the arc and the shown
 * number up from zero on each frame, then requests a redraw. onMeasure fills the ring rectangle
 * that onDraw reads, so drawing relies on a measure pass having run first.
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

public class CircleUI01 extends View{
	
	//圆环粗细
	private float circleStrokeWidth;
	
	//外加上正常环的粗细
	private float pressExtraStrokeWidth;
	
	private Paint     mColorWheelPaint;// 绘制圆环的画笔
	private RectF     mColorWheelRectangle = new RectF();// 圆环的矩形区域

	private Context mContext;
	
	private Paint mDefaultWheelPaint;
	
	BarAnimation anim;
	
	private String mText;                            // 绘制的文本
	/**
	 * Target arc angle in degrees, set by setSweepAngle; 360 closes the ring.
	 */
	private float  mSweepAngle;
	/**
	 * Arc angle for the current frame, moving from 0 toward mSweepAngle while the animation runs.
	 */
	private float  mSweepAnglePer;
	/**
	 * Whole number drawn for the current frame, derived from mText by the animation.
	 */
	private int mCount;
	
	private Paint textPaint;                    // 绘制text的画笔
	
	private Paint textPaintA;                    // 绘制text的画笔
	
	private Paint textPaintB;                    // 绘制text的画笔

	public CircleUI01(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public CircleUI01(Context context) {
		super(context);
		init(context);
	}
	
	public CircleUI01(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	private void init(Context context) {
		
		this.mContext = context;
		
		// dip2px rounds to whole pixels, so at density 2 these are 20 and 4.
		circleStrokeWidth = dip2px(getContext(), 10);
		pressExtraStrokeWidth = dip2px(getContext(), 2);
		
		int mTextSize = dip2px(getContext(), 11);
		int mTextSizeA = dip2px(getContext(), 8);
		int mTextSizeB = dip2px(getContext(), 14);
		//初始化绘制进度圆环的画笔
		mColorWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mColorWheelPaint.setColor(0xffe25b5b);
		mColorWheelPaint.setStyle(Paint.Style.STROKE);
		mColorWheelPaint.setStrokeWidth(circleStrokeWidth);
		// Round caps give the progress arc rounded ends; the grey ring is a closed circle, so it
		// keeps the default cap.
		mColorWheelPaint.setStrokeCap(Cap.ROUND);
		
		//初始化绘制默认圆环的画笔
		mDefaultWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mDefaultWheelPaint.setColor(0xffd5d5d5);
		mDefaultWheelPaint.setStyle(Paint.Style.STROKE);
		mDefaultWheelPaint.setStrokeWidth(circleStrokeWidth);

		// 初始化绘制text的画笔
		textPaint = new Paint(
				Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		textPaint.setColor(0xff747474);
		textPaint.setStyle(Style.FILL_AND_STROKE);
		textPaint.setTextAlign(Align.LEFT);
		textPaint.setTextSize(mTextSize);
		
		// 初始化绘制text的画笔
		textPaintA = new Paint(
				Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		textPaintA.setColor(0xff747474);
		textPaintA.setStyle(Style.FILL_AND_STROKE);
		textPaintA.setTextAlign(Align.LEFT);
		textPaintA.setTextSize(mTextSizeA);
		
		// 初始化绘制text的画笔
		textPaintB = new Paint(
				Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		textPaintB.setColor(0xff747474);
		textPaintB.setStyle(Style.FILL_AND_STROKE);
		textPaintB.setTextAlign(Align.LEFT);
		textPaintB.setTextSize(mTextSizeB);
		
		// Starting at zero lets an animation run before setText without failing to parse.
		mText = "0";
		mSweepAngle = 0;
		
		AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
		
	    anim = new BarAnimation();
	    anim.setDuration(2000);
		anim.setInterpolator(interpolator);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		
		// Angle -90 is the top of the circle and sweeps run clockwise; useCenter false draws only
		// the stroked arc, not a filled wedge.
		canvas.drawArc(mColorWheelRectangle, -90, 360, false,
				mDefaultWheelPaint); // 绘制默认的圆环;
		
		canvas.drawArc(mColorWheelRectangle, -90, mSweepAnglePer, false,
				mColorWheelPaint); // 绘制进度圆环;
		
		Rect bounds = new Rect();
		Rect boundsA = new Rect();
		Rect boundsB = new Rect();
		
		String textstr = ""+mCount;
		
		String gradeText = getResources().getString(R.string.grades);
		String moodText = getResources().getString(R.string.mood);

		textPaint.getTextBounds(textstr, 0, textstr.length(), bounds);
		textPaintA.getTextBounds(gradeText, 0, gradeText.length(), boundsA);
		textPaintB.getTextBounds(moodText, 0, moodText.length(), boundsB);

		// The title baseline sits 5dp above the centre and the score baseline 15dp below it.
		float yOffsetA = dip2px(mContext, 5);

		float yOffsetB = dip2px(mContext, 15);

		// Half the combined width of score and unit; subtracting it from the centre centres the
		// pair. Example: widths 20 and 10 give 15, so the score starts at cx-15 and the unit at
		// cx+5, ending at cx+15.
		float mComSpaceX = (textPaint.measureText(textstr)+textPaintA.measureText(gradeText))/2;
		
		canvas.drawText(""+textstr, mColorWheelRectangle.centerX()
				- mComSpaceX, mColorWheelRectangle.centerY()
				+ yOffsetB, textPaint); // 绘制分数
		
		
		
		canvas.drawText(gradeText, mColorWheelRectangle.centerX()
				+ textPaint.measureText(textstr) - mComSpaceX, mColorWheelRectangle.centerY()
				+ yOffsetB, textPaintA); // 绘制分数单位

		// The paint is left-aligned, so half the title width is subtracted to centre it.
		canvas.drawText(moodText,
				mColorWheelRectangle.centerX() - (textPaintB.measureText(moodText) / 2),
				mColorWheelRectangle.centerY() - yOffsetA, textPaintB); // 绘制标题
		

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getDefaultSize(getSuggestedMinimumHeight(),
				heightMeasureSpec);
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int min = Math.min(width, height);// 获取View最小边的长度
		setMeasuredDimension(min, min);// 强制改View为以最小边为长度的正方形

		// Example: min 300 at density 3 (stroke 30, extra 6) gives a rectangle from 36 to 264;
		// half the stroke, 15px, spills outward, leaving 21px to the edge.
		float mColorWheelRadius = min - circleStrokeWidth - pressExtraStrokeWidth;// 圆环矩形的右下边界
		
		mColorWheelRectangle.set(circleStrokeWidth + pressExtraStrokeWidth,
				circleStrokeWidth + pressExtraStrokeWidth, mColorWheelRadius,
				mColorWheelRadius);// 计算绘制圆环的矩形区域
	}
	
	/**
	 * Stores the number to count up to and restarts the animation from zero; the arc angle comes
	 * only from setSweepAngle.
	 */
	public void setText(String text){
		
		mText = text;
		
		this.startAnimation(anim);
	}
	
	public void startCustomAnimation() { 
		
        this.startAnimation(anim);
    }
	
	public class BarAnimation extends Animation {


		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
				// Example: target 270 and text "80" give 135 degrees and a count of 40 when
				// interpolatedTime is 0.5.
				if (interpolatedTime < 1.0f) {

					mSweepAnglePer = mSweepAngle * interpolatedTime;
							
					// The cast truncates, so the count stays 0 until value times progress reaches
					// 1; non-numeric text throws here.
					mCount = (int)(Float.parseFloat(mText)*interpolatedTime);

				} else {
					
					mSweepAnglePer = mSweepAngle;
					// The last frame snaps to the exact targets; this parse needs whole-number
					// text such as "80".
					mCount = Integer.parseInt(mText);

				}
				// Schedules onDraw on the UI thread, so the frame just computed gets painted.
				postInvalidate();
		}
	}
	
	/**
	 * Only stores the target; each animation frame reads it, so set it before setText or
	 * startCustomAnimation.
	 */
	public void setSweepAngle(float sweepAngle){
		
		mSweepAngle = sweepAngle;
	
	}
	
	/**
	 * Adds 0.5 before truncating to round to the nearest pixel: 10dp at density 2.75 is 27.5,
	 * giving 28.
	 */
	public static int dip2px(Context context, float dipValue) { 
        final float scale = context.getResources().getDisplayMetrics().density; 
        return (int) (dipValue * scale + 0.5f); 
    } 
	
	/**
	 * Tests the target angle, not the animated one: over 180 degrees, half the ring, counts as
	 * met, and exactly 180 does not.
	 */
	public boolean isTargetMet(){
		return mSweepAngle>180;
	}
}
