/*
 * Presents a bottom-anchored, full-width weight picker whose tune wheel writes the chosen value
 * into a label as text ending in KG. The confirm button passes that label text to the registered
 * OnValueChangerListener and dismisses, while the other button just dismisses. Touches outside the
 * dialog do not cancel it.
 */
package com.lorbelia.sortlist;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lorbelia.R;

public class showAscaleDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private OnValueChangerListener mListener;
	private TextView weight;

	public showAscaleDialog(Context context) {
		this(context, 0);
	}

	public showAscaleDialog(Context context, int theme) {
		super(context, R.style.birthtoday);
		// Kept because initView needs it to reach the window service for the screen width.
		mContext = context;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_show_scale);
		initView();
	}

	private void initView() {
		TuneWheelView mTuneWheelView = (TuneWheelView) findViewById(R.id.tuneWheelView);
		weight = (TextView) findViewById(R.id.dialog_weight_text);
		Button mButton1 = (Button) findViewById(R.id.dialog_weight_button1);
		Button mButton2 = (Button) findViewById(R.id.dialog_weight_button2);
		mTuneWheelView.initViewParam(200, 1000, 10);
		mTuneWheelView.setValueChangeListener(new TuneWheelView.OnValueChangeListener() {

			@Override
			public void onValueChange(float value) {
				// Each wheel move overwrites the label, for example a value of 65.5 shows as "65.5
				// KG". onClick later reads this same text back.
				weight.setText(value + " " + "KG");
			}
		});
		setCanceledOnTouchOutside(false);
		Window window = getWindow();
		WindowManager m = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = d.getWidth(); // 宽度为屏幕宽度
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		mButton1.setOnClickListener(this);
		mButton2.setOnClickListener(this);
	}

	public interface OnValueChangerListener {
		public void ValueChang(String string);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_weight_button2:
			dismiss();
			break;
		case R.id.dialog_weight_button1:
			// Confirm is ignored and the dialog stays open while the label reads exactly "0.0 KG".
			// Any other text, after trimming, is sent unchanged to the listener.
			if (!weight.getText().toString().trim().equals("0.0 KG")) {
				if (mListener != null) {
					mListener.ValueChang(weight.getText().toString().trim());
				}
				dismiss();
			}
			break;
		}

	}

	public void setOnValueChangerListener(OnValueChangerListener listener) {
		mListener = listener;
	}
}
