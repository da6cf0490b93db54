/*
 * Handles sign-in by email and password, prefilling both fields from shared preferences and
 * showing the app version at startup. A login-button click is gated on network availability, then
 * the email format is checked, and a JSON request carrying an MD5 digest of the password goes out
 * through HttpUtils. On a zero TagCode the user id and token are stored in App and in preferences,
 * a data load starts, and MainActivity replaces this screen. The register screen's result refills
 * the saved credentials, and the back key needs two presses within two seconds to exit the
 * process.
 */
package com.lorbelia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.lorbelia.R;
import com.lorbelia.app.App;
import com.lorbelia.app.Constant;
import com.lorbelia.app.NetWork;
import com.lorbelia.sortlist.AddpetDialog;
import com.lorbelia.tools.Utils.HttpUtils;
import com.lorbelia.tools.Utils.LoadingServiceDateToDateBase;
import com.lorbelia.tools.Utils.MD5;
import com.lorbelia.tools.Utils.SpUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Sent as userType. It is assigned only when the entered name matches the email pattern.
	 */
	private static final String MailboxType = "2";
	private EditText edtPhone;
	private EditText edtPwd;
	private Button btnLogin;
	private TextView tvForget;
	private TextView tvRegister;
	/**
	 * Rebuilt on every login attempt, so no field from an earlier attempt carries over.
	 */
	private JSONObject loginJson;
	private String type;
	private HttpUtils httpUtils;
	private App app;

	/**
	 * Static, so it lives beyond this activity instance. It is true only during the two-second
	 * window after the first back press.
	 */
	private static boolean isExit = false;

	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		initData();
		initEvent();
	}

	/**
	 * 直接注册和忘记密码
	 */
	private void initEvent() {
		btnLogin.setOnClickListener(this);
		tvForget.setOnClickListener(this);
		tvRegister.setEnabled(true);
		tvRegister.setOnClickListener(this);
		tvForget.setEnabled(true);
	}

	/***
	 * 记住用户名和密码
	 */
	private void initData() {
		// Keys are shared with login() and onActivityResult(), which write them after a successful
		// login or a registration.
		edtPhone.setText(SpUtils.getString(LoginActivity.this, "username_login"));
		edtPwd.setText(SpUtils.getString(LoginActivity.this, "password_login"));

		boolean pwdIsSpace = edtPwd.getText().toString().trim().equals("");

		// Example: a stored password "abc" is not blank, so the cursor goes to the end of the
		// password field. A blank or missing one puts it in the phone field.
		if (pwdIsSpace != true) {
			edtPwd.requestFocus();
			edtPwd.setSelection(edtPwd.getText().length());
		} else {
			edtPhone.requestFocus();
			edtPhone.setSelection(edtPhone.getText().length());
		}
		if (version_text != null) {
			// 获取PackageManager的实例
			PackageManager pm = getPackageManager();
			// 得到PackageInfo对象，封装了一些软件包的信息在该类中
			try {
				PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
				// 获取版本号
				String versionName = packageInfo.versionName;
				String version = getResources().getString(R.string.version)
						+ " " + versionName;
				version_text.setText(version);

			} catch (PackageManager.NameNotFoundException e) {
				// The double 1.0 concatenates as "1.0", so the label still shows a version when
				// the package lookup fails.
				String version = getResources().getString(R.string.version)
						+ " " + 1.0;
				version_text.setText(version);

				e.printStackTrace();
			}
		}

	}
	private void openNetwork() {
		Intent intent= new Intent(Settings.ACTION_WIFI_SETTINGS);
		startActivity(intent);
	}
	/***
	 * 初始化组件
	 */
	private void initView() {
		app = (App) getApplication();

		// Must run before any click, because login() sends every request through this instance.
		httpUtils = HttpUtils.getHttpUtils(this, app).setContext(this);

		btnLogin = (Button) findViewById(R.id.btnLogin);
		tvForget = (TextView) findViewById(R.id.tvForget);
		tvRegister = (TextView) findViewById(R.id.tvRegister);
		version_text = (TextView) findViewById(R.id.version);
		edtPhone = (EditText) findViewById(R.id.edt_phone);
		edtPwd = (EditText) findViewById(R.id.edt_pwd);

	}

	@Override
	public void onClick(View v) {
		// With no network, nothing else runs, not even the button re-enable below; only the
		// settings prompt is shown.
		if (!NetWork.isNetworkAvailable(this)) {
			notNetdialog();

		} else {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btnLogin:
				if (!NetWork.isNetworkAvailable(this)) {
					notNetdialog();
				}
				String phone = edtPhone.getText().toString().trim();
				String pwd = edtPwd.getText().toString().trim();
				testUsernameType(phone, pwd);
				break;
			case R.id.tvForget:
				intent = new Intent(this, ResetPasswordActivity.class);
				startActivity(intent);
				break;
			case R.id.tvRegister:
				intent.setClass(this, MyRegisterActivity.class);
				startActivityForResult(intent, Constant.Regster);
				break;
			}
			// Runs after every handled click, whether or not the login request has returned.
			btnLogin.setEnabled(true);
		}

	}

	/***
	 * 判断用户名格式
	 */
	private void testUsernameType(String phone, String pwd) {
		String emailPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern pattern = Pattern.compile(emailPattern);
		Matcher matcher = pattern.matcher(phone);
		if (matcher.matches()) {
			type = MailboxType;
			login(phone, pwd);
		} else {
			showText(
					R.string.notMailboxtype);
		}

	}

	public void onBackPressed() {
		super.onBackPressed();
	};

	public void notNetdialog() {
		final AddpetDialog dialog = new AddpetDialog(
				LoginActivity.this, R.string.openInternet, R.string.no,
				R.string.yes, new AddpetDialog.IsClicked() {

					@Override
					public void ClickedNO(AddpetDialog addpetDialog) {
						addpetDialog.dismiss();
						
					}

					@Override
					public void ClickedYes(AddpetDialog addpetDialog) {
						openNetwork();
						addpetDialog.dismiss();
					}
				});
		dialog.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes must equal Constant.Regster and data must be present. The "m" and "p" extras
		// are saved before the fields are filled, so they persist even if this screen is
		// recreated.
		if (requestCode == Constant.Regster && resultCode == Constant.Regster && data != null) {
			String username = data.getStringExtra("m");
			String password = data.getStringExtra("p");
			SpUtils.setData(LoginActivity.this, "username_login", username);
			SpUtils.setData(LoginActivity.this, "password_login", password);
			edtPhone.setText(username);
			edtPwd.setText(password);
		}
	}
	  
	/**
	 * Reset target for exit(). Whatever message arrives, isExit is cleared, which ends the
	 * double-press window.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			isExit = false;
		}
	};

	TextView version_text;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag;
		// Returning true consumes the back key here, so exiting goes through exit() instead of the
		// default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			flag = true;
		}else{
			flag = super.onKeyDown(keyCode, event);

		}

		return flag;
	}

	private void exit() {
		if (!isExit) {
			isExit = true;
			showText(R.string.exitMsg);
			// Example: a press at 0 ms shows exitMsg and arms the reset for 2000 ms. A second
			// press at 1500 ms kills the process, while one at 2500 ms starts the cycle again.
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			MobclickAgent.onKillProcess(this);
			finish();
			System.exit(0);
		}
	}

	public void login(final String phone, final String pwd) {

		// The inputs arrive already trimmed from onClick, so whitespace-only entries count as
		// empty here.
		if (phone.equals("") || pwd.equals("")) {
			showText(R.string.dataEmpty);
		} else {
			loginJson = new JSONObject();
			try {
				loginJson.put("email", phone);
				loginJson.put("FuncTag", Constant.FuncLogin);
				// Only the MD5 digest is sent, but the plain password is what gets saved to
				// preferences after a successful login.
				String servicepwd = MD5.md5Password(pwd);
				loginJson.put("p", servicepwd);
				loginJson.put("userType", type);
			} catch (JSONException e) {

				e.printStackTrace();
			}

			httpUtils.getHttpData(loginJson,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							Log.e("Json Login", "TagCode " + jsonObject.optInt("TagCode"));
							try {
								// Unlike optInt in the log line above, getInt throws when TagCode
								// is absent. The catch then logs the error and the finally still
								// dismisses the dialog.
								int TagCode = jsonObject.getInt("TagCode");
								if (TagCode == 0) {
									String userId = jsonObject
											.getString("userId");

									String token = jsonObject
											.getString("token");
									app.setUserId(userId);
									app.setToken(token);
									SpUtils.setData(LoginActivity.this,
											"userid", userId);
									SpUtils.setData(LoginActivity.this,
											"tocket", token);
									SpUtils.setData(LoginActivity.this,
											"username_login", phone);
									SpUtils.setData(LoginActivity.this,
											"password_login", pwd);
									LoadingServiceDateToDateBase load = new LoadingServiceDateToDateBase(LoginActivity.this, httpUtils);
									// Starts loading server data into the local database with the
									// same HttpUtils before MainActivity opens. app.isLoad is set
									// before that start.
									load.startLoading();
									
									Intent intentMain = new Intent(LoginActivity.this, MainActivity.class);
									app.isLoad = true;
									startActivity(intentMain);
									app.diaLog.dismiss();
									finish();
								}
								if (TagCode == Constant.CodeDataEmpty) {
									showText(R.string.dataEmpty);
								}
								if (TagCode == Constant.CodeLoginFailed) {
									showText(R.string.loginFail);
								}
							} catch (JSONException e) {
								Log.e("TAG", e.getMessage());
							}finally {
								// Runs for every TagCode and after parse errors, so the progress
								// dialog never stays up after a response.
								if(app.diaLog != null){
									app.diaLog.dismiss();
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							Log.e("ERROR", volleyError.getMessage(), volleyError);
							// Network or server failures show loginFail2, a different message from
							// the loginFail shown for a rejected login code.
							showText(R.string.loginFail2);
							if(app.diaLog != null){
								app.diaLog.dismiss();
							}
						}
					});

		}
	}
}
