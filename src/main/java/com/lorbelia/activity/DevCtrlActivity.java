/*
 * Shows the device linked to a pet and runs a firmware update on it. On create it picks a cache
 * folder, turns Bluetooth on, makes an empty firmware file, drops any other UART link to the
 * device, stops the loss service, then binds MyDfuService and listens for local broadcasts. Once
 * location is granted it asks the service to connect, and broadcasts then fill in battery, type
 * and version, which starts a server query for a firmware path. Tapping update downloads the file
 * and sends the DFU command once; a DFU-complete broadcast opens DfuActivity with the address and
 * file path.
 */
package com.lorbelia.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorbelia.R;
import com.lorbelia.StartDfu;
import com.lorbelia.app.App;
import com.lorbelia.app.Constant;
import com.lorbelia.databean.DataBaseManager;
import com.lorbelia.databean.ObjectPetInfo;
import com.lorbelia.dfu.DfuActivity;
import com.lorbelia.getServiceForActivity;
import com.lorbelia.service.MyDfuService;
import com.lorbelia.service.MyLossService;
import com.lorbelia.sortlist.AddpetDialog;
import com.lorbelia.sortlist.LoadTextProDialog;
import com.lorbelia.tools.Utils.HttpUtils;
import com.lorbelia.tools.Utils.PetImageLoader;
import com.lorbelia.tools.Utils.SpUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DevCtrlActivity extends BaseActivity implements View.OnClickListener, StartDfu {
    /**
     * Shared by every instance because it is static; initData asks each entry for a UartService
     * bound to this pet's address and disconnects it.
     */
    public static List<getServiceForActivity> list = new ArrayList<getServiceForActivity>();
    private TextView tv_petName;
    private TextView tv_petType;
    private TextView tv_enrty;
    private TextView tv_verson;
    private TextView tv_dev_verson;
    private ImageView mImageview;
    private LinearLayout linear_cheak;
    private RelativeLayout linear_dfu;
    /**
     * Firmware download path from the server, set in testTagCode; null or empty means no update,
     * and the update row checks this before downloading.
     */
    private String URLpath;
    private HttpUtils mHttp;
    private LinearLayout linePre;
    private ObjectPetInfo info;
    private Button btn_del;
    public App app;
    private File Cachedir;
    /**
     * Background thread whose looper runs both the DFU-send callback and the delayed connect in
     * start().
     */
    private HandlerThread handlerThread = new HandlerThread("MyDfu");
    private Handler handler;
    LoadTextProDialog loadTextProDialog;
    private UartService mService = null;
    private BluetoothAdapter mAdapter;
    private MyDfuService myDfuService = null;
    /**
     * Set once DfuActivity has been launched and never cleared here, so StartDfuService launches
     * it at most once per screen.
     */
    private boolean isDfu = false;
    /**
     * True from the moment the DFU command is sent until a successful result; while true, a
     * disconnect broadcast closes the progress dialog instead of reconnecting.
     */
    private boolean isDfuing = false;
    /**
     * Makes only the first DFU-complete broadcast call StartDfuService.
     */
    private boolean isone = true;
    AlertDialog mAddpetDialog;

    /**
     * Runs on handlerThread; the flag is set before the send, so later messages do not send the
     * command again. Returning false lets the Handler's own handleMessage run too, which does
     * nothing for a plain Handler.
     */
    Handler.Callback callback = new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            if (!isDfuing) {
                isDfuing = true;
                myDfuService.SendDFU();
            }
            return false;
        }
    };
    /**
     * Cache file "text.bin" that receives the downloaded firmware and whose path is handed to
     * DfuActivity.
     */
    private File mPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_ctrl);

        // External cache when shared storage is mounted, otherwise the app's internal cache.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Cachedir = this.getExternalCacheDir();
        } else {
            Cachedir = this.getCacheDir();
        }
        if (!Cachedir.exists()) {
            Cachedir.mkdirs();
        }

        final BluetoothManager bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        mAdapter = bluetoothManager.getAdapter();
        // enable() only starts turning the adapter on and returns at once, so the delayed start()
        // checks isEnabled again before connecting.
        if (!mAdapter.isEnabled()) {
            mAdapter.enable();
        }
        // Created empty up front so the path exists before any download; a failure here is only
        // logged.
        mPath = new File(Cachedir + File.separator + "text.bin");
        if (!mPath.exists()) {
            try {
                mPath.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        app = (App) getApplication();
        mHttp = HttpUtils.getHttpUtils(this, app).setContext(this);
        // Views must be found first, because initData writes to them and initEvent attaches
        // listeners to them.
        initview();
        initData();
        initEvent();
        // The thread must be started before getLooper, which returns null for a thread that is not
        // running.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), callback);
        // The field starts as null in a new instance, so this binds the service and registers the
        // receiver on every create.
        if (myDfuService == null)
            service_init();
    }

    private void initEvent() {
        linePre.setOnClickListener(this);
        // Sends the pet to the server with device address "0", stores a local copy with the device
        // cleared, flags the app that Bluetooth pets changed and closes the screen.
        btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDateToService(info);
                saveDataToDateBase(info.getPetDevAddress(), info.getPetHeadImg());
                app.isBlueToohChang = true;
                finish();
            }
        });
        linear_dfu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no firmware path this shows the no-update dialog, whose yes button only
                // dismisses because isLoad is false.
                if (URLpath == null || URLpath.equals("")) {
                    showConfirmDialog(R.string.dfu_new, false);
                } else {
                    startDfu();
                }
            }
        });

        linear_cheak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sleeps 200 ms on the UI thread, then shows a confirm dialog that only dismisses.
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                showConfirmDialog(R.string.dfu_Selfchecking, false);
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        // Expects the launching intent to carry a parcelable ObjectPetInfo under "object"; every
        // later step reads the pet from this field.
        info = intent.getExtras().getParcelable("object");

        tv_petName.setText(info.getPetName());
        PetImageLoader.getInstance(this, null, true).getBitmap(info.getPetHeadImg(), mImageview);
        // Every non-null UartService found for this address is disconnected before this screen
        // opens its own connection through MyDfuService.
        for (getServiceForActivity source : list) {
            if (source != null) {
                mService = source.getService(info.getPetDevAddress());
                if (mService != null) {
                    mService.disconnect();
                }
            }
        }
        // The loss-monitoring service is stopped while this screen holds the device.
        stopService(new Intent(this, MyLossService.class));
    }


    //------初始化
    public void initview() {
        tv_petName = (TextView) findViewById(R.id.tv_pat_name);
        tv_petType = (TextView) findViewById(R.id.tv_pat_type);
        tv_enrty = (TextView) findViewById(R.id.tv_pat_energy);
        tv_verson = (TextView) findViewById(R.id.tv_pat_verson);
        tv_dev_verson = (TextView) findViewById(R.id.tv_verson);

        mImageview = (ImageView) findViewById(R.id.img_pat);

        btn_del = (Button) findViewById(R.id.btn_del_dev);

        linear_cheak = (LinearLayout) findViewById(R.id.ll_pat_check);
        linear_dfu = (RelativeLayout) findViewById(R.id.ll_pat_dfu);
        linePre = (LinearLayout) findViewById(R.id.linePre);
    }

    /**
     * 更新宠物信息到服务器
     */
    private void updateDateToService(ObjectPetInfo objectPetInfo) {
        String nickname = null;
        JSONObject mJsonObject = new JSONObject();
        try {
            try {
                // The name is URL-encoded twice in UTF-8, e.g. "Tom Cat" becomes "Tom+Cat" and
                // then "Tom%2BCat".
                nickname = URLEncoder.encode(URLEncoder.encode(objectPetInfo.getPetName(), "UTF-8"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mJsonObject.put("FuncTag", Constant.FuncPetUpdata);
            mJsonObject.put("token", SpUtils.getString(this, "tocket"));
            mJsonObject.put("petId", objectPetInfo.getPetID());
            mJsonObject.put("userId", SpUtils.getString(this, "userid"));
            mJsonObject.put("macAddress", "0");
            mJsonObject.put("nickName", nickname);
            mJsonObject.put("cateId", objectPetInfo.getPetType());
            // Keeps the text before the first space, e.g. "4.5 kg" is sent as "4.5".
            mJsonObject.put("weight", objectPetInfo.getPetWeight().split(" ")[0]);
            mJsonObject.put("birthday", objectPetInfo.getPetBirthday());
            // Sex must be integer text; a NumberFormatException is not caught by the JSONException
            // handler and leaves this method.
            mJsonObject.put("sex", Integer.parseInt(objectPetInfo.getPetSex()));
            mJsonObject.put("headImg", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both the reply and any error are ignored, so the delete goes ahead whatever the server
        // answers.
        mHttp.getSystemContext(mJsonObject, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only linePre uses this listener, so it acts as a back button.
        finish();
    }

    // ===========dfu更新部分========

    /**
     * 从服务器查询固件升级
     */
    private void requestSeviceFirmwareUpgrade() {
        JSONObject json = new JSONObject();
        String userId = SpUtils.getString(this, "userid");
        String token = SpUtils.getString(this, "tocket");
        String type = tv_petType.getText().toString().trim();
        String verson = tv_verson.getText().toString().trim();
        // The query runs only when the type and version labels are filled and are not the
        // "unknown" placeholders; otherwise a wait message is shown. It is called when the version
        // arrives, so the type must have been read before it.
        if (!TextUtils.isEmpty(type) && !type.equals(getResources().getString(R.string.unknowDevType)) && !TextUtils.isEmpty(verson) && !verson.equals
                (getResources().getString(R.string.unkonwFirmwareVer))) {
            try {
                json.put("userId", userId);
                json.put("token", token);
                json.put("hardwareCode", tv_petType.getText().toString().trim());
                json.put("FuncTag", Constant.FuncGeteFirmwareUpgrade);
                json.put("firmwareCode", tv_verson.getText().toString().trim());
                mHttp.getSystemContext(json, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        try {
                            // The reply's TagCode picks the outcome in testTagCode; a network
                            // error shows an error dialog instead.
                            String TagCode = ((JSONObject) response).getString("TagCode");
                            testTagCode(TagCode, response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SweetAlertDialog pDialog = new SweetAlertDialog(DevCtrlActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText(DevCtrlActivity.this.getResources().getString(R.string.error_network_title));
                        pDialog.setContentText(DevCtrlActivity.this.getResources().getString(R.string.error_network_value));
                        pDialog.show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showText(R.string.waitRead);
        }
    }

    private void testTagCode(String TagCode, Object response) {
        // Code "0" stores firmwarePath and shows whether an update exists, "1030004" shows a
        // parameter error, and any other code leaves URLpath and the label unchanged.
        if (TagCode.equals("0")) {
            try {
                URLpath = ((JSONObject) response).getString("firmwarePath");

                if (URLpath == null || URLpath.equals("")) {
                    tv_dev_verson.setText(R.string.Nosengji);
                } else {
                    tv_dev_verson.setText(R.string.dfu_found);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (TagCode.equals("1030004")) {
            showText(R.string.parameterError);
        }
    }

    private void startDfu() {
        // Downloads URLpath into mPath through a progress dialog.
        loadTextProDialog = new LoadTextProDialog(this, URLpath, mPath.getPath());
        loadTextProDialog.show();
        loadTextProDialog.setOnLoadingListener(new LoadTextProDialog.onLoadingListener() {
            public void OnLoadIngEnd() {
                loadTextProDialog.dismiss();
                // An empty message to the background handler makes the callback send the DFU
                // command; the progress dialog shown next is closed by StartDfuService or by a
                // disconnect, unsupported or failure broadcast.
                handler.obtainMessage().sendToTarget();
                showMyDialog();
            }
        });
    }

    /**
     * 保存宠物信息到本地数据库
     */
    public void saveDataToDateBase(String address, String mImage) {
        // Skips when the address is empty; otherwise it copies the pet from info but clears device
        // address and name, takes the head image from the argument, and only logs a failed insert.
        if (!TextUtils.isEmpty(address)) {
            DataBaseManager dataBaseManager = DataBaseManager.getInstance(this);
            ObjectPetInfo objectPetInfo = new ObjectPetInfo();
            objectPetInfo.setPetBirthday(info.getPetBirthday());
            objectPetInfo.setPetName(info.getPetName());
            objectPetInfo.setPetType(info.getPetType());
            objectPetInfo.setPetWeight(info.getPetWeight());
            objectPetInfo.setPetSex(info.getPetSex());
            objectPetInfo.setPetID(info.getPetID());
            objectPetInfo.setPetState(info.getPetState());
            objectPetInfo.setPetDevAddress("");
            objectPetInfo.setPetDevName("");
            objectPetInfo.setPetHeadImg(mImage);
            objectPetInfo.setUserID(app.getLoginUserId());
            try {
                dataBaseManager.addObjectNode(objectPetInfo);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(DevCtrlActivity.class.getName(), e.toString());
            }

        }

    }

    public void showConfirmDialog(int text, final boolean isLoad) {
        AddpetDialog dialog = new AddpetDialog(this, text, R.string.no, R.string.yes, new AddpetDialog.IsClicked() {
            @Override
            public void ClickedYes(AddpetDialog dialog) {
                dialog.dismiss();
                // Yes starts the download only when isLoad is true and a path is known; every call
                // in this class passes false, so yes only dismisses.
                if (isLoad) {
                    if (!TextUtils.isEmpty(URLpath))
                        startDfu();
                }
            }

            @Override
            public void ClickedNO(AddpetDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 显示dfu升级中的对话框
     */
    public void showMyDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        View inflate = View.inflate(this, R.layout.dialog_add_pet2, null);
        dialog.setView(inflate);
        // Kept in mAddpetDialog so StartDfuService and the broadcast handlers can dismiss it.
        mAddpetDialog = dialog.create();
        mAddpetDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On API 23 and up without coarse location, an explanation dialog is shown and its
        // dismissal requests the permission with code 1; with the permission already held, or on
        // older versions, the connect is scheduled at once.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setTitle("This app needs location access");
                builder.setMessage("Please grant location access so this app can detect beacons.");
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                    }
                });
                builder.show();
            } else {
                start();
            }

        } else {
            start();
        }
    }

    private void start() {
        // Runs on the background thread one second later and does nothing if the service is not
        // bound yet or the adapter is still off; since onResume calls it, each resume tries again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (myDfuService != null && mAdapter.isEnabled())
                    try {
                        // An empty device address skips the connect; any failure from the service
                        // is only logged.
                        if (!TextUtils.isEmpty(info.getPetDevAddress()))
                            myDfuService.connect(info.getPetDevAddress());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Granting schedules the connect; denying shows a dialog whose dismissal does
                // nothing, so no connection is attempted.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    start();

                } else {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                    builder.setTitle(R.string.limit_title);
                    builder.setMessage(R.string.limit_msg);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        public void onDismiss(DialogInterface dialog) {

                        }

                    });
                    builder.show();
                }
                return;
            }
        }
    }

    @Override
    public void StartDfuService(String address) {
        // Called from the DFU-complete broadcast with the pet's address; the progress dialog is
        // closed first.
        if (mAddpetDialog != null) {
            mAddpetDialog.dismiss();
        }
        if (!isDfu) {
            if (TextUtils.isEmpty(address)) {
                // An empty address shows a failure dialog that only dismisses.
                showConfirmDialog(R.string.dfu_fail, false);
            } else {
                if (!TextUtils.isEmpty(mPath.getPath())) {
                    isDfu = true;
                    Intent intent = new Intent(this, DfuActivity.class);
                    intent.putExtra("device", address);
                    intent.putExtra("path", mPath.toString());
                    Log.d("TAG", "enter to dfuactivity");
                    // Request code 1; the outcome comes back through onActivityResult.
                    startActivityForResult(intent, 1);
                }
            }
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            // initialize runs before anything uses the service; a connect scheduled before binding
            // completes finds the field null and is skipped.
            myDfuService = ((MyDfuService.DFUBinder) rawBinder).getService();
            myDfuService.initialize();
        }

        public void onServiceDisconnected(ComponentName classname) {
            myDfuService = null;
        }
    };

    private void service_init() {
        Intent bindIntent = new Intent(this, MyDfuService.class);
        bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);

        // Registered with LocalBroadcastManager, so only broadcasts from inside this app arrive.
        LocalBroadcastManager.getInstance(this).registerReceiver(mDfuReceiver, makeGattUpdateIntentFilter());
    }

    BroadcastReceiver mDfuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.e("SS", action);
            // The checks are separate ifs, so every branch whose action matches runs; the
            // unsupported-device action matches two of them, which dismiss the dialog and show a
            // message.
            if (action.equals("com.linksprite.nrfUART.ACTION_GATT_CONNECTED")) {

            }

            if (action.equals("com.linksprite.nrfUART.ACTION_GATT_DISCONNECTED")) {
                // Outside a DFU a disconnect triggers a reconnect to the pet's device; during a
                // DFU it only closes the progress dialog.
                if (!isDfuing) {
                    if (myDfuService != null) {
                        try {
                            myDfuService.connect(info.getPetDevAddress());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (mAddpetDialog != null) {
                        mAddpetDialog.dismiss();
                    }
                }

            }

            if (action.equals("com.linksprite.nrfUART.ACTION_GATT_SERVICES_DISCOVERED")) {
                if (myDfuService != null) {
                    // Device info is read through the battery characteristic; without it Bluetooth
                    // is turned off, a message is shown and the screen closes.
                    BluetoothGattCharacteristic gattCharacteristic = myDfuService.getBatteryCharacteristic();
                    if (gattCharacteristic != null) {
                        myDfuService.readDevInfo(gattCharacteristic);
                    } else {
                        mAdapter.disable();
                        showText(R.string.notFoundService);
                        finish();
                    }
                }
            }
            if (action.equals("com.linksprite.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART")) {
                if (mAddpetDialog != null) {
                    mAddpetDialog.dismiss();
                }
            }
            if (action.equals("com.linksprite.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART")) {

                if (mAddpetDialog != null) {
                    mAddpetDialog.dismiss();
                }
                showText(R.string.ble_not_supported);

            }

            if (action.equals("com.linksprite.nrfUART.IS_LOSS")) {
                showText(R.string.PetLoss);
            }

            if (action.equals("com.linksprite.nrfUART.DFU_COMPLITE")) {
                // Only the first completion broadcast starts DfuActivity.
                if (isone) {
                    StartDfuService(info.getPetDevAddress());
                    isone = false;
                }

            }
            if (action.equals("com.linksprite.nrfUART.DFU_FAIL")) {
                if (mAddpetDialog != null) {
                    mAddpetDialog.dismiss();
                }
                showText(R.string.dfu_enrty);
            }

            if (action.equals("com.linksprite.nrfUART.BLE_INFO")) {

                // The first character of Data names the field and the rest is the value, e.g.
                // "185" sets energy to "85%", "2…" sets the type and "3…" sets the version and
                // starts the server query.
                final String s = intent.getStringExtra("Data");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 首字符为数据类型：1 电量，2 设备类型，3 固件版本
                        switch (s.substring(0, 1)) {
                            case "1": {

                                tv_enrty.setText(s.substring(1) + "%");
                            }
                            break;
                            case "2": {

                                tv_petType.setText(s.substring(1));
                            }
                            break;
                            case "3": {
                                tv_verson.setText(s.substring(1));
                                requestSeviceFirmwareUpgrade();
                            }
                            break;
                        }
                    }
                });

            }

        }
    };

    private static IntentFilter makeGattUpdateIntentFilter() {
        // Must list every action the receiver branches on, or that branch never runs.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.linksprite.nrfUART.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.linksprite.nrfUART.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.linksprite.nrfUART.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.linksprite.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART");
        intentFilter.addAction("com.linksprite.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART");
        intentFilter.addAction("com.linksprite.nrfUART.DFU_COMPLITE");
        intentFilter.addAction("com.linksprite.nrfUART.DFU_FAIL");
        intentFilter.addAction("com.linksprite.nrfUART.BLE_INFO");
        intentFilter.addAction("com.linksprite.nrfUART.IS_LOSS");
        return intentFilter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the download dialog, unbinds, stops listening and also stops the DFU service
        // itself.
        if (loadTextProDialog != null) {
            loadTextProDialog.dismiss();
        }
        unbindService(mConnection);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDfuReceiver);
        if (myDfuService != null) {
            myDfuService.stopSelf();
        }
        myDfuService = null;

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishes whenever the screen is no longer visible, which leads to onDestroy and stops
        // the DFU service.
        finish();
    }

    public Bitmap getBitmapFromByte(byte[] temp) {
        // Decodes the whole array; BitmapFactory returns null when the bytes are not an image.
        return BitmapFactory.decodeByteArray(temp, 0, temp.length);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked; only RESULT_OK results count. A "dfu" extra of 0 or a
        // missing one means failure, 1 clears isDfuing and reports success, and other values are
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            int type = data.getIntExtra("dfu", 0);
            switch (type) {
                case 0:
                    showText(R.string.dfu_fail);
                    break;
                case 1:
                    isDfuing = false;
                    showText(R.string.dfu_success);
                    break;

            }
        }
    }

}
