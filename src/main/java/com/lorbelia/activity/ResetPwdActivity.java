/*
 * Changes the logged-in user's password with one request. onClick checks the new password and its
 * repeat, then changePassword sends the old and new passwords MD5-hashed, together with the user
 * id and token read from SpUtils. The response callback updates the saved password only when the
 * server reports success, so local data changes only after the server accepts.
 */
package com.lorbelia.activity;

import android.os.Bundle;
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
import com.lorbelia.tools.Utils.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码 for the logged-in user (40000017). On success the saved login password follows, so the
 * login screen pre-fills the new one.
 */
public class ResetPwdActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText edtOldPwd, edtPwd, edtPwdagen;

	private App app;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd);
		app = (App) getApplication();

		edtOldPwd = (EditText) findViewById(R.id.edtOldPwd);
		edtPwd = (EditText) findViewById(R.id.edtPwd);
		edtPwdagen = (EditText) findViewById(R.id.edtPwdagine);
		((LinearLayout) findViewById(R.id.linePre)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.lineSure)).setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.linePre) {
			finish();
			return;
		}
		// The old password gets no local check; the server's CodeLoginFailed answer reports a
		// wrong one.
		String p = edtPwd.getText().toString().trim();
		if (!PasswdCheck.isValidPasswords(p))
			showText(R.string.inValidPasswd);
		else if (!p.equals(edtPwdagen.getText().toString().trim()))
			showText(R.string.notconsistent);
		else
			changePassword(edtOldPwd.getText().toString().trim(), p);
	}

	/**
	 * p is final so the callback can still save the new password in plain form after the request
	 * completes.
	 */
	private void changePassword(String old, final String p) {
		JSONObject json = new JSONObject();
		try {
			json.put("FuncTag", Constant.FuncNewPwd);
			// The user id and token are read from SpUtils at send time, not when the screen opens.
			json.put("userId", SpUtils.getString(this, Constant.USERID));
			json.put("token", SpUtils.getString(this, Constant.TOKEN));
			json.put("oldPassWord", MD5.md5Password(old));
			json.put("newPassWord", MD5.md5Password(p));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtils.getHttpUtils(this, app).setContext(this)
				.getHttpData(json, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						if (app.diaLog != null)
							app.diaLog.dismiss();
						// A missing TagCode reads as -1; any code matching neither branch shows no
						// message and keeps the screen open.
						int TagCode = jsonObject.optInt("TagCode", -1);
						if (TagCode == Constant.CodeSuccess) {
							// Stored in plain text, as LoginActivity stores it.
							SpUtils.setData(ResetPwdActivity.this, Constant.PASSWORD, p);
							showText(R.string.screens_change_success);
							finish();
						} else if (TagCode == Constant.CodeLoginFailed) {
							showText(R.string.screens_old_pwd_wrong);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// A failed request only dismisses the dialog and shows the generic failure
						// text, leaving the fields as typed.
						if (app.diaLog != null)
							app.diaLog.dismiss();
						showText(R.string.requestFial);
					}
				});
	}
}
