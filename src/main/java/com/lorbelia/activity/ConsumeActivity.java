/*
 * Shows calorie data for one pet on two views, ConsumeUI and a trend line chart. Both are first
 * filled by AccordingDateGetData for the "date" extra, and its consume callback caches that series
 * under range 1. The week, month and year buttons select range types 1, 2 and 3; a cached series
 * is drawn directly, otherwise getHttpDate requests it, turns each entry's calory into a string
 * map, reverses the list, caches it under the type and draws it. onDestroy clears both views and
 * drops the cache, and the asynchronous callbacks check for that.
 */
package com.lorbelia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorbelia.R;
import com.lorbelia.databean.ActiveSumBean;
import com.lorbelia.tools.ConsumeBrokenLineTrendUI;
import com.lorbelia.tools.ConsumeUI;
import com.lorbelia.tools.Utils.AccordingDateGetData;
import com.lorbelia.tools.Utils.HttpUtils;
import com.lorbelia.tools.Utils.SpUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ConsumeActivity extends BaseActivity implements View.OnClickListener {
	private ConsumeUI mConsumUI;
	private LinearLayout linePre;
	private AccordingDateGetData mAccordingDateGetData;
	private ConsumeBrokenLineTrendUI consumeBrokenLineUI;
	private RadioButton mWeekButton, mMotheButton, mYaerButton;
	private String date;
	private int mType = 0;
	private String mPetid;
	private HashMap<String, String> map;
	private ArrayList<HashMap<String, String>> mList;
	private Gson gson;

	/**
	 * Calorie series keyed by range type 1 (week), 2 (month) or 3 (year); set to null in
	 * onDestroy.
	 */
	Map<Integer, ArrayList<HashMap<String, String>>> mMap = new HashMap<Integer, ArrayList<HashMap<String, String>>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consume);
		// 获取传递的数据
		Intent intent = getIntent();
		date = intent.getStringExtra("date");
		mPetid = intent.getStringExtra("petid");
		gson = new Gson();

		// Without a "petid" extra, the pet id stored in preferences is used.
		if (mPetid == null) {
			mPetid = SpUtils.getString(this, "pet_id");
		}

		mAccordingDateGetData = new AccordingDateGetData(this);
		initView();
		initEvent();
		startMyAnimation();
	}

	// 启动动画数据
	private void startMyAnimation() {

		// setDate returns the same helper, so both views are loaded for the same date in separate
		// calls.
		mAccordingDateGetData.setDate(date).getCalory(mPetid, mConsumUI);
		mAccordingDateGetData.setDate(date).getCalory(mPetid,
				consumeBrokenLineUI);

		mAccordingDateGetData
				.setOnArrayDateListener(new AccordingDateGetData.OnArrayDateListener() {

					@Override
					public void OnConsumeListener(
							ArrayList<HashMap<String, String>> mList) {
						// The series delivered at start is cached under key 1. The first tap on
						// the week button then draws from the cache instead of making a request.
						// onDestroy drops the cache, and a load may still finish after it.
						if (mMap != null) {
							mMap.put(1, mList);
						}
					}

					@Override
					public void OnSleepListener(
							ArrayList<ArrayList<HashMap<String, String>>> mSleepSeventDate) {

					}

					@Override
					public void OnSportListener(
							ArrayList<HashMap<String, String>> mList) {

					}
				});
	}

	private void initEvent() {
		linePre.setOnClickListener(this);
		mWeekButton.setOnClickListener(this);
		mMotheButton.setOnClickListener(this);
		mYaerButton.setOnClickListener(this);
	}

	private void initView() {
		mConsumUI = (ConsumeUI) findViewById(R.id.sleepUI);
		linePre = (LinearLayout) findViewById(R.id.linePre);
		consumeBrokenLineUI = (ConsumeBrokenLineTrendUI) findViewById(R.id.consumeBrokenLineUI);
		mWeekButton = (RadioButton) findViewById(R.id.dateRange_Aweek);
		mMotheButton = (RadioButton) findViewById(R.id.dateRange_Amothe);
		mYaerButton = (RadioButton) findViewById(R.id.dateRange_Ayaer);

		// The week button starts selected but mType stays 0, so the first week tap still enters
		// its branch: mType becomes 1 and, if the start-up series has arrived, it is drawn from
		// key 1 with no request.
		mWeekButton.setSelected(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cleanView is called on each chart view before the activity goes away.
		if (consumeBrokenLineUI != null) {
			consumeBrokenLineUI.cleanView();
		}
		if (mConsumUI != null) {
			mConsumUI.cleanView();
		}
		// Emptying and nulling the cache makes the guarded callbacks skip caching after
		// destruction; mList holds the last fetched series and is emptied too.
		if (mMap != null) {
			mMap.clear();
			if (mList != null) {
				mList.clear();
			}
			mMap = null;
			mList = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linePre:
			finish();
			break;
		case R.id.dateRange_Aweek:
			// Tapping the range already shown does nothing, so repeated taps send no extra
			// requests.
			if (mType != 1) {
				mWeekButton.setSelected(true);
				mMotheButton.setSelected(false);
				mYaerButton.setSelected(false);
				mType = 1;
				// A miss means the series has not been fetched yet; for example, the first month
				// tap calls getHttpDate(2).
				if (null != mMap.get(mType)) {
					consumeBrokenLineUI.setTimeDate(mMap.get(mType), mType);
				} else {
					getHttpDate(mType);
				}
			}
			break;
		case R.id.dateRange_Amothe:
			if (mType != 2) {
				mWeekButton.setSelected(false);
				mMotheButton.setSelected(true);
				mYaerButton.setSelected(false);
				mType = 2;
				if (null != mMap.get(mType) && mMap.size() > 0) {
					consumeBrokenLineUI.setTimeDate(mMap.get(mType), mType);
				} else {
					getHttpDate(mType);
				}
			}

			break;
		case R.id.dateRange_Ayaer:
			if (mType != 3) {
				mWeekButton.setSelected(false);
				mMotheButton.setSelected(false);
				mYaerButton.setSelected(true);
				mType = 3;
				if (null != mMap.get(mType) && mMap.size() > 0) {
					consumeBrokenLineUI.setTimeDate(mMap.get(mType), mType);
				} else {
					getHttpDate(mType);
				}
			}
			break;

		default:
			break;
		}
	}

	public void getHttpDate(final int type) {
		try {
			HttpUtils.getHttpUtils(ConsumeActivity.this, getApp())
					.getMoveDaySportDateFromService(mPetid, type,
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {

									mList = new ArrayList<HashMap<String, String>>();
									ActiveSumBean activeSumBean = gson
											.fromJson(response.toString(),
													ActiveSumBean.class);
									List<ActiveSumBean.SportListBean> sportList = activeSumBean.sportList;
									// A missing sportList is treated as empty, which yields an
									// empty series.
									int size = sportList == null ? 0
											: sportList.size();
									for (int i = 0; i < size; i++) {
										map = new HashMap<String, String>();
										String calory = sportList.get(i).calory;
										// Empty or missing calory values become "0": entries
										// "120", "" and null give ["120","0","0"], and after the
										// reverse the chart gets ["0","0","120"].
										if (calory != null
												&& !calory.equals("")) {
											map.put("calory", calory);
										} else {
											map.put("calory", "0");
										}
										mList.add(map);
									}

									// The list is reversed before caching, so a cached copy and a
									// fresh answer reach the chart in the same order.
									Collections.reverse(mList);
									// onDestroy drops the cache, and the answer may still
									// come after it.
									if (mMap != null) {
										mMap.put(type, mList);
									}
									consumeBrokenLineUI.setTimeDate(mList,
											mType);
									// The app's loading dialog is dismissed after a successful
									// draw, on a request error and on a ParseException from
									// building the request.
									getApp().diaLog.dismiss();
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(
										VolleyError volleyError) {
									getApp().diaLog.dismiss();
								}
							});
		} catch (ParseException e) {
			e.printStackTrace();
			getApp().diaLog.dismiss();
		}
	}
}
