/*
 * Animates a whiteColor panel, inset 10dp at the sides, whose bottom edge rises from 3 radios
 * above the view's bottom to the 55dp title row over 4000 ms at a decelerating pace. UIAnimation
 * turns the interpolated time into the height field and requests a redraw, and onDraw uses height
 * to place the panel's bottom edge; startUI starts the run.
 */
package com.lorbelia.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public class AnimationView extends View {

	private Context mContext;
	private Paint mPaint;
	private DecelerateInterpolator interpolator;
	private UIAnimation animation;
	private float height;
	private int radios;
	private int mTextRectHeightTitle;
	private int whiteColor;//白色
	private int orangeColor;//橘色
	private int grayColor;//灰色	
	private int grayColorBg;

	public AnimationView(Context context) {
		super(context);
		initUI(context);

	}
	public AnimationView(Context context,AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}
	public AnimationView(Context context,AttributeSet attrs,int defStyleAttr) {
		super(context, attrs,defStyleAttr);
		initUI(context);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		mPaint.setColor(whiteColor);
		// The bottom edge rises by height: with a view of 800 px, radios 30 and title 165, the
		// span is 545, so at time 0.5 height is 272.5 and the bottom sits at 437.5.
		RectF rectAll=new RectF(radios, mTextRectHeightTitle,getWidth()-radios, getHeight()-radios*3-height);
		canvas.drawRoundRect(rectAll, 0, 0, mPaint);
		mPaint.setColor(Color.TRANSPARENT);
		RectF rectF=new RectF(radios, getHeight()-radios*3-height, getWidth()-radios, getHeight()-radios*3);
		canvas.drawRoundRect(rectF, 0, 0, mPaint);

	}

	/**
	 * Converts the dp sizes to pixels once, then sets up the decelerating 4000 ms animation;
	 * radios and mTextRectHeightTitle must be set before it runs.
	 */
	private void initUI(Context context) {
		mContext=context;
		radios=dip2px(mContext, 10);
		mPaint=new Paint();
		mPaint.setStrokeWidth(5);
		mPaint.setAntiAlias(true);
		whiteColor=0xffe9e9e9;
		orangeColor=0xfff1662f;
		grayColor=0xff656565;
		grayColorBg=0xffc0c0c0;

		interpolator=new DecelerateInterpolator();
		mTextRectHeightTitle=dip2px(mContext, 55);
		animation=new UIAnimation();
		animation.setInterpolator(interpolator);
		animation.setDuration(4000);
	}

	public class UIAnimation extends Animation{

		@Override
		protected void applyTransformation(float interpolatedTime,Transformation transformation) {
			super.applyTransformation(interpolatedTime, transformation);
			// The step is skipped at time 1, so height keeps its value from the last earlier
			// frame.
			if(interpolatedTime<1){
				height=(getHeight()-radios*3-mTextRectHeightTitle)*interpolatedTime;
			}
			postInvalidate();
		}

	}

	public void startUI(){
		startAnimation(animation);
	}

	/**
	 * Rounds dp to the nearest pixel by adding 0.5 before the int cast.
	 */
	public static int dip2px(Context context,float dipValue){ 
		final float scale = context.getResources().getDisplayMetrics().density; 
		return (int)(dipValue * scale + 0.5f); 
	}
}
