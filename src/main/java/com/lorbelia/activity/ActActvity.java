/*
 * Shows a screen for one pet and one date. onCreate reads the date, the pet id and the total sport
 * time from the launching Intent and hands them to AccordingDateGetData, which loads daily,
 * two-day and seven-day data into three chart views. The week, month and year buttons switch the
 * trend chart between types 1, 2 and 3. Each list is cached in mMap by type, so a cached type is
 * redrawn without a request, while a missing type is fetched from the server, turned into
 * stepCount maps and drawn. onDestroy clears the views and sets the cache to null, and late
 * callbacks check for that null.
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
import com.lorbelia.tools.ActivityBrokenLineTrendUI;
import com.lorbelia.tools.ActivityCompareUI;
import com.lorbelia.tools.ActivityUI;
import com.lorbelia.tools.Utils.AccordingDateGetData;
import com.lorbelia.tools.Utils.HttpUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles clicks for the back row and the three range buttons itself; initEvent registers this
 * activity as their listener.
 */
public class ActActvity extends BaseActivity implements View.OnClickListener{

    private LinearLayout linePre;
    private AccordingDateGetData mAccordingDateGetData;
    private ActivityUI activityUI;
    private ActivityCompareUI compareUI;
    private ActivityBrokenLineTrendUI brokenLineTrendUI;
    private int allSportTime;
    private RadioButton mWeekButton,mMotheButton;
    private String mDate;
    private String mPetid;
    private RadioButton mYaerButton;
    /**
     * The last map and list built by getHttpDate; mList always points at the newest response list
     * until onDestroy clears it.
     */
    private HashMap<String, String> map;
    private ArrayList<HashMap<String, String>> mList;
    /**
     * Cache of trend lists keyed by range type 1, 2 or 3. Key 1 can also be filled by
     * OnSportListener, so the week button may redraw without any request.
     */
    Map<Integer, ArrayList<HashMap<String, String>>> mMap = new HashMap<>();
    /**
     * The selected range; it starts at 1 to match the week button that initView marks selected.
     */
    private int mType =1;
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_actvity);
        gson = new Gson();
        mAccordingDateGetData = new AccordingDateGetData(this);
        initView();
        // initDate must run before startMyAmination, which reads mDate, mPetid and allSportTime.
        initDate();
        initEvent();
        startMyAmination();

    }
        private void startMyAmination() {
          activityUI.setallSportTIme(allSportTime);
          // The chained calls set the date first and then start the day, two-day and seven-day
          // loads, each bound to its own view. The listener is registered after the loads start,
          // and only its sport callback stores anything, always under key 1.
          mAccordingDateGetData.setDate(mDate).
                  getSportDate(mPetid, activityUI).getTwoDaySportDate(mPetid, compareUI).
                  getSevenDaySportDate(mPetid,brokenLineTrendUI);
          mAccordingDateGetData.setOnArrayDateListener(new AccordingDateGetData.OnArrayDateListener() {
              @Override
              public void OnConsumeListener(ArrayList<HashMap<String, String>> mList) {
              }
              @Override
              public void OnSleepListener(ArrayList<ArrayList<HashMap<String, String>>> mSleepSeventDate) {
              }
              @Override
              public void OnSportListener(ArrayList<HashMap<String, String>> mList) {
                  // onDestroy drops the cache, and a load may still finish after it.
                  if (mMap != null) {
                      mMap.put(1, mList);
                  }
              }
          });
        }

    private void initEvent() {

        linePre.setOnClickListener(this);
        mWeekButton.setOnClickListener(this);
        mMotheButton.setOnClickListener(this);
        mYaerButton.setOnClickListener(this);
    }

    private void initDate() {

        Intent intent = getIntent();
        mDate = intent.getStringExtra("date");
        mPetid = intent.getStringExtra("petid");
        allSportTime = intent.getIntExtra("sportTime", 0);
    }

    private void initView() {
        activityUI = (ActivityUI)findViewById(R.id.actUI);
        compareUI = (ActivityCompareUI)findViewById(R.id.activityCompareUI);
        brokenLineTrendUI = (ActivityBrokenLineTrendUI)findViewById(R.id.brokenLineUI);
        linePre = (LinearLayout) findViewById(R.id.linePre);
        mWeekButton = (RadioButton) findViewById(R.id.dateRange_Aweek);
        mMotheButton = (RadioButton) findViewById(R.id.dateRange_Amothe);
        mYaerButton = (RadioButton) findViewById(R.id.dateRange_Ayaer);
        // Marks week as selected so the UI agrees with the initial mType of 1.
        mWeekButton.setSelected(true);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.linePre:
                finish();
                break;
            case R.id.dateRange_Aweek:
                mWeekButton.setSelected(true);
                mMotheButton.setSelected(false);
                mYaerButton.setSelected(false);
                mType = 1;
                // Unlike the month and year branches, week does not skip when it is already
                // selected, so clicking it again redraws from the cache or, if key 1 is still
                // empty, requests type 1 again.
                if (mMap.get(mType) != null) {
                    brokenLineTrendUI.setTimeDate(mMap.get(mType), mType);
                } else {
                    getHttpDate(mType);
                }
                break;
            case R.id.dateRange_Amothe:
                // A click on the range that is already shown does nothing; otherwise the selection
                // moves, then the cached list is drawn, or a request for type 2 is sent if none is
                // cached.
                if (mType != 2) {
                    mWeekButton.setSelected(false);
                    mMotheButton.setSelected(true);
                    mYaerButton.setSelected(false);
                    mType = 2;
                    if (mMap.get(mType) != null && mMap.size() > 0) {
                        brokenLineTrendUI.setTimeDate(mMap.get(mType), mType);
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
                    if (mMap.get(mType) != null && mMap.size() > 0) {
                        brokenLineTrendUI.setTimeDate(mMap.get(mType), mType);
                    } else {
                        getHttpDate(mType);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The parameter shadows the field: the request and the cache key use the type passed in, while
     * drawing uses the field's value at the time the response arrives.
     */
    public void getHttpDate(final int mType) {
        try {
            HttpUtils.getHttpUtils(this,getApp()).getMoveDaySportDateFromService(mPetid,mType, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Each entry's stepCount becomes a string, and a null or empty value becomes
                    // "0". For example, "12", null, "" gives "12", "0", "0", which becomes "0",
                    // "0", "12" after the reverse below.
                    mList = new ArrayList<>();
                    ActiveSumBean activeSumBean = gson.fromJson(response.toString(), ActiveSumBean.class);
                    List<ActiveSumBean.SportListBean> sportList = activeSumBean.sportList;
                    // A response without sportList produces an empty list, which is still cached
                    // and drawn.
                    int size = sportList == null ? 0 : sportList.size();

                    for (int i = 0; i < size; i++) {
                        map = new HashMap<>();
                        String stepCount = sportList.get(i).stepCount;
                        if (stepCount == null || stepCount.equals("")) {
                            map.put("stepCount", "0");
                        } else {
                            map.put("stepCount", stepCount);
                        }
                        mList.add(map);
                    }
                    Collections.reverse(mList);
                    // onDestroy drops the cache, and the answer may still come after it.
                    if (mMap != null) {
                        mMap.put(mType, mList);
                    }
                    brokenLineTrendUI.setTimeDate(mList, ActActvity.this.mType);
                    // The app-wide dialog is dismissed on success, on a Volley error and on a
                    // ParseException, so every path started here closes it.
                    getApp().diaLog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    getApp().diaLog.dismiss();
                }
            });
        } catch (ParseException e) {
            e.printStackTrace();
            getApp().diaLog.dismiss();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if( activityUI != null){
            activityUI.cleanView();
        }
        if( compareUI != null){
            compareUI.cleanView();
        }
        if( brokenLineTrendUI != null){
            brokenLineTrendUI.cleanView();
        }
        if( mMap != null){
            mMap.clear();
            if( mList != null){
                mList.clear();
            }
            mMap = null;
            mList = null;
        }
    }

}
