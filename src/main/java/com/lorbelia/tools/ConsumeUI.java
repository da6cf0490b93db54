/*
 * Draws a rounded white card with a calorie total in the title row, and regular and activity
 * totals centered side by side in a light-gray lower area. setCaloriesAndShow sums the caller's
 * records into three int totals and starts UIAnimation, whose every frame calls postInvalidate so
 * onDraw repaints from them. Each total is divided by 1000 and printed with at most one decimal.
 * cleanView sets a flag after which onDraw draws nothing.
 */
package com.lorbelia.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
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
 * 消耗视图：总消耗、常规消耗和活动消耗
 */
public class ConsumeUI extends View
{
	private Paint mPaint , mTextPaint , mLinePaint , dottedLinePaint;
	/**
	 * Rebuilt in every onDraw from the view size; the four text rectangles provide the centers
	 * used to place each label.
	 */
	private RectF mRectA , mRectB , mRectC , mTextRectAct , mTextRectAllTime , mTextRectC , mTextRectD;
	private float textSize24 , textSize15;
	/**
	 * mTextRectHeightTitle is the height of the title row and also the top of the gray lower area.
	 */
	private int mTextRectHeightTitle , orangeColor , greenColor , whiteColor , grayColor;
	private Context mContext;
	private int radios;

	private int lineWidth;
	
	private UIAnimation animation;
	
	/**
	 * Reset on each setCaloriesAndShow call; int addition overflows silently past
	 * Integer.MAX_VALUE.
	 */
	private int allCalories = 0;
	private int generalCalories = 0 , drasticCalories = 0;
	
	private boolean clean;

	/**
	 * Display width divided by 11 in pixels, e.g. 98 on a 1080-pixel-wide display.
	 */
	private int mWidth;
	
	public ConsumeUI(Context context)
	{
		this(context, null);
	}

	public ConsumeUI(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ConsumeUI(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
		
		WindowManager wim = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);  
		int swidth = wim.getDefaultDisplay().getWidth();
		mWidth = swidth / 11;
		
		init(context);
	}

	/**
	 * Creates every paint and the animation, so it has to run from the constructor before any
	 * onDraw.
	 */
	private void init(Context context)
	{
		//获取设备相关信息
		getResources().getDisplayMetrics();
		mContext = context;
		
		clean = false;

		// 定义好各种颜色
		orangeColor = 0xffF1662F; // 橙色
		greenColor = 0xff0DBD75; // 绿色
		whiteColor = 0xffE9E9E9; //灰白色
		grayColor = 0xff656565; //灰色
		// 定义好各种长度
		textSize24 = dip2px(mContext, 22); //区域A中文字TextSize
		textSize15 = dip2px(mContext, 15); //小号文字
		radios = dip2px(mContext , 10);
		lineWidth = dip2px(mContext , 1.5f);
		
		mTextRectHeightTitle = dip2px(mContext , 55);
		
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
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		// Once cleanView sets clean, onDraw draws nothing; only init sets it back to false.
		if(!clean)
		{
			//执行绘制

			DecimalFormat df = new DecimalFormat("#.#");
			
			// 绘制图表区域A			
			mPaint.setColor(0xffffffff); // 填充颜色：白色
			// 绘制整体的背景区域
			mRectA = new RectF(0, 0, getWidth(), getHeight());
			canvas.drawRoundRect(mRectA, radios, radios, mPaint); // 圆角矩形
			
			
			//第一个矩形区域，作为文字和颜色背景
			
			// 绘制背景A1, 白色背景 + 标题文字 + 总消耗
			
			mTextRectAct = new RectF(0, 0 , getWidth()/3 , mTextRectHeightTitle);
			// Both title rectangles are filled white on the white background, so they are not
			// visible; their centers place the title and the total.
			canvas.drawRoundRect(mTextRectAct, radios, radios, mPaint);
			
			mTextRectAllTime = new RectF(getWidth()*2/3 , 0 , getWidth(), mTextRectHeightTitle);
			canvas.drawRoundRect(mTextRectAllTime, radios, radios, mPaint);
			
			//绘制区域A文字
			mTextPaint.setColor(grayColor); // 文字颜色为灰色
			mTextPaint.setTextAlign(Paint.Align.LEFT); // 文字对齐
			mTextPaint.setTextSize(dip2px(mContext, 20)); // 文字大小是20dp
			Rect boundsTodayAct = new Rect();  
			String todayAct = getResources().getString(R.string.consumptionView);
			mTextPaint.getTextBounds(todayAct, 0, todayAct.length(), boundsTodayAct);
			// radios/2 goes through dip2px again, so at density 3 a radius of 30 starts the title
			// 45 pixels in; the baseline sits half the text height below the band's center.
			canvas.drawText(todayAct, dip2px(mContext , radios/2), mTextRectAct.centerY()+(boundsTodayAct.height())/2, mTextPaint);

			
			//绘制总消耗文字
			Rect boundsTextA1 = new Rect();
			Rect boundsTextA2 = new Rect();
			String textA1 = "" + df.format(allCalories/1000.0);
			String textA2 = getResources().getString(R.string.calories);
			

			mTextPaint.setColor(greenColor); // 绿色
			// 先设置A1的textSize
			mTextPaint.setTextSize(textSize24);
			mTextPaint.getTextBounds(textA1, 0, textA1.length(), boundsTextA1);
			float allValueWidth = mTextPaint.measureText(textA1);
			float allY = mTextRectAllTime.centerY()+(boundsTextA1.height())/2;
			// 然后再设置A2的textSize
			mTextPaint.setTextSize(textSize15);
			mTextPaint.getTextBounds(textA2, 0, textA2.length(), boundsTextA2);
			float allUnitWidth = mTextPaint.measureText(textA2);
			
			// Right-aligns the total: the value width, the unit width and a margin are subtracted
			// from the view width, and the unit follows at the value's measured width.
			float allTotalWidth = allValueWidth + allUnitWidth + dip2px(mContext , radios/2);
			
			float viewWidth = getWidth();
			
			float allValueX = viewWidth - allTotalWidth;
			float allUnitX = viewWidth - allTotalWidth + allValueWidth;
			
			// 绘制总消耗的数值，如128
			mTextPaint.setTextSize(textSize24);
			canvas.drawText(textA1, allValueX , allY , mTextPaint); // 文字内容，坐标
			// 绘制kcal单位
			mTextPaint.setTextSize(textSize15);
			canvas.drawText(textA2, allUnitX , allY ,	mTextPaint);				
			

			// mRectB rounds all four corners; the square-cornered mRectC, running from 1 dp above
			// the band to 2*radios above the bottom, then covers the top rounded corners so only
			// the bottom ones stay round.
			mPaint.setColor(whiteColor); // 填充颜色：浅灰色
			mRectB = new RectF(0, mTextRectHeightTitle , getWidth() , getHeight());
			mRectC = new RectF(0, mTextRectHeightTitle - dip2px(mContext, 1) , getWidth() , getHeight()-radios*2);

			canvas.drawRoundRect(mRectB, radios, radios, mPaint); // 圆角矩形
			canvas.drawRoundRect(mRectC, 0, 0, mPaint); // 直角矩形
			
			// 第二个矩形区域，面板下方的浅灰色背景，用于绘制常规消耗和活动消耗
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
			mTextPaint.setColor(grayColor);
			mTextPaint.setTextSize(textSize15);
			mTextPaint.getTextBounds(textB, 0, textB.length(), boundTextB);
			mTextPaint.setTextSize(textSize24);
			mTextPaint.getTextBounds(textB1, 0, textB1.length(), boundsTextB1);
			float generalValueWidth = mTextPaint.measureText(textB1);
			// The baseline is centerY plus half the summed value and title heights, which centers
			// the title-plus-value block; heights 44 and 30 put it 37 pixels below center.
			float generalY = mTextRectC.centerY()+(boundsTextB1.height()+boundTextB.height())/2;
			// 然后再设置B2的textSize
			mTextPaint.setTextSize(textSize15);
			mTextPaint.getTextBounds(textB2, 0, textB2.length(), boundsTextB2);
			float generalUnitWidth = mTextPaint.measureText(textB2);
			
			// The value and unit are centered as one group: the value starts half their combined
			// width left of the half's center.
			float generalTotalWidth = generalValueWidth + generalUnitWidth;
			
			float generalValueX = mTextRectC.centerX() - generalTotalWidth/2 ;
			float generalUnitX = mTextRectC.centerX() - generalTotalWidth/2 + generalValueWidth ;
			
			// 绘制常规消耗数值
			mTextPaint.setTextSize(textSize24);
			canvas.drawText(textB1, generalValueX , generalY, mTextPaint); // 文字内容，坐标
			// 绘制单位
			mTextPaint.setTextSize(textSize15);
			canvas.drawText(textB2, generalUnitX , generalY, mTextPaint);							
			// 绘制常规消耗标题
			mTextPaint.setTextSize(textSize15);
			// The title is left-aligned with the value and raised by the same half-heights plus 5
			// dp so that it sits above the value.
			canvas.drawText(textB,
				generalValueX,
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

			// The right half repeats the regular column's layout, centered on mTextRectD.
			float drasticTotalWidth = drasticValueWidth + drasticUnitWidth;
			
			float drasticValueX = mTextRectD.centerX() - drasticTotalWidth/2 ;
			float drasticUnitX = mTextRectD.centerX()  - drasticTotalWidth/2 + drasticValueWidth ;
			float drasticY = mTextRectD.centerY()+(boundsTextC1.height()+boundTextC.height())/2;
			// 绘制活动消耗数值
			mTextPaint.setTextSize(textSize24);
			canvas.drawText(textC1, drasticValueX , drasticY, mTextPaint); // 文字内容，坐标
			// 绘制单位
			mTextPaint.setTextSize(textSize15);
			canvas.drawText(textC2, drasticUnitX , drasticY, mTextPaint);							
			// 绘制活动消耗标题
			mTextPaint.setTextSize(textSize15);
			canvas.drawText(textC,
				drasticValueX,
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
		// Adds 0.5 before truncating to round to the nearest pixel: 10 dp at density 2.75 is 27.5
		// + 0.5, giving 28.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	//对外提供开始UI动画的接口
	public void startUI()
	{
		// Reusing the single animation instance restarts it from the beginning on each call.
		startAnimation(animation);
	}
	

	//继承的Animation，提供动画效果实现方法
	public class UIAnimation extends Animation
	{
		
		public UIAnimation()
		{

		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t)
		{
			// Only the per-frame postInvalidate has an effect, redrawing the view during the
			// one-second animation, including the final frame at 1.
			super.applyTransformation(interpolatedTime, t);

			if (interpolatedTime < 1f)
			{
				for(int ii=0;ii<49;ii++)
				{
				}

			}
			// 通知组件重绘自己
			postInvalidate();
		}


	}
	

	
	// 设置圆角矩形中的数据，刷新UI
	public void setCaloriesAndShow(ArrayList<HashMap<String, String>> calories)
	{
		// Reset first so a repeated call replaces the figures; a null or empty list still starts
		// the animation and shows zeros.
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
				// Integer.parseInt throws NumberFormatException if "mode" or "calory" is missing
				// or not a whole number, leaving the totals summed only up to that record.
				int mode = Integer.parseInt(calories.get(i).get("mode"));
				
				int calory = Integer.parseInt(calories.get(i).get("calory"));
				
				// Modes 0 and 1 feed the regular total and mode 2 the activity total, while every
				// record of any mode adds to allCalories.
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
