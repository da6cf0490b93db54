/*
 * Draws a rounded green card with a calorie total in a title band, a dashed divider, and regular
 * and activity totals in the two halves below. setCaloriesAndShow sums the caller's records into
 * allCalories, generalCalories and drasticCalories, then startUI runs UIAnimation, whose every
 * frame calls postInvalidate so onDraw repaints from those fields. Each total is divided by 1000
 * and printed with at most one decimal. cleanView sets a flag after which onDraw draws nothing.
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
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.lorbelia.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**************************************************
 * 消耗总览视图：总消耗、常规消耗和活动消耗
 */
public class ConsumePandectUI extends View
{
	/**
	 * mPaint fills shapes, mTextPaint draws every text and has its size reset before each measure
	 * or draw, and dottedLinePaint strokes the dashed divider.
	 */
	private Paint mPaint , mTextPaint , mLinePaint , dottedLinePaint;
	/**
	 * Rebuilt in every onDraw from the current view size; the text rectangles also supply the
	 * centers used to place each label.
	 */
	private RectF mRectA , mRectA1 , mRectA2 , mTextRectAct , mTextRectAllTime , mRectB , mTextRectC , mTextRectD;
	private float textSize24 , textSize15;
	/**
	 * Pixel heights; mTextRectHeightTitle is both the y of the dashed divider and the top of the
	 * lower area.
	 */
	private int mTextRectHeightTitle , mTextRectHeightContent , orangeColor , greenColor;
	private Context mContext;
	private int radios;

	private int lineWidth;
	
	private float columnWidth;

	private UIAnimation animation;
	private int [] data,dataT; //数据点的值，以及按照动画效果改变后的值
	
	/**
	 * Reset to zero on each setCaloriesAndShow call; onDraw shows each divided by 1000, so 12345
	 * prints as "12.3".
	 */
	private double allCalories = 0;
	private int generalCalories = 0 , drasticCalories = 0;
	
	/**
	 * When true, onDraw draws nothing after the super call; only init sets it back to false.
	 */
	private boolean clean;

	/**
	 * An eighth of the display width in pixels, e.g. 135 on a 1080-pixel-wide display, used to
	 * shift the lower texts left.
	 */
	private int mWidth;
	
	public ConsumePandectUI(Context context)
	{
		this(context, null);
	}

	public ConsumePandectUI(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ConsumePandectUI(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
		
		WindowManager wim = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);  
		int swidth = wim.getDefaultDisplay().getWidth();
		mWidth = swidth / 8;
		
		init(context);
	}

	private void init(Context context)
	{
		mContext = context;
		
		clean = false;

		// 定义好各种颜色
		orangeColor = 0xffF1662F; // 橙色
		greenColor = 0xff0DBD75; // 绿色

		// 定义好各种长度
		textSize24 = dip2px(mContext, 20); //区域A中文字TextSize
		textSize15 = dip2px(mContext, 14); //小号文字
		radios = dip2px(mContext , 10);
		lineWidth = dip2px(mContext , 1.5f);
		
		mTextRectHeightTitle = dip2px(mContext , 55);
		mTextRectHeightContent = dip2px(mContext , 72.5f);
		
		// 初始化画笔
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
		dottedLinePaint.setStrokeWidth(5);
		
		animation = new UIAnimation();
		animation.setDuration(1000);
		
		//生成一组随机数据
		data = new int[49];
		dataT = new int[49];
		for(int i=0;i<49;i++)
		{
				data[i] = (int)(Math.random()*150);
		}

	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		if(!clean)
		{
			//执行绘制
			
			DecimalFormat df = new DecimalFormat("#.#");
			
			// 绘制图表区域A
			mPaint.setColor(greenColor); // 填充颜色：绿色

			// 绘制整体的背景区域
			mRectA = new RectF(0, 0, getWidth(), getHeight());
			canvas.drawRoundRect(mRectA, radios, radios, mPaint); // 圆角矩形
			
			
			
			//第一个矩形区域，作为文字和颜色背景
			
			// 绘制背景A1, 绿色背景 + 标题文字 + 总消耗
			mPaint.setColor(greenColor);
			mTextRectAct = new RectF(0, 0 , getWidth()/3 , mTextRectHeightTitle);
			canvas.drawRoundRect(mTextRectAct, radios, radios, mPaint);
			
			mTextRectAllTime = new RectF(getWidth()*2/3 , 0 , getWidth(), mTextRectHeightTitle);
			canvas.drawRoundRect(mTextRectAllTime, radios, radios, mPaint);
			
			//绘制区域A文字
			mTextPaint.setColor(0xffffffff); // 白色
			mTextPaint.setTextAlign(Paint.Align.LEFT); // 文字对齐
			mTextPaint.setTextSize(dip2px(mContext, 20)); // 文字大小是20dp
			Rect boundsTodayAct = new Rect();  
			String todayAct = getResources().getString(R.string.consumptionView);
			mTextPaint.getTextBounds(todayAct, 0, todayAct.length(), boundsTodayAct);
			// radios is already in pixels and radios/2 goes through dip2px again, so at density 3
			// a radius of 30 gives an x of 45; the baseline sits half the text height below the
			// band's center so the text looks vertically centered.
			canvas.drawText(todayAct, dip2px(mContext , radios/2), mTextRectAct.centerY()+(boundsTodayAct.height())/2, mTextPaint);
			
			//绘制总消耗文字
			Rect boundsTextA1 = new Rect();
			Rect boundsTextA2 = new Rect();
			String textA1 = "" + df.format(allCalories/1000.0);
			String textA2 = getResources().getString(R.string.calories);
			

			mTextPaint.setColor(0xffffffff); // 白色 255 255 255
			// 先设置A1的textSize
			mTextPaint.setTextSize(textSize24);
			mTextPaint.getTextBounds(textA1, 0, textA1.length(), boundsTextA1);
			float allValueWidth = mTextPaint.measureText(textA1);
			float allY = mTextRectAllTime.centerY()+(boundsTextA1.height())/2;
			// 然后再设置A2的textSize
			mTextPaint.setTextSize(textSize15);
			mTextPaint.getTextBounds(textA2, 0, textA2.length(), boundsTextA2);
			float allUnitWidth = mTextPaint.measureText(textA2);
			
			// Right-aligns the total: the value width, the unit width and a margin are taken from
			// the view width, so the value starts at viewWidth - allTotalWidth and the unit
			// follows at the value's measured width.
			float allTotalWidth = allValueWidth + allUnitWidth + dip2px(mContext , radios/2);
			
			float viewWidth = getWidth();
			
			float allValueX = viewWidth - allTotalWidth;
			float allUnitX = viewWidth - allTotalWidth + allValueWidth;
			
			// 绘制总消耗的数值，如128
			mTextPaint.setTextSize(textSize24);
			// The value is moved 10 pixels further left than allValueX while the unit is not,
			// leaving a 10-pixel gap between them.
			canvas.drawText(textA1, allValueX - 10 , allY , mTextPaint); // 文字内容，坐标
			// 绘制kcal单位
			mTextPaint.setTextSize(textSize15);
			canvas.drawText(textA2, allUnitX , allY ,	mTextPaint);				
			
			
			//绘制区域A虚线
			
			dottedLinePaint.setColor(0xFFFFFFFF);
			mPaint.setColor(0xFFFFFFFF);
			Path dottedLinePath = new Path();
			dottedLinePath.moveTo(0, mTextRectHeightTitle);
			dottedLinePath.lineTo(getWidth(), mTextRectHeightTitle);
			
			// The integer division happens before the float conversion, so a 1080-pixel view gives
			// d = 10, i.e. alternating 10-pixel dashes and gaps.
			float d = getWidth() / 100;
			PathEffect effects = new DashPathEffect(new float[]{d, d, d, d}, 0);  
			dottedLinePaint.setPathEffect(effects);
			
			canvas.drawPath(dottedLinePath, dottedLinePaint);
			
			// 5 dp dots centered on the left and right edges mark the ends of the divider.
			canvas.drawCircle(0, mTextRectHeightTitle, dip2px(mContext, 5), mPaint);
			
			canvas.drawCircle(getWidth(), mTextRectHeightTitle, dip2px(mContext, 5), mPaint);
			
			
			// A fully transparent color leaves the canvas unchanged, so the next three rounded
			// rectangles show nothing and the green background stays visible.
			mPaint.setColor(0x00000000); // 透明
			mRectB = new RectF(0, mTextRectHeightTitle, getWidth(), getHeight());
			canvas.drawRoundRect(mRectB, radios, radios, mPaint); // 圆角矩形
			
			// 第二个矩形区域，面板下方的背景，用于绘制常规消耗和活动消耗
			mTextRectC = new RectF(0, mTextRectHeightTitle , getWidth()/2 , mTextRectHeightTitle + mRectB.height());
			canvas.drawRoundRect(mTextRectC, radios, radios, mPaint);

			mTextRectD = new RectF(getWidth()/2, mTextRectHeightTitle , getWidth() , mTextRectHeightTitle + mRectB.height());
			canvas.drawRoundRect(mTextRectD, radios, radios, mPaint);

			//绘制C的文字
			Rect boundTextB = new Rect();
			Rect boundsTextB1 = new Rect();
			Rect boundsTextB2 = new Rect();
			String textB = getResources().getString(R.string.regularConsumption);
			String textB1 = "" + df.format(generalCalories/1000.0);
			String textB2 = getResources().getString(R.string.calories);
			mTextPaint.setColor(0xffffffff);
			mTextPaint.setTextSize(textSize15);
			mTextPaint.getTextBounds(textB, 0, textB.length(), boundTextB);
			mTextPaint.setTextSize(textSize24);
			mTextPaint.getTextBounds(textB1, 0, textB1.length(), boundsTextB1);
			float generalValueWidth = mTextPaint.measureText(textB1);
			// The baseline is centerY plus half the summed value and title heights, which centers
			// the title-plus-value block; heights 40 and 28 put it 34 pixels below center.
			float generalY = mTextRectC.centerY()+(boundsTextB1.height()+boundTextB.height())/2;
			// 然后再设置B2的textSize
			mTextPaint.setTextSize(textSize15);
			mTextPaint.getTextBounds(textB2, 0, textB2.length(), boundsTextB2);
			float generalUnitWidth = mTextPaint.measureText(textB2);
			
			// mWidth is subtracted here and again at each x below, so the value lands at centerX -
			// (valueWidth + unitWidth)/2 - mWidth/2; with mWidth 135 the group sits about 67
			// pixels left of centered.
			float generalTotalWidth = generalValueWidth + generalUnitWidth - mWidth;
			
			float generalValueX = mTextRectC.centerX() - generalTotalWidth/2 ;
			float generalUnitX = mTextRectC.centerX() - generalTotalWidth/2 + generalValueWidth ;
			
			// 绘制常规消耗数值
			mTextPaint.setTextSize(textSize24);
			canvas.drawText(textB1, generalValueX - mWidth, generalY, mTextPaint); // 文字内容，坐标
			// 绘制单位
			mTextPaint.setTextSize(textSize15);
			// The unit starts 10 pixels past the value's measured end, and the title is indented
			// by the same 10 pixels.
			canvas.drawText(textB2, generalUnitX - mWidth + 10 , generalY, mTextPaint);
			// 绘制常规消耗标题
			mTextPaint.setTextSize(textSize15);
			canvas.drawText(textB,
				generalValueX - mWidth + 10 ,
				generalY - (boundsTextB1.height() + boundTextB.height())/2 - dip2px(mContext, 5),
				mTextPaint);
			
			
			//绘制D的文字
			Rect boundTextC = new Rect();
			Rect boundsTextC1 = new Rect();
			Rect boundsTextC2 = new Rect();
			String textC = getResources().getString(R.string.activityConsumption);
			String textC1 = "" + df.format(drasticCalories/1000.0);
			String textC2 = getResources().getString(R.string.calories);
			mTextPaint.setTextSize(textSize15);
			mTextPaint.getTextBounds(textC, 0, textC.length(), boundTextC);
			mTextPaint.setTextSize(textSize24);
			mTextPaint.getTextBounds(textC1, 0, textC1.length(), boundsTextC1);
			float drasticValueWidth = mTextPaint.measureText(textC1);
			// 然后再设置C2的textSize
			mTextPaint.setTextSize(textSize15);
			mTextPaint.getTextBounds(textC2, 0, textC2.length(), boundsTextC2);
			float drasticUnitWidth = mTextPaint.measureText(textC2);

			// Uses the same mWidth/2 left shift as the regular column, but the unit is placed 5
			// pixels after the value instead of 10.
			float drasticTotalWidth = drasticValueWidth + drasticUnitWidth - mWidth;
			
			float drasticValueX = mTextRectD.centerX() - drasticTotalWidth/2 ;
			float drasticUnitX = mTextRectD.centerX()  - drasticTotalWidth/2 + drasticValueWidth ;
			float drasticY = mTextRectD.centerY()+(boundsTextC1.height()+boundTextC.height())/2;
			// 绘制活动消耗数值
			mTextPaint.setTextSize(textSize24);
			canvas.drawText(textC1, drasticValueX - mWidth , drasticY, mTextPaint); // 文字内容，坐标
			// 绘制单位
			mTextPaint.setTextSize(textSize15);
			canvas.drawText(textC2, drasticUnitX - mWidth + 5 , drasticY, mTextPaint);							
			// 绘制活动消耗标题
			mTextPaint.setTextSize(textSize15);
			canvas.drawText(textC,
				drasticValueX - mWidth + 10 ,
				drasticY - (boundsTextC1.height() + boundTextC.height())/2 - dip2px(mContext, 5),
				mTextPaint);
			
		}
	}

	//测量，使用默认尺寸，该view会充满指定的外壳
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		setMeasuredDimension(width, height);

	}

	// 长度单位转换
	public static int dip2px(Context context, float dipValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	//对外提供开始UI动画的接口
	public void startUI()
	{
		// Reusing the single animation instance restarts it from the beginning on each call.
		startAnimation(animation);
	}
	

	//实现动画方式0：随时间的增长而改变数据值(传递的另外一个数组形式，装载dataT中的数据值，该数据随动画逐步增长)
	//继承的Animation，提供动画效果实现方法
	public class UIAnimation extends Animation
	{
		
		public UIAnimation()
		{

		}

		/**
		 * Below interpolatedTime 1 each dataT entry becomes that fraction of data, e.g. 100 at 0.5
		 * gives 50; the final frame at 1 skips the loop, so dataT keeps the previous frame's
		 * values. postInvalidate runs on every frame, including the last, so the view is redrawn
		 * throughout.
		 */
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t)
		{
			super.applyTransformation(interpolatedTime, t);

			// 根据动画时间进度随时间增大从而改变绘制结果
			if (interpolatedTime < 1f)
			{
				// 改变数据值
				for(int ii=0;ii<49;ii++)
				{
					dataT[ii] = (int)(data[ii] * interpolatedTime);
				}

			}
			// 通知组件重绘自己
			postInvalidate();
		}


	}
	

	
	// 设置圆角矩形中的数据，刷新UI
	public void setCaloriesAndShow(ArrayList<HashMap<String, String>> calories)
	{
		// Totals are reset first so a repeated call replaces the figures instead of adding to
		// them; a null or empty list still starts the animation, redrawing with zeros.
		allCalories = 0;
		generalCalories = 0;
		drasticCalories = 0;
		 
		if(calories == null || calories.size() == 0)
		{
			// 开始UI动画
			startUI();
			return;
		}
		
		if (calories != null && calories.size() > 0)
		{
			for (int i = 0; i < calories.size(); i++)
			{
				// Integer.parseInt throws NumberFormatException if "mode" is missing or not a
				// whole number; a record without "calory" is skipped, but its mode is still parsed
				// first.
				int mode = Integer.parseInt(calories.get(i).get("mode"));
				if(calories.get(i).get("calory") != null) {
					int calory = Integer.parseInt(calories.get(i).get("calory"));
					
					// Modes 0 and 1 add to the regular total and mode 2 to the activity total; any
					// record with a calory adds to allCalories, so any other mode counts only
					// there.
					if (mode == 0 || mode == 1)
					{
						generalCalories += calory;
					}
					
					if (mode == 2)
					{
						drasticCalories += calory;
					}
					allCalories += calory;
				}
			}
		}
		// 开始UI动画
		startUI();
	}

	/**
	 * 清空view
	 */
	public void cleanView() {
		// Takes effect at the next redraw, since this method does not invalidate the view itself.
		clean = true;
		System.gc();
	}
}
