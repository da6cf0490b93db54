/*
 * A notice dialog that reuses the dialog_clean layout with the Nosengji string as its message.
 * Both buttons only close it, and no callback, timer or cleanup runs.
 */
package com.lorbelia.sortlist;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbelia.R;

import java.util.Timer;

public class CleanDialog3 extends Dialog implements android.view.View.OnClickListener {

	private Context mContext;
	private LinearLayout con;

	private Timer timer;
	private boolean mIsdelete;

	public CleanDialog3(Context context) {
		this(context, 0);
	}
	
	public CleanDialog3(Context context,boolean isdelete) {
		this(context, 0);
		mIsdelete=isdelete;
	}

	public CleanDialog3(Context context, int themeResId) {
		this(context, themeResId,false);
	}
    
	/**
	 * Every constructor ends here and applies R.style.dialog; the isdelete flag is stored only by
	 * the two-argument constructor, after this one returns.
	 */
	public CleanDialog3(Context context, int theme,boolean isdelete) {
		super(context, R.style.dialog);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, because they cannot change once
		// the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_clean);
		TextView textView=(TextView)findViewById(R.id.cleanSize);
		textView.setText(mContext.getResources().getString(R.string.Nosengji));
		TextView mClean = (TextView) findViewById(R.id.clean);
		TextView mNotClean = (TextView) findViewById(R.id.notclean);
		con = (LinearLayout) findViewById(R.id.con);
		mClean.setOnClickListener(this);
		mNotClean.setOnClickListener(this);
	}
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both buttons fall through to the same dismiss.
		case R.id.clean:
		case R.id.notclean:
          	this.dismiss();
			break;
		}
	}


	@Override
	public void dismiss() {
		super.dismiss();
	}
}
