/*
 * A confirm dialog on the dialog_clean layout that either clears the app cache or confirms a
 * delete, depending on mIsdelete set at construction. In delete mode, the clean button calls
 * onDeleteButtonListener and closes. Otherwise it clears all cache through DataCleanManager and
 * replaces itself with a CleanDialog2. After 2000 ms a Timer thread posts to mHandler. On the main
 * thread, mHandler closes CleanDialog2, calls onValueChanger and dismisses this dialog. The
 * listener must be set before the click for either callback to run.
 */
package com.lorbelia.sortlist;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbelia.R;
import com.lorbelia.tools.Utils.DataCleanManager;

import java.util.Timer;
import java.util.TimerTask;

public class CleanDialog extends Dialog implements android.view.View.OnClickListener {

	private Context mContext;
	private LinearLayout con;
	private onValuesChangeListener mListener;

	private Timer timer;
	private boolean mIsdelete;
	CleanDialog2 cleanDialog2;

	/**
	 * Bound to the thread that creates the dialog, so the Timer's background thread never touches
	 * views directly. The message content is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (cleanDialog2 != null) {
				cleanDialog2.dismiss();
			}
			if (mListener != null) {
				mListener.onValueChanger();
			}
			CleanDialog.this.dismiss();
		}
	};

	public CleanDialog(Context context) {
		this(context, 0);
	}
	
	/**
	 * Turns on delete mode, as the three-argument constructor does.
	 */
	public CleanDialog(Context context,boolean isdelete) {
		this(context, 0);
		mIsdelete=isdelete;
	}

	public CleanDialog(Context context, int themeResId) {
		this(context, themeResId,false);
	}
    
	public CleanDialog(Context context, int theme,boolean isdelete) {
		// Every other constructor ends here. This one applies R.style.dialog whatever theme is
		// passed.
		super(context, R.style.dialog);
		this.mContext = context;
		this.mIsdelete = isdelete;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_clean);
		TextView textView=(TextView)findViewById(R.id.cleanSize);
		// Only delete mode replaces the message; otherwise the layout's own text stays.
		if(mIsdelete){
			textView.setText(mContext.getResources().getString(R.string.isDeletePet));
		}
		TextView mClean = (TextView) findViewById(R.id.clean);
		TextView mNotClean = (TextView) findViewById(R.id.notclean);
		con = (LinearLayout) findViewById(R.id.con);
		mClean.setOnClickListener(this);
		mNotClean.setOnClickListener(this);
	}
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clean:
		if(mIsdelete){
			if (mListener != null) {
				mListener.onDeleteButtonListener();
			}
			this.dismiss();
		}else{
		    DataCleanManager.clearAllCache(mContext);
			cleanDialog2 = new CleanDialog2(mContext);
			// This dialog closes before the follow-up dialog opens, so only one of them is on
			// screen while the timer runs.
			this.dismiss();
			cleanDialog2.show();
			timer = new Timer();
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					// Message.obtain(mHandler) makes the handler the target, so sendToTarget moves
					// the work onto the handler's thread.
					Message.obtain(mHandler).sendToTarget();
				}
			};
			timer.schedule(timerTask, 2000);
		}
		    break;
		case R.id.notclean:
		   // timer is set only once a cache clean has started from this dialog; cancelling it
		   // stops the pending callback.
		   if(timer!=null){
			timer.cancel();
		   }
          	this.dismiss();
			break;
		}
	}

	public interface onValuesChangeListener {
		void onValueChanger();
		void onDeleteButtonListener();
	}
	
	public void setOnValuesChangerListener(onValuesChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void dismiss() {
		super.dismiss();
   
	}
}
