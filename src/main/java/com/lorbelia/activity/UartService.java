/*
 * Runs the Bluetooth LE link to a single device address and the packet protocol spoken over a
 * UART-style RX/TX characteristic pair, then stores and uploads the sport and sleep records that
 * come back. connect() queues message 3 on a background handler, which opens the GATT connection;
 * mGattCallback then drives a chain of discovery, a battery read, two Device Information reads and
 * finally sendLogin. TX notifications are forwarded as message 1 and reassembled by getType,
 * setL1packet and waitL2packet. Each finished frame is CRC-checked and acknowledged by CrcCheck
 * and acted on by Analyze_Data, which sends time, sync and close-log packets in reply. Records are
 * kept in two pairs of lists: one pair goes to the local database through the app executor, the
 * other goes to the server through HttpUtils. The handler is only created in onBind, so connect,
 * disconnect and anything else that posts to it needs the service to be bound first.
 */
package com.lorbelia.activity;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorbelia.R;
import com.lorbelia.SetProGress;
import com.lorbelia.adapter.PetConnect;
import com.lorbelia.app.App;
import com.lorbelia.app.Constant;
import com.lorbelia.databean.ActiveSaveBean;
import com.lorbelia.databean.DataBaseManager;
import com.lorbelia.databean.ObjectSleepInfo;
import com.lorbelia.databean.ObjectsportInfo;
import com.lorbelia.databean.SleepSaveBean;
import com.lorbelia.getServiceForActivity;
import com.lorbelia.showToast;
import com.lorbelia.tools.Protocol.Ble_Protocol;
import com.lorbelia.tools.Protocol.Key;
import com.lorbelia.tools.Protocol.L1_header;
import com.lorbelia.tools.Protocol.L1_packet;
import com.lorbelia.tools.Protocol.Sleep_value;
import com.lorbelia.tools.Protocol.Sport_value;
import com.lorbelia.tools.Protocol.StrBinaryTurn;
import com.lorbelia.tools.Protocol.bl_crc16;
import com.lorbelia.tools.TimerOutThread;
import com.lorbelia.tools.Utils.HttpUtils;
import com.lorbelia.tools.Utils.SpUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service for managing connection and data communication with a GATT server hosted on a
 * given Bluetooth LE device.
 */
public class UartService extends Service implements getServiceForActivity {
    private final static String TAG = UartService.class.getSimpleName();
    /**
     * Sequence id put into outgoing packets. No code in this class assigns it, so login and rebind
     * packets carry 0 and the other packets carry seqid+1.
     */
    private short seqid = 0;

    /**
     * Action strings for in-app broadcasts sent through broadcastUpdate. Only
     * ACTION_GATT_DISCONNECTED gets an extra: the current isDestroy flag under the key "states".
     */
    public final static String ACTION_GATT_CONNECTED = "com.linksprite.lorbelia.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.linksprite.lorbelia.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.linksprite.lorbelia.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String BLE_FAIL = "com.linksprite.lorbelia.BLE_FAIL";
    public static final String CAN_SEND_PACKET = "com.linksprite.lorbelia.CAN_SEND_PACKET";
    public static final String LOW_BATTERY = "com.linksprite.lorbelia.LOW_BATTERY";
    public static final String TIMEROUT = "com.linksprite.lorbelia.TIMEROUT";
    public static final String BIND_OVER = "com.linksprite.lorbelia.BIND_OVER";


    /**
     * Standard Bluetooth SIG 16-bit UUIDs in base-UUID form: the Generic Attribute service with
     * its Service Changed characteristic, the Battery service and level, the Client Characteristic
     * Configuration descriptor, and two characteristics of the Device Information service
     * (0x180A).
     */
    private static final UUID GENERIC_ATTRIBUTE_SERVICE = UUID.fromString("00001801-0000-1000-8000-00805f9b34fb");
    private static final UUID SERVICE_CHANGED_CHARACTERISTIC = UUID.fromString("00002A05-0000-1000-8000-00805f9b34fb");
    public static final UUID BLE_UUID_BATTERY_SERVICE = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    public static final UUID BLE_UUID_BATTERY_LEVEL_CHAR = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID BLEDEVSOFT_REVISON_UUID= UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID BLEDEVFIRMWARE_NAME_UUID= UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    public static final UUID DIS_UUID= UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");

    /**
     * UART-style service: packets are written to RX_CHAR_UUID, and the device answers through
     * notifications on TX_CHAR_UUID.
     */
    public static final UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Bundle keys. BUNDLENAME carries received bytes in message 1, and SEND carries bytes still to
     * be written in message 2.
     */
    public static final String BUNDLENAME = "Data";
    public static final String SEND = "DATA";

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private String mBluetoothDeviceAddress;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Worker thread for the handler created in onBind. Incoming frames, queued writes, connection
     * requests and delayed protocol steps all run here one after another, so a long blocking task
     * delays the others.
     */
    HandlerThread handlerThread = new HandlerThread("test");
    Handler handler;
    private showToast toast = null;
    /**
     * Set to true by disconnect, onDestroy and the enableAllNotification timeout, and reset to
     * false when message 3 opens a new connection. It is sent with the disconnect broadcast and
     * stops the polling loop in enableAllNotification.
     */
    private boolean isDestroy=false;
    private boolean isLoss=true;

    /**
     * Handshake stages held in state, in roughly the order the connection passes through them.
     * getState reports state only for the stored address and reports STATE_CHANGEDDEV for any
     * other address.
     */
    public static final int STATE_DISCONNECTING =0;
    public static final int STATE_DISCONNECTED =1;
    public static final int STATE_CONNECTING =2;
    public static final int STATE_CONNECTED =3;
    public static final int STATE_DISCOVER =4;
    public static final int STATE_READBATTER =5;
    public static final int STATE_READBLEDEVSOFT_REVISON =6;
    public static final int STATE_READBLEDEVSOFT_NAME =7;
    public static final int STATE_CHANGEDDEV = 8;
    public static final int STATE_SENDLOGIN = 9;
    public static final int STATE_SENDBIND = 10;
    public static final int STATE_SENDTIME = 11;
    public static final int STATE_SENDTONGBU = 12;
    public static final int STATE_SCAN = 13;

    public static final String NOT_PROMISS = "com.linksprite.lorbelia.NOT_PROMISS";
    public static final String IS_LOSS = "com.linksprite.lorbelia.IS_LOSS";

    /**
     * Current stage of the link. Analyze_Data and the sport and sleep paths compare it with
     * STATE_SENDTONGBU to decide whether records are written at once or batched.
     */
    private int state = STATE_DISCONNECTED;
    private AtomicBoolean connected = new AtomicBoolean(false);
    /**
     * Characteristic on which readDevInfo last enabled local notifications. The next readDevInfo
     * turns that off before it reads.
     */
    private BluetoothGattCharacteristic mNotifyCharacteristic=null;
    private String petID;
    /**
     * Frame reassembly state. data holds the 8-byte L1 header followed by the payload,
     * l1packetLength is the expected total, and length counts the bytes copied so far.
     */
    private int length=0;
    private int l1packetLength=0;
    private byte[] data;
    private boolean isConnectting = false;

    public static final String DEVICE_DOES_NOT_SUPPORT_BLE = "com.linksprite.lorbelia.DEVICE_DOES_NOT_SUPPORT_BLE";
    public static final String DEVICE_DOES_NOT_SUPPORT_UART = "com.linksprite.lorbelia.DEVICE_DOES_NOT_SUPPORT_UART";
    private SetProGress setProGress=null;

    /**
     * sleepBean and activeBean hold the most recently built bean. sleepList and sportList are
     * synchronized queues of records waiting for a database insert, because they are drained from
     * the handler thread, the timer thread and binder callbacks.
     */
    private SleepSaveBean sleepBean;
    private ActiveSaveBean activeBean;
    private List<ObjectSleepInfo> sleepList= Collections.synchronizedList(new ArrayList<ObjectSleepInfo>());
    private List<ObjectsportInfo> sportList= Collections.synchronizedList(new ArrayList<ObjectsportInfo>());
    private DataBaseManager dataBaseManager;

    /**
     * Beans waiting for upload. saveSleepDateToService and saveSportDataToService clear them as
     * soon as a request has been queued.
     */
    private List<SleepSaveBean> mSleepList= new ArrayList<SleepSaveBean>();
    List<ActiveSaveBean> mSportlist= new ArrayList<ActiveSaveBean>();
    private Gson gson;


    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // Only the connected and disconnected states are handled in full; any other newState, such
        // as connecting or disconnecting, is reported as BLE_FAIL. On connect the status argument
        // is not checked.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            String intentAction = ACTION_GATT_DISCONNECTED;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                intentAction = ACTION_GATT_CONNECTED;
                state = STATE_CONNECTED;
                broadcastUpdate(intentAction);
                Log.e(TAG, "Connected to GATT server.");

                setSetProGress(10);

               // Discovery starts 600 ms later on the handler thread, and only if close() has not
               // set mBluetoothGatt to null in the meantime.
               handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mBluetoothGatt != null) {
                            Log.e(TAG, "Attempting to start service discovery:" +
                                    mBluetoothGatt.discoverServices());
                        }
                    }
                }, 600);
            } else if(newState == BluetoothGatt.STATE_DISCONNECTED){
                intentAction = ACTION_GATT_DISCONNECTED;
                state = STATE_DISCONNECTED;
                // Queued records go to the database before the GATT object is dropped, so a lost
                // link does not discard them. The upload lists are left for disconnect or
                // onDestroy.
                if (mBluetoothGatt != null) {
                    if(sleepList.size()>0){
                        saveToSleepSql(sleepList);
                    }
                    if(sportList.size()>0){
                        saveToSportSql(sportList);
                    }

                    // Once mBluetoothGatt is null, readDevInfo, writeRXCharacteristic and the
                    // characteristic lookups do nothing or return null until message 3 connects
                    // again.
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                }

                Log.e(TAG, "Disconnected from GATT server.");

                broadcastUpdate(intentAction);

            } else{
                Log.e(TAG, "error "+status +":onConnectionStateChange");
                broadcastUpdate(BLE_FAIL);
            }
        }


        // After a successful discovery the check runs on the handler thread. isFoundService must
        // count exactly 12 characteristics; if it does, Service Changed indications are requested
        // and ACTION_GATT_SERVICES_DISCOVERED is broadcast, otherwise BLE_FAIL is.
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {

                state = STATE_DISCOVER;

                Log.e(TAG, "mBluetoothGatt = " + mBluetoothGatt+"  "+status);

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if(isFoundService()){

                            ensureServiceChangedEnabled(gatt);

                            broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
                        }else {
                            broadcastUpdate(BLE_FAIL);
                        }
                    }
                });

            } else {
                Log.e(TAG, "error "+status +":onServicesDiscovered");
                broadcastUpdate(BLE_FAIL);
            }
        }

        // Each successful read starts the next step of the chain: battery level, then the 0x2A27
        // characteristic, then 0x2A26, then sendLogin, with progress going 20, 30, 40. Reads of TX
        // data are passed to the frame parser instead. A failed status only broadcasts BLE_FAIL.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "onCharacteristicRead");

               try {
                    if(characteristic.getUuid().equals(BLE_UUID_BATTERY_LEVEL_CHAR)){
                        state = STATE_READBATTER;

                        isPetId();

                        // The raw bytes are stored as a UTF-8 string under "battery" plus the pet
                        // id. The two Device Information branches below do not reload petID, so
                        // they use the value loaded here.
                        SpUtils.setData(UartService.this,"battery"+petID,new String (characteristic.getValue(), "utf-8"));

                        // The first byte is read as an unsigned level. For example, 75 meets the
                        // threshold of 60 and the chain goes on to the next read, while 50
                        // broadcasts LOW_BATTERY and ends the chain.
                        if((characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT8, 0))>=60){
                            if(getSoftNameCharacteristic()!=null){
                                setSetProGress(20);
                                readDevInfo(getSoftNameCharacteristic());
                            }
                        }else{
                            broadcastUpdate(LOW_BATTERY);
                        }
                    }

                   if(characteristic.getUuid().equals(BLEDEVFIRMWARE_NAME_UUID)){
                       state = STATE_READBLEDEVSOFT_NAME;

                       SpUtils.setData(UartService.this,"firmware_revison"+petID,new String (characteristic.getValue(), "utf-8"));

                       if(getSoftVesisonCharacteristic()!=null){
                           setSetProGress(30);
                           readDevInfo(getSoftVesisonCharacteristic());
                       }
                   }

                   if(characteristic.getUuid().equals(BLEDEVSOFT_REVISON_UUID)){
                       state = STATE_READBLEDEVSOFT_REVISON;

                       SpUtils.setData(UartService.this,"soft_revison"+petID,new String (characteristic.getValue(), "utf-8"));

                       // sendLogin is posted to the handler because writeRXCharacteristic spins
                       // for 500 ms before each write, and this keeps that wait off the GATT
                       // callback thread.
                       handler.post(new Runnable() {
                           @Override
                           public void run() {
                               setSetProGress(40);
                               sendLogin();
                           }
                       });
                   }
                   // The TX value is copied into a Bundle and handled as message 1 on the handler
                   // thread, where getType reassembles frames. Frames are therefore processed one
                   // at a time, in the order they arrive.
                   if(characteristic.getUuid().equals(TX_CHAR_UUID)){
                       Message msg=new Message();
                       Bundle bundle=new Bundle();
                       bundle.putByteArray(BUNDLENAME,characteristic.getValue());
                       msg.setData(bundle);
                       msg.what=1;
                       handler.sendMessage(msg);
                   }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    }

            } else{
                broadcastUpdate(BLE_FAIL);
            }
        }

        // Same dispatch as onCharacteristicRead, with two differences: a battery notification goes
        // on to the next read without the level check of 60, and each branch reloads petID before
        // storing its value.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {


           try {
                if(characteristic.getUuid().equals(BLE_UUID_BATTERY_LEVEL_CHAR)){
                    state = STATE_READBATTER;

                    isPetId();
                    SpUtils.setData(UartService.this,"battery"+petID,new String (characteristic.getValue(), "utf-8"));

                        if(getSoftNameCharacteristic()!=null){
                            setSetProGress(20);
                            readDevInfo(getSoftNameCharacteristic());
                        }
                }

                if(characteristic.getUuid().equals(BLEDEVFIRMWARE_NAME_UUID)){
                    state = STATE_READBLEDEVSOFT_NAME;

                    isPetId();
                    SpUtils.setData(UartService.this,"firmware_revison"+petID,new String (characteristic.getValue(), "utf-8"));

                    if(getSoftVesisonCharacteristic()!=null){
                        setSetProGress(30);
                        readDevInfo(getSoftVesisonCharacteristic());
                    }
                }

                if(characteristic.getUuid().equals(BLEDEVSOFT_REVISON_UUID)){
                    state = STATE_READBLEDEVSOFT_REVISON;

                    isPetId();
                    SpUtils.setData(UartService.this,"soft_revison"+petID,new String (characteristic.getValue(), "utf-8"));

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setSetProGress(40);
                            sendLogin();
                        }
                    });

                }
               if(characteristic.getUuid().equals(TX_CHAR_UUID)){
                   Message msg=new Message();
                   Bundle bundle=new Bundle();
                   bundle.putByteArray(BUNDLENAME,characteristic.getValue());
                   msg.setData(bundle);
                   msg.what=1;
                   handler.sendMessage(msg);
               }
            } catch (UnsupportedEncodingException e) {
               e.printStackTrace();
           }
        }
    };

    /**
     * Returns the result of enableIndications. It returns false when gatt is null, when the device
     * is not bonded, or when the Generic Attribute service or its Service Changed characteristic
     * is missing.
     */
    private boolean ensureServiceChangedEnabled(BluetoothGatt gatt)
    {
        if (gatt == null)
            return false;

        BluetoothDevice device = gatt.getDevice();
        // Service Changed indications are only enabled on bonded devices.
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {

            BluetoothGattService gaService = gatt.getService(GENERIC_ATTRIBUTE_SERVICE);
            if (gaService != null) {
                BluetoothGattCharacteristic scCharacteristic = gaService.getCharacteristic(SERVICE_CHANGED_CHARACTERISTIC);
                if (scCharacteristic != null) {
                    return enableIndications(scCharacteristic);
                }
            }
        }
        return false;
    }

    /**
     * Acts on the connection in mBluetoothGatt, not on a passed GATT. It gives up when the
     * characteristic cannot indicate. The result is the return value of writeDescriptor, which
     * only tells whether the descriptor write was started.
     */
    protected final boolean enableIndications(final BluetoothGattCharacteristic characteristic)
    {

        final BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null || characteristic == null)
            return false;

        final int properties = characteristic.getProperties();
        if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) == 0)
            return false;

        // Enable indications for this characteristic locally
        gatt.setCharacteristicNotification(characteristic, true);

        // Enable indications on the remote device
        final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            return gatt.writeDescriptor(descriptor);
        }
        return false;
    }

    /**
     * Adds up the characteristics of every discovered service and accepts only a total of exactly
     * 12. For example, services with 3, 5 and 4 characteristics pass, and one extra characteristic
     * fails. It returns false when there is no GATT connection.
     */
    public boolean isFoundService() {
        if( mBluetoothGatt!= null) {
            List<BluetoothGattService> mlist=mBluetoothGatt.getServices();
            int x=0;
            for(BluetoothGattService gattService :mlist){

                for(BluetoothGattCharacteristic Char :gattService.getCharacteristics()){

                    x++;
                }
            }

            if(x==12){
                return true;
            }
        }
        return false;
    }

    /**
     * Progress listener. setSetProGress passes it stage values from 0 up to 90 as the handshake
     * and sync go on.
     */
    public void setMyProgress(SetProGress mSetProGress) {
        setProGress=mSetProGress;
    }

    /**
     * Uses LocalBroadcastManager, so only receivers registered in this app process get these
     * actions.
     */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        if(action.equals(ACTION_GATT_DISCONNECTED)){
            intent.putExtra("states",isDestroy);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Pending handler work is dropped first so that no queued connect, write or delayed step runs
     * after teardown. The remaining records are then sent to the database and the server.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");

         handler.removeCallbacksAndMessages(null);

         if(sportList.size()>0){
               saveToSportSql(sportList);
         }
        if(sleepList.size()>0){
              saveToSleepSql(sleepList);
         }

        saveSleepDateToService(mSleepList);
        saveSportDataToService(mSportlist);
        isDestroy = true;

        System.gc();
    }

    /**
     * Binder for clients in the same process; it hands them this service instance directly.
     */
    public class LocalBinder extends Binder {
        public UartService getService() {
            return UartService.this;
        }
    }

    /**
     * Returns null for an empty address or when the service is tied to a different device, where
     * getState gives STATE_CHANGEDDEV. Otherwise callers get this instance.
     */
    @Override
    public UartService getService(String dev) {
        if (TextUtils.isEmpty(dev) || getState(dev) == STATE_CHANGEDDEV) {
            return null;
        }
        return this;
    }

    /**
     * Starts the worker thread and creates the handler on its looper. Before the first bind,
     * handler is null, so any method that posts to it cannot run.
     */
    @Override
    public IBinder onBind(Intent intent) {
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper(),callback);


        return mBinder;
    }

    /**
     * Loads "pet_id" from preferences into petID and reports whether it is non-empty. Most callers
     * ignore the result and use petID as it is.
     */
    private boolean isPetId(){
        petID= SpUtils.getString(this, "pet_id");

        if(TextUtils.isEmpty(petID)){
            return false;
        }
        return true;
    }

    /**
     * Example: with "A" stored, getState("A") returns state, getState("B") returns
     * STATE_CHANGEDDEV, and with no address stored any argument gives STATE_DISCONNECTED.
     */
    public int getState(String dev) {
        if (mBluetoothDeviceAddress == null) {
            return 	STATE_DISCONNECTED;
        } else if (mBluetoothDeviceAddress.equals(dev)) {
            return state;
        } else {
            return STATE_CHANGEDDEV;
        }
    }

    /**
     * Unbinding closes the GATT connection, which also clears the stored address and any pending
     * handler work.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * Gets the BluetoothManager once and the adapter on every call. A failure at either step
     * broadcasts DEVICE_DOES_NOT_SUPPORT_BLE and returns false. It also loads the database manager
     * and puts this service into DevCtrlActivity.list when that list is empty.
     */
    public boolean initialize() {

        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_BLE);
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_BLE);
            return false;
        }

        connected.set(false);


        if(dataBaseManager==null){
            dataBaseManager=DataBaseManager.getInstance(this);
        }

        if(DevCtrlActivity.list.isEmpty()){
            DevCtrlActivity.list.add(UartService.this);
        }

        return true;
    }

    /**
     * Returns true early only when state equals STATE_CHANGEDDEV. With no adapter or an empty
     * address it calls initialize and returns false, so the caller has to call connect again.
     * Otherwise it stores the address and queues message 3 for 500 ms later. A true result only
     * means the connection was scheduled.
     */
    public boolean connect(final String address) throws Exception{
        if(state>STATE_DISCONNECTED){

            if(state==STATE_CHANGEDDEV){
                return true;
            }
        }

        if (mBluetoothAdapter == null || TextUtils.isEmpty(address)) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            initialize();
            return false;
        }

        mBluetoothDeviceAddress = address;

        connected.set(false);

        if(dataBaseManager==null){
            dataBaseManager=DataBaseManager.getInstance(this);
        }


        Message msg=new Message();
        msg.what=3;
        Bundle bundle=new Bundle();
        bundle.putString("dev", address);
        msg.setData(bundle);
        handler.sendMessageDelayed(msg,500);
        return true;
    }

    /**
     * Drops every pending message and runnable, including a delayed connect, a posted sendLogin or
     * a delayed setTime.
     */
    public void removeHandler(){
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Only the first toast helper is kept and later ones are ignored. It is used for the
     * invalid-address message and for the dialog shown during sync.
     */
    public void setTost(showToast mToast){
        if(toast==null){
            toast=mToast;
        }
    }


    /**
     * With no GATT connection this only marks the state as disconnected. Otherwise it uploads
     * pending beans, requests the disconnect, writes queued records to the database and sets
     * isDestroy. close() runs 500 ms later; if onConnectionStateChange has already closed the GATT
     * by then, close() finds nothing to do.
     */
    public void disconnect() {

        Log.d(TAG, "disconnect");
        if (mBluetoothAdapter == null) {
            initialize();
        }
        if (mBluetoothGatt == null)
        {
            state = STATE_DISCONNECTED;
            Log.w(TAG, "BluetoothAdapter not initialized");
            return ;
        }

        if(mSleepList.size()>0){
            saveSleepDateToService(mSleepList);
        }

        if(mSportlist.size()>0) {
            saveSportDataToService(mSportlist);
        }

        if(!TextUtils.isEmpty(mBluetoothDeviceAddress)){
            // Stores false in preferences with the device address as the key.
            SpUtils.setData(this,mBluetoothDeviceAddress,false);
        }

        mBluetoothGatt.disconnect();
        connected.set(false);
        state = STATE_DISCONNECTING;

        if(sleepList.size()>0){
            saveToSleepSql(sleepList);
        }
        if(sportList.size()>0){
            saveToSportSql(sportList);
        }

        isDestroy = true;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                close();
            }
        },500);

    }

    /**
     * Changes the address that getState and getService compare against, without opening a
     * connection.
     */
    public void setPetAddress(String dev){
        mBluetoothDeviceAddress=dev;
    }

    /**
     * Calls the hidden BluetoothDevice.removeBond method through reflection. It returns false when
     * the method is missing or throws. Message 3 calls it so that a bonded device is unbonded
     * before connectGatt.
     */
    private boolean removeBond(BluetoothDevice device) {
        Class<?> btClass = BluetoothDevice.class;
        Boolean ret = false;
        Log.d(TAG, "removeBond");

        try {
            Method removeBondMethod = btClass.getMethod("removeBond");
            ret = (Boolean)removeBondMethod.invoke(device);
            Log.d(TAG, "removeBond ret:"+ret);
            return ret;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Calls the hidden BluetoothGatt.refresh method through reflection and returns false when the
     * method is missing or throws. close() calls it just before closing the connection.
     */
    private boolean refreshGatt(BluetoothGatt gatt){
        Class<?> btGatt = BluetoothGatt.class;
        Boolean ret = false;
        Log.d(TAG, "refreshGatt");

        try {
            Method gattMethod = btGatt.getMethod("refresh");
            ret = (Boolean)gattMethod.invoke(gatt);
            Log.d(TAG, "refresh ret:"+ret);
            return ret;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Acts only when a GATT connection exists. Clearing the address makes getState report
     * STATE_DISCONNECTED afterwards. The state field itself is left as it is.
     */
    public void close() {
        if(mBluetoothGatt != null) {
            Log.w(TAG, "mBluetoothGatt closed");

            mBluetoothDeviceAddress = null;
            refreshGatt(mBluetoothGatt);
            mBluetoothGatt.close();
            connected.set(false);

            mBluetoothGatt = null;

            if(handler!=null){
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Returns null when there is no connection, no Battery service, or no level characteristic in
     * it.
     */
    public BluetoothGattCharacteristic getBatteryCharacteristic() {
        BluetoothGattCharacteristic BatteryLevelChar = null;

        if(mBluetoothGatt == null ) {
            Log.e(TAG, "mBluetoothGatt = null");
            return BatteryLevelChar;
        }

        BluetoothGattService mBluetoothGattService = mBluetoothGatt.getService(BLE_UUID_BATTERY_SERVICE);
        if (mBluetoothGattService == null) {
            Log.e(TAG, "BluetoothGattService = null");
            return BatteryLevelChar;
        }
        BatteryLevelChar = mBluetoothGattService.getCharacteristic(BLE_UUID_BATTERY_LEVEL_CHAR);

        return BatteryLevelChar;
    }

    /**
     * Looks up 0x2A27 in the Device Information service and returns null when the connection, the
     * service or the characteristic is missing.
     */
    public BluetoothGattCharacteristic getSoftNameCharacteristic() {

        BluetoothGattCharacteristic SoftNameChar = null;
        if (mBluetoothGatt != null) {
            BluetoothGattService mBluetoothGattService = mBluetoothGatt.getService(DIS_UUID);
            if (mBluetoothGattService != null) {
                SoftNameChar = mBluetoothGattService.getCharacteristic(BLEDEVFIRMWARE_NAME_UUID);
            }
        }
        return SoftNameChar;
    }

    /**
     * Same lookup as above for 0x2A26. Its read is the last step before sendLogin.
     */
    public BluetoothGattCharacteristic getSoftVesisonCharacteristic() {

        BluetoothGattCharacteristic SoftVesisonChar = null;
        if (mBluetoothGatt != null) {
            BluetoothGattService mBluetoothGattService = mBluetoothGatt.getService(DIS_UUID);
            if (mBluetoothGattService != null) {
                SoftVesisonChar = mBluetoothGattService.getCharacteristic(BLEDEVSOFT_REVISON_UUID);
            }
        }
        return SoftVesisonChar;
    }

    /**
     * Returns false only when there is no GATT connection; true does not mean a read started. It
     * turns off local notifications on the previously tracked characteristic, starts an
     * asynchronous read whose result arrives in onCharacteristicRead, and then tracks this
     * characteristic with local notifications on.
     */
    public boolean readDevInfo(BluetoothGattCharacteristic characteristic) {
        Log.e(TAG, "readDevInfo");

        boolean ret=true;
        if(mBluetoothGatt==null){
            ret=false;
            return ret;
        }
        int charaProp = characteristic.getProperties();

        if ((charaProp |BluetoothGattCharacteristic.PROPERTY_READ)>0) {
            Log.e(TAG, "READ");
            // Clear any active notification before reading.
            if (mNotifyCharacteristic != null) {
                Log.e(TAG, "READ NOTI");
                setCharacteristicNotification(mNotifyCharacteristic,false);
                mNotifyCharacteristic = null;
            }
            readCharacteristic(characteristic);
        }
        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
            if(mNotifyCharacteristic != null){
                setCharacteristicNotification(mNotifyCharacteristic,false);
                mNotifyCharacteristic = null;
            }
        }
        if ((charaProp |BluetoothGattCharacteristic.PROPERTY_NOTIFY)> 0) {
            Log.e(TAG, "SDSD");
            mNotifyCharacteristic= characteristic;
            setCharacteristicNotification(characteristic,true);
        }
        return ret;
    }

    /**
     * Changes only the local notification flag. No CCCD descriptor is written, so the device is
     * not told to start or stop notifying.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                              boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.e(TAG, "BluetoothAdapter not initialized" );
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
    }

    /**
     * Asynchronous: the value is delivered later to onCharacteristicRead, which continues the read
     * chain.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Starts a 10 s timeout, then polls on the handler every 200 ms, up to 100 times, for the GATT
     * connection, the RX service and the TX characteristic. Once the TX CCCD write is requested it
     * stops the timer and sends the login. When the timeout fires it disables the adapter, sets
     * isDestroy and broadcasts TIMEROUT. The next poll that finds a piece missing then returns.
     */
    public void enableAllNotification() {
        final TimerOutThread timerOutThread=new TimerOutThread(10000, new TimerOutThread.outHandler() {
            @Override
            public void DoingOutTimer() {
                Log.e(TAG, "Time out");
                isDestroy=true;
                if(mBluetoothAdapter!=null){
                    mBluetoothAdapter.disable();
                }
                broadcastUpdate(TIMEROUT);
            }
        });
        timerOutThread.startTimerOut();


        // The loop sleeps on the handler thread, so incoming frames and queued writes wait until
        // it returns. For example, if the RX service appears on the third poll, the login goes out
        // after about 600 ms.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int x=0;
                while(x<100) {
                    x++;
                    SystemClock.sleep(200);

                    if (mBluetoothGatt == null) {
                        showMessage("mBluetoothGatt = null");
                        if(isDestroy){
                            timerOutThread.stopTimer();
                            broadcastUpdate(ACTION_GATT_DISCONNECTED);
                            return;
                        }
                        continue;
                    }

                    BluetoothGattService RxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
                    if (RxService == null) {
                        if(!isDestroy) {
                            showMessage("Rx service not found!");
                            continue;
                        }else{
                            timerOutThread.stopTimer();
                        }
                        return;
                    }

                    BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(TX_CHAR_UUID);
                    if (TxChar == null) {
                        if(!isDestroy) {
                            showMessage("Tx charateristic not found!");
                            continue;
                        }
                        else{
                            timerOutThread.stopTimer();
                        }
                        return;
                    }
                    if(!setCharacteristicNotification(TxChar)){
                        continue;
                    }else{
                        if(!isDestroy) {
                            timerOutThread.stopTimer();
                            sendLogin();
                        }
                        else{
                            timerOutThread.stopTimer();
                        }
                    }
                    return;
                }
            }
        });

    }

    /**
     * Enables notifications both locally and on the device by writing ENABLE_NOTIFICATION_VALUE to
     * the CCCD. It returns true once the descriptor exists and the write was requested, whatever
     * writeDescriptor itself returned.
     */
    private boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristicNotification) {
        boolean ret=false;
        if(mBluetoothGatt != null) {
            mBluetoothGatt.setCharacteristicNotification(characteristicNotification, true);
            BluetoothGattDescriptor descriptor = characteristicNotification.getDescriptor(CCCD);
            if(descriptor!=null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                mBluetoothGatt.writeDescriptor(descriptor);
                ret=true;
            }
        }
        return ret;
    }

    /**
     * Does nothing without a GATT connection. When the RX service or characteristic is missing it
     * broadcasts DEVICE_DOES_NOT_SUPPORT_UART. It blocks the calling thread for about 500 ms
     * before each write, so a value split into three pieces takes at least 1.5 s.
     */
    public void writeRXCharacteristic(byte[] value) throws NullPointerException {
        if (mBluetoothGatt != null) {
            BluetoothGattService RxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
            if (RxService == null) {
                showMessage("Rx service not found!");
                broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
                return;
            }
            BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(RX_CHAR_UUID);

            if (RxChar == null) {
                showMessage("Rx charateristic not found!");
                broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
                return;
            }

            // Values over 20 bytes, the payload of one write at the default ATT MTU, are sent in
            // the pieces built by subdata. A piece whose write fails is tried once more after the
            // wait reaches 800 ms; a second failure disconnects.
            if(value.length>20){
                for(int i=0;i<subdata(value).size();i++) {
                    RxChar.setValue(StrBinaryTurn.hex2Bytes1(subdata(value).get(i)));

                    long time = System.currentTimeMillis();
                    while ((System.currentTimeMillis() - time) < 500) ;

                    if (mBluetoothGatt != null)
                        if (mBluetoothGatt.writeCharacteristic(RxChar)) {
                            Log.w(TAG, "已发送数据" + subdata(value).get(i));
                        } else {
                            while ((System.currentTimeMillis() - time) < 800) ;
                            if (!mBluetoothGatt.writeCharacteristic(RxChar)){
                                disconnect();
                            }
                        }
                }
            }else {
                RxChar.setValue(value);

                long time=System.currentTimeMillis();
               while((System.currentTimeMillis()-time)<500);

                if(mBluetoothGatt!=null) {
                    mBluetoothGatt.writeCharacteristic(RxChar);
                }
                Log.w(TAG,"已发送数据"+ StrBinaryTurn.bytestoHexString(value));
            }
        }
    }

    /**
     * Splits the string form of value into 40-character pieces and keeps the shorter remainder at
     * the end. For example, 85 characters become pieces of 40, 40 and 5. Callers pass only values
     * of more than 20 bytes, so the loop always starts with a non-empty string.
     */
    private ArrayList<String> subdata(byte [] value){
        ArrayList<String>list = new ArrayList<String>();
        String mdata =StrBinaryTurn.getStringfrombytearr(value);
        int x;
        do{
            if(mdata.length() >= 40)
            {
                x = 40;
                list.add(mdata.substring(0,40));
            }
            else
            {
                x = mdata.length();
                list.add(mdata.substring(0,mdata.length()));

            }
            mdata = mdata.substring(x);
        }while(!mdata.equals(""));

        return list;
    }

    private void showMessage(String msg) {
        Log.w(TAG, msg);
    }

    /**
     * Messages on the worker thread: 1 parses received bytes, 2 writes queued bytes and only logs
     * a failure, 3 opens a connection, and 4 re-enables the adapter and broadcasts TIMEROUT.
     * Returning false lets the Handler's own handleMessage run as well.
     */
    Handler.Callback callback=new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    getType(msg.getData().getByteArray(BUNDLENAME));
                    break;
                case 2:
                    try{
                        writeRXCharacteristic(msg.getData().getByteArray(SEND));
                    }catch (Exception e){
                        Log.d(TAG, e.toString());
                    }
                    break;
                case 3:
                    String dev = msg.getData().getString("dev");
                    // A new connection attempt first drops any pending message 4.
                    handler.removeMessages(4);
                    final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(dev);

                    if (device != null) {

                        setSetProGress(0);
                        // A bonded device is unbonded, then connectGatt is called with autoConnect
                        // false, which asks for a direct connection and reports it through
                        // mGattCallback.
                        if(device.getBondState()==BluetoothDevice.BOND_BONDED){
                            removeBond(device);
                        }

                        mBluetoothGatt = device.connectGatt(UartService.this, false,
                                mGattCallback);
                        isPetId();
                        // MypetActivity.mlist keeps one PetConnect, for the current pet. It is
                        // created when the list is empty, given the pet id when its id is empty,
                        // and replaced when it belongs to a different pet.
                        if (MypetActivity.mlist.isEmpty()) {
                            MypetActivity.mlist.add(new PetConnect(UartService.this, petID));
                        } else if (TextUtils.isEmpty(MypetActivity.mlist.get(0).getPetid())) {
                            MypetActivity.mlist.get(0).setPetid(petID);
                        }else if (!TextUtils.isEmpty(MypetActivity.mlist.get(0).getPetid())
                                && !MypetActivity.mlist.get(0).getPetid().equals(petID)) {
                            MypetActivity.mlist.clear();
                            MypetActivity.mlist.add(new PetConnect(UartService.this, petID));
                        }
                        Log.d(TAG, "Trying to create a new connection.");
                        // The new link counts as live: isDestroy is cleared so that the polling in
                        // enableAllNotification and later disconnect broadcasts treat it as
                        // active.
                        state = STATE_CONNECTING;
                        isDestroy = false;
                    }else{
                        if(toast!=null) {
                            toast.ShowToastFromServer(R.string.illegal_address);
                        }
                    }
                    break;
                case 4:
                    if(!mBluetoothAdapter.isEnabled()){
                        mBluetoothAdapter.enable();
                    }
                    broadcastUpdate(TIMEROUT);
                    break;
            }
            return false;
        }
    };


    /**
     * Does nothing until setMyProgress has supplied a listener.
     */
    private void setSetProGress(int proGress) {
        if (setProGress != null) {
            setProGress.setProgress(proGress);
        }
    }


    /**
     * Builds the login packet from petID, converted with hex2Bytes1, and seqid, then writes it. If
     * the write throws, the same packet is queued as message 2, which tries it once more and only
     * logs a second failure.
     */
    public void sendLogin(){
        state = STATE_SENDLOGIN;

        Ble_Protocol ble_protocol=new Ble_Protocol();

        isPetId();
        ble_protocol.setKey((byte)3,StrBinaryTurn.hex2Bytes1(petID),163);
        ble_protocol.setpacket(seqid,(byte)3 );
        try {
            writeRXCharacteristic(ble_protocol.getL1_packet().getL1packet());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            Message msg=handler.obtainMessage(2);
            Bundle bundle=new Bundle();
            bundle.putByteArray(SEND,ble_protocol.getL1_packet().getL1packet());
            msg.setData(bundle);
            msg.sendToTarget();
        }

    }

    /**
     * Starts a new frame. The total length is the header's length field plus the 8 header bytes;
     * for example, a length of 12 gives a 20-byte buffer with 12 bytes still expected. Only the 8
     * header bytes are copied, so payload has to come in later notifications.
     */
    public void setL1packet(L1_header l1_header){
        l1packetLength=l1_header.getLength()+8;

        if(l1packetLength>0){
            data=new byte[l1packetLength];
            byte [] l1= l1_header.getl1_header();
            length=8;
            System.arraycopy(l1, 0, data, 0, 8);
        }
    }

    /**
     * Adds one chunk to the frame. Without a buffer, or when the chunk is larger than the space
     * left, the whole frame is dropped. For example, with 20 expected and 8 held, a 12-byte chunk
     * completes the frame and a 13-byte chunk discards it. After a frame completes no space is
     * left, so any further chunk resets the buffer until a new header arrives.
     */
    public void waitL2packet(byte[] l2 ){
        if (l2 == null || data == null || length < 0 || l2.length > data.length - length) {
            data = null;
            length = 0;
            return;
        }
        System.arraycopy(l2, 0, data, length, l2.length);
        length=length+l2.length;

        if(length==l1packetLength){
            if(CrcCheck(data)){
                Analyze_Data(data);
            }
        }
    }

    /**
     * A first byte of -85 marks an L1 header and any other first byte marks payload. A header with
     * ack 0 opens a frame. A header with a nonzero ack is logged, and it also broadcasts
     * ACTION_GATT_DISCONNECTED when its crc16 field is nonzero. Empty input is ignored, and the
     * result is always false.
     */
    public boolean getType(byte[] value){
        if(value==null||value.length==0){
            return false;
        }
        if(value[0]==-85){
            L1_header l1_header=L1_header.setl1_header(value);

            if(l1_header.getAck()==0) {
                setL1packet(l1_header);
            }else{
                Log.e(TAG, l1_header.toString());

                if(l1_header.getCrc16()!=0){
                    broadcastUpdate(ACTION_GATT_DISCONNECTED);
                }
            }

        }else {
            waitL2packet(value);
        }
        return false;
    }

    /**
     * Checks the CRC over the L2 payload and acknowledges the frame's sequence id whether the
     * check passes or not. Only a passing frame goes on to Analyze_Data. If the acknowledgement
     * write throws, the packet Ble_Protocol holds at that point is queued as message 2.
     */
    public boolean CrcCheck(byte[] data){
        Ble_Protocol ble_protocol=new Ble_Protocol();
        bl_crc16 crc16=new bl_crc16();
        L1_packet l1packet=L1_packet.setl1packet(data);
        Log.w(TAG, "正在进行数据处理"+l1packet.toString());
        // Masking turns the signed short CRC into its unsigned value; for example, -1 becomes
        // 65535 before it is compared.
        boolean iscrc16=crc16.L1_crc_check(l1packet.getL1_header().getCrc16()&0xFFFF,l1packet.getL2_packet().getL2_packet());

        if(!iscrc16){
            ble_protocol.reset();

            try {
                writeRXCharacteristic(ble_protocol.setAck(l1packet.getL1_header().getSeq_id()));
            } catch (Exception e) {
                Message msg=handler.obtainMessage(2);
                Bundle bundle=new Bundle();
                bundle.putByteArray(SEND,ble_protocol.getL1_packet().getL1packet());
                msg.setData(bundle);
                msg.sendToTarget();
            }
            return false;

        }else {
            try {
                writeRXCharacteristic(ble_protocol.setAck(l1packet.getL1_header().getSeq_id()));
            } catch (Exception e) {
                Message msg=handler.obtainMessage(2);
                Bundle bundle=new Bundle();
                bundle.putByteArray(SEND,ble_protocol.getL1_packet().getL1packet());
                msg.setData(bundle);
                msg.sendToTarget();
            }
            return true;

        }

    }

    /**
     * Dispatches on the L2 command and then on each key in the frame. Command 3 carries login and
     * bind replies; command 5 carries records and the sync markers. Other commands and keys are
     * ignored.
     */
    public void Analyze_Data(byte[] data_for_ble){
        Ble_Protocol ble_protocol =new Ble_Protocol();

        L1_packet l1_packet=L1_packet.setl1packet(data_for_ble);
        Log.e(TAG,StrBinaryTurn.bytestoHexString(data_for_ble));
        switch (l1_packet.getL2_packet().getL2_header().getCmd()){
            case 3:

                for(Key key:l1_packet.getL2_packet().keyArray){

                    switch (key.getKey()){
                        // Under command 3, key 2 with a first value byte of 0 sends close-log and
                        // then, after 1 s on the handler, setTime. Any other value broadcasts
                        // LOW_BATTERY.
                        case 2:
                                if(key.getKey_value()[0]==0){
                                    closeLog(ble_protocol);

                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            setTime();
                                        }
                                    },1000);

                                }else {
                                    broadcastUpdate(LOW_BATTERY);
                                }
                            break;
                        // For key 4, a value of "00" goes on the same way as key 2. A value of
                        // "01" resends the bind packet with the pet id and sets STATE_SENDBIND,
                        // and a write exception disconnects. Other values do nothing.
                        case 4:
                            if(StrBinaryTurn.toHexString1(key.getKey_value()).equals("00")){
                                closeLog(ble_protocol);

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setTime();
                                    }
                                },1000);
                            }else if(StrBinaryTurn.toHexString1(key.getKey_value()).equals("01")){

                                Log.e(TAG,""+ R.string.bind_fail);
                                state = STATE_SENDBIND;
                                isPetId();
                                ble_protocol.reset();
                                ble_protocol.setKey((byte)1,StrBinaryTurn.hex2Bytes1(petID),162);
                                ble_protocol.setpacket(seqid,(byte)3 );
                                try {
                                    writeRXCharacteristic(ble_protocol.getL1_packet().getL1packet());
                                } catch (Exception e) {
                                    Log.e(TAG, e.toString());

                                    disconnect();
                                }
                            }

                            break;
                    }

                }
                break;
            case 5:

                for(Key key:l1_packet.getL2_packet().keyArray){

                    switch (key.getKey()) {
                        case 2:
                            // Outside STATE_SENDTONGBU, each sport record is sent to the database
                            // at once. In that state records are kept until the fourth bean pushes
                            // mSportlist above 3; the batch is then written, uploaded, and the
                            // receive dialog is shown.
                            Sport_value sport_value = Sport_value.setSport_value(key.getKey_value());
                            if(dataBaseManager==null)
                            {
                                dataBaseManager = DataBaseManager.getInstance(UartService.this);
                            }
                            saveSportData(sport_value);

                            if(state!=STATE_SENDTONGBU){

                                saveToSportSql(sportList);
                            }

                            if(mSportlist!=null&&mSportlist.size()>3){
                                saveToSportSql(sportList);
                                saveSportDataToService(mSportlist);
                                if(state==STATE_SENDTONGBU) {
                                    toast.ShowDialogReceive();
                                }
                            }
                            break;
                        case 3:
                            // Sleep records follow the same rule as sport records, with mSleepList
                            // above 3 starting the database write, the upload and the dialog.
                            Sleep_value sleep_value = Sleep_value.getSleep_value(key.getKey_value());
                            if(dataBaseManager==null)
                            {
                                dataBaseManager = DataBaseManager.getInstance(UartService.this);
                            }

                            saveSleepData(sleep_value);

                            if(state!=STATE_SENDTONGBU){
                                saveToSleepSql(sleepList);
                            }

                            if(mSleepList!=null&&mSleepList.size()>3){
                                saveToSleepSql(sleepList);
                                saveSleepDateToService(mSleepList);
                                if(state==STATE_SENDTONGBU) {
                                    toast.ShowDialogReceive();
                                }
                            }

                            break;

                        case 7:

                            // Key 7 cancels the pending 8 s real-time sync from sendShishiTongbu
                            // and requests the day data instead, with progress at 70.
                            setSetProGress(70);
                            Log.e(TAG, "");
                            if(timerTask!=null&&timer!=null) {
                                timerTask.cancel();
                                timer.cancel();
                                timer=null;
                                timerTask=null;
                            }

                            sendDayTongbu();

                            break;
                        case 8:

                            // Key 8 ends the history transfer: close-log goes out, the state
                            // switches to batched sync, a real-time sync with flag 1 is requested,
                            // and BIND_OVER is broadcast, with progress at 90.
                            Log.e(TAG, "KEY_CMD_SPORTDATA_SYNCHRONOUS_HISTORYDATAEND");
                            setSetProGress(90);
                            closeLog(ble_protocol);

                            state = STATE_SENDTONGBU;

                            sendTongbu(true);

                            broadcastUpdate(BIND_OVER);
                            break;
                    }
                }
                break;

        }
    }

    /**
     * Resets the builder it is given and writes a packet with command 10, key 2, no value and
     * seqid+1. A write exception disconnects.
     */
    public void closeLog(Ble_Protocol ble_protocol){

        ble_protocol.reset();

        ble_protocol.setKey((byte)2,null,177);
        ble_protocol.setpacket((short)(seqid+1),(byte)10 );
        try {
            writeRXCharacteristic(ble_protocol.getL1_packet().getL1packet());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            disconnect();
        }
    }

    /**
     * Sends two command-5 packets filled with zeros, 12 bytes under key 9 and 10 bytes under key
     * 10, one after the other. Each one blocks for the write wait, and a failure of either write
     * disconnects.
     */
    public void sendDayTongbu(){
        Ble_Protocol ble_protocol =new Ble_Protocol();

        if(dataBaseManager==null)
        {
            dataBaseManager = DataBaseManager.getInstance(UartService.this);
        }

        try {
            isPetId();
            ble_protocol.reset();
            ble_protocol.setKey((byte) 9, new byte[]{0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00, 0x00,0x00,0x00, 0x00},169);
            ble_protocol.setpacket((short) (seqid+1), (byte) 5);
            writeRXCharacteristic(ble_protocol.getL1_packet().getL1packet());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            disconnect();
        }

        ble_protocol.reset();
        ble_protocol.setKey((byte) 10, new byte[]{0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00},176);
        ble_protocol.setpacket((short) (seqid+1), (byte) 5);
        try {
            writeRXCharacteristic(ble_protocol.getL1_packet().getL1packet());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            disconnect();
        }
    }

    /**
     * Returns the quarter-hour slot of the local time of day, from 0 to 95. For example, 14:37
     * gives (14*60+37)/15 = 877/15 = 58 with integer division. The 96 slots match the wrap used in
     * saveSportData.
     */
    public String getOffset(){
        long time=System.currentTimeMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        String formattime = dateFormat.format(time);
        String[] str=formattime.split(":");
        int hour=Integer.parseInt(str[0]);
        int miu=Integer.parseInt(str[1]);

        String offset=""+(hour*60+miu)/15;

        return offset;
    }

    /**
     * Called 1 s after a good login or bind reply. It sends the time packet, then a sync request
     * with flag 0, then arms the 8 s timer for the real-time sync, with progress at 60.
     */
    public void setTime(){
        setSetProGress(60);
        Ble_Protocol ble_protocol=new Ble_Protocol();

        state = STATE_SENDTIME;

        ble_protocol.reset();
        ble_protocol.setKey((byte)1,ble_protocol.setTime(),161);

        ble_protocol.setpacket((short)(seqid+1),(byte)2 );
        try {
            writeRXCharacteristic(ble_protocol.getL1_packet().getL1packet());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            disconnect();
        }
        sendTongbu(false);
        sendShishiTongbu();
    }

    /**
     * At most one pending real-time sync: sendShishiTongbu replaces it and key 7 in Analyze_Data
     * cancels it.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Fires once, 8 s later, on the Timer's own thread, unless key 7 cancels it first. It then
     * switches to batched sync, sends a flag-1 sync request, writes queued records to the database
     * and broadcasts BIND_OVER.
     */
    public void sendShishiTongbu(){
        if(timerTask!=null&&timer!=null) {
            timerTask.cancel();
            timer.cancel();
            timer=null;
            timerTask=null;
        }

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                        state = STATE_SENDTONGBU;
                        sendTongbu(true);
                        if(sleepList.size()>0){
                            saveToSleepSql(sleepList);
                        }
                        if(sportList.size()>0){
                            saveToSportSql(sportList);
                        }

                        broadcastUpdate(BIND_OVER);
            }
        };
        timer.schedule(timerTask, 8000);

    }
    /**
     * The one-byte flag is 0 when isSendTongbu is false and 1 when it is true, sent under key 6
     * with command 5. BIND_OVER is broadcast only after the write returns without throwing; a
     * throw disconnects instead.
     */
    public void sendTongbu( boolean isSendTongbu){
        byte[] flag=new byte[1];
        Ble_Protocol ble_protocol =new Ble_Protocol();

        if(isSendTongbu) {
            flag= new byte[]{0x01};
        }

        ble_protocol.reset();

        ble_protocol.setKey((byte)6,flag,166);
        ble_protocol.setpacket((short)(seqid+1),(byte)5 );
        try {
            writeRXCharacteristic(ble_protocol.getL1_packet().getL1packet());
            broadcastUpdate(BIND_OVER);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            disconnect();
        }

    }


    /**
     * Formats today's date as yyyy-MM-dd in the default time zone and logs it.
     */
    public String getSystemTime(){
        long time=System.currentTimeMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String formattime = dateFormat.format(time);
        showMessage(formattime);
        return formattime;
    }

    /**
     * Each sport item becomes an ObjectsportInfo for the database queue and an ActiveSaveBean for
     * the upload queue, both with the same values. The date is "20" followed by the string from
     * getDateForOffset for that item's offset. An empty item list adds nothing.
     */
    private void saveSportData(Sport_value sport_value){

        if(!sport_value.getSportItem().isEmpty()) {
            for(int x=0;x<sport_value.getSportItem().size();x++){
                ObjectsportInfo objectSport=new ObjectsportInfo();

                isPetId();
                objectSport.setPetID(petID);
                objectSport.setSportDate("20"+sport_value.getSport_data_header().getData().getDateForOffset(sport_value.getSportItem().get(x).getOffset()));
                // The stored offset wraps at 96 slots a day, so an item offset of 100 is saved as 4.
                objectSport.setOffset(""+sport_value.getSportItem().get(x).getOffset()%96);
                objectSport.setStepCount(""+sport_value.getSportItem().get(x).getStep_count());
                objectSport.setActiveTime(""+sport_value.getSportItem().get(x).getStringActiveTime());
                objectSport.setDistance(""+sport_value.getSportItem().get(x).getDistance());
                objectSport.setCalory(""+sport_value.getSportItem().get(x).getCalory());
                objectSport.setMode(""+sport_value.getSportItem().get(x).getMode());

                Log.e(TAG,objectSport.toString()+"objectSport");


                activeBean=new ActiveSaveBean();
                activeBean.setActiveSaveBean(objectSport.getStepCount(), objectSport.getActiveTime(), objectSport.getCalory(), objectSport.getDistance(),
                        objectSport.getSportDate(), objectSport.getMode(), objectSport.getOffset()
                 );

                mSportlist.add(activeBean);

                sportList.add(objectSport);
            }
        }
    }

    /**
     * Each sleep item goes into both queues in the same way. The minute count wraps to a day by %
     * 1440; for example, 1500 is stored as 60, while the date comes from the unwrapped count.
     */
    private void saveSleepData(Sleep_value sleep_value){
        for(int x=0;x<sleep_value.getSleepItem().size();x++){
            ObjectSleepInfo objectSleep=new ObjectSleepInfo();
            isPetId();
            objectSleep.setPetID(petID);
            objectSleep.setDate("20"+sleep_value.getSleep_data_header().getDate().getDateForMinutes(sleep_value.getSleepItem().get(x).getStringMinutes()));
            objectSleep.setMinutes(""+sleep_value.getSleepItem().get(x).getStringMinutes()%1440);
            objectSleep.setMode(""+sleep_value.getSleepItem().get(x).getMode());
            Log.e(TAG,objectSleep.toString());

            sleepBean=new SleepSaveBean();
            sleepBean.setSleepSaveBean(objectSleep.getDate(),objectSleep.getMode(),objectSleep.getMinutes());


            mSleepList.add(sleepBean);


            sleepList.add(objectSleep);
        }
    }

    public void saveToSleepSql(final List<ObjectSleepInfo> mlist){
        // The rows are taken out of mlist (the field sleepList, for every caller in this class)
        // here, and only they are inserted later on the app executor: records that arrive
        // meanwhile stay in the list for the next save.
        final List<ObjectSleepInfo> rows;
        synchronized (mlist) {
            rows = new ArrayList<ObjectSleepInfo>(mlist);
            mlist.clear();
        }
        ((App)getApplication()).mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                  if(!rows.isEmpty())
                  {
                        try {

                            if(dataBaseManager==null) dataBaseManager=DataBaseManager.getInstance(UartService.this);
                            dataBaseManager.addSleeptDate2(rows);
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }

                  }
            }
        });
    }

    /**
     * Takes the same snapshot of the queue and clears it, then inserts sport rows on the executor.
     * Records added after the snapshot wait for the next call, and a failed insert is only logged.
     */
    public void saveToSportSql(final List<ObjectsportInfo> mlist){
        final List<ObjectsportInfo> rows;
        synchronized (mlist) {
            rows = new ArrayList<ObjectsportInfo>(mlist);
            mlist.clear();
        }
        ((App)getApplication()).mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                if(!rows.isEmpty())
                {
                    try {

                        if(dataBaseManager==null) dataBaseManager=DataBaseManager.getInstance(UartService.this);
                        dataBaseManager.addSportDate2(rows);
                        Log.d(TAG, "Save sport data to sql");
                    } catch (Exception e) {
                        Log.e(TAG, e.toString()+"save to sport sql");
                    }

                }
            }
        });
    }

    /**
     * Uploads both bean queues. Each upload clears its own list after the request is queued.
     */
    public void saveDateToService(){
        if(mSleepList!=null){
            saveSleepDateToService(mSleepList);
        }
        if(mSportlist!=null){
            saveSportDataToService(mSportlist);
        }
    }

    /**
     * Skips a null or empty list. Otherwise it sends user id, token (the "tocket" preference), pet
     * id and FuncAddSleepData. The field mSleepList, not the argument, is cleared as soon as the
     * request is queued. Both listeners are empty, so the server's reply is never checked.
     */
    public void saveSleepDateToService(List<SleepSaveBean> mList){
        if(gson==null) {
            gson = new Gson();
        }

        String UserId = SpUtils.getString(UartService.this, "userid");
        String token = SpUtils.getString(UartService.this, "tocket");
        if (mList != null && mList.size() != 0) {
            try {
                JSONObject json = new JSONObject();

                json.put("userId", UserId);
                json.put("token", token);
                isPetId();
                json.put("petId",petID);
                json.put("FuncTag", Constant.FuncAddSleepData);

                // The Gson array is stored as a JSON string value, not as a nested array.
                String s = gson.toJson(mList);

                json.put("sleepList", s);

                HttpUtils http = HttpUtils.getHttpUtils(UartService.this, ((App) getApplication())).setContext(this);
                http.getSystemContext(json, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

                if(mSleepList!=null) {
                    mSleepList.clear();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Same request shape with FuncAddData and a "sportList" string, with the pet id read straight
     * from preferences. mSportlist is cleared once the request is queued, and JSON errors are only
     * printed.
     */
    private void saveSportDataToService( List<ActiveSaveBean> mList){
        if(gson==null)
        {
            gson = new Gson();
        }

        String UserId = SpUtils.getString(this, "userid");
        String token = SpUtils.getString(this, "tocket");
            try {
                JSONObject json = new JSONObject();
                json.put("userId", UserId);
                json.put("token", token);
                json.put("petId", SpUtils.getString(UartService.this, "pet_id"));
                json.put("FuncTag", Constant.FuncAddData);
                String s = gson.toJson(mList);
                json.put("sportList",s);
                HttpUtils http = HttpUtils.getHttpUtils(this, ((App)getApplication())).setContext(UartService.this);
                http.getSystemContext(json, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
                mSportlist.clear();
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }
}
