/*
 * A spinner dialog that rotates the dialog_image view endlessly while shown and can show a
 * percentage in its text view. onCreate builds the rotation and onStart starts it. dismiss stops
 * the rotation and, when a Volley request was passed in, cancels that request, so closing the
 * dialog also abandons it. setTextView works only after onCreate has found the text view.
 */
package com.lorbelia.sortlist;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.lorbelia.R;

public class MyDiaLog extends Dialog{
	
	private Context context;
	private String msg;
	private Animation mAnimation;
	private ImageView mImageView;
	private TextView text;
	private int count=0;
	private JsonObjectRequest mJsonObjectRequest;
	
	public MyDiaLog(Context context) {
		this(context,0);
	}
	public MyDiaLog(Context context, int theme) {
		super(context,R.style.progress_dialog);
			this.context=context;
	}
	public MyDiaLog(Context context,String msg,boolean isclose) {
		this(context, R.style.progress_dialog);
		this.msg=msg;
		// Only a false flag changes anything; true leaves the Dialog default, which can be
		// cancelled.
		if(!isclose)
			setCancelable(isclose);
	}
	public MyDiaLog(Context context,boolean isclose,
			JsonObjectRequest jsonObjectRequest) {
		// This constructor uses R.style.Dialog, unlike the others, which use progress_dialog.
		super(context, R.style.Dialog);
		this.context=context;
		this.mJsonObjectRequest=jsonObjectRequest;
		if(!isclose)
		  setCancelable(isclose);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_base);
		mImageView =(ImageView)this. findViewById(R.id.dialog_image);
		text=(TextView)this.findViewById(R.id.my_dialog_text);	
		getAnim();
		// Touches outside the dialog never close it, whatever isclose was.
		setCanceledOnTouchOutside(false); 
	}
    
	public void setTextView(int por){
		// For example, 42 shows as 42%.
		text.setText(por+"%");
	}
    
	public void setTextView(){
		text.setText("");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		mImageView.startAnimation(mAnimation);
	}
	
    @Override
    public void dismiss() {
    	super.dismiss();
    	stopAnim();
    	if(mJsonObjectRequest!=null){
    		mJsonObjectRequest.cancel();
    	}
    }
	
	public void getAnim(){
		// Turns 0 to 359 degrees about the view's centre in 800 ms. A repeat count of -1
		// (INFINITE) and a linear interpolator make the spin even and endless.
		mAnimation=new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mAnimation.setDuration(800);
		mAnimation.setRepeatCount(-1);
		mAnimation.setInterpolator(new LinearInterpolator());
	}
	
	public void stopAnim(){
		// Called from dismiss, so the rotation stops whenever the dialog closes.
		mAnimation.cancel();
	}
	
}
