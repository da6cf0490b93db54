/*
 * Draws a square ring gauge for a duration: a grey full circle, a colored arc sweeping clockwise
 * from the top, and a centered label above an "Xh Ym" value. setTime computes total minutes and a
 * target angle, then starts BarAnimation. The animation's applyTransformation interpolates both
 * values by the eased fraction and posts a redraw. onDraw only reads the interpolated fields, and
 * the arc rectangle it needs is set in onMeasure.
 */
package com.lorbelia.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.lorbelia.R;

public class CircleUI04 extends View {
	//睡眠时长
	private Context mContext;
	private Paint mColorWheelPaint;
	private Paint mDefaultWheelPaint;
	private Paint textPaint;
    private Paint textPaintA;
    private Paint textPaintB;
	private float mColorWheelRadius;
	private float circleStrokeWidth;
	private float pressExtraStrokeWidth;
    private RectF mColorWheelRectangle = new RectF();
    /**
     * Target angle in degrees, written by setSweepAngle.
     */
    private float mSweepAngle;
    /**
     * Angle drawn in the current frame; BarAnimation raises it from 0 to mSweepAngle.
     */
    private float mSweepAnglePer;
    /**
     * Minutes given to setTime; isTargetMet compares this, not the animated count.
     */
    private int allTime;
    private int mTextSize;//正文字体大小
    private int mTextSizeA;//正文字体大小
    private int mTextSizeB;//正文字体大小
    private int hour;
    private int min;
    /**
     * Reused by setTime and startCustomAnimation, so each start redraws the arc growing from zero.
     */
    BarAnimation anim;
    /**
     * Fractional minutes currently shown, moving toward allTime during the animation.
     */
    private double allTimeTemp;

	/**
	 * Each constructor calls init itself rather than chaining to another constructor.
	 */
	public CircleUI04(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context);
	}
	
	public CircleUI04(Context context) {
		super(context);
		init(context);
	}
	
	public CircleUI04(Context context,AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * Converts the dp sizes to pixels with dip2px and builds the five paints and the animation.
	 */
	private void init(Context context) {
		this.mContext = context;
		//圆圈的宽带
		circleStrokeWidth = dip2px(getContext(),10);//strokeWidth
		//多余的宽带
		pressExtraStrokeWidth = dip2px(getContext(),2);
		//正文字体
		mTextSize = dip2px(getContext(),11);
		mTextSizeA = dip2px(getContext(),11);
		mTextSizeB = dip2px(getContext(),14);
		
		//初始化画笔
		mColorWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mColorWheelPaint.setColor(0xFF21A5E9);
		mColorWheelPaint.setStyle(Paint.Style.STROKE);
		mColorWheelPaint.setStrokeWidth(circleStrokeWidth);
		// Only the colored arc gets round ends; the grey ring uses the default cap.
		mColorWheelPaint.setStrokeCap(Paint.Cap.ROUND); //设置线端为圆形  
		mDefaultWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mDefaultWheelPaint.setColor(0xFFD5D5D5);
		mDefaultWheelPaint.setStyle(Paint.Style.STROKE);
		mDefaultWheelPaint.setStrokeWidth(circleStrokeWidth);
		//正文
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);  
        textPaint.setColor(0xFF747474);  
        textPaint.setStyle(Style.FILL_AND_STROKE);  
        textPaint.setTextAlign(Align.LEFT); 
        textPaint.setTextSize(mTextSize); 
        //提示
        textPaintA = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);  
        textPaintA.setColor(0xFF747474);  
        textPaintA.setStyle(Style.FILL_AND_STROKE);  
        textPaintA.setTextAlign(Align.LEFT); 
        textPaintA.setTextSize(mTextSizeA); 
        
        textPaintB = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);  
        textPaintB.setColor(0xFF747474);  
        textPaintB.setStyle(Style.FILL_AND_STROKE);  
        textPaintB.setTextAlign(Align.LEFT); 
        textPaintB.setTextSize(mTextSizeB); 
        
		//设置默认显示的角度
		mSweepAngle = 0;
		// Two-second animation with accelerate-decelerate easing.
		AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
		anim = new BarAnimation();
		anim.setDuration(2000);
		anim.setInterpolator(interpolator);
	}
	
	/**
	 * The grey arc always covers 360 degrees from -90 (the top), and the colored arc is painted
	 * over it with the animated sweep.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draw the default wheel
		canvas.drawArc(mColorWheelRectangle, -90, 360, false,
				mDefaultWheelPaint);
		// Draw the color wheel.
		canvas.drawArc(mColorWheelRectangle, -90, mSweepAnglePer, false,
				mColorWheelPaint);
		 Rect bounds = new Rect();
		 Rect boundsB = new Rect();
		 //中间文字
		 hour = (int) (allTimeTemp/60);
		 min = (int) (allTimeTemp%60);
		 String textstr  = hour + "h" + " " + min + "m";
		 String label = getResources().getString(R.string.sleepDuration);
		 textPaint.getTextBounds(textstr, 0, textstr.length(), bounds); 
		 textPaintB.getTextBounds(label, 0, label.length(), boundsB);
		 float yOffsetA=dip2px(mContext, 5);
		 float yOffsetB=dip2px(mContext, 15);
		 // The x coordinate centers each string using measureText, because the paints align left.
		 // The value sits 15 dp below center and the label 5 dp above it.
		 canvas.drawText(""+textstr,  
				 mColorWheelRectangle.centerX() - textPaint.measureText(textstr) / 2, 
				 mColorWheelRectangle.centerY() + yOffsetB,  
				textPaint);//文字居中
		 canvas.drawText(label,  
				 mColorWheelRectangle.centerX() - textPaintB.measureText(label) / 2, 
				 mColorWheelRectangle.centerY() - yOffsetA, 
				 textPaintB);//文字居中

	}
	
    /**
     * Forces a square of the shorter side, with the arc box inset by stroke plus extra width. At
     * density 3 (stroke 30, extra 6) and side 600, the box is 36..564.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {   
        int height = getDefaultSize(getSuggestedMinimumHeight(),
                heightMeasureSpec);   
        int width = getDefaultSize(getSuggestedMinimumWidth(),
                widthMeasureSpec);   
        int min = Math.min(width, height);//獲取View的短边   
        setMeasuredDimension(min, min);//强制改View为以最短边为长度的正方形   
        // Used only as the right and bottom coordinate of the box.
        mColorWheelRadius = min - circleStrokeWidth - pressExtraStrokeWidth;   
        mColorWheelRectangle.set(circleStrokeWidth + pressExtraStrokeWidth, circleStrokeWidth  + pressExtraStrokeWidth, mColorWheelRadius,  mColorWheelRadius);  
       }  
	
	/**
	 * 开始动画
	 */
	public void startCustomAnimation() {
        startAnimation(anim);
    }

	public class BarAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            if (interpolatedTime < 1.0f) { 
            	mSweepAnglePer = mSweepAngle * interpolatedTime;
            	allTimeTemp = allTime * interpolatedTime;
            } else {
            	mSweepAnglePer = mSweepAngle;
            	allTimeTemp = allTime;
            }
            postInvalidate();
        }
    }
	/**
	 * 设置时间角度
	 * @param hour 小时
	 * @param min 分钟
	 */
	public void setTime(int hour, int min) {
		// A day of 1440 minutes maps to a full circle. For example, 8h is 480, 48000/1440 = 33 by
		// integer division, and 33 × 3.6 = 118.8 gives 118 degrees. Above 1440 the arc is set to
		// 360.
		allTime = hour*60+min;
		int num = 1440;
		if(allTime>num)
			setSweepAngle(360);
		else{
			double	timePer = allTime*100/num;
			setSweepAngle((int)(timePer*3.6));
		}
		// The animation starts here, so the new values appear without a separate start call.
		startAnimation(anim);
	}

	public void setSweepAngle(float mAngle) {
		this.mSweepAngle = mAngle;
		
	}
	/**
	 * dip()转换为px
	 */  
	public static int dip2px(Context context, float dipValue) {  
	    final float scale = context.getResources().getDisplayMetrics().density;  
	    return (int) (dipValue * scale + 0.5f);  
	} 	
	
	/**
	 * 获得是否达到睡眠时间，超过10小时
	 * @return
	 */
	public boolean isTargetMet(){
		// Strictly over 600 minutes, so exactly 10h returns false.
		if(allTime>600)
			return true;
		else
			return false;
	}
	
}
