/*
 * Base activity that gives subclasses the App instance, one reusable toast that can be posted from
 * any thread, and a progress dialog. When the dialog is dismissed, it also cancels a stored Volley
 * request. onResume and onPause report to the analytics agent.
 */
package com.lorbelia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.analytics.MobclickAgent;
import com.lorbelia.app.App;

public class BaseActivity extends Activity {


	/**
	 * One Toast is reused, so a new message replaces the text of the one showing instead of
	 * queueing another.
	 */
	public Toast toast;
	protected ProgressDialog proDialog;
	/**
	 * The request cancelled by dismissDialog; a null argument to createDialog keeps the request
	 * stored earlier.
	 */
	private JsonObjectRequest jsonInfo;
	/**
	 * Back key-down dismisses the dialog and cancels the stored request; returning false leaves
	 * the key to default handling.
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
				dismissDialog();
			}
			return false;
		}
	};


	public App getApp() {
		return (App) getApplication();
	}

	public void showText(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT);
				} else {
					toast.setText(msg);
				}
				toast.show();
			}
		});
	}

	/**
	 * Resolves a string resource id. LENGTH_LONG takes effect only when the toast is first
	 * created, because setText keeps an existing toast's duration.
	 */
	public void showText(final int i) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String msg = getApplication().getResources().getString(i);
				if (toast == null) {
					toast = Toast.makeText(getApplication(), msg, Toast.LENGTH_LONG);
				} else {
					toast.setText(msg);
				}
				toast.show();
			}
		});

	}
	// 显示等待对话框。cancelable 决定对话框能否被取消；canBeCancel 为 true 时按返回键关闭对话框，
	// 并取消 cancelJsonObject 对应的请求（没有就传 null）
	public void createDialog(String msg, boolean cancelable, boolean canBeCancel, JsonObjectRequest cancelJsonObject) {
		if (cancelJsonObject != null) {
			this.jsonInfo = cancelJsonObject;
		}
		// A null or empty message returns before any dialog is shown, but after the request has
		// been stored.
		if (msg == null || "".equalsIgnoreCase(msg)) {
			return;
		}
		try {
			if (this != null && !isFinishing()) {
				if (proDialog == null) {
					proDialog = new ProgressDialog(this);
				}
				proDialog.setMessage(msg);
				if (proDialog != null && this != null && !isFinishing()) {
					proDialog.show();
					proDialog.setCancelable(cancelable);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (canBeCancel && proDialog != null) {
			proDialog.setOnKeyListener(onKeyListener);
		}
	}

	/**
	 * Clearing proDialog makes the next createDialog build a fresh dialog. The request is
	 * cancelled only if a dialog existed.
	 */
	public void dismissDialog() {
		if (proDialog != null) {
			proDialog.dismiss();
			proDialog = null;
			if (jsonInfo != null) {
				jsonInfo.cancel();
			}
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
