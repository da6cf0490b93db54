/*
 * Customer-service chat screen that loads the message history, keeps it live through a bound
 * service, and sends typed text. onCreate requests the list; the reply reaches mHandler as
 * SUCCES_DATA, and postDataLoadingToView then reverses it, stores it in App, builds the adapter
 * and only then binds MyServiceContextService. The service pushes fresh lists to OnDateChanger,
 * and reports errors to onErrorChanger, which unbinds and sets isStartService so that the next
 * sent message rebinds. When HttpUtils reports a load failure through OnDataLoadFaiter, the
 * locally stored messages are posted as SUCCESS_DATABASE. Sent text is shown and stored only after
 * the server replies successfully.
 */
package com.lorbelia.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorbelia.R;
import com.lorbelia.adapter.MessageAdapter;
import com.lorbelia.app.App;
import com.lorbelia.app.Constant;
import com.lorbelia.databean.MessageBean;
import com.lorbelia.databean.MessageDataHelpler;
import com.lorbelia.databean.MessageListBean;
import com.lorbelia.service.MyServiceContextService;
import com.lorbelia.tools.Utils.HttpUtils;
import com.lorbelia.tools.Utils.SpUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyServiceContextActivity extends BaseActivity implements
		View.OnClickListener, HttpUtils.OnDataLoadFaiterListener {

	private LinearLayout linePre;
	private InputMethodManager inputManager;
	private Button btn_send;
	private ListView lvData;
	private MessageAdapter mAdapter;
	private EditText edt_input;
	private MessageBean mMessageBean;
	private List<MessageListBean> mBean;
	private HttpUtils mHttpUtils;
	private static final int SUCCES_DATA = 0;
	private static final int Failure_DATA = 2;
	private static final int SUCCESS_DATABASE = 3;
	private static final int RESULT_LOAD_IMAGE = 1;
	private boolean isImage;
	private static String pic_Path;
	private Gson gson;
	private int item = 0;
	/**
	 * The no-argument Handler uses the looper of the thread that constructs the activity, which is
	 * where the adapter and dialogs are then touched; msg.what selects among the three result
	 * codes declared above.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCES_DATA:
				MessageBean mMessageBean = (MessageBean) msg.obj;
				mBean = mMessageBean.messageList;
				postDataLoadingToView(mBean);
				break;
			case SUCCESS_DATABASE:
				mBean = (List<MessageListBean>) msg.obj;
				postDataLoadingToView(mBean);
				// falls through to show the error dialog
			case Failure_DATA:
				SweetAlertDialog error = new SweetAlertDialog(
						MyServiceContextActivity.this,
						SweetAlertDialog.ERROR_TYPE);
				error.setTitleText(getResources().getString(
						R.string.error_network_title));
				error.setContentText(getResources().getString(
						R.string.error_network_value));
				error.show();
				break;
			}
		}
	};
	private App app;
	private boolean isStartService;
	private MessageDataHelpler messageDataHelper;
	private ServiceConnection conn;
	private MyServiceContextService mService;
	/**
	 * True while conn is bound. It lets onErrorChanger and onDestroy skip unbindService on a
	 * connection that has already been unbound.
	 */
	private boolean isRegistered = false;

	/**
	 * Each call replaces conn with a new connection. It runs every time postDataLoadingToView
	 * runs, including after a cached load.
	 */
	private void bindMessageService() {
		conn = new MyServiceConnection();
		Intent mIntent = new Intent(this, MyServiceContextService.class);
		bindService(mIntent, conn, BIND_AUTO_CREATE);
		isRegistered = true;
	}

	public class MyServiceConnection implements ServiceConnection {
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			MyServiceContextService.MyBinder binder = (MyServiceContextService.MyBinder) service;
			mService = binder.getService();
			mService.setOnDateChangerListener(new MyServiceContextService.OnDateChangerListener() {
				@Override
				public void OnDateChanger(List<MessageListBean> mList) {
					// Only the first element is written to the database, before the reversal; a
					// non-null empty list would make get(0) throw.
					if (mList != null) {
						messageDataHelper.addMessageToDataBase(mList
								.get(0));
						Collections.reverse(mList);

						// mAdapter exists by now, because bindMessageService is called only after
						// postDataLoadingToView creates it.
						mAdapter.setList(mList);
						mAdapter.notifyDataSetChanged();

						// mBean now refers to the service's list, so later sent messages are
						// appended to it.
						mBean = mList;
					}
				}

				@Override
				public void onErrorChanger(boolean isError) {
					if (isError && isRegistered && conn != null) {
						unbindService(conn);
						isStartService = true;
						isRegistered = false;
					}
				}

			});
		}
	}

	@Override
	public void OnDataLoadFaiter() {
		// The database read happens on whatever thread HttpUtils calls this from; the result goes
		// through mHandler so the list is built on the handler's thread.
		List<MessageListBean> messageListBeans = messageDataHelper
				.questMessageToDataBase();

		Message.obtain(mHandler, SUCCESS_DATABASE, messageListBeans)
				.sendToTarget();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myservice);

		app = getApp();
		messageDataHelper = MessageDataHelpler
				.getInstance(MyServiceContextActivity.this);
		mHttpUtils = HttpUtils.getHttpUtils(this, app).setContext(this);
		mHttpUtils.setOnDateLoadListener(this);
		gson = new Gson();
		item = getIntent().getIntExtra("Item", 0);
		initData();
		initView();
	}

	private void initData() {

		String token = SpUtils.getString(this, "tocket");
		String Userid = SpUtils.getString(this, "userid");

		JSONObject json = new JSONObject();
		try {
			json.put("FuncTag", Constant.FuncKefuMsgList);
			json.put("token", token);
			json.put("userId", Userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Nothing is done on error here; the empty listener leaves failure handling to other
		// paths.
		mHttpUtils.getSystemContext(json,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject mjson) {
						mMessageBean = gson.fromJson(String.valueOf(mjson),
								MessageBean.class);
						Message.obtain(mHandler, SUCCES_DATA, mMessageBean)
								.sendToTarget();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {

					}
				});
	}

	private void initView() {
		lvData = (ListView) findViewById(R.id.listview);
		btn_send = (Button) findViewById(R.id.btn_send);
		edt_input = (EditText) findViewById(R.id.edit_msg);
		edt_input.requestFocus();
		linePre = (LinearLayout) findViewById(R.id.linePre);
		btn_send.setOnClickListener(this);
		linePre.setOnClickListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		hideInputManager();
	}

	public void hideInputManager() {
		InputMethodManager mInputMethodMAnager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		if (mInputMethodMAnager.isActive()) {
			mInputMethodMAnager.hideSoftInputFromWindow(
					edt_input.getWindowToken(), 0);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		hideInputManager();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideInputManager();

		if (conn != null) {
			// the connection may already have been unbound after a service error
			if (isRegistered) {
				unbindService(conn);
			}
			conn = null;
			isRegistered = false;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linePre:
			hideInputManager();
			finish();
			break;
		case R.id.btn_send:
			isImage = false;
			String s = edt_input.getText().toString();
			edt_input.setText("");
			// The field is cleared before the check, and only an exactly empty string is skipped,
			// so whitespace-only text is still sent.
			if (!s.equals("")) {
				saveDataToService(s);

			}
			break;

		}
	}

	private void saveDataToService(final String s) {
		String token = SpUtils.getString(this, "tocket");
		String Userid = SpUtils.getString(this, "userid");

		JSONObject json = new JSONObject();
		try {
			json.put("FuncTag", Constant.FuncKefuMsg);
			json.put("token", token);
			json.put("userId", Userid);
			// Encoded twice, so "a b" becomes "a+b" and then "a%2Bb"; the server has to decode
			// twice to recover the text.
			json.put("context",
					URLEncoder.encode(URLEncoder.encode(s, "UTF-8"), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		mHttpUtils.sendTextToService(json,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject mjson) {
						// The unencoded original text is what gets displayed.
						showTextToListView(s);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						showText("发送数据失败");
					}
				});
	}

	private void showTextToListView(String str) {
		String time = getSystemTime();

		// The stored user id is parsed as an int; a missing or non-numeric value throws
		// NumberFormatException.
		MessageListBean mbean = new MessageListBean(time, str, 1, 0,
				Integer.parseInt(SpUtils.getString(this, "userid")));
		// With no loaded list the message is not displayed, but it is still written to the
		// database below.
		if(mBean != null){
			mBean.add(mbean);

			mAdapter.setList(mBean);
			mAdapter.notifyDataSetChanged();
			lvData.setSelection(mAdapter.getCount() - 1);
		}

		messageDataHelper.addMessageToDataBase(mbean);
		// Rebinds the existing connection after a service error unbound it; nothing happens if
		// conn was never created.
		if (isStartService) {
			if (conn != null) {
				Intent intent = new Intent(this, MyServiceContextService.class);
				bindService(intent, conn, BIND_AUTO_CREATE);
				isRegistered = true;
			}
		}
	}

	public String getSystemTime() {
		long time = System.currentTimeMillis();
		SimpleDateFormat data = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Formatted as yyyy-MM-dd HH:mm:ss in the device's default time zone.
		String formattime = data.format(Long.valueOf(time));
		return formattime;
	}

	public void postDataLoadingToView(List<MessageListBean> mBean) {

		// Reverses the caller's list in place. A null list still gets an adapter and still
		// triggers the service binding.
		if (mBean != null)
			Collections.reverse(mBean);

		// Both branches store the new list; the condition only decides whether the previous
		// app.mList is cleared first.
		if (app.mList != null && app.mList.size() != 0) {
			app.mList.clear();
			app.setMessageList(mBean);
		} else
			app.setMessageList(mBean);

		mAdapter = new MessageAdapter(this, mBean);
		lvData.setAdapter(mAdapter);
		if(mBean != null)
			lvData.setSelection(mAdapter.getCount() - 1);
		bindMessageService();
	}
}
