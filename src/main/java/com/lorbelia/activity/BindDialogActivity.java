/*
 * Drives a one-shot pairing of a Bluetooth LE device through UartService. init binds the service
 * and registers a local receiver for six custom action strings. onResume reads the device address
 * from the launching intent and, two seconds later, asks the bound service to connect. The
 * service's broadcasts then move the flow on: services discovered enables notifications,
 * send-ready triggers the login packet, and bind-over opens MainActivity, while a disconnect or
 * missing UART support shows a message and closes. onDestroy undoes the registration and binding,
 * stops the service, and may start another service depending on a stored flag.
 */
package com.lorbelia.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.lorbelia.R;
import com.lorbelia.app.App;
import com.lorbelia.databean.DataBaseManager;
import com.lorbelia.tools.Utils.SpUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BindDialogActivity extends BaseDialogActivity{
    private static final String TAG = "BindDialogActivity";
    private BluetoothAdapter mBtAdapter = null;
    private static final int REQUEST_ENABLE_BT = 2;
    private UartService mService = null;
    private boolean isConnect = false ;
    public static final int BIND_SUCCESS = 32 ;
    public static final int BIND_FAIL = 33 ;
    public static final int CONNECTTING = 34 ;
    public static final int DISCONNECT = 35 ;
    private int mStatus ;
    private BluetoothDevice mDevice = null;
    private App app ;
    private final Object mLock = new Object();
    /**
     * Copied from the launching intent's "status" extra (0 when absent) and passed back unchanged
     * to MainActivity under the same key.
     */
    private int isTongBu = 0 ;
    private String petID ;
    private String token;
    private boolean updata=false;
    private short seqid=0;
    private ExecutorService service=null;
    private DataBaseManager dataBaseManager=null;

    @Override
    public void init() {
        // A null default adapter means the device has no Bluetooth, so the dialog closes before
        // binding anything; onResume reads mBtAdapter, so init must run before it.
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter == null) {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            finish();
        } else {
            service_init();
            super.init();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If Bluetooth is off, the system enable prompt is shown, but loading and the delayed
        // connect still go ahead; the user's answer arrives in onActivityResult.
        if (!mBtAdapter.isEnabled()) {
            Log.i(TAG, "onResume - BT not enabled yet");
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }
        init_data() ;
        // The two-second delay gives bindService time to deliver onServiceConnected and set
        // mService; if that has not happened yet, no connection is tried and nothing retries it.
        // The Handler is created on the calling thread, so the task runs on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mService != null) {
                    try {
                        mService.connect(mDevice.getAddress());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG, "thread id = " + Thread.currentThread().getId());
                }
            }
        }, 2000);
    }

    /**
     * Runs on every onResume, so the pet id, token and remote device are read again each time the
     * dialog returns to the front.
     */
    private void init_data() {
        Intent mIntent = getIntent() ;
        isTongBu = mIntent.getIntExtra("status", 0) ;
        String mAddress = mIntent.getStringExtra("dev") ;
        petID = SpUtils.getString(this, "pet_id") ;
        // The "dev" extra must be a well-formed address; getRemoteDevice rejects malformed ones
        // with an IllegalArgumentException.
        mDevice = mBtAdapter.getRemoteDevice(mAddress);
        app = (App) getApplication();
        // Dashes are stripped from the token, e.g. "ab-cd-ef" becomes "abcdef".
        token=app.getToken().replaceAll("-", "") ;
        service= Executors.newCachedThreadPool();
    }

    /**
     * Shared exit for failures reported by the service: the message is shown and the activity
     * finishes, which leads to the cleanup in onDestroy.
     */
    public void fail_bind(final String err){
        showText(err);
        finish() ;
    }

    private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            // The checks are independent ifs on exact action strings, so each broadcast runs at
            // most one branch; the expected order is connected, services discovered, send-ready,
            // then bind-over.
            String action = intent.getAction();
            Log.e(TAG, "receive a action = " + action);

            if (action.equals("com.linksprite.lorbelia.ACTION_GATT_CONNECTED")) {
                mStatus = CONNECTTING ;
            }

            if (action.equals("com.linksprite.lorbelia.ACTION_GATT_DISCONNECTED")) {
                Log.e(TAG,"diconnected to ble dev");
                fail_bind("diconnected to ble dev");
            }

            if (action.equals("com.linksprite.lorbelia.ACTION_GATT_SERVICES_DISCOVERED")) {
                // Notifications are switched on only after service discovery, not on the connected
                // event, so the characteristics exist when they are enabled.
                mService.enableAllNotification();
            }
            if (action.equals("com.linksprite.lorbelia.DEVICE_DOES_NOT_SUPPORT_UART")) {
                fail_bind(getResources().getString(R.string.timeout));
            }
            if (action.equals("com.linksprite.lorbelia.CAN_SEND_PACKET")) {
                // The login packet is sent only once the service reports that it can send.
                mService.sendLogin();
            }

            if (action.equals("com.linksprite.lorbelia.BIND_OVER")) {
                goToMainActivity();
            }
        }
    };
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            // The cast works because UartService runs in this process and hands back its
            // LocalBinder.
            mService = ((UartService.LocalBinder) rawBinder).getService();
            Log.e(TAG, "onServiceConnected mService= " + mService);
            if (!mService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
            }

            if(!isConnect){
                isConnect = true ;
            }
        }

        public void onServiceDisconnected(ComponentName classname) {
            // Clearing mService makes the delayed connect and onDestroy skip the lost service.
            mService = null;
            isConnect = false ;
            Log.e(TAG, getResources().getString(R.string.linkFail));
            fail_bind(getResources().getString(R.string.linkFail));
        }
    };

    private void service_init() {
        Intent bindIntent = new Intent(this, UartService.class);
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        LocalBroadcastManager.getInstance(this).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
    }

    /**
     * Only actions added here reach onReceive; a new branch there needs its action added here as
     * well.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.linksprite.lorbelia.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.linksprite.lorbelia.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.linksprite.lorbelia.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.linksprite.lorbelia.DEVICE_DOES_NOT_SUPPORT_UART");
        intentFilter.addAction("com.linksprite.lorbelia.CAN_SEND_PACKET");
        intentFilter.addAction("com.linksprite.lorbelia.BIND_OVER");
        return intentFilter;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Accepted and declined results alike reach the switch; a declined request closes the dialog.
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (resultCode == RESULT_OK) {
                    Toast.makeText(this, "Bluetooth has turned on ", Toast.LENGTH_SHORT).show();
                } else {
                    Log.d(TAG, "BT not enabled");
                    Toast.makeText(this, "Problem in BT Turning ON ", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(UARTStatusChangeReceiver);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        // A service stays alive while a client is bound to it, so this binding is released before
        // stopSelf asks it to stop.
        unbindService(mServiceConnection);

        // mService is already null when the service connection was lost
        if (mService != null) {
            mService.stopSelf();
        }
        mService = null;

        // When the "isAntiloss" preference is true, a service is started by its action string as
        // this dialog goes away.
        if(SpUtils.getBoolean(this,"isAntiloss")){
            Intent intent=new Intent() ;
            intent.setAction("ZSQ.IO.First_Service") ;
            startService(intent);
        }
    }

    private void goToMainActivity(){
        Intent mIntent = new Intent(this, MainActivity.class);
        mIntent.putExtra("type", BIND_SUCCESS) ;
        mIntent.putExtra("status", isTongBu) ;
        // NEW_TASK with CLEAR_TASK empties the existing task, so this dialog and the screens under
        // it are gone and Back from MainActivity does not return here.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK) ;
        startActivity(mIntent);
    }
}
