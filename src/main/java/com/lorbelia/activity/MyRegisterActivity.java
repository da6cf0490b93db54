/*
 * Registers a new account from an email address and a password entered twice. Tapping lineSure
 * runs regNewUserValley, which checks the fields in a fixed order and calls registerUSerId only
 * when every check passes. That method sends the email, an MD5 hash of the password and userType
 * "2" through HttpUtils. On TagCode 0 it returns the plain email and password to the caller under
 * result code Constant.Regster and finishes; for known error codes it shows a message instead.
 */
package com.lorbelia.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorbelia.R;
import com.lorbelia.app.App;
import com.lorbelia.app.Constant;
import com.lorbelia.tools.Utils.HttpUtils;
import com.lorbelia.tools.Utils.MD5;
import com.lorbelia.tools.Utils.PasswdCheck;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRegisterActivity extends BaseActivity implements
		View.OnClickListener {


	private EditText edtPhone, edtPwd, edtPwdagen;

	private LinearLayout lineSure;

	private LinearLayout linePre;

	private JSONObject regJson;

	private App app;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_register);

		initView();
	}

	public void initView() {

		app = (App) getApplication();

		edtPhone = (EditText) findViewById(R.id.edtPhone);
		edtPwd = (EditText) findViewById(R.id.edtPwd);
		edtPwdagen = (EditText) findViewById(R.id.edtPwdagine);

		linePre = (LinearLayout) findViewById(R.id.linePre);
		linePre.setOnClickListener(this);
		lineSure = (LinearLayout) findViewById(R.id.lineSure);
		lineSure.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linePre:
			finish();
			break;
		case R.id.lineSure:
			regNewUserValley();
			break;
		}
	}

	private void regNewUserValley() {

		String m = edtPhone.getText().toString().trim();
		if (!TextUtils.isEmpty(m)
				&& !PasswdCheck.testUsernameType(m)) {
			showText(R.string.notMailboxtype);
		} else if (TextUtils.isEmpty(m)) {
			showText(R.string.phoneNotNull);
		} else if (edtPwd == null || edtPwd.getText().toString().trim().equals("")) {
			showText(R.string.donRequestPasswoord);
		} else {
			String p = edtPwd.getText().toString().trim();
			if (!PasswdCheck.isValidPasswords(p))
				showText(R.string.inValidPasswd);
			else if (edtPwdagen == null || edtPwdagen.getText().toString().trim().equals("")) {
				showText(R.string.donRequestPasswoord);
			} else {
				String mPagine = edtPwdagen.getText().toString().trim();
				if (mPagine != null && mPagine.equals(p))
					registerUSerId(m, p);
				else
					showText(R.string.notconsistent);
			}
		}
	}

	/**
	 * Sent as userType with every registration made here.
	 */
	private static final String MailboxType = "2";

	public void registerUSerId(final String m, final String p) {
		regJson = new JSONObject();
		try {
			regJson.put("email", m);
			regJson.put("FuncTag", Constant.FuncReg);

			// Only the hash goes to the server; the plain password p is kept for the result
			// intent.
			String pws = MD5.md5Password(p);
			regJson.put("p", pws);
			regJson.put("userType", MailboxType);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		HttpUtils.getHttpUtils(this, app).setContext(this)
				.getHttpData(regJson, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							int TagCode = jsonObject.getInt("TagCode");

							if (TagCode == 0) {
								Intent intent = new Intent(
										MyRegisterActivity.this,
										LoginActivity.class);
								intent.putExtra("m", m);
								intent.putExtra("p", p);
								// The caller receives the extras "m" and "p" only if it started
								// this screen for a result.
								setResult(Constant.Regster, intent);
								finish();
							}
							if (TagCode == Constant.CodePhoneEmpty) {
								showText(R.string.phoneNotNull);
								return;
							}
							if (TagCode == Constant.CodePwdEmpty) {
								showText(R.string.passwordNotNull);
								return;
							}
							if (TagCode == Constant.CodeVercodeErr) {
								showText(R.string.varcodeError);
								return;
							}
							if (TagCode == Constant.CodePhoneExist) {
								showText(R.string.phoneExist);
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							if (app.diaLog != null)
								app.diaLog.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// A network failure only dismisses the dialog; no message is shown to the
						// user.
						if (app.diaLog != null)
							app.diaLog.dismiss();
					}
				});
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
