/*
 * Fetches the user's pet list from the server, writes each pet's profile into the local database,
 * and requests seven days of sport and sleep records, one day at a time, for pets not found among
 * the stored profiles. initData sends the list request. Its response goes to
 * savePetListToDataBase, which may clear the tables on the shared executor and then runs loadDate.
 * Each day's sport and sleep responses collect in two shared lists. A counter per kind flushes the
 * collected entries to the database after every seventh successful response.
 * startLoadingToDataBase flushes whatever has been collected at once, and the optional listener
 * hears of database write failures and of a failed sleep request build.
 */
package com.lorbelia.tools.Utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorbelia.app.App;
import com.lorbelia.app.Constant;
import com.lorbelia.databean.ActiveSumBean;
import com.lorbelia.databean.DataBaseManager;
import com.lorbelia.databean.ObjectPetInfo;
import com.lorbelia.databean.PetList;
import com.lorbelia.databean.PetListBean;
import com.lorbelia.databean.SleepSumBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingServiceDateToDateBase {
    private Context mContext;
    private HttpUtils mHttp;
    private Gson gson;
    DataBaseManager dataBaseManager;
    private App app;
    private String mTime;
    /**
     * Collected sleep day records (this list) and sport day records (next list) wait here until
     * saveSleepDate or saveActiveDate copies them out and clears the list; days whose result list
     * is empty are never added.
     */
    private List<SleepSumBean> msleepSumBean = new ArrayList<SleepSumBean>();
    private List<ActiveSumBean> mActivitySumBean = new ArrayList<ActiveSumBean>();
    /**
     * 已收到的睡眠信息响应数，满7条后存入数据库
     */
    private int sleepCount;
    /**
     * 已收到的运动信息响应数，满7条后存入数据库
     */
    private int SportCount;
    /**
     * The App's shared executor; every database write and the day-by-day request loop run on it
     * rather than on the caller's thread.
     */
    private ExecutorService mExecutorService;
    /**
     * mPetid and mTime, like mSleepPetid and mSleepTime, hold the pet and day of the latest sport
     * and sleep request; each request method overwrites its pair on every call.
     */
    private String mPetid;
    /**
     * Pet list from the latest list response as parsed by Gson; it is null when the response
     * carries no list.
     */
    private List<PetList> mPetList;
    private String mSleepPetid;
    private String mSleepTime;
    /**
     * Day currently being requested by the loop in saveDataToBaseBean, rewritten for each day.
     */
    String mQueryTime;

    /**
     * myThreadEnd is invoked only from failure paths, never on normal completion.
     */
    public interface MyThreadEndListener {
        public void myThreadEnd();
    }

    private MyThreadEndListener mThreadEndListener;


    /**
     * The context's application object must be the App class, since both the App reference and its
     * executor are taken from it; any other application class makes the cast throw
     * ClassCastException.
     */
    public LoadingServiceDateToDateBase(Context context, HttpUtils http) {
        this.mContext = context;
        mHttp = http;
        gson = new Gson();
        dataBaseManager = DataBaseManager.getInstance(mContext);
        app = (App) context.getApplicationContext();
        mExecutorService = ((App) context.getApplicationContext()).mExecutorService;
    }

    /**
     * Only issues the pet-list request; everything else follows from its response.
     */
    public void startLoading() {
        initData();
    }

    /**
     * 根据获取到的网络数据存到数据库中
     */
    public void savePetListToDataBase(final List<PetList> mList) {
        SpUtils.setData(mContext, "pet_image_url", null);

        // With no pets returned, the stored table is cleared synchronously on the caller's thread
        // and no day data is requested; a failure there is only printed.
        if (mList == null || mList.size() == 0) {
            try {
                dataBaseManager.deleteTable();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String userid = SpUtils.getString(mContext, "userid");
                        String petNick = dataBaseManager.getPetDateWithUserid(userid);
                        //数据库中没有该用户的数据，或本地宠物数量与服务器返回的数量不一致时，
                        // 删除数据库中的当前这些宠物的相关信息
                        if (petNick == null || userid.equals("0")
                                || mList.size() != dataBaseManager.getPetCountFromDatabase()) {
                            // A user ID of "0" also forces the clear. A null user ID throws in
                            // this check and lands in the catch below, which clears the table and
                            // loads the same way.
                            dataBaseManager.deleteTable();
                        }
                        //加载数据
                        loadDate(mList);
                    } catch (Exception e) {
                        // Any failure in the check or in the load retries once from an empty
                        // table; a second failure is only printed.
                        try {
                            dataBaseManager.deleteTable();
                            loadDate(mList);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Resets both response counters for a fresh round, flags the app as loading, stores the first
     * pet's head image URL, queues a profile insert for every pet, then asks for day data for each
     * pet whose ID is not among the stored profiles. The list must be non-empty, since get(0)
     * throws otherwise; savePetListToDataBase only calls it with a non-empty list.
     */
    public void loadDate(List<PetList> mList) throws Exception {
        SportCount = 0;
        sleepCount = 0;
        app.isLoadingDate = true;
        int size = mList.size();
        SpUtils.setData(mContext, "pet_image_url", mList.get(0).getHeadImg());
        for (int i = 0; i < size; i++) {
            saveDataToDateBase(mList.get(i));
        }


        // The profile inserts above are queued on the executor, so whether they are already
        // visible here depends on that executor. isExist casts every element, so this call must
        // return ObjectPetInfo objects.
        List<Object> lists = dataBaseManager.getAllData(3);
        for (int j = 0; j < size; j++) {
            int id = mList.get(j).getId();
            // Both branches end in the same call; an empty table simply means no pet can be found.
            if (lists.isEmpty()) {
                saveDataToBaseBean(id + "");
                continue;
            }
            if (!isExist(id + "", lists)) {
                saveDataToBaseBean(id + "");
            }
        }

    }

    /**
     * 判断数据是否存在数据库中
     */
    private boolean isExist(String petId, List<Object> lists) {
        // Linear scan comparing pet IDs as strings; any element that is not an ObjectPetInfo makes
        // the cast throw ClassCastException.
        boolean isexist = false;
        for (Object objectPetInfo : lists) {
            String id = ((ObjectPetInfo) objectPetInfo).getPetID();
            if (petId.equals(id)) {
                isexist = true;
                break;
            }
        }
        return isexist;
    }

    /**
     * 宠物基本信息存入数据库DataBase
     */
    public void saveDataToDateBase(final PetList petlist) {
        // Runs on the executor, so the caller returns before the row exists. Numeric sex and ID
        // are stored as strings, the device name starts empty and the state starts at "0".
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                String userid = SpUtils.getString(mContext, "userid");
                DataBaseManager dataBaseManager = DataBaseManager.getInstance(mContext);
                ObjectPetInfo objectPetInfo = new ObjectPetInfo();
                objectPetInfo.setPetBirthday(petlist.getBirthday());
                objectPetInfo.setPetName(petlist.getNickName());
                objectPetInfo.setPetType(petlist.getCateId());
                objectPetInfo.setPetWeight(petlist.getWeight());
                objectPetInfo.setPetSex(petlist.getSex() + "");
                objectPetInfo.setPetID(petlist.getId() + "");
                // checkBluetoothAddress accepts only the colon-separated form with uppercase hex
                // digits and rejects null, so a missing, malformed or lowercase address is stored
                // as an empty string.
                if (BluetoothAdapter.checkBluetoothAddress(petlist.getMacAddress())) {
                    objectPetInfo.setPetDevAddress(petlist.getMacAddress());
                } else {
                    objectPetInfo.setPetDevAddress("");
                }
                objectPetInfo.setPetDevName("");
                objectPetInfo.setUserID(userid);
                objectPetInfo.setPetHeadImg(petlist.headImg);
                objectPetInfo.setPetState("0");
                try {
                    // A failed insert is reported to the listener, not printed or rethrown.
                    dataBaseManager.addObjectNode(objectPetInfo);
                } catch (Exception e) {
                    if (mThreadEndListener != null) {
                        mThreadEndListener.myThreadEnd();
                    }
                }
            }
        });
    }

    /**
     * 逐日请求近7天的运动和睡眠信息
     */
    public void saveDataToBaseBean(final String petid) {
        // Worked example, if getSevenDaysBeforeTime goes back seven days: with today as day D,
        // startdate is D-7 and enddate is D. Both move one day forward, so the loop covers D-6
        // through D inclusive, seven days, which matches the count of 7 the response handlers wait
        // for.
        String startdate = getCurrentTime(false);
        String enddate = getCurrentTime(true);
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // The next calendar day, also across a daylight-saving change.
            String time1 = DateUtils.getNextDayDate(startdate);
            Date startTimes = sim.parse(time1);

            String time = DateUtils.getNextDayDate(enddate);
            final Date endTime = sim.parse(time);
            final Calendar instance = Calendar
                    .getInstance();
            instance.setTime(startTimes);
            // One executor task walks the days in order, sending the sport request before the
            // sleep request for each day.
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    // before() makes endTime exclusive, so that day, one past today, is never
                    // requested.
                    while (instance.getTime().before(endTime)) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        mQueryTime = sdf.format(instance.getTime());
                        requestSportDate(petid, mQueryTime);
                        requestSleepDate(petid, mQueryTime);
                        //当前Calendar的日期字段基础上增加一天
                        instance.add(Calendar.DATE, 1);
                    }
                }
            });

        } catch (ParseException e) {
            // If either bound fails to parse, no request is sent for this pet.
            e.printStackTrace();
        }
    }

    /**
     * 获取当前日期，isLast为false时获取7天前的日期
     */
    public String getCurrentTime(Boolean isLast) {
        // Formats the current moment in the device's default time zone as yyyy-MM-dd; true returns
        // today and false the shifted date. A null argument throws NullPointerException when it is
        // unboxed below.
        Date data = new Date();
        long time = data.getTime();
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
        String format = sim.format(time);
        if (!isLast) {
            // Seven calendar days back, also across a daylight-saving change.
            format = DateUtils.getSevenDaysBeforeTime(format, false, false);
        }
        return format;
    }

    /**
     * 请求指定日期的宠物睡眠信息
     */
    public void requestSleepDate(final String petid, final String time) {
        mSleepTime = time;
        mSleepPetid = petid;
        String UserId = SpUtils.getString(mContext, "userid");
        String token = SpUtils.getString(mContext, "tocket");
        JSONObject json = new JSONObject();
        try {
            if (mSleepTime != null && mSleepTime.equals(time)) {
                if (mSleepPetid != null && mSleepPetid.equals(petid)) {
                    // When SpUtils returns null for the user ID or token, put removes that key, so
                    // the request goes out without the field.
                    json.put("userId", UserId);
                    json.put("token", token);
                    json.put("sleepDate", time);
                    json.put("petId", petid);
                    json.put("FuncTag", Constant.FuncGetSkeepData);

                    mHttp.getSystemContext(json, new Response.Listener() {

                        @Override
                        public void onResponse(Object response) {
                            JSONObject mJson = (JSONObject) response;
                            // The response is re-serialised to a string and parsed into
                            // SleepSumBean with Gson. Only a day with at least one sleep entry is
                            // kept, stamped with the pet and day it was requested for.
                            SleepSumBean sleepSumBean = gson.fromJson(mJson.toString(), SleepSumBean.class);
                            if (sleepSumBean.sleepList != null
                                    && sleepSumBean
                                    .sleepList.size() > 0) {
                                sleepSumBean.setPetId(petid);
                                sleepSumBean.setSleepTime(time);
                                msleepSumBean.add(sleepSumBean);
                            }
                            // Error responses never reach here, so a failed day leaves the count
                            // short of 7 and this path saves nothing. The counter and list are
                            // shared by all pets. With two pets, the save fires after the 7th and
                            // again after the 14th response. Each save takes the entries collected
                            // since the last one and empties the list.
                            sleepCount++;
                            if (sleepCount == 7) {
                                saveSleepDate(msleepSumBean);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
                }
            }
        } catch (JSONException e) {
            // A JSON build failure skips this day's sleep request and tells the listener.
            if (mThreadEndListener != null) {
                mThreadEndListener.myThreadEnd();
            }
            e.printStackTrace();
        }
    }

    /**
     * 将活动数据存入数据库
     */
    private void saveActiveDate(List<ActiveSumBean> list) {
        // Resetting here starts a new group of seven; it happens on the calling thread before the
        // write is queued.
        SportCount = 0;
        // The save gets its own copy, and the shared list starts empty for the next responses.
        final List<ActiveSumBean> mList = new ArrayList<ActiveSumBean>(list);
        list.clear();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                DataBaseManager dataBaseManager = DataBaseManager.getInstance(mContext);
                // An empty copy writes nothing to the database.
                if (mList == null || mList.size() == 0) {

                } else {
                    try {
                        dataBaseManager.addSportDate(mList);
                    } catch (Exception e) {
                        if (mThreadEndListener != null) {
                            mThreadEndListener.myThreadEnd();
                        }
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Same flow as saveActiveDate, for sleep entries: reset the counter, copy and clear the shared
     * list, then insert the copy on the executor.
     */
    private void saveSleepDate(List<SleepSumBean> list) {
        sleepCount = 0;
        final List<SleepSumBean> mList = new ArrayList<SleepSumBean>(list);
        list.clear();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                DataBaseManager dataBaseManager = DataBaseManager.getInstance(mContext);
                if (mList == null || mList.size() == 0) {
                } else {
                    //将睡眠数据插入数据库中
                    try {
                        dataBaseManager.addSleeptDate(mList);
                    } catch (Exception e) {
                        if (mThreadEndListener != null) {
                            mThreadEndListener.myThreadEnd();
                        }
                        e.printStackTrace();
                    }
                }
            }
        });


    }

    /**
     * Replaces any earlier listener; null turns notification off, since every call site checks for
     * null.
     */
    public void setMyThreadEndListener(MyThreadEndListener listener) {
        this.mThreadEndListener = listener;

    }

    /**
     * 请求指定日期的宠物活动信息
     */
    public void requestSportDate(final String petid, final String time) {
        mTime = time;
        mPetid = petid;
        String UserId = SpUtils.getString(mContext, "userid");
        String token = SpUtils.getString(mContext, "tocket");
        JSONObject json = new JSONObject();
        try {
            if (mTime != null&&mTime.equals(time)) {
                if(mPetid!=null&&mPetid.equals(petid)){
                    json.put("userId", UserId);
                    json.put("token", token);
                    json.put("sportDate", time);
                    json.put("petId", petid);
                    // Differs from the sleep request in the "sportDate" key and the FuncGetDayData
                    // tag; a JSON failure here is only printed and the listener is not told.
                    json.put("FuncTag", Constant.FuncGetDayData);
                    mHttp.getSystemContext(json, new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {

                            JSONObject mJson = (JSONObject) response;
                            ActiveSumBean activeSumBean = gson.fromJson(mJson.toString(), ActiveSumBean.class);
                            if (activeSumBean.sportList != null && activeSumBean.sportList.size() > 0) {
                                activeSumBean.setPetId(petid);
                                activeSumBean.setActiveATime(time);
                                mActivitySumBean.add(activeSumBean);
                            }
                            SportCount++;
                            // Same rule as the sleep counter: only successful responses count, and
                            // each save takes the entries collected since the last one.
                            if (SportCount == 7) {
                                saveActiveDate(mActivitySumBean);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示字符串资源对应的提示
     */
    public void showText(int string) {
        // Takes a string resource ID; a Toast must be shown from a thread with a Looper, normally
        // the main thread.
        Toast.makeText(mContext, mContext.getResources().getString(string), Toast.LENGTH_SHORT).show();
    }

    /**
     * Flushes what has been collected so far, whatever the counters say, and resets both counters
     * to zero; this saves days left over when a failed response kept a counter short of 7.
     */
    public void startLoadingToDataBase() {
        //将已获取的数据插入到数据库中
        saveActiveDate(mActivitySumBean);
        saveSleepDate(msleepSumBean);

    }

    public void initData() {
        String UserId = SpUtils.getString(mContext, "userid");
        String token = SpUtils.getString(mContext, "tocket");
        final JSONObject json = new JSONObject();
        try {
            json.put("userId", UserId);
            json.put("token", token);
            json.put("petId", "0");
            json.put("FuncTag", Constant.FuncPetList);
        } catch (JSONException e) {
            // A build failure is only printed, and the request still goes out with whatever keys
            // were set.
            e.printStackTrace();
        }
        mHttp.getSystemContext(json, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                JSONObject mJsonObject = (JSONObject) o;
                // A null petList passes straight on and takes the empty-list branch that clears
                // the table.
                PetListBean mPetListBean = gson.fromJson(String.valueOf(mJsonObject), PetListBean.class);
                mPetList = mPetListBean.petList;
                savePetListToDataBase(mPetList);
            }
        }, new Response.ErrorListener() {
            // Network errors are dropped silently, so nothing is loaded or cleared.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }


}
