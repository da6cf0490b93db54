/*
 * Runs both steps of the forgotten-password flow from one screen. The get-code button sends only
 * the e-mail. The confirm row also sends the code and the new password. onClick validates the
 * fields and calls request, which builds the JSON body, posts it through HttpUtils and handles the
 * answer in Volley callbacks. Whether the captured code is null tells the shared callback which
 * step it is answering, so it either reports the code as sent or closes the screen after the
 * reset.
 */
package com.lorbelia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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

/**
 * 忘记密码: the server sends a code to the e-mail (40000021), then the code and a new password reset
 * it (40000022) and the screen goes back to login.
 */
public class ResetPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * edtPwdagen holds the repeated password, which must equal edtPwd exactly after both are
	 * trimmed.
	 */
	private EditText edtEmail, edtCode, edtPwd, edtPwdagen;

	/**
	 * Gives access to app.diaLog, which each callback dismisses when it is not null.
	 */
	private App app;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		app = (App) getApplication();

		edtEmail = (EditText) findViewById(R.id.edtEmail);
		edtCode = (EditText) findViewById(R.id.edtCode);
		edtPwd = (EditText) findViewById(R.id.edtPwd);
		edtPwdagen = (EditText) findViewById(R.id.edtPwdagine);
		((LinearLayout) findViewById(R.id.linePre)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.lineSure)).setOnClickListener(this);
		((Button) findViewById(R.id.btnGetCode)).setOnClickListener(this);
	}

	/**
	 * The back row closes the screen before any check; every other click passes the e-mail checks
	 * first.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.linePre) {
			finish();
			return;
		}
		// Both steps need a well-formed e-mail, checked as the register screen does.
		String m = edtEmail.getText().toString().trim();
		if (TextUtils.isEmpty(m)) {
			showText(R.string.phoneNotNull);
		} else if (!PasswdCheck.testUsernameType(m)) {
			showText(R.string.notMailboxtype);
		} else if (v.getId() == R.id.btnGetCode) {
			// A null code and password select the get-code step in request.
			request(m, null, null);
		} else {
			String code = edtCode.getText().toString().trim();
			String p = edtPwd.getText().toString().trim();
			// The code is only checked for being non-empty here; a wrong one comes back from the
			// server as CodeVercodeErr.
			if (TextUtils.isEmpty(code))
				showText(R.string.screens_code_empty);
			else if (!PasswdCheck.isValidPasswords(p))
				showText(R.string.inValidPasswd);
			else if (!p.equals(edtPwdagen.getText().toString().trim()))
				showText(R.string.notconsistent);
			else
				request(m, code, p);
		}
	}

	/**
	 * With no code it asks for one (40000021); with a code it sets the new password, sent as MD5 like
	 * at login (40000022).
	 */
	private void request(String m, final String code, String p) {
		JSONObject json = new JSONObject();
		try {
			// A null code selects the get-code function and any other code the reset function;
			// onClick never passes an empty code.
			json.put("FuncTag", code == null ? Constant.FuncGetCodeFromUsername : Constant.FuncGetResetpassword);
			json.put("userName", m);
			if (code != null) {
				json.put("code", code);
				json.put("passWord", MD5.md5Password(p));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtils.getHttpUtils(this, app).setContext(this)
				.getHttpData(json, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						if (app.diaLog != null)
							app.diaLog.dismiss();
						// A missing TagCode reads as -1, and any code matching no branch below
						// shows no message.
						int TagCode = jsonObject.optInt("TagCode", -1);
						// code is the final parameter captured from request, so a success here
						// with no code means only that the code was sent, and the screen stays
						// open for the user to type it.
						if (TagCode == Constant.CodeSuccess && code == null) {
							showText(R.string.screens_code_sent);
						} else if (TagCode == Constant.CodeSuccess) {
							showText(R.string.screens_reset_success);
							// Only a successful reset closes the screen; errors leave the fields
							// filled so the user can correct them.
							finish();
						} else if (TagCode == Constant.CodeVercodeErr) {
							showText(R.string.varcodeError);
						} else if (TagCode == Constant.CodeemileNotExist) {
							showText(R.string.screens_email_not_exist);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// A failed request only dismisses the dialog and shows the generic failure
						// text.
						if (app.diaLog != null)
							app.diaLog.dismiss();
						showText(R.string.requestFial);
					}
				});
	}
}
