/*
 * Shows a fixed clearing message in a dialog without a title, using the app's dialog style.
 */
package com.lorbelia.sortlist;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.lorbelia.R;

/**
 * The "clearing cache" notice CleanDialog shows after clearing; CleanDialog dismisses it.
 */
public class CleanDialog2 extends Dialog {

	public CleanDialog2(Context context) {
		super(context, R.style.dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, so the title is removed
		// before the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_clean2);
		((TextView) findViewById(R.id.tv_value)).setText(R.string.widgets_clearing);
	}
}
