/*
 * Draws a rounded white card with a title, a grey baseline, date labels under it, and a polyline
 * of per-period calorie values marked with ringed dots. setConsumeBrokenLineAndShow parses each
 * map's "calory" into tempData, scales the values so the largest is 80 dp tall, and starts
 * UIAnimation. The animation grows len, and onDraw paints a white rectangle starting at radios+len
 * over the plot, so the chart appears left to right. setTimeDate sets mType, which picks the label
 * set and the column spacing that getViewSubscript applies before the points are placed. cleanView
 * turns drawing off.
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
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.lorbelia.R;
import com.lorbelia.tools.Utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ConsumeBrokenLineTrendUI extends View {

	private Context mContext;
	private String mTime;
	private int greenColor;
	/**
	 * When true, onDraw paints nothing beyond the default view drawing.
	 */
	private boolean clean;
	
	private UIAnimation animation;
    /**
     * Width already revealed by the animation, in pixels; the white cover starts this far right of
     * the left margin.
     */
    private float len = 0;
    private DecelerateInterpolator interpolator;
    
	private Paint mPaint,mPaintA;
	private int whiteColor;
	private int grayColor;
	private int grayColorBg;
	
	private int radios;//圆角率
	private int lineWidth;//轮廓线宽
	private Paint mTextPaint;
	private int mTextRectHeightTitle;
	private RectF mTextRectA;
	/**
	 * Calorie values after scaling, in pixels above the plot floor; null until data is set.
	 */
	private int[] tempData;
	/**
	 * Rebuilt from tempData on every draw.
	 */
	private ArrayList<Point> points = new ArrayList<Point>();
	/**
	 * Plot width: view width minus 2*radios of margin on each side.
	 */
	int lineLen;
	/**
	 * 1 = seven daily columns, 2 = monthly, 3 = yearly; chooses spacing and label source.
	 */
	private int mType = 1;
	
	public ConsumeBrokenLineTrendUI(Context context , AttributeSet attrs, int defStyle) {
		super(context , attrs, defStyle);
		initUI(context);
	}
	public ConsumeBrokenLineTrendUI(Context context) {
		this(context, null);
	}
	public ConsumeBrokenLineTrendUI(Context context, AttributeSet attrs) {
		this(context,attrs, 0);
	}
	private void initUI(Context context){
		this.mContext = context;
		clean = false;
		mPaint = new Paint();
		mPaint.setStrokeWidth(5);
		mPaint.setAntiAlias(true);
		mPaint.setColor(0xff0000ff);
		//another paint
		mPaintA = new Paint();
		mPaintA.setStrokeWidth(5);
		mPaintA.setAntiAlias(true);
		mPaintA.setColor(whiteColor);
		//分栏标题文字
		mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Style.FILL);
        mTextPaint.setStrokeWidth(lineWidth);
        //文字起始点
        mPaintA.setTextAlign(Align.CENTER);
        mPaintA.setColor(grayColor);
        mPaintA.setTextSize(dip2px(mContext, 12));
        
		whiteColor = 0xffe9e9e9;
        grayColor = 0xff656565;
        grayColorBg = 0xffc0c0c0;
		greenColor = 0xff0dbd75;
		radios = dip2px(mContext, 10);//圆角率
		lineWidth = dip2px(mContext, 1.5f);//轮廓线宽
		mTextRectHeightTitle = dip2px(mContext, 55);
		
		interpolator = new DecelerateInterpolator();
        animation = new UIAnimation();
        animation.setDuration(1000);
	}
	
	/**
	 * Column spacing and left offset; getViewSubscript overwrites dev per mType on each draw.
	 */
	float dev;
	float deviationX;
	/**
	 * lineLen is an int, so dev gets the integer quotient and deviationX adds half the remainder.
	 * For example, width 1000 and radios 20 give lineLen 920, dev 153, remainder 2, and deviationX
	 * 41.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getDefaultSize(getSuggestedMinimumHeight(),heightMeasureSpec);
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		lineLen = width - radios*4;
		dev = lineLen/6;
		deviationX = radios*2+(lineLen - dev*6)/2;//距离起始点的偏差
		setMeasuredDimension(width, height);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// getViewSubscript runs first because it sets dev for the current mType, which the point
		// loop below uses.
		if(!clean){
			//draw background
			getViewBackground(canvas);
			//draw date subscript
			getViewSubscript(canvas);
			//draw line below
			mPaint.setColor(grayColorBg);
			mPaint.setStrokeWidth(lineWidth);
			// The baseline sits 3*radios above the bottom edge and runs between the radios
			// margins.
			canvas.drawLine(radios,getHeight()-radios*3, getWidth()-radios, getHeight()-radios*3, mPaint);
			if(points.size() != 0)
				points.clear();
			int size = tempData == null ? 0 : tempData.length;
			for(int i = 0; i < size; i++){
				// Each point rises 10 dp plus its scaled value above the baseline, so the largest
				// value peaks 90 dp up.
				Point pointTemp = new Point(deviationX+i*dev,getHeight()-radios*3-dip2px(mContext, 10)-tempData[i]) ;
				points.add(pointTemp);
			}
	
			//折线
			mPaint.setStrokeWidth(6);
			for(int i = 0; i < points.size()-1; i++)
				canvas.drawLine(points.get(i).getX(),points.get(i).getY(), points.get(i+1).getX(), points.get(i+1).getY(), mPaint);
			//draw complete point
			mPaint.setColor(0xffffffff);
			mPaintA.setColor(greenColor);
			for(int i = 0; i < points.size(); i++){
				// Three concentric circles (white 13, green 10, white 5 px) form a ringed dot.
				canvas.drawCircle(points.get(i).getX(),points.get(i).getY(), 13, mPaint);
				canvas.drawCircle(points.get(i).getX(),points.get(i).getY(), 10, mPaintA);
				canvas.drawCircle(points.get(i).getX(),points.get(i).getY(), 5, mPaint);
			}

			//动画部分
			mPaintA.setColor(0xffffffff);
			// The cover runs from the revealed edge to just past the right margin, between the
			// title band and 3 dp above the baseline, hiding the part of the chart not yet
			// reached.
			float animStartX = radios+len-dip2px(mContext, 1);
			float animStartY = mTextRectHeightTitle;
			float animEndX = getWidth()-radios+dip2px(mContext, 1);
			float animEndy = getHeight()-radios*3-dip2px(mContext, 3);
			RectF animRect = new RectF(animStartX,animStartY,animEndX,animEndy);
			canvas.drawRoundRect(animRect, 0, 0, mPaintA);
			
		}
	}
	/**画消耗的坐标*/
	private void getViewSubscript(Canvas canvas){
		mPaintA.setColor(grayColor);
		int size = tempData == null ? 0 : tempData.length;
		// Labels share the baseline's x positions and sit radios above the bottom edge.
		switch(mType){
		case 1://日周期
			dev = lineLen/6;
			for(int i = 0; i < size; i++){
				// Column 6, the last of seven, shows the Today string; the others pass 6 - i, the
				// distance from the last column.
				if(i != 6)
					canvas.drawText(DateUtils.getCurrentDate(6 - i),deviationX+i*dev, getHeight()-radios,mPaintA);
				else
					canvas.drawText(getResources().getString(R.string.Today),deviationX+i*dev, getHeight()-radios,mPaintA);
			}
			break;
		case 2://月周期
			dev = lineLen/9;
			// This 16 px size stays on mPaintA for later draws of any type.
			mPaintA.setTextSize(16);
			for(int i = 0; i < size;i++){
				canvas.drawText(DateUtils.getCurrentDate1(size-1-i),deviationX+i*dev, getHeight()-radios,mPaintA);
			}
			break;
		case 3://年周期
			dev = lineLen/11;
			for(int i = 0; i < size;i++){
				// size-1-i counts back from the last column, which gets 0.
				canvas.drawText(DateUtils.getCurrentDate2(size-1-i),deviationX+i*dev, getHeight()-radios,mPaintA);
			}
			break;
		}
	}
	/**画背景图*/
	public void getViewBackground(Canvas canvas){
		//背景画布
		mPaint.setColor(0xffffffff);
		RectF backgroundRect = new RectF(0,0,getWidth(),getHeight());
		// A white card with corners rounded by radios; the rectangle drawn next squares off the
		// bottom 3*radios strip.
		canvas.drawRoundRect(backgroundRect, radios, radios, mPaint);
		//底部画布
		Rect bottomRect = new Rect(0,getHeight()-radios*3,getWidth(),getHeight());
		canvas.drawRect(bottomRect, mPaint);	
		//顶部标题部分
		mTextRectA = new RectF(0,0,getWidth()/3,mTextRectHeightTitle);
		//画标题
        mTextPaint.setColor(grayColor);
        mTextPaint.setTextAlign(Align.LEFT);
        mTextPaint.setTextSize(dip2px(mContext, 16));
        Rect boundsTodayAct = new Rect();
        String todayAct = getResources().getString(R.string.consumptionTrend);
        mTextPaint.getTextBounds(todayAct, 0, todayAct.length(), boundsTodayAct);  
        // Adding half the text height to the band's center centers the title vertically in the 55
        // dp top band.
        canvas.drawText(todayAct, dip2px(mContext,radios/2), mTextRectA.centerY()+boundsTodayAct.height()/2, mTextPaint);
	}
	
	/**开启动画*/
	public void startUI(){
		startAnimation(animation);
	}
	/**
	 * dip()转换为px
	 */  
	public static int dip2px(Context context, float dipValue) {  
	    final float scale = context.getResources().getDisplayMetrics().density;  
	    return (int) (dipValue * scale + 0.5f);  
	} 
	/**用户运动消耗卡路里的比例*/
	public void setConsumeBrokenLineAndShow(ArrayList<HashMap<String,String>> beans){
		// A null or empty list leaves the old data and starts no animation.
		if(beans != null && beans.size() != 0){
			if(tempData != null)
				tempData = null;
			tempData = new int[beans.size()];
			
			int temp = tempData.length;
			for(int i = 0; i < temp; i++){
				// Integer.parseInt throws NumberFormatException if "calory" is absent or not a
				// whole number.
				int calory = Integer.parseInt(beans.get(i).get("calory"));
				tempData[i] = calory;
			}
			int max = tempData[0];
			for(int i = 1; i < tempData.length; i++){
				if(max<tempData[i])
					max = tempData[i];
			}
			// If every value is 0, scale stays 0 and the zeros are left unchanged. Otherwise, with
			// values 200 and 400 at density 2 (80 dp = 160 px), scale is 0.4, giving 80 and 160.
			double scale = 0;
			if(max == 0)
				;
			else
				scale = (float)(1.0 * dip2px(mContext, 80)/max);
			//按比例缩放
			for(int i = 0; i < tempData.length; i++){
				if(tempData[i] != 0)
					tempData[i] = (int)(tempData[i] * scale);
			}
			startAnimation(animation);
		}
	}
	
	/**准备数据并开始动画*/
	public void setTimeDate(ArrayList<HashMap<String,String>> calories,int type){
		setConsumeBrokenLineAndShow(calories);
		// mType is set after the data call has started the animation, so it applies to the frames
		// drawn afterward.
		mType = type;
	}
	
	/**设置时间*/
	public void setTime(String mtime){
		mTime = mtime;
		// Also written to the static DateUtils.mTime, which is shared by every holder of that
		// class.
		DateUtils.mTime = mTime;
	}
	/**清除View*/
	public void cleanView(){
		// Takes effect on the next redraw; this method does not invalidate the view, and System.gc
		// is only a request.
		clean = true;
		System.gc();
	}
	public class UIAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // len grows with the eased time up to the plot width plus the margins; at 1.0 it keeps
            // its last value.
            if (interpolatedTime < 1.0f) { 
            	len = (getWidth()-radios*2) * interpolatedTime;
            }
            postInvalidate();
        }
    }
}
