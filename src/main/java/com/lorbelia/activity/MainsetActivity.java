/*
 * Settings screen with back, device management, password reset, cache clearing, about, logout and
 * the anti-loss switch. The switch mirrors the per-user flag "isAntiloss" plus user id, re-read on
 * each resume. Turning it on needs confirmation in an AddpetDialog and then starts or signals the
 * scan service as MainActivity does, while turning it off stops MyLossService at once. Logout
 * clears the stored login name, stops the service if running and opens LoginActivity in a fresh
 * task. isLossServiceRunning is a static helper that MainActivity also calls.
 */
package com.lorbelia.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorbelia.R;
import com.lorbelia.app.App;
import com.lorbelia.fragment.WdzzFragment;
import com.lorbelia.service.MyLossService;
import com.lorbelia.sortlist.AddpetDialog;
import com.lorbelia.sortlist.CleanDialog;
import com.lorbelia.tools.Utils.DataCleanManager;
import com.lorbelia.tools.Utils.SpUtils;

import java.util.List;

public class MainsetActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout linePre;   //头部的返回按键
    private RelativeLayout relaDevManage, relaResetPswd, relaClearChat, relaAbout;  //设备管理，修改密码，清除缓存，关于
    private Button btnExit;   //退出按键
    private ToggleButton togBtnLoss;  //防丢器防丢开关
    private App app;
    /**
     * Shows the cache size from DataCleanManager, trimmed, or "0 kb" when it is blank.
     */
    TextView mCleantext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainset);

        linePre = (LinearLayout) findViewById(R.id.linePre);
        linePre.setOnClickListener(this);
        relaDevManage = (RelativeLayout) findViewById(R.id.relaDevManage);
        relaDevManage.setOnClickListener(this);
        relaResetPswd = (RelativeLayout) findViewById(R.id.relaResetPswd);
        relaResetPswd.setOnClickListener(this);
        relaClearChat = (RelativeLayout) findViewById(R.id.relaClearChat);
        relaClearChat.setOnClickListener(this);
        relaAbout = (RelativeLayout) findViewById(R.id.relaAbout);
        relaAbout.setOnClickListener(this);
        btnExit = (Button) findViewById(R.id.btnExit);
        btnExit.setOnClickListener(this);
        togBtnLoss = (ToggleButton) findViewById(R.id.togBtnLoss);
        togBtnLoss.setOnClickListener(this);
        app = (App) getApplication();



        mCleantext=(TextView) findViewById(R.id.cleantext);
        // If size lookup throws, the error is printed and the label keeps its layout text.
        try {
            if("".equals(DataCleanManager.getTotalCacheSize(this).trim())){
                mCleantext.setText("0 kb");
            }else{
                mCleantext.setText(DataCleanManager.getTotalCacheSize(this).trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Set in onResume, so it holds the current user before any click handler reads it.
     */
    private String usrid;

    @Override
    protected void onResume() {
        super.onResume();

        usrid = SpUtils.getString(this, "userid");
        // Syncs the switch to the stored flag each time the screen returns, e.g. after another
        // screen changed it.
        togBtnLoss.setChecked(SpUtils.getBoolean(this, "isAntiloss" + usrid));


    }

    private AddpetDialog dialog;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linePre:
               finish();
                break;
            case R.id.togBtnLoss:
                // The new value is the inverse of the stored flag, not the switch's own state;
                // onCheckedChanged then sets the switch explicitly.
                boolean isLoss = SpUtils.getBoolean(this, "isAntiloss" + usrid);
                if (isLoss) {
                    isLoss = false;
                } else {
                    isLoss = true;
                }
                onCheckedChanged(isLoss);
                break;

            case R.id.relaDevManage:
                Intent intentBindDev = new Intent(this, BoundDevActivity.class);
                startActivity(intentBindDev);
                break;
            case R.id.relaResetPswd:
                Intent intentRestPwd = new Intent(this, ResetPwdActivity.class);
                startActivity(intentRestPwd);
                break;
            case R.id.relaClearChat:

                // When the dialog reports a change, the size label is recomputed on the UI thread;
                // its delete callback does nothing.
                final CleanDialog mCleandialog =new CleanDialog(this);
                mCleandialog.show();
                mCleandialog.setOnValuesChangerListener(new CleanDialog.onValuesChangeListener() {
                    @Override
                    public void onValueChanger() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    if("".equals(DataCleanManager.getTotalCacheSize(MainsetActivity.this).trim())){
                                        mCleantext.setText("0 kb");
                                    }else{
                                        mCleantext.setText(DataCleanManager.getTotalCacheSize(MainsetActivity.this).trim());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void onDeleteButtonListener() {

                    }


                });


                break;
            case R.id.relaAbout:
                startActivity(new Intent(this, SettingAboutActivity.class));
                break;
            case R.id.btnExit:
                // The stored login name is overwritten before leaving the screen.
                SpUtils.setData(this, "username_login", "");
                if (isLossServiceRunning(this)) {
                    stopService(new Intent(this, MyLossService.class));
                }
                System.gc();
                Intent intentExit = new Intent(this, LoginActivity.class);
                // Clearing the task removes this and earlier screens, so back from the login
                // screen cannot return here.
                intentExit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentExit);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Enabling only opens a confirm dialog: No unchecks and stores false, while Yes stores true,
     * checks, and starts the service or sends START_SCAN. Disabling takes effect at once:
     * unchecks, stores false and stops MyLossService.
     */
    public void onCheckedChanged(boolean isChecked) {
        if (isChecked) {
            dialog = new AddpetDialog(this, R.string.lossInform, R.string.no, R.string.yes, new AddpetDialog.IsClicked() {
                @Override
                public void ClickedNO(AddpetDialog addpetDialog) {

                    addpetDialog.dismiss();
                    togBtnLoss.setChecked(false);
                    SpUtils.setData(MainsetActivity.this, "isAntiloss" + usrid, false);
                }

                @Override
                public void ClickedYes(AddpetDialog addpetDialog) {

                    addpetDialog.dismiss();
                    SpUtils.setData(MainsetActivity.this, "isAntiloss" + usrid, true);
                    togBtnLoss.setChecked(true);

                /*
                * 启动扫描服务
                * */
                    if (!MainsetActivity.isLossServiceRunning(MainsetActivity.this)) {
                        Intent intent = new Intent();
                        intent.setAction("ZSQ.IO.First_Service");
                        final Intent eintent = new Intent(WdzzFragment.getExplicitIntent(MainsetActivity.this, intent));
                        startService(eintent);
                        
                    } else {
                        LocalBroadcastManager.getInstance(MainsetActivity.this).sendBroadcast(new Intent("com.linksprite.lorbelia.START_SCAN"));
                    }
                }
            });
            dialog.show();
        } else {
            togBtnLoss.setChecked(isChecked);
            SpUtils.setData(this, "isAntiloss" + usrid, false);
            Intent intent = new Intent(this, MyLossService.class);
            stopService(intent);
        }
    }

    //根据名字去全部服务查找——》 判断是由正在运行
    public static boolean isLossServiceRunning(Context context) {
        // The context is cast to Activity, so callers must pass an Activity or the cast throws.
        ActivityManager manager = (ActivityManager) ((Activity) context).getBaseContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Scans up to 200 running services and returns true at the first whose class name equals
        // MyLossService's full name.
        List<ActivityManager.RunningServiceInfo> runningService = manager.getRunningServices(200);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString().equals(MyLossService.class.getName())) {
                return true;
            }
        }
        return false;
    }

}
