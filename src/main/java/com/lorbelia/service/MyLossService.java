/*
 * Runs a repeating Bluetooth LE scan that watches stored devices and posts a notification when one
 * goes out of range, and another when a lost one is heard again. Each round, startScan reloads and
 * filters the devices on the app's executor and starts a scan. A runnable on the private handler
 * thread then stops the scan after SCAN_PERIOD, runs the loss check and queues the next round
 * through the handler callback. The scan callback clears the loss flag of each watched device it
 * hears and takes heard devices out of lossDevList. Local broadcasts START_SCAN and STOP_SCAN
 * restart or halt the cycle.
 */
package com.lorbelia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.lorbelia.R;
import com.lorbelia.activity.MainsetActivity;
import com.lorbelia.adapter.LossDev;
import com.lorbelia.app.App;
import com.lorbelia.databean.DataBaseManager;
import com.lorbelia.tools.Utils.SpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class MyLossService extends Service {

    private String TAG = MyLossService.class.getSimpleName();
    private BluetoothAdapter mBluetoothAdapter;
    private DataBaseManager dataBaseManager = null;
    public static final String STOP_SCAN = "com.linksprite.lorbelia.STOP_SCAN";
    public static final String START_SCAN = "com.linksprite.lorbelia.START_SCAN";
    public static final String STOP_SERVICE = "com.linksprite.lorbelia.STOP_SERVICE";
    private static final int NOTIFICATION_FLAG = 1;
    /**
     * Set by stopServer; once true, neither the handler callback nor the stop runnable starts or
     * queues another round.
     */
    private boolean isFinshed = false;
    /**
     * Devices watched in the current round; replaced by each startScan and read by the scan
     * callback and the loss check.
     */
    private List<LossDev> mlist = new ArrayList<>();
    /**
     * Devices already reported lost. An entry stays until a scan hears it again, and while it
     * stays the device is filtered out of mlist, so each loss is notified once.
     */
    private List<LossDev> lossDevList = new ArrayList<>();
    private List<Map<String,Integer>> mapList = new ArrayList<>();
    private Handler handler ;
    /**
     * True while no scan is running, which lets scanLeDevice(false) skip a stop that has nothing
     * to end.
     */
    private boolean isStop = true;
    private HandlerThread handlerThread = new HandlerThread("PetLoss");
    /**
     * Set by START_SCAN and cleared by STOP_SCAN; while false the loss check posts no
     * notification. It is written by the receiver and read on an executor thread.
     */
    private AtomicBoolean islossstart = new AtomicBoolean(true);
    private App app;
    /**
     * Any message on the handler starts a new round unless the service has finished; the message
     * content is never read.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(!isFinshed)
                startScan();
            return false;
        }
    };
    /**
     * Ends a scan window. With SCAN_PERIOD at 20000 ms, a round is a 20 s scan followed by a 20 s
     * wait, so rounds start about 40 s apart.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // When the scan was already stopped, no check runs and no round is queued.
            if(!isStop) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                isLoss();
                if(!isFinshed) {
                    Message message = new Message();
                    handler.sendMessageDelayed(message, SCAN_PERIOD);
                }
            }
        }
    };
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final BluetoothManager bluetoothManager =(BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // The thread must be started before its looper is taken for the handler; all delayed
        // messages and runnables then run on it.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(),callback);
        app = (App) getApplication();
        Log.e(TAG,"onCreate");
        // Only local broadcasts sent within the app reach the receiver; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,setIntentFilter());
    }

    private IntentFilter setIntentFilter(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(STOP_SCAN);
        intentFilter.addAction(START_SCAN);
        return intentFilter;
    }

    /**
     * Loads and filters the watch list on the executor, then opens a scan window. If the database
     * yields no devices or an exception is thrown, no window opens and no next round is queued, so
     * the cycle waits for onStartCommand or START_SCAN.
     */
    public void startScan(){
        app.mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // Turns the adapter on if it is off. A scan cannot start yet, so this round only
                // waits for the next one, and no device is checked for loss.
                if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.enable();
                    handler.sendMessageDelayed(new Message(), SCAN_PERIOD);
                    return;
                }

                dataBaseManager = DataBaseManager.getInstance(MyLossService.this);
                try {
                    if (mlist != null)
                        mlist.clear();
                    mlist = dataBaseManager.getDevAddress();

                    if (!mlist.isEmpty()) {
                        // An entry leaves the list when its address is empty, already in
                        // lossDevList, or has a true boolean in SpUtils. Removing at i moves the
                        // next entry down to i, so i-- makes the loop check that index again: with
                        // A,B,C and B removed at index 1, C moves to index 1 and is checked next.
                        for(int i =0;i<mlist.size();i++){
                            if(TextUtils.isEmpty(mlist.get(i).getAddr())){
                                Log.e(TAG,"remove  " + mlist.get(i).toString());
                                mlist.remove(i);
                                i--;
                            }else if(isLossDev(mlist.get(i))){
                                Log.e(TAG,"remove islossed " + mlist.get(i).toString());
                                mlist.remove(i);
                                i--;
                            }else if(SpUtils.getBoolean(MyLossService.this,mlist.get(i).getAddr())){
                                Log.e(TAG,"remove isbinded " + mlist.get(i).toString());
                                mlist.remove(i);
                                i--;
                            }
                        }
                        // Called even if every entry was filtered out, since scanLeDevice can
                        // still scan for lost devices and always posts the stop runnable that
                        // keeps the cycle going.
                        scanLeDevice(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * With an empty lossDevList the result is false; with a non-empty list and a non-empty address
     * it is true only on an exact, case-sensitive address match; with a non-empty list and an
     * empty address it stays true. startScan removes empty addresses first, so only the first two
     * cases reach here from it.
     */
    private boolean isLossDev(LossDev dev){
        boolean isLoss = true;
        if(!lossDevList.isEmpty()&& !TextUtils.isEmpty(dev.getAddr())){
            isLoss = false;
            for(LossDev lossDev:lossDevList){
                if(lossDev !=null &&lossDev.getAddr() !=null&& lossDev.getAddr().equals(dev.getAddr())){
                    isLoss = true;
                }
            }
        }else if(lossDevList.isEmpty()){
            isLoss = false;
        }
        return isLoss;

    }


    /**
     * Runs for each advertisement heard during a scan; only devices with an address are handled,
     * and one may both mark a watched entry present and end a reported loss.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            Log.e(TAG, device.getAddress()+" "+rssi);
            if(!TextUtils.isEmpty(device.getAddress())){
                isDevLive(device,rssi);
                isPetBack(device,rssi);
            }


        }
    };

    private void stopScan() {
        scanLeDevice(false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG,"onStartCommand");
        // A repeated start replaces the running cycle, as START_SCAN does.
        handler.removeCallbacksAndMessages(null);
        startScan();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * isFinshed is set before stopSelf so that no callback or runnable still queued starts another
     * round.
     */
    private void stopServer(){
        isFinshed = true;
        stopSelf();
    }

    /**
     * 开启或停止蓝牙搜索
     * @param enable true 开启搜索
     */
    private void scanLeDevice(final boolean enable) {
        // The radio scans only when there is a device to watch or a lost one to find, but the stop
        // runnable is posted either way so the next round still comes.
        if (enable) {
            isStop = false;
            if(mlist != null && lossDevList!=null) {
                if (!mlist.isEmpty() || !lossDevList.isEmpty()) {
                    mBluetoothAdapter.startLeScan(mLeScanCallback);
                }
            }
            handler.postDelayed(runnable,SCAN_PERIOD);
        } else if(!isStop) {
            isStop = true;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Milliseconds used both for the scan window and for the wait before the next round: 20 s
     * each.
     */
    private static final long SCAN_PERIOD = 20000;

    /**
     * Posts to the handler thread, which passes the work to the executor. A device is reported
     * when its loss flag is still set after the window, alerts are on, and addLossList accepts it
     * as new. If the adapter is off it is turned on and no device is checked this time.
     */
    private void isLoss(){

        handler.post(new Runnable() {
            @Override
            public void run() {
                app.mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                            mBluetoothAdapter.enable();
                        }else {

                            for(int i=0;i<mlist.size();i++){
                                Log.e(TAG,mlist.get(i).toString());
                                // addLossList records the device as a side effect, so it is called
                                // only after the first two tests pass; a device skipped while
                                // alerts are off is not recorded as lost.
                                if(mlist.get(i).isLoss() && islossstart.get()&& addLossList(mlist.get(i))){
                                    Intent openintent = new Intent(MyLossService.this, MainsetActivity.class);
                                    openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 此种Intent的使用方法会把以前的该activity的所有页面都关闭，并且重新生成该Activity的对象。
                                    PendingIntent contentIntent = PendingIntent.getActivity(MyLossService.this, 0, openintent, 0);
                                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                    Notification notification = new Notification.Builder(MyLossService.this)
                                            .setSmallIcon(R.mipmap.icon_diushi)
                                            .setTicker(getResources().getString(R.string.petbeyondRange))
                                            .setContentTitle(getResources().getString(R.string.petbeyondRange))
                                            .setContentText(getResources().getString(R.string.petContent) + " :" +
                                                    getResources().getString(R.string.petNickNameText) + mlist.get(i).getName())
                                            .setContentIntent(contentIntent)
                                            .setNumber(1).build();

                                    // The notification clears itself when tapped and uses the
                                    // default sound and vibration.
                                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                                    notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
                                    // The notification id comes from the address, so each device
                                    // keeps its own notification.
                                    manager.notify(mlist.get(i).getAddr().hashCode(), notification);                // 通过通知管理器来发起通知。
                                }

                            }
                        }
                    }
                });
            }
        });

    }
    /**
     * Returns true only when no entry with an equal address exists and lossDev was added; that
     * result gates the single notification per loss.
     */
    private boolean  addLossList(LossDev lossDev){
        boolean isExist = false;
        for(LossDev lossDev1 :lossDevList){
            if(lossDev1.getAddr().equals(lossDev.getAddr()))
                isExist = true;
        }

        if(!isExist){
            lossDevList.add(lossDev);
            return true;
        }
        return false;
    }

    /**
     * On a match the device is dropped from lossDevList, so later rounds watch it again and can
     * report a new loss. The break ends the loop at the first match, right after the removal.
     */
    private void isPetBack(BluetoothDevice device,int rssi){
        if (lossDevList != null) {
            for(int i=0;i<lossDevList.size();i++){
                // Signal test: rssi -85 gives 85 and passes, while -120 gives 120 and fails.
                if (device.getAddress().equalsIgnoreCase(lossDevList.get(i).getAddr())&&Math.abs(rssi)<120) {
                    Intent openintent = new Intent(this, MainsetActivity.class);
                    openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 此种Intent的使用方法会把以前的该activity的所有页面都关闭，并且重新生成该Activity的对象。
                    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, openintent, 0);
                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    Notification notification = new Notification.Builder(this)
                            .setSmallIcon(R.mipmap.icon_diushi)
                            .setTicker(getResources().getString(R.string.petFound))
                            .setContentTitle(getResources().getString(R.string.petFound))
                            .setContentText(getResources().getString(R.string.petContent) + " :" +
                                    getResources().getString(R.string.petNickNameText) + lossDevList.get(i).getName())
                            .setContentIntent(contentIntent)
                            .setNumber(1).build();

                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
                    // All found notifications share id NOTIFICATION_FLAG, so a second device found
                    // replaces the first one's notification.
                    manager.notify(NOTIFICATION_FLAG, notification);                // 通过通知管理器来发起通知。
                    lossDevList.remove(i);
                    Log.e(TAG,"device find");
                    break;
                }
            }
        }else {
            Log.e(TAG,"LIST IS NULL");
        }
    }

    /**
     * Clears the loss flag of every watched entry matching the heard device, with the same address
     * and signal test as isPetBack; an entry not heard in the window keeps its flag for isLoss.
     */
    private void isDevLive(BluetoothDevice device ,int rssi){
        if (mlist != null) {
            for(int i=0;i<mlist.size();i++){
                if (device.getAddress().equalsIgnoreCase(mlist.get(i).getAddr())&&Math.abs(rssi)<120) {
                    mlist.get(i).setIsLoss(false);
                }
            }
        }else {
            Log.e(TAG,"LIST IS NULL");
        }
    }

    /**
     * Both actions first drop every pending message and the stop runnable, so an earlier cycle
     * cannot keep running beside a new one. START_SCAN re-enables alerts and starts a round at
     * once; STOP_SCAN disables alerts and ends any running scan, leaving nothing queued.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(action.equals(START_SCAN)){
                handler.removeCallbacksAndMessages(null);
                islossstart.set(true);
                startScan();
            }
            if(action.equals(STOP_SCAN)){
                handler.removeCallbacksAndMessages(null);
                islossstart.set(false);
                stopScan();
            }

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG,"onDestroy");
        // Pending work is dropped first so that no queued round runs during teardown.
        handler.removeCallbacksAndMessages(null);
        // The pending stop step is gone, so a scan still running is stopped here.
        stopScan();
        stopServer();
        try {
            // A failure to unregister is caught and logged so teardown continues.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }catch (Exception ignore){
            Log.e(TAG,ignore.toString());
        }

    }
}
