/*
 * Draws three sleep views for the pet and date passed in the intent: the day's chart, a two-day
 * comparison and a trend line. At start AccordingDateGetData fills all three, and its listener
 * stores the week's lists under key 1 in mMap. The week, month and year buttons switch the trend
 * view. Month and year are fetched from the server on first use and then redrawn from mMap.
 * onDestroy releases the views and empties the cache.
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
import com.lorbelia.app.Constant;
import com.lorbelia.databean.MoveSleepBean;
import com.lorbelia.tools.SleepBrokenLineTrendUI;
import com.lorbelia.tools.SleepCompareUI;
import com.lorbelia.tools.SleepUI;
import com.lorbelia.tools.Utils.AccordingDateGetData;
import com.lorbelia.tools.Utils.HttpUtils;
import com.lorbelia.tools.Utils.SpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sleep charts for one pet and date: the day's sleep, that day against the day before, and the
 * trend. Trend lists are cached per range in mMap, as in ActActvity.
 */
public class SleepActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout linePre;
    private AccordingDateGetData mAccordingDateGetData;
    private SleepUI sleepUI;
    private SleepCompareUI compareUI;
    private SleepBrokenLineTrendUI brokenLineTrendUI;
    private RadioButton mWeekButton, mMotheButton, mYaerButton;
    private String mDate;
    private String mPetid;
    /**
     * Keyed by range type: 1 week (the nine days of local records), 2 month and 3 year (server: one
     * list of {"Minutes": period total}, the shape SleepBrokenLineTrendUI.setTimeDate reads).
     */
    Map<Integer, ArrayList<ArrayList<HashMap<String, String>>>> mMap = new HashMap<>();
    /**
     * The selected range starts at week, matching the week button selected in initView; onClick
     * and the fetch callback both compare against it.
     */
    private int mType = 1;
    /**
     * Parses the combined-data response into MoveSleepBean.
     */
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep);
        gson = new Gson();
        mAccordingDateGetData = new AccordingDateGetData(this);
        initView();
        Intent intent = getIntent();
        mDate = intent.getStringExtra("date");
        mPetid = intent.getStringExtra("petid");
        initEvent();
        // Must run after mDate and mPetid are read from the intent, because every loader call uses
        // them.
        startMyAmination();
    }

    private void startMyAmination() {
        // setDate is called first so the getters that follow in the chain work on mDate, each
        // filling one view for mPetid.
        mAccordingDateGetData.setDate(mDate).getSleepDate(mPetid, sleepUI)
                .getSleepTwoDate(mPetid, compareUI).getSevenSleepDate(mPetid, brokenLineTrendUI);
        // Only the sleep callback does anything; sport and consume lists are ignored on this
        // screen.
        mAccordingDateGetData.setOnArrayDateListener(new AccordingDateGetData.OnArrayDateListener() {
            @Override
            public void OnSportListener(ArrayList<HashMap<String, String>> mList) {
            }
            @Override
            public void OnConsumeListener(ArrayList<HashMap<String, String>> mList) {
            }
            @Override
            public void OnSleepListener(ArrayList<ArrayList<HashMap<String, String>>> mSleepSeventDate) {
                // Key 1 is the week, read back when the week button is chosen again.
                mMap.put(1, mSleepSeventDate);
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
        sleepUI = (SleepUI) findViewById(R.id.sleepUI);
        compareUI = (SleepCompareUI) findViewById(R.id.sleepCompareUI);
        brokenLineTrendUI = (SleepBrokenLineTrendUI) findViewById(R.id.sleepBrokenLineUI);
        linePre = (LinearLayout) findViewById(R.id.linePre);
        mWeekButton = (RadioButton) findViewById(R.id.dateRange_Aweek);
        mMotheButton = (RadioButton) findViewById(R.id.dateRange_Amothe);
        mYaerButton = (RadioButton) findViewById(R.id.dateRange_Ayaer);
        // Only the button's selected state is set here; mType already starts at 1 to agree with
        // it.
        mWeekButton.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.linePre) {
            finish();
            return;
        }
        // Ids other than week and month map to 3, the year, since only the year button remains
        // among the listened views.
        int type = v.getId() == R.id.dateRange_Aweek ? 1 : v.getId() == R.id.dateRange_Amothe ? 2 : 3;
        // Tapping the range that is already selected does nothing.
        if (type != mType) {
            mType = type;
            mWeekButton.setSelected(type == 1);
            mMotheButton.setSelected(type == 2);
            mYaerButton.setSelected(type == 3);
            if (type == 1) {
                // The week is kept as the nine days of records, which the view adds up itself;
                // setTimeDate without data only sets the week's spacing and labels.
                brokenLineTrendUI.setTimeDate(null, 1);
                brokenLineTrendUI.setSleepBrokenLineAndShow(mMap.get(1));
            } else if (mMap.get(type) != null) {
                // A range fetched earlier is redrawn from the cache without a new request.
                brokenLineTrendUI.setTimeDate(mMap.get(type), type);
            } else {
                // The first visit to month or year fetches it; the selection has already moved, so
                // the chart updates when the answer arrives.
                getHttpDate(type);
            }
        }
    }

    /**
     * Fetches the server's combined sleep totals for a range (newest first), caches them oldest first
     * and draws them if that range is still selected.
     */
    public void getHttpDate(final int type) {
        JSONObject json = new JSONObject();
        try {
            json.put("FuncTag", Constant.FuncGetDaySleepDataCombination);
            json.put("userId", SpUtils.getString(this, Constant.USERID));
            json.put("token", SpUtils.getString(this, Constant.TOKEN));
            json.put("petId", mPetid);
            // type is the same 2 or 3 later used as the cache key.
            json.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.getHttpUtils(this, getApp()).setContext(this).getHttpData(json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getApp().diaLog != null) {
                    getApp().diaLog.dismiss();
                }
                ArrayList<HashMap<String, String>> mList = new ArrayList<>();
                // A response without sleepList gives null, handled as size 0, so an empty list is
                // cached for the range.
                List<MoveSleepBean.SleepList> sleepList = gson.fromJson(response.toString(), MoveSleepBean.class).sleepList;
                int size = sleepList == null ? 0 : sleepList.size();
                for (int i = 0; i < size; i++) {
                    String minutes = sleepList.get(i).totalSleepTime;
                    HashMap<String, String> map = new HashMap<>();
                    // A missing or empty total becomes "0", so every entry holds a value.
                    map.put("Minutes", minutes == null || minutes.equals("") ? "0" : minutes);
                    mList.add(map);
                }
                // The server sends newest first; reversing stores oldest first, e.g. totals [30,
                // 20, 10] become [10, 20, 30].
                Collections.reverse(mList);
                ArrayList<ArrayList<HashMap<String, String>>> list = new ArrayList<>();
                list.add(mList);
                mMap.put(type, list);
                // If the user switched range while the request was pending, the list is only
                // cached, not drawn.
                if (mType == type) {
                    brokenLineTrendUI.setTimeDate(list, type);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Nothing is cached on failure, so coming back to this range later repeats the
                // request.
                if (getApp().diaLog != null) {
                    getApp().diaLog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sleepUI != null) {
            sleepUI.cleanView();
        }
        if (compareUI != null) {
            compareUI.cleanView();
        }
        if (brokenLineTrendUI != null) {
            brokenLineTrendUI.cleanView();
        }
        mMap.clear();
    }

}
