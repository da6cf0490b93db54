/*
 * Draws a card of one day's activity: a title row with the total active hours and minutes, a gray
 * band split into ordinary and drastic totals, and a bar chart of 49 slots over a row of dots
 * labeled 0 to 24. setallSportTIme supplies the total active minutes and must come before
 * setSportdataAndShow, which sums steps into data, scales them and derives every hour/minute
 * field. The nested UIAnimation then copies a growing fraction of data into dataT on each frame
 * and requests a redraw, and onDraw reads dataT for the bar heights. After cleanView, onDraw
 * paints nothing.
 */
package com.lorbelia.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.lorbelia.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A custom View whose whole content is drawn in onDraw from fields the public setters fill; its
 * size comes only from the layout's measure specs.
 */
public class ActivityUI extends View{

	private Context mContext;
	private Paint mPaint;
	private Paint mTextPaint;
	private UIAnimation animation;
	/**
	 * Once cleanView sets it, onDraw paints nothing, and no code here clears it again.
	 */
	private boolean clean=false;
	/**
	 * Pixel sizes of the 20dp number text and the 14dp unit and label text.
	 */
	private float textSize24,textSize15;
	/**
	 * Pixel value of 10dp, used as the corner radius, the chart's side margin and, times 3, the
	 * distance of the dot row from the bottom edge.
	 */
	private int radios;
	private int lineWidth,mTextRectHeightTitle,mTextRectHeightContent;
	private RectF mRectA,mRectB,mRectC,mTextRectA,mTextRectB,mTextRectC,mTextRectD;
	private int whiteColor;//白色
	private int orangeColor;//橘色
	private int grayColor;//灰色
	/**
	 * data holds each slot's target bar height in pixels after scaling; dataT holds the height
	 * currently drawn, which the animation moves from 0 toward data. Each has 49 entries, one per
	 * even chart column.
	 */
	private int[] data,dataT;
	/**
	 * Times are in minutes, each split into hours and the remaining minutes; all but allActiveTime
	 * are recomputed by setSportdataAndShow.
	 */
	private int allActiveTime,allGeneralTime,allDrasticTime,allHour,allMin,allDrasticHour,allDrasticMin,allGeneralHour,allGeneralMin;
	private Paint mLinePaint;
	private int grayColorBg;
	/**
	 * Pixel spacing between adjacent chart columns, recomputed on each draw from the current
	 * width.
	 */
	private float columnWidth;
	
	
	public ActivityUI(Context context) {
		this(context, null);
	}
	
	public ActivityUI(Context context,AttributeSet attrs){
		this(context,attrs,0);
	}
	
	public ActivityUI(Context context, AttributeSet attrs, int defStyleAttr){
		super(context,attrs,defStyleAttr);
		init(context);
	}
	

	/**
	 * Converts the fixed dp sizes to pixels once for the display density at construction, then
	 * builds the three paints and the 1000 ms bar animation.
	 */
	private void init(Context context) {
		getResources().getDisplayMetrics();
		this.mContext=context;
		whiteColor=0xffe9e9e9;
		orangeColor=0xfff1662f;
		grayColor=0xff656565;
		grayColorBg=0xffc0c0c0;
		clean=false;
		textSize24=dip2px(mContext, 20);
		textSize15=dip2px(mContext,14);
		radios=dip2px(mContext, 10);
		lineWidth=dip2px(mContext, 1.5f);
		mTextRectHeightTitle=dip2px(mContext, 55);
		mTextRectHeightContent=dip2px(mContext, 72.5f);
		
		mPaint=new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		mTextPaint=new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setStrokeWidth(lineWidth);
		
		mLinePaint=new Paint();
		mLinePaint.setColor(orangeColor);
		mLinePaint.setAntiAlias(true);
		mLinePaint.setStyle(Paint.Style.FILL);
		
		
		
		animation=new UIAnimation();
		animation.setDuration(1000);
		// Both arrays start as zeros, so a draw before any data shows only the dot row and labels.
		data=new int[49];
		dataT=new int[49];
		
		
	}

	/**
	 * Paints back to front: the rounded card, the title row, the gray band with both totals, then
	 * the chart. The paints are shared, so each text block sets size and color again before
	 * measuring, since measured widths depend on the current text size.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(!clean){
			//绘制点白色背景色
			mPaint.setColor(whiteColor);
			// The full-size rounded rect gives the card its outline; later rects paint over its
			// top and middle.
			mRectA=new RectF(0,0,this.getWidth(),this.getHeight());
			canvas.drawRoundRect(mRectA, radios, radios, mPaint);
			
			
			
			//绘制白色顶部textRect
			mTextRectA=new RectF(0, 0, getWidth()/3, mTextRectHeightTitle);
			mTextRectB=new RectF(getWidth()*2/3,0,getWidth(),mTextRectHeightTitle);
			canvas.drawRoundRect(mTextRectA, radios, radios, mPaint);
			canvas.drawRoundRect(mTextRectB, radios, radios, mPaint);
			
			
			mTextPaint.setColor(grayColor);
			mTextPaint.setTextAlign(Paint.Align.LEFT);
			mTextPaint.setTextSize(dip2px(mContext, 20));
			Rect boundsTodayAct=new Rect();
			String todayAct=getResources().getString(R.string.todayActive);
			mTextPaint.getTextBounds(todayAct, 0, todayAct.length(), boundsTodayAct);
			// At density 2, radios is 20 px, so the x position is dip2px(10) = 20 px; adding half
			// the text height to the row's center puts the text's middle on that center.
			canvas.drawText(todayAct, dip2px(mContext, radios/2),mTextRectA.centerY()+boundsTodayAct.height()/2, mTextPaint);
			
			Rect boundsTextA1=new Rect();
			Rect boundsTextA2=new Rect();
			Rect boundsTextA3=new Rect();
			Rect boundsTextA4=new Rect();
			String textA1=""+allHour;
			String textA2=getResources().getString(R.string.hour);
			String textA3=""+allMin;
			String textA4=getResources().getString(R.string.minutes);
			mTextPaint.setColor(orangeColor);
			mTextPaint.setTextSize(textSize24);
			mTextPaint.getTextBounds(textA1, 0, textA1.length(), boundsTextA1);
			float todayHourWidth=mTextPaint.measureText(textA1);
			float todayY=mTextRectB.centerY()+boundsTextA1.height()/2;
			mTextPaint.setTextSize(textSize15);
			mTextPaint.getTextBounds(textA2, 0, textA2.length(), boundsTextA2);
			float todayHourUnitWidth=mTextPaint.measureText(textA2);
			mTextPaint.setTextSize(textSize24);
			mTextPaint.getTextBounds(textA3, 0, textA3.length(), boundsTextA3);
			float todayMinWidth=mTextPaint.measureText(textA3);
			mTextPaint.setTextSize(textSize15);
			mTextPaint.getTextBounds(textA4, 0, textA4.length(), boundsTextA4);
			float todayMinUnitWidth=mTextPaint.measureText(textA4);
			
			// Right-aligns the value: the four measured widths plus a margin are subtracted from
			// the view width, and each later part starts where the previous one ends. With widths
			// 40, 30, 50, 45 and a 20 px margin the row is 185 wide, so at width 1080 the hour
			// starts at 895 and its unit at 935.
			float todayWidth=todayHourWidth+todayHourUnitWidth+todayMinWidth+todayMinUnitWidth+dip2px(mContext, radios/2);
			float todayX1=getWidth()-todayWidth;
			float todayX2=getWidth()-todayWidth+todayHourWidth;
			float todayX3=getWidth()-todayWidth+todayHourWidth+todayHourUnitWidth;
			float todayX4=getWidth()-todayWidth+todayHourWidth+todayHourUnitWidth+todayMinWidth;
			
			mTextPaint.setTextSize(textSize24);
			canvas.drawText(textA1, todayX1, todayY, mTextPaint);
			mTextPaint.setTextSize(textSize15);
			// The extra 5, 10 and 15 px open gaps between the parts; they are not part of
			// todayWidth, so they use up part of the right margin.
			canvas.drawText(textA2, todayX2+5, todayY, mTextPaint);
			mTextPaint.setTextSize(textSize24);
			canvas.drawText(textA3, todayX3+10,todayY, mTextPaint);
			mTextPaint.setTextSize(textSize15);
			canvas.drawText(textA4, todayX4+15,todayY, mTextPaint);
			
			
			//绘制下面活动区背景
			mPaint.setColor(grayColorBg);
			// Gray band below the title row, 72.5dp tall.
			mRectB=new RectF(0, mTextRectHeightTitle,getWidth(), mTextRectHeightTitle+mTextRectHeightContent);
			canvas.drawRoundRect(mRectB, 0, 0, mPaint);
			// Both halves run from the title row down to half the view height, which need not
			// match the band's bottom; the totals are centered in these halves.
			mTextRectC=new RectF(0, mTextRectHeightTitle,getWidth()/2, getHeight()/2);
			mTextRectD=new RectF(getWidth()/2,mTextRectHeightTitle,getWidth(), getHeight()/2);
			canvas.drawRoundRect(mTextRectC, 0,0, mPaint);
			canvas.drawRoundRect(mTextRectD, 0,0, mPaint);
			
			
			Rect boundTextB=new Rect();
			Rect boundsTextB1=new Rect();
			Rect boundsTextB2=new Rect();
			Rect boundsTextB3=new Rect();
			Rect boundsTextB4=new Rect();
			String textB=getResources().getString(R.string.ordinaryActivity);
			String textB1=""+allGeneralHour;
			String textB2=getResources().getString(R.string.hour);
			String textB3=""+allGeneralMin;
			String textB4=getResources().getString(R.string.minutes);
			mTextPaint.setColor(grayColor);
			mTextPaint.setTextSize(textSize15);
			mTextPaint.getTextBounds(textB, 0, textB.length(), boundTextB);
			mTextPaint.setTextSize(textSize24);
			mTextPaint.getTextBounds(textB1, 0, textB1.length(), boundsTextB1);
			float generalHourWidth=mTextPaint.measureText(textB1);
			// The baseline drops below the half's center by half the combined height of number and
			// label, so the label above and the number row below sit centered as a pair.
			float generalY=mTextRectC.centerY()+(boundsTextB1.height()+boundTextB.height())/2;
			mTextPaint.setTextSize(textSize15);
			mTextPaint.getTextBounds(textB2, 0, textB2.length(), boundsTextB2);
			float generalHourUnitWidth=mTextPaint.measureText(textB2);
			mTextPaint.setTextSize(textSize24);
			mTextPaint.getTextBounds(textB3, 0, textB3.length(), boundsTextB3);
			float generalMinWidth=mTextPaint.measureText(textB3);
			mTextPaint.setTextSize(textSize15);
			mTextPaint.getTextBounds(textB4, 0, textB4.length(), boundsTextB4);
			float generalMinUnitWidth=mTextPaint.measureText(textB4);

			float generalWidth=generalHourWidth+generalHourUnitWidth+generalMinWidth+generalMinUnitWidth;
			// Centers the hour, unit, minute, unit row on the half's center line; the 5/10/15 px
			// gaps are again left out of the width.
			float generalX1=mTextRectC.centerX()-generalWidth/2;
			float generalX2=mTextRectC.centerX()-generalWidth/2+generalHourWidth;
			float generalX3=mTextRectC.centerX()-generalWidth/2+generalHourWidth+generalHourUnitWidth;
			float generalX4=mTextRectC.centerX()-generalWidth/2+generalHourWidth+generalHourUnitWidth+generalMinWidth;
			
			mTextPaint.setTextSize(textSize24);
			canvas.drawText(textB1, generalX1, generalY, mTextPaint);
			mTextPaint.setTextSize(textSize15);
			canvas.drawText(textB2, generalX2+5, generalY, mTextPaint);
			mTextPaint.setTextSize(textSize24);
			canvas.drawText(textB3, generalX3+10,generalY, mTextPaint);
			mTextPaint.setTextSize(textSize15);
			canvas.drawText(textB4, generalX4+15,generalY, mTextPaint);
			mTextPaint.setTextSize(textSize15);
			// The label shares the number row's left edge and sits above it by the same half
			// combined height plus 5dp.
			canvas.drawText(textB, generalX1, generalY-(boundsTextB1.height()+boundTextB.height())/2-dip2px(mContext, 5), mTextPaint);
			
			
			
			
			Rect boundTextC=new Rect();
			Rect boundsTextC1=new Rect();
			Rect boundsTextC2=new Rect();
			Rect boundsTextC3=new Rect();
			Rect boundsTextC4=new Rect();
			String textC=getResources().getString(R.string.acutenessActivity);
			String textC1=""+allDrasticHour;
			String textC2=getResources().getString(R.string.hour);
			String textC3=""+allDrasticMin;
			String textC4=getResources().getString(R.string.minutes);
			mTextPaint.setTextSize(textSize15);
			mTextPaint.getTextBounds(textC, 0, textC.length(), boundTextC);
			mTextPaint.setTextSize(textSize24);
			mTextPaint.getTextBounds(textC1, 0, textC1.length(), boundsTextC1);
			float drasticHourWidth=mTextPaint.measureText(textC1);
			mTextPaint.setTextSize(textSize15);
			mTextPaint.getTextBounds(textC2, 0, textC2.length(), boundsTextC2);
			float drasticHourUnitWidth=mTextPaint.measureText(textC2);
			mTextPaint.setTextSize(textSize24);
			mTextPaint.getTextBounds(textC3, 0, textC3.length(), boundsTextC3);
			float drasticMinWidth=mTextPaint.measureText(textC3);
			mTextPaint.setTextSize(textSize15);
			mTextPaint.getTextBounds(textC4, 0, textC4.length(), boundsTextC4);
			float drasticMinUnitWidth=mTextPaint.measureText(textC4);
			
			float drasticWidth=drasticHourWidth+drasticHourUnitWidth+drasticMinWidth+drasticMinUnitWidth;
			float drasticX1=mTextRectD.centerX()-drasticWidth/2;
			float drasticX2=mTextRectD.centerX()-drasticWidth/2+drasticHourWidth;
			float drasticX3=mTextRectD.centerX()-drasticWidth/2+drasticHourWidth+drasticHourUnitWidth;
			float drasticX4=mTextRectD.centerX()-drasticWidth/2+drasticHourWidth+drasticHourUnitWidth+drasticMinWidth;
			// Same layout as the ordinary total, centered in the right half.
			float drasticY=mTextRectD.centerY()+(boundsTextC1.height()+boundTextC.height())/2;
			
			mTextPaint.setTextSize(textSize24);
			canvas.drawText(textC1, drasticX1, drasticY, mTextPaint);
			mTextPaint.setTextSize(textSize15);
			canvas.drawText(textC2, drasticX2+5, drasticY, mTextPaint);
			mTextPaint.setTextSize(textSize24);
			canvas.drawText(textC3, drasticX3+10,drasticY, mTextPaint);
			mTextPaint.setTextSize(textSize15);
			canvas.drawText(textC4, drasticX4+15,drasticY, mTextPaint);
			mTextPaint.setTextSize(textSize15);
			canvas.drawText(textC, drasticX1, drasticY-(boundsTextC1.height()+boundTextC.height())/2-dip2px(mContext, 5), mTextPaint);
			
			//绘制最下面的区域
			mPaint.setColor(Color.TRANSPARENT);			
			
			mRectC=new RectF(0,mTextRectHeightTitle+mTextRectHeightContent,getWidth(), getHeight());
			canvas.drawRoundRect(mRectC, radios, radios, mPaint);
			
			//绘制统计图格子

			int lineLen=getWidth()-2*radios;
			// lineLen and 97 are both ints, so the quotient is truncated before the float store:
			// lineLen 1020 gives 10, not 10.5. The 97 columns are the slot columns 0 to 96 and the
			// gaps between them.
			columnWidth= lineLen/(48*2+1);
			
			mTextPaint.setTextAlign(Paint.Align.LEFT);
			mTextPaint.setColor(grayColorBg);
			mTextPaint.setTextSize(dip2px(mContext, 13));
			// Splits the space lost to that truncation evenly between both sides: with radios 30,
			// lineLen 1020 and columnWidth 10, deviationX is 30 + 50/2 = 55.
			float deviationX=radios+(lineLen-(48*2+1)*columnWidth)/2;
			float deviationY=(float) (radios*1.5);
			
			mPaint.setColor(grayColor);
			
			// Two dots left of column 0 and, after the loop, two right of column 96 extend the dot
			// row past both ends of the chart.
			canvas.drawCircle(deviationX-2*columnWidth, getHeight()-radios*3, columnWidth/2, mPaint);
			canvas.drawCircle(deviationX-4*columnWidth, getHeight()-radios*3, columnWidth/2, mPaint);
			
			// Only even columns get a dot, 49 in all, one under each slot; odd columns are gaps.
			for(int i=0;i<48*2+1;i++){
				if(i%2==0){
					canvas.drawCircle(i*columnWidth+deviationX, getHeight()-radios*3, columnWidth/2, mPaint);
				}
				
				
			}
			canvas.drawCircle(49*2*columnWidth+deviationX, getHeight()-radios*3, columnWidth/2, mPaint);
			canvas.drawCircle(50*2*columnWidth+deviationX, getHeight()-radios*3, columnWidth/2, mPaint);
			mTextPaint.setColor(grayColor);
		if(data!=null&&data.length!=0){
			for(int i=0;i<48*2+1;i++){
				if(i%2==0){
					int k=i/2;
					// Slot k's bar is one column wide and centered on column 2k; its top sits
					// dataT[k] pixels above a point 1.5dp over the dot row, so it grows as the
					// animation raises dataT.
					RectF rectF=new RectF(i*columnWidth+deviationX-columnWidth/2, getHeight()-radios*3-dip2px(mContext, 1.5f)-dataT[k], (i+1)*columnWidth+deviationX-columnWidth/2, getHeight()-radios*3-dip2px(mContext, 3));
					canvas.drawRoundRect(rectF, 0, 0, mLinePaint);
				}
				// Columns 0, 24, 48, 72 and 96 get a larger dot and the labels 0, 6, 12, 18 and
				// 24; 24*2-24*2 is simply 0.
				if(i==24*2-24*2){
					canvas.drawCircle(i*columnWidth+deviationX, getHeight()-radios*3, columnWidth/2+2, mPaint);
					Rect bounds=new Rect();
					String timeText="0";
					mTextPaint.getTextBounds(timeText, 0, timeText.length(), bounds);
					// Centers the label on its column; y puts its vertical middle 1.5 radios above
					// the bottom edge, under the dot row at 3 radios.
					float x=deviationX-mTextPaint.measureText(timeText)/2+i*columnWidth;
					float y= getHeight()-deviationY+bounds.height()/2;
					canvas.drawText(timeText, x, y, mTextPaint);
				}
				if(i==24*2-24){
					canvas.drawCircle(i*columnWidth+deviationX, getHeight()-radios*3, columnWidth/2+2, mPaint);
					Rect bounds=new Rect();
					String timeText="6";
					mTextPaint.getTextBounds(timeText, 0, timeText.length(), bounds);
					float x=deviationX-mTextPaint.measureText(timeText)/2+i*columnWidth;
					float y= getHeight()-deviationY+bounds.height()/2;
					canvas.drawText(timeText, x, y, mTextPaint);
				}
				if(i==24*2){
					canvas.drawCircle(i*columnWidth+deviationX, getHeight()-radios*3, columnWidth/2+2, mPaint);
					Rect bounds=new Rect();
					String timeText="12";
					mTextPaint.getTextBounds(timeText, 0, timeText.length(), bounds);
					float x=deviationX-mTextPaint.measureText(timeText)/2+i*columnWidth;
					float y= getHeight()-deviationY+bounds.height()/2;
					canvas.drawText(timeText, x, y, mTextPaint);
				}
				if(i==24*2+24){
					canvas.drawCircle(i*columnWidth+deviationX, getHeight()-radios*3, columnWidth/2+2, mPaint);
					Rect bounds=new Rect();
					String timeText="18";
					mTextPaint.getTextBounds(timeText, 0, timeText.length(), bounds);
					float x=deviationX-mTextPaint.measureText(timeText)/2+i*columnWidth;
					float y= getHeight()-deviationY+bounds.height()/2;
					canvas.drawText(timeText, x, y, mTextPaint);
				}
				if(i==48*2){
					// The last marker's dot is one pixel larger than the other four.
					canvas.drawCircle(i*columnWidth+deviationX, getHeight()-radios*3, columnWidth/2+3, mPaint);
					Rect bounds=new Rect();
					String timeText="24";
					mTextPaint.getTextBounds(timeText, 0, timeText.length(), bounds);
					float x=deviationX-mTextPaint.measureText(timeText)/2+i*columnWidth;
					float y= getHeight()-deviationY+bounds.height()/2;
					canvas.drawText(timeText, x, y, mTextPaint);
				}
			}
		 }
		}
	}

	/**
	 * Takes the size the parent offers, or the suggested minimum when the spec is unspecified;
	 * nothing is sized from content.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		int width = 0;

			height = getDefaultSize(getSuggestedMinimumHeight(),heightMeasureSpec);
			width = getDefaultSize(getSuggestedMinimumWidth(),widthMeasureSpec);

		setMeasuredDimension(width, height);

	}
	
	/**
	 * Rounds to the nearest pixel by adding 0.5 before the int cast: 72.5dp at density 1.5 is
	 * 108.75, giving 109, and 1.5dp at density 3 is 4.5, giving 5.
	 */
	public static int dip2px(Context context,float dipValue){ 
        final float scale = context.getResources().getDisplayMetrics().density; 
        return (int)(dipValue * scale + 0.5f); 
}
	
	
	/**
	 * Drives the bar growth rather than any view transform: each frame sets every dataT entry to
	 * its data value times the interpolated time.
	 */
	public class UIAnimation extends Animation{

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation transformation) {
			super.applyTransformation(interpolatedTime, transformation);
			// The step is skipped at time 1, so dataT keeps the values from the last earlier
			// frame.
			if(interpolatedTime<1){
				for(int i=0;i<48+1;i++){
					dataT[i]=(int)(data[i]*interpolatedTime);	
				}
			}
			// postInvalidate schedules onDraw, which reads dataT; it runs on every frame, time 1
			// included.
			postInvalidate();
		}
		
	}
	
	/**
	 * Replays the bar growth from the current data without touching the totals.
	 */
	public void startUI(){
		startAnimation(animation);
	}
	
	/**
	 * 
	 * @param sportsdata 数据源
	 */
	public void setSportdataAndShow(ArrayList<HashMap<String,String>> sportsdata){
		// Builds the bar heights and the hour/minute totals from the list, then animates the bars.
		// Resets the time sums and their hour/minute fields on every call, even when the list is
		// null.
		allDrasticTime=0;
		allGeneralTime=0;
		allDrasticHour=0;
		allDrasticMin=0;
		allGeneralHour=0;
		allGeneralMin=0;
		allHour=0;
		allMin=0;
		// A null list returns early, so the bars from the previous call stay.
		if(sportsdata==null){
			return;
		}else{
			data=new int[48+1];
			// An empty list skips parsing and totals, so every bar is zero.
			if(sportsdata!=null&&sportsdata.size()>0){
				
				for(int i=0;i<sportsdata.size();i++){
					// Every map needs the keys mode, stepCount, activeTime and offSet as decimal
					// integers; a missing key or non-number makes parseInt throw, and by then data
					// and the totals have already been reset.
					int mode=Integer.parseInt(sportsdata.get(i).get("mode"));
					int stepCount=Integer.parseInt(sportsdata.get(i).get("stepCount"));
					int activeTime=Integer.parseInt(sportsdata.get(i).get("activeTime"));
					int offSet=Integer.parseInt(sportsdata.get(i).get("offSet"));
					// Offsets above 96 are dropped, and each pair of offsets shares one slot:
					// offSet 36 and 37 both add to data[18].
					if(offSet<=48*2){
				
						data[offSet/2]=data[offSet/2]+stepCount;
						// Steps count toward the bars for every mode, but only modes 1 and 2 add
						// to the drastic time.
						if(mode==2||mode==1){
							// At most the 15 minutes of the record's slot count. For example, an
							// activeTime of 20 adds 15.
							activeTime=Math.min(activeTime,15);
							allDrasticTime=allDrasticTime+activeTime;
						}
					}					
				}
				
				// When a total is zero, its hour and minute fields keep the zeros set above; the
				// same holds below.
				if(allDrasticTime!=0){
					allDrasticHour=allDrasticTime/60;
					allDrasticMin=allDrasticTime%60;		
				}
 				
				// allActiveTime comes from setallSportTIme and is not reset here, so an earlier
				// value stays unless set again; raising it to the drastic time keeps the general
				// time below from going negative.
				if(allActiveTime<allDrasticTime){
					allActiveTime=allDrasticTime;
				}
				
				if(allActiveTime!=0){
					allHour=allActiveTime/60;
					allMin=allActiveTime%60;								
				}


				// With active 130 and drastic 45, the title shows 2 h 10 min, drastic 0 h 45 min,
				// and general 85 minutes, or 1 h 25 min.
				allGeneralTime=allActiveTime-allDrasticTime;
				
				if(allGeneralTime!=0){
					allGeneralHour=allGeneralTime/60;
					allGeneralMin=allGeneralTime%60;
				}
			
			}
			// Scales every slot so the largest becomes 80dp tall: at density 2 with a maximum of
			// 400 steps, k is 160/400 = 0.4 and a slot of 250 becomes 100 px.
			int max=data[0];
			for(int i=1;i<data.length;i++){
				if(max<data[i]){
					max=data[i];
				}
			}
			
			float k=0;
			// With no steps at all k stays 0, every bar stays 0 and no division by zero occurs.
			if(max!=0){
				k=(float)(1.0*dip2px(mContext, 80)/max);
			}
			
			for(int i=0;i<data.length;i++){
				data[i]=(int)(data[i]*k);
			}
			
			// The animation rewrites dataT from the new data on each frame.
			startAnimation(animation);
		}
	}
	
	/**
	 * Sets the total active minutes that the next setSportdataAndShow uses; it triggers no redraw.
	 */
	public void setallSportTIme(int sportTime){
		this.allActiveTime=sportTime;
	}
	
	/**
	 * After this, onDraw draws nothing; System.gc only requests a collection.
	 */
	public void cleanView(){
		clean=true;
		System.gc();
	}
	
}
