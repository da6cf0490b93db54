/*
 * Shows the loss alert layout in a dialog without a title, whose single button dismisses it.
 */
package com.lorbelia.sortlist;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.lorbelia.R;

/**
 * Alert that the pet's collar is out of range; the button closes it.
 */
public class Dialog_Loss extends Dialog {

	public Dialog_Loss(Context context) {
		super(context, R.style.dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_loss_alert);
		findViewById(R.id.btn_loss_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button only closes the dialog; the caller can show the same instance again
				// later.
				dismiss();
			}
		});
	}
}
