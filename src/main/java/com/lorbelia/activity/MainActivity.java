/*
 * Runs the app's three-tab home screen, swapping three lazily created fragments in one container
 * with hide/show transactions driven by clicks on the bottom bar. When the launching intent has no
 * "type" extra, it fetches the user profile, caches sex, nickname and picture URL in SpUtils, then
 * asks for coarse location. Each resume polls the customer-service message list and badges the
 * second tab when the newest message differs from App's last one. It also checks Bluetooth, starts
 * or signals the anti-loss scan service when the per-user flag is set, and ends the process on a
 * second back press within two seconds.
 */
package com.lorbelia.activity;

import android.Manifest;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.lorbelia.R;
import com.lorbelia.app.App;
import com.lorbelia.app.Constant;
import com.lorbelia.databean.DataBaseManager;
import com.lorbelia.databean.MessageBean;
import com.lorbelia.databean.MessageListBean;
import com.lorbelia.databean.UserInfoBean;
import com.lorbelia.fragment.WdsettingFragment;
import com.lorbelia.fragment.WdzzFragment;
import com.lorbelia.fragment.WdzzFragmentOne;
import com.lorbelia.fragment.WywtFragment;
import com.lorbelia.tools.ActivityUI;
import com.lorbelia.tools.BadgeView;
import com.lorbelia.tools.Utils.DateUtils;
import com.lorbelia.tools.Utils.HttpUtils;
import com.lorbelia.tools.Utils.ImageUtils;
import com.lorbelia.tools.Utils.SpUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：主页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout lineWdzz, lineWywt, lineSetting;
    private WdzzFragment wdzzFragment;
    private WywtFragment wywtFragment;
    private WdsettingFragment wdsettingFragment;
    private FragmentManager fragmentManager;
    /**
     * Reassigned in every onCreate; holds the badge view, message list, progress dialog and user
     * picture bitmap that this class reads and writes.
     */
    public static App app;
    private HttpUtils httpUtils;
    private String usrid;
    private JSONObject jsonSynchro;
    /**
     * Starts false for each new instance and is set true only after Synchro, so the check in
     * onCreate never skips the sync.
     */
    private boolean isSynchro;
    /**
     * Read from the launching intent: 0 triggers a profile sync, while
     * BindDialogActivity.BIND_SUCCESS only shows a toast.
     */
    private int type;
    /**
     * Index of the visible tab (0, 1 or 2), set inside setTabSelection.
     */
    public int FragmengTag;
    private static final int REQUEST_ENABLE_BT = 2;  //请求打开蓝牙
    private BluetoothAdapter mBtAdapter;
    private DataBaseManager dataBaseManager = null;  //数据库管理
    private Gson gson;
    private MessageBean mMessageBean;
    private List<MessageListBean> mBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Umeng treats a return from the background within 20 seconds as the same session.
        MobclickAgent.setSessionContinueMillis(20 * 1000);
        app = (App) getApplication();  //全局的环境对象
        httpUtils = HttpUtils.getHttpUtils(this, app).setContext(this);
        // Read once here and appended to the anti-loss preference key, so that flag is kept
        // separately for each user.
        usrid = SpUtils.getString(this, "userid");
        type = this.getIntent().getIntExtra("type", 0);
        initUI();
        fragmentManager = getFragmentManager();
        // isOne is still true here, so this first show of tab 0 does not force an extra fragment
        // onResume.
        setTabSelection(0);


        // Any other type value does neither, so no sync runs and no location permission is
        // requested.
        if (!isSynchro) {
            if (type == 0) {
                Synchro();
                isSynchro = true;
            } else if (type == BindDialogActivity.BIND_SUCCESS) { //如果是成功就弹出toast
                showText(R.string.bindSuccess);
            }
        }


        //蓝牙配对
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter the activity finishes, and the anti-loss service is not started.
        if (mBtAdapter == null) {
            // 设备不支持蓝牙功能.
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            finish();
        } else { //设备支持蓝牙功能
            // Enable Bluetooth
            if (SpUtils.getBoolean(this, "isAntiloss" + usrid)) {
                // The key is "isAntiloss" plus the user id, e.g. user 42 reads "isAntiloss42";
                // MainsetActivity toggles the same key.
                startLossCheck();
            }
            // The system enable prompt is started with startActivity, not for a result, so whether
            // the user accepts is not observed here.
            if(!mBtAdapter.isEnabled()){
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivity(enableIntent);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 1 matches the request made in requestLocationPermission.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.limit_title);
                    builder.setMessage(R.string.limit_msg);
                    builder.setPositiveButton(android.R.string.ok, null);
                    // The listener runs however the dialog closes, by OK or by back, so the app
                    // settings screen always follows.
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                            startActivity(intent);
                        }
                    });
                    builder.show();
                }
                break;
            }
        }
    }

    /**
     * If the anti-loss service is not running, it is started from the "ZSQ.IO.First_Service"
     * action after WdzzFragment.getExplicitIntent; otherwise a local START_SCAN broadcast is sent
     * to the running one. MainsetActivity repeats this logic when the user confirms anti-loss.
     */
    private void startLossCheck() {
        if (!MainsetActivity.isLossServiceRunning(this)) {
            Intent intent = new Intent();
            intent.setAction("ZSQ.IO.First_Service");
            final Intent eintent = new Intent(WdzzFragment.getExplicitIntent(this, intent));
            startService(eintent);
            
        } else {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.linksprite.lorbelia.START_SCAN"));
        }
    }


    private void initUI() {
        lineWdzz = (LinearLayout) findViewById(R.id.lineWdzz);
        lineWdzz.setOnClickListener(this);
        lineWywt = (LinearLayout) findViewById(R.id.lineWywt);
        lineWywt.setOnClickListener(this);
        // The badge wraps the second tab's icon and is stored in App, where showBadge fetches it,
        // so initUI must run before any badge is shown.
        app.setBadgeView(new BadgeView(MainActivity.this, (ImageView) lineWywt.findViewById(R.id.imgWywt)));
        //初始化Gson对象
        gson = new Gson();
        lineSetting = (LinearLayout) findViewById(R.id.lineSetting);
        lineSetting.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 初始化上次数据
        if (SpUtils.getBoolean(this, "revice_a_msg")) {
            // The persisted flag brings back a badge already shown in an earlier session before
            // the server is asked again.
            showBadge();
        }

        initData();
    }

    /**
     * Sends the FuncKefuMsgList request with the stored "tocket" token and user id and parses the
     * reply into MessageBean with Gson. Nothing is shown if either the server list or App's list
     * is empty. Example: server first item "hi" and App's last item "bye" differ, so the badge
     * appears and "revice_a_msg" is set to true. The flag is only ever set to true in this class.
     */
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

        httpUtils.getSystemContext(json, new Response.Listener() {
            @Override
            public void onResponse(Object response) {

                JSONObject mjson = (JSONObject) response;
                mMessageBean = gson.fromJson(mjson + "", MessageBean.class);
                mBean = mMessageBean.messageList;

                if (mBean != null && !mBean.isEmpty()) {
                    if (!app.getMessageList().isEmpty()) {
                        // Compares the first entry of the server list with the last entry App
                        // holds, by getContext text only.
                        if (!mBean.get(0).getContext().equals(app.getMessageList().get(app.getMessageList().size() - 1).getContext())) {

                            showBadge();
                            SpUtils.setData(MainActivity.this, "revice_a_msg", true);
                        }
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors are only printed; the badge state stays as it was.
                volleyError.printStackTrace();
            }
        });
    }

    /**
     * Empty body, so nothing is written to the persistable bundle; the one-argument version below
     * still runs.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

    /**
     * Styles App's shared badge each time before showing it: position 2, italic sans-serif, red
     * shadow, 5 dp square converted with ActivityUI.dip2px.
     */
    private void showBadge() {

        BadgeView badgeView = app.getBadgeView();
        badgeView.setBadgePosition(2);

        //设置成默认字体下的斜体
        badgeView.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
        badgeView.setShadowLayer(2, -1, -1, Color.RED);
        badgeView.setWidth(ActivityUI.dip2px(MainActivity.this, 5));
        badgeView.setHeight(ActivityUI.dip2px(MainActivity.this, 5));

        badgeView.show();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Re-downloads the cached user picture whenever state is saved, e.g. when the activity
        // goes to the background.
        getUserPic();
    }

    /**
     * Before switching tabs, a day change is checked: if wdzzFragment's date is no longer today,
     * its date and label are reset and a timer restarted, e.g. when the app stays open past
     * midnight. Tab 0 uses DateChangerstartTimer, while tabs 1 and 2 use DateChangerstartTimer2.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.lineWdzz:

                if (wdzzFragment != null && !wdzzFragment.date.equals(DateUtils.getCurrentDate())) {
                    wdzzFragment.date = DateUtils.getCurrentDate();
                    wdzzFragment.textDate.setText(wdzzFragment.date);
                    wdzzFragment.DateChangerstartTimer();
                }
                setTabSelection(0);
                break;
            case R.id.lineWywt:
                if (wdzzFragment != null && !wdzzFragment.date.equals(DateUtils.getCurrentDate())) {
                    wdzzFragment.date = DateUtils.getCurrentDate();
                    wdzzFragment.textDate.setText(wdzzFragment.date);
                    wdzzFragment.DateChangerstartTimer2();
                }
                setTabSelection(1);
                break;
            case R.id.lineSetting:
                if (wdzzFragment != null && !wdzzFragment.date.equals(DateUtils.getCurrentDate())) {
                    wdzzFragment.date = DateUtils.getCurrentDate();
                    wdzzFragment.textDate.setText(wdzzFragment.date);
                    wdzzFragment.DateChangerstartTimer2();
                }
                setTabSelection(2);
                break;
            default:
                break;
        }
    }

    /**
     * True only until tab 0 has been shown once.
     */
    boolean isOne = true;


    /**
     * Resets all three icons to their normal state, hides every fragment already created, then
     * adds the chosen one on first use or shows it again. Fragments are kept for the life of the
     * activity, so each keeps its state between tab switches. An index outside 0..2 leaves every
     * fragment hidden and no icon selected, and the empty transaction is still committed.
     */
    private void setTabSelection(int index) {
        // 重置按钮
        resetBtn();
        // 开启一个Fragment事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragments(transaction);
        switch (index) {
            case 0:
                FragmengTag = 0;
                ((ImageView) lineWdzz.findViewById(R.id.imgWdzz)).setImageResource(R.mipmap.icon_wdzz_s);
                if (wdzzFragment == null) {
                    // The field has type WdzzFragment but holds a WdzzFragmentOne instance.
                    wdzzFragment = new WdzzFragmentOne();
                    transaction.add(R.id.fragment_content, wdzzFragment);
                } else {
                    transaction.show(wdzzFragment);
                }
                // show() does not run the fragment's onResume, so it is called by hand on every
                // return to tab 0 after the first.
                if (!isOne) {
                    wdzzFragment.onResume();
                }
                isOne = false;


                break;
            case 1:
                ((ImageView) lineWywt.findViewById(R.id.imgWywt)).setImageResource(R.mipmap.icon_wywt_s);
                if (wywtFragment == null) {
                    wywtFragment = new WywtFragment();
                    transaction.add(R.id.fragment_content, wywtFragment);
                } else {
                    transaction.show(wywtFragment);
                }
                FragmengTag = 1;
                break;
            case 2:
                ((ImageView) lineSetting.findViewById(R.id.imgSetting)).setImageResource(R.mipmap.icon_setting_s);
                if (wdsettingFragment == null) {
                    wdsettingFragment = new WdsettingFragment();
                    transaction.add(R.id.fragment_content, wdsettingFragment);
                } else {
                    transaction.show(wdsettingFragment);
                }
                FragmengTag = 2;
                break;

            default:
                break;
        }
        // Hide, add and show are applied together here, so two fragments are never visible at
        // once.
        transaction.commit();
    }

    /**
     * 隐藏Fragment
     *
     * @param transaction 用于对Fragment进行操作
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (wdzzFragment != null) {
            transaction.hide(wdzzFragment);
        }
        if (wywtFragment != null) {
            transaction.hide(wywtFragment);
        }
        if (wdsettingFragment != null) {
            transaction.hide(wdsettingFragment);
        }
    }

    /**
     * 重置按钮UI
     */
    private void resetBtn() {
        ((ImageView) lineWdzz.findViewById(R.id.imgWdzz)).setImageResource(R.mipmap.icon_wdzz_n);
        ((ImageView) lineWywt.findViewById(R.id.imgWywt)).setImageResource(R.mipmap.icon_wywt_n);
        ((ImageView) lineSetting.findViewById(R.id.imgSetting)).setImageResource(R.mipmap.icon_setting_n);
    }

    /**
     * Static, so it is shared by all instances; it stays true for two seconds after the first back
     * press.
     */
    private static boolean isExit = false;
    /**
     * Any message clears the flag; exit() only ever posts one, 2000 ms after the first press.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Super is not called for back, so the activity never finishes this way; exit() alone
        // decides.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The first press sets the flag, shows a hint and schedules its reset in 2000 ms. A second
     * press inside that window destroys the home fragment by hand, tells Umeng the process is
     * ending, then calls System.exit 100 ms later on a Timer thread. Example: presses at 0 s and
     * 1.5 s quit; presses at 0 s and 2.5 s only show the hint twice.
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            showText(R.string.exitMsg);
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            if (wdzzFragment != null) {
                wdzzFragment.onDestroy();
            }
            MobclickAgent.onKillProcess(this);
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    System.exit(0);
                }
            };
            timer.schedule(task, 100);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the data in wdzzFragment's service only when the fragment exists and its service
        // is set.
        if (wdzzFragment != null && wdzzFragment.mService != null) {
            wdzzFragment.mService.saveDateToService();
        }
    }

    /**
     * Below API 23, or when coarse location is already granted, nothing happens. Otherwise an
     * explanation dialog is shown first, and the request goes out with code 1 only when it is
     * dismissed; onRequestPermissionsResult handles the answer.
     */
    private void requestLocationPermission() {
        // Android 6.0以上需动态获取“定位”权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.location_title);
                builder.setMessage(R.string.location_msg);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        /***
                         * ACCESS_COARSE_LOCATION：动态获取“定位”权限
                         */
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * 同步数据
     */
    public void Synchro() {
        // Loads the picture from the URL cached in earlier sessions before the profile request
        // refreshes that URL.
        getUserPic();
        jsonSynchro = new JSONObject();
        try {

            String token = SpUtils.getString(this, "tocket");
            String Userid = SpUtils.getString(this, "userid");
            // The final false passed to getData below is handed to HttpUtils unchanged.
            jsonSynchro.put("FuncTag", Constant.FuncGetUsetInfo);
            jsonSynchro.put("userId", Userid);
            jsonSynchro.put("token", token);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpUtils.getData(jsonSynchro, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                Log.e("Json Object", jsonObject.toString());
                final UserInfoBean info = new Gson().fromJson(jsonObject.toString(), UserInfoBean.class);

                // Written under the keys "sex", "nickNAme" and "userPic" exactly as spelled, so
                // readers must use the same strings.
                SpUtils.setData(MainActivity.this, "sex", info.sex);
                SpUtils.setData(MainActivity.this, "nickNAme", info.nickName);
                SpUtils.setData(MainActivity.this, "userPic", info.userpic);

                // Runs on a plain thread off the main thread; it and getUserPic's Volley callback
                // both assign app.userPicBitmap, and whichever finishes last wins.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        app.userPicBitmap = ImageUtils.getBitmapFromService(info.userpic);
                    }
                }).start();
                if (app.diaLog != null) {
                    app.diaLog.dismiss();
                }
                // Location permission is asked only after the profile reply, so the two prompts do
                // not overlap the loading dialog.
                requestLocationPermission();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // On failure, location permission is requested only when a loading dialog exists.
                if (app.diaLog != null) {
                    requestLocationPermission();
                    app.diaLog.dismiss();
                }
            }
        }, false);
    }

    /**
     * 获取用户头像
     */
    private void getUserPic() {
        // Skips the download when the URL is empty or the literal "None"; on success the bitmap
        // replaces App's copy, and errors are ignored.
        String url = SpUtils.getString(this, "userPic");
        if ( !TextUtils.isEmpty(url)&&!url.equals("None")) {
            httpUtils.getHttpImg(url, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    app.userPicBitmap = null;
                    app.userPicBitmap = response;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }
    }
}
