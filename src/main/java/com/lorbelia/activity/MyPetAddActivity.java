/*
 * Loads the signed-in user's pet list from the server and shows it, newest-last order reversed, in
 * a ListView whose rows open a pet detail screen. onCreate runs initData before initview, so the
 * request is in flight before the views exist, and setListAdapter relies on initview having
 * assigned listView by the time a response arrives. The reply is parsed with Gson into a
 * PetListBean, and testData either shows the list or an error dialog. On success the same bean is
 * handed to DataBaseManager on the app's executor to update stored image URLs. onResume repeats
 * the load whenever app.isChang is set.
 */
package com.lorbelia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorbelia.R;
import com.lorbelia.adapter.MyPetMsgAdapater;
import com.lorbelia.app.App;
import com.lorbelia.app.Constant;
import com.lorbelia.databean.DataBaseManager;
import com.lorbelia.databean.PetList;
import com.lorbelia.databean.PetListBean;
import com.lorbelia.tools.Utils.HttpUtils;
import com.lorbelia.tools.Utils.SpUtils;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPetAddActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout linePre;

	private ImageView imgAdd;

	private HttpUtils mHttp;
	private ListView listView;
	private MyPetMsgAdapater mAdapater;
	private Gson gson;
	private PetListBean mPetListBean;
	private List<PetList> mList;
	private App app;
	private int postion;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_pet);

		app = (App) getApplication();
		gson = new Gson();
		initData();
		initview();
	}

	private void initData() {

		mHttp = HttpUtils.getHttpUtils(this, app).setContext(this);

		JSONObject json = new JSONObject();
		try {
			// The preference key is spelled "tocket" and must match the key used wherever the
			// token is written.
			String token = SpUtils.getString(this, "tocket");
			String Userid = SpUtils.getString(this, "userid");
			json.put("userId", Userid);
			json.put("token", token);
			json.put("petId", "0");
			json.put("FuncTag", Constant.FuncPetList);
			// Chooses 1 when the locale language ends with "zh" and 2 otherwise, so "zh" sends 1
			// and "en" sends 2.
			json.put("languageType", isZh() ? 1 : 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mHttp.getHttpData(json, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject mJsonObject) {
				// The shared app dialog is dismissed on both the success path and the error path,
				// so neither path leaves it showing.
				app.diaLog.dismiss();
				mPetListBean = gson.fromJson(String.valueOf(mJsonObject),
						PetListBean.class);
				testData(mPetListBean);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				app.diaLog.dismiss();
				SweetAlertDialog error = new SweetAlertDialog(
						MyPetAddActivity.this, SweetAlertDialog.ERROR_TYPE);
				error.setTitleText(getResources().getString(
						R.string.error_network_title));
				error.setContentText(getResources().getString(
						R.string.error_network_value));
				error.show();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flag is consumed here: one reload happens, isLoad is set, and isChang is cleared so
		// later resumes do not fetch again.
		if (app.isChang) {
			initData();
			app.isLoad = true;
			app.isChang = false;
		}
	}

	private void testData(PetListBean mPetListBean) {
		// TagCode arrives as a string, and 0 means success; a non-numeric value makes parseInt
		// throw NumberFormatException.
		if (Integer.parseInt(mPetListBean.TagCode) == 0) {
			mList = mPetListBean.petList;
			setListAdapter();
			// The database write runs on the app's executor rather than the UI thread; it reads
			// the bean whose list setListAdapter has just reversed in place.
			app.mExecutorService.execute(new Runnable() {
				@Override
				public void run() {
					DataBaseManager db = DataBaseManager
							.getInstance(MyPetAddActivity.this);
					db.updatePetDateImageUrl(mPetListBean);
				}
			});

		} else {
			SweetAlertDialog error = new SweetAlertDialog(this,
					SweetAlertDialog.ERROR_TYPE);
			error.setTitleText(getResources().getString(
					R.string.error_network_title));
			error.setContentText(getResources().getString(
					R.string.error_network_value));
			error.show();
		}
	}

	private void setListAdapter() {
		// Reverses the bean's own list in place, so a server order of A, B, C is displayed as C,
		// B, A, and getItem(position) returns items in that reversed order.
		Collections.reverse(mList);
		mAdapater = new MyPetMsgAdapater(this, mList, listView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				postion = position;
				PetList mPetList = mAdapater.getItem(position);

				Intent intent = new Intent(MyPetAddActivity.this,
						MypetActivity.class);
				Bundle bundle = new Bundle();
				// The tapped PetList travels as a Parcelable under "img", with "imageByte"
				// explicitly null.
				bundle.putParcelable("img", mPetList);
				bundle.putByteArray("imageByte", null);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		listView.setAdapter(mAdapater);
	}

	public void initview() {
		imgAdd = (ImageView) findViewById(R.id.imgAdd);
		listView = (ListView) findViewById(R.id.list_item);

		imgAdd.setOnClickListener(this);

		linePre = (LinearLayout) findViewById(R.id.linePre);

		linePre.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linePre:
			finish();
			break;
		case R.id.imgAdd:
			toPetAddActivity();
			break;
		}
	}

	public void toPetAddActivity() {
		Intent mIntent = new Intent(this, AddPetNewActivity.class);
		Bundle bundle = new Bundle();
		// Opens the add screen with "islist" set to "1" and null "update" and "img" extras.
		bundle.putString("islist", "1");
		bundle.putString("update", null);
		bundle.putByteArray("img", null);
		mIntent.putExtras(bundle);
		startActivity(mIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}

	/**
	 * Deletes one "petData" row in the local database; the int id is turned into a string by
	 * concatenation, and any exception is only printed.
	 */
	public class MyRunnable implements Runnable {

		private String mPetid;

		public MyRunnable(int petid) {
			mPetid = petid + "";
		}

		@Override
		public void run() {
			try {
				DataBaseManager mDataBaseManager = DataBaseManager
						.getInstance(MyPetAddActivity.this);

				mDataBaseManager.deleteALine("petData", mPetid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
