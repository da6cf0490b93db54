/*
 * Lists nearby BLE devices whose advertised names start with DEVNAME and binds a tapped one to the
 * pet whose ID came in the launching intent. Scan results arrive through addDevice and fill
 * msgList, which backs the list. A tap connects over GATT, and the callback chain then discovers
 * services, enables Service Changed indications and TX notifications, and writes a login packet to
 * the RX characteristic. Incoming chunks are assembled into one framed packet in the shared data
 * buffer by getType, setL1packet and waitL2packet, acknowledged and CRC-checked by CrcCheck, and
 * decoded by Analyze_Data, which ends in bindSuccess or bindfail. On success bondDev stores the
 * device on the pet record in the local database and sendDataToService pushes pet records to the
 * server; the activity then finishes, and onDestroy disconnects and lets the anti-loss scan run
 * again.
 */
package com.lorbelia.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorbelia.R;
import com.lorbelia.adapter.ScanAdapter;
import com.lorbelia.adapter.ScanDev_Msg;
import com.lorbelia.app.App;
import com.lorbelia.app.Constant;
import com.lorbelia.databean.DataBaseManager;
import com.lorbelia.databean.ObjectPetInfo;
import com.lorbelia.databean.UpdatePetBean;
import com.lorbelia.sortlist.AddpetDialog;
import com.lorbelia.sortlist.ScanDialog2;
import com.lorbelia.tools.Protocol.Ble_Protocol;
import com.lorbelia.tools.Protocol.Key;
import com.lorbelia.tools.Protocol.L1_header;
import com.lorbelia.tools.Protocol.L1_packet;
import com.lorbelia.tools.Protocol.StrBinaryTurn;
import com.lorbelia.tools.Protocol.bl_crc16;
import com.lorbelia.tools.Utils.HttpUtils;
import com.lorbelia.tools.Utils.SpUtils;
import com.lorbelia.tools.WaveView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import no.nordicsemi.android.error.GattError;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanActivity extends BaseScanActivity implements View.OnClickListener {
    public static final String TAG = ScanActivity.class.getName();
    /**
     * Name prefix a device must advertise for addDevice to list it; devices with a null name are
     * skipped as well.
     */
    private static final String DEVNAME = "PetKollar";
    /**
     * Request code for which onActivityResult starts the wave animation on RESULT_OK.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int SCAN_RESULT=2;
    /**
     * Request code for which onActivityResult shows the bind failure text, and only when the
     * result is RESULT_OK.
     */
    private static final int BIND_RESULT=3;

    /**
     * Standard Generic Attribute service (0x1801) and, below, its Service Changed characteristic
     * (0x2A05); ensureServiceChangedEnabled looks both up to turn on indications for bonded
     * devices.
     */
    private static final UUID GENERIC_ATTRIBUTE_SERVICE =
            UUID.fromString("00001801-0000-1000-8000-00805f9b34fb");

    private static final UUID SERVICE_CHANGED_CHARACTERISTIC =
            UUID.fromString("00002A05-0000-1000-8000-00805f9b34fb");

    /**
     * The UUID of the Characteristic for Client Characteristic Configuration Descriptor (CCCD).
     */

    public final static UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Service that holds the data channel: commands are written to RX_CHAR_UUID, and the device's
     * replies arrive as notifications on TX_CHAR_UUID.
     */
    public final static UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"); //Service
    public final static UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"); //Characteristic
    public final static UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"); //Characteristic
    private LinearLayout lineNext;
    private LinearLayout linePre;
    private ListView listView;
    private ScanAdapter mAdapter;
    /**
     * Rows shown by mAdapter. Click handling and bondDev address entries by list position, and
     * addDevice appends a row together with its deviceList entry, so both lists keep the same
     * order.
     */
    private List<ScanDev_Msg> msgList = new ArrayList<ScanDev_Msg>();

    private WaveView waterWaveView;

    private Timer timer;

    private App app;

    String petname;

    /**
     * Pet ID from the launching intent; it keys the database lookup in bondDev and is sent as hex
     * bytes in the login and bind packets.
     */
    private String petid;

    /**
     * Buffer for one framed packet from the device, sized by setL1packet and filled by
     * waitL2packet; it is null when no packet is in progress.
     */
    private byte[] data;
    /**
     * Address of the tapped row, recorded on the UI thread when the row is clicked; bindSuccess
     * passes it to changeBondDev when the user chose to move a device.
     */
    private String addr;


    private Gson gson;
    /**
     * Position of the tapped row; bindSuccess hands it to bondDev.
     */
    private int posion;

    ScanDialog2 scanDialog2;
    /**
     * RSSI of each listed device, stored at the same index as that device in deviceList.
     */
    List<Integer> devRssiValues;
    /**
     * Devices already listed; addDevice compares addresses against this list so that each address
     * appears once.
     */
    List<BluetoothDevice> deviceList=new ArrayList<>();

    /**
     * Guards connectDev on the plain bind path, so repeated taps start one connection. The
     * change-device path through changeBondDev calls connectDev without it.
     */
    private AtomicBoolean connecting = new AtomicBoolean(false);
    /**
     * Handed to the base class through getHandlerCallBack. Each message it receives, such as the
     * empty message the animation timer sends every 2 s, restarts the wave view on the UI thread;
     * returning false lets the handler's own handling run as well.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    waterWaveView.startUI();
                }
            });

            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_scan);

        app = (App) getApplication();
        init_view();
        timer = new Timer();
        petid = getIntent().getStringExtra("petID");
        gson = new Gson();
        app.isBlueToohChang=true;
        // Below API 23, setup starts here. On newer versions init waits for android_23_init, the
        // override that follows.
        if (Build.VERSION.SDK_INT<23){
            init();
        }

    }

    @Override
    public void android_23_init() {
        init();
    }


    /**
     * Posted to handler, so the start happens after the current message. When the anti-loss option
     * is on for the stored user ID, the loss service is first told to stop scanning, and the
     * Bluetooth check follows 200 ms later; otherwise the check runs at once.
     */
    public void init(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                String usrid=SpUtils.getString(ScanActivity.this,"userid");
                if (SpUtils.getBoolean(ScanActivity.this,"isAntiloss"+usrid)){
                    stopMyLoss();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isOpenBluetooth(true);
                        }
                    },200);

                }else {
                    isOpenBluetooth(true);
                }
            }
        });
    }


    @Override
    public Handler.Callback getHandlerCallBack() {
        return callback;
    }

    /**
     * Calls setScanState once Bluetooth is on. If the adapter is off, a dialog asks first: Yes
     * enables the adapter and calls setScanState after 1 s, and No leaves scanning unstarted. A
     * null adapter skips the dialog and goes straight to setScanState.
     */
    public void isOpenBluetooth(final boolean state){

        if (mBluetoothAdapter!=null&&!mBluetoothAdapter.isEnabled()){
            AddpetDialog dialog = new AddpetDialog(this, R.string.isOpenBluetooth, R.string.no, R.string.yes, new AddpetDialog.IsClicked() {
                @Override
                public void ClickedNO(AddpetDialog addpetDialog) {
                    addpetDialog.dismiss();
                }

                @Override
                public void ClickedYes(AddpetDialog addpetDialog) {
                    mBluetoothAdapter.enable();
                    addpetDialog.dismiss();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setScanState(state);
                        }
                    },1000);
                }
            });

            dialog.show();
        }else {
            setScanState(state);
        }
    }


    /**
     * Both helpers broadcast locally, and only while MainsetActivity reports the loss service
     * running. stopMyLoss pauses that service's scan for this screen, and startMyLoss, called from
     * onDestroy, resumes it.
     */
    private void stopMyLoss(){
        if (MainsetActivity.isLossServiceRunning(this)){
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.linksprite.lorbelia.STOP_SCAN"));
        }
    }


    private void startMyLoss(){
        if (MainsetActivity.isLossServiceRunning(this)){
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.linksprite.lorbelia.START_SCAN"));
        }
    }
    /**
     * Resets deviceList and devRssiValues and hides the lineOver view. Clicks on the linePre view
     * reach onClick, which finishes the activity.
     */
    public void init_view() {
        deviceList=new ArrayList<>();
        devRssiValues=new ArrayList<>();
        waterWaveView = (WaveView) findViewById(R.id.wwv_scan);
        listView = (ListView) findViewById(R.id.lv_dev);
        linePre = (LinearLayout) findViewById(R.id.linePre);
        linePre.setOnClickListener(this);
        lineNext = (LinearLayout) findViewById(R.id.lineOver);
        lineNext.setVisibility(View.GONE);
        setListener();
    }

    private void setListener() {
        mAdapter = new ScanAdapter(this, msgList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(onItemClickListener);
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scanDialog2 = new ScanDialog2(ScanActivity.this);
                    scanDialog2.show();
                    scanDialog2.setTv_value(R.string.bind_wait);

                    addr=msgList.get(position).getId();
                    posion=position;
                }
            });
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A bonded row is one with a stored pet name or a system bond, as set in
                    // getMsg. For such a row the user is asked whether to move the device; Yes
                    // sets isChanged and starts changeBondDev.
                    if (msgList.get(position).isbond() == false) {
                        // connecting allows only one connection attempt at a time. Only
                        // bindfail clears it, and after bindSuccess the activity finishes.
                        if (connecting.compareAndSet(false,true)){
                            connectDev(ScanActivity.this,msgList.get(position).getId());
                        }
                    } else {
                        new AddpetDialog(ScanActivity.this, R.string.isChangeDev, R.string.no, R.string.yes, new AddpetDialog.IsClicked() {
                            @Override
                            public void ClickedNO(AddpetDialog addpetDialog) {
                                addpetDialog.dismiss();
                            }

                            @Override
                            public void ClickedYes(AddpetDialog addpetDialog) {
                                addpetDialog.dismiss();

                                isChanged=true;
                                changeBondDev(msgList.get(position).getId());

                            }
                        }).show();
                    }
                }
            }, 2000);

        }
    };

    /**
     * Set when the user confirms moving an already bound device. bindSuccess then runs
     * changeBondDev again before bondDev, and disconnect clears the flag.
     */
    private boolean isChanged=false;

    /**
     * Requests the disconnect and clears isChanged. It then polls the clock for 500 ms on the
     * calling thread before close releases the GATT client.
     */
    private  void  disconnect(){
        Log.e(TAG,"disconnect");
        if (mBluetoothGatt!=null){
            mBluetoothGatt.disconnect();
        }
        isChanged=false;
        long  time=System.currentTimeMillis();
        while (System.currentTimeMillis()-time<500){

        }
        close();
    }



    /**
     * Releases the GATT client and nulls mBluetoothGatt. Afterwards the delayed discoverServices
     * step is skipped and writeRXCharacteristic ends in bindfail. When a client existed, it also
     * drops every pending callback and message on handler, delayed ones included.
     */
    public void close() {
        if (mBluetoothGatt != null) {
            Log.w(TAG, "mBluetoothGatt closed");
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            if (handler!=null){
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Runs on the app executor. It loads the pet record by petid, writes the tapped row's device
     * name and address into it and saves it. On SUCCESS the row is marked bound with the pet's
     * name and clashing rows are cleared. It then waits 1 s, starts the server upload, and waits 1
     * s more. Exceptions, including one from a missing record, are only printed.
     */
    private void  bondDev(final int position){
        app.mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DataBaseManager dataBaseManager = DataBaseManager.getInstance(ScanActivity.this);
                    objectPetInfo = (ObjectPetInfo) dataBaseManager.getObjectNode("PetID", petid);
                    objectPetInfo.setPetDevName(msgList.get(position).getName());
                    objectPetInfo.setPetDevAddress(msgList.get(position).getId());

                    DataBaseManager.ResultCode resultCode = dataBaseManager.updateObject(objectPetInfo, objectPetInfo.getPetID());

                    if (resultCode == DataBaseManager.ResultCode.SUCCESS) {
                        msgList.get(position).setIsbond(true);
                        msgList.get(position).setPetName(objectPetInfo.getPetName());


                        // Example: binding row B to pet "Max" while row A also shows "Max" empties
                        // A's pet name and marks A unbound. Rows with an empty ID or an empty pet
                        // name are left alone.
                        for (ScanDev_Msg msg : msgList) {
                            if (!TextUtils.isEmpty(msg.getId()) && !TextUtils.isEmpty(msg.getPetName())) {
                                if (!msg.getId().equals(msgList.get(position).getId())) {
                                    if (msg.getPetName().equals(msgList.get(position).getPetName())) {
                                        msg.setPetName("");
                                        msg.setIsbond(false);
                                    }
                                }
                            }
                        }


                        Thread.sleep(1000);
                        sendDataToService();
                        Thread.sleep(1000);


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }



    /**
     * Runs on the executor. It starts a connection to addr, then finds the pet record whose
     * PetDevAddress equals addr and blanks that record's device address and name, so the earlier
     * pet no longer holds the device. If no record matches, nothing changes.
     */
    private void  changeBondDev(final String addr){
        app.mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    connectDev(ScanActivity.this,addr);
                    DataBaseManager dataBaseManager = DataBaseManager.getInstance(ScanActivity.this);
                    previousOwner = (ObjectPetInfo) dataBaseManager.getObjectNode("PetDevAddress", addr);
                    if (previousOwner!=null){
                        previousOwner.setPetDevAddress("");
                        previousOwner.setPetDevName("");
                        dataBaseManager.updateObject(previousOwner, previousOwner.getPetID());
                    }



                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void setWave(final boolean isscan) {
        super.setWave(isscan);
        Log.e(TAG,"setWave = "+isscan);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isscan){
                    startAnimation();
                }else {
                    stopAnimation();
                }
            }
        });

    }

    @Override
    public void addDevice(final BluetoothDevice device , int rssi) {
        boolean deviceFound = false;

        for(int i=0; i<deviceList.size();i++){
            if(deviceList.get(i).getAddress().equals(device.getAddress())){
                deviceFound = true;
                break;
            }
        }

        if(!deviceFound) {
            if (device.getName()!=null&&device.getName().startsWith(DEVNAME)) {
                devRssiValues.add(rssi);
                deviceList.add(device);
                msgList.add(getMsg(device));
                Log.e(TAG,deviceList.get(0).getName());
                mAdapter.notifyDataSetChanged();
            }
        }



    }

    /**
     * A row is marked bound when the local database holds a pet name for its address, and that
     * name is fetched too. It is also marked bound when the system bond state is anything other
     * than BOND_NONE, so a system-bonded device unknown to the database is bound with no pet name.
     * An exception leaves the row partly filled, but it is still returned.
     */
    public ScanDev_Msg getMsg(BluetoothDevice device){
        ScanDev_Msg msg = new ScanDev_Msg();
        try {
            boolean isbonddev=isbond(device.getAddress());
            msg.setName(device.getName());
            msg.setId(device.getAddress());
            msg.setIsbond(isbonddev);
            if (isbonddev){
                msg.setPetName(getPetName(device.getAddress()));
            }
            if (device.getBondState()!=(BluetoothDevice.BOND_NONE)){
                msg.setIsbond(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * The lookup runs on the executor and writes the petname field. The calling thread sleeps 100
     * ms and then returns whatever petname holds at that moment.
     */
    public String getPetName(final String address) throws  Exception{

        app.mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                DataBaseManager dataBaseManager = DataBaseManager.getInstance(ScanActivity.this);
                try {
                    petname = dataBaseManager.getPetNameForAddr(address);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Thread.sleep(100);
        return petname;

    }

    /**
     * A device counts as bound when the database returns a non-empty pet name for its address; a
     * null or empty name gives false. The query runs on the calling thread.
     */
    public boolean isbond(String address) throws Exception {
        DataBaseManager dataBaseManager = DataBaseManager.getInstance(this);
        String petname = dataBaseManager.getPetNameForAddr(address);

        if (!TextUtils.isEmpty(petname)) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("RESULTCODE",""+resultCode);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ENABLE_BT:
                    startAnimation();
                    break;

                case BIND_RESULT:
                    showText(R.string.bind_fail);
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reuses timer if it exists and adds a task that sends message 0 to handler at once and then
     * every 2 s. Each call adds another task to the same timer until stopAnimation cancels it.
     */
    private void startAnimation() {
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, 0, 2000);

    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so the timer is dropped and the next
     * startAnimation builds a new one.
     */
    private void stopAnimation() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    /**
     * objectPetInfo is the record loaded by bondDev, and previousOwner is the record cleared by
     * changeBondDev; both are written from executor threads.
     */
    ObjectPetInfo objectPetInfo = null;
    ObjectPetInfo previousOwner=null;


    /**
     * The MAC is sent as is when BluetoothAdapter accepts it as an address, and as "0" otherwise,
     * for example after changeBondDev blanked it. The nickname is URL-encoded twice. The weight
     * keeps the text before the first space, so "4.5 kg" becomes "4.5", and sex must parse as an
     * integer. A JSONException stops adding fields, but the request is still sent with the fields
     * added so far.
     */
    private void saveDataToService(final ObjectPetInfo objectPetInfo){
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("FuncTag",Constant.FuncPetUpdata);
            mJsonObject.put("token", SpUtils.getString(this,"tocket"));
            mJsonObject.put("petId",objectPetInfo.getPetID());
            mJsonObject.put("userId",SpUtils.getString(ScanActivity.this, "userid"));
            if (BluetoothAdapter.checkBluetoothAddress(objectPetInfo.getPetDevAddress())){
                mJsonObject.put("macAddress",objectPetInfo.getPetDevAddress());
            }else {
                mJsonObject.put("macAddress","0");
            }
            String name = null;
            try {
                name = URLEncoder.encode(URLEncoder.encode(objectPetInfo.getPetName(), "UTF-8"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            mJsonObject.put("nickName",name);
            mJsonObject.put("cateId",objectPetInfo.getPetType());
            mJsonObject.put("weight",objectPetInfo.getPetWeight().split(" ")[0]);
            mJsonObject.put("birthday",objectPetInfo.getPetBirthday());
            mJsonObject.put("sex",Integer.parseInt(objectPetInfo.getPetSex()));
            mJsonObject.put("headImg","");


        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.getHttpUtils(this,app).setContext(this).getSystemContext(mJsonObject, new Response.Listener<Object>() {
            // The reply's TagCode goes to testCode; a network failure shows the request-failed
            // text instead.
            @Override
            public void onResponse(Object o) {
                UpdatePetBean mUpdatePetBean = gson.fromJson(String.valueOf(o), UpdatePetBean.class);
                String tagCode = mUpdatePetBean.TagCode;
                testCode(tagCode);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showText(R.string.requestFial);


            }
        });
    }

    /**
     * On the executor, it loads the records that getAllData(3) returns, casts each to
     * ObjectPetInfo and sends one update request per record. A null or empty list sends nothing,
     * and an exception stops the loop at that record.
     */
    public void sendDataToService() {
        app.mExecutorService.execute(new Runnable() {

            @Override
            public void run() {
                DataBaseManager instance = DataBaseManager.getInstance(ScanActivity.this);
                try {
                    List<Object> mlist = instance.getAllData(3);

                    if (mlist != null && mlist.size() > 0) {
                        for (Object o : mlist) {
                            saveDataToService((ObjectPetInfo) o);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * "0" means there is nothing to report, and "1030003" shows the pet-not-found text; any other
     * code is ignored. tagcode must be non-null.
     */
    private void testCode(String tagcode) {
        if (tagcode.equals("0")) {
            return;
        } else if (tagcode.equals("1030003")) {
            showText(R.string.codePetNotExist);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The link is torn down first, and only then is the loss service's scan resumed.
        disconnect();
        startMyLoss();
    }


    /**
     * Builds the login packet, with key 3 carrying petid's hex bytes, and writes it to the RX
     * characteristic, so petid must be a hex string. The reply comes back as TX notifications and
     * is decoded in Analyze_Data.
     */
    public void sendLogin(){
        Ble_Protocol ble_protocol = new Ble_Protocol();
        ble_protocol.setKey((byte) 3,
                StrBinaryTurn.hex2Bytes1(petid),
                163);
        ble_protocol.setpacket((short) 1, (byte) 3);
        Log.w(TAG, "正在发送登陆命令");
        writeRXCharacteristic(ble_protocol.getL1_packet().getL1packet());
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * Returns null when there is no GATT client or the service is absent; otherwise it returns the
     * service's lookup for uuid.
     */
    public BluetoothGattCharacteristic getCharacteristic(UUID service_uuid, UUID uuid) {
        if (mBluetoothGatt != null) {
            BluetoothGattService bluetoothGattService = mBluetoothGatt.getService(service_uuid);

            if (bluetoothGattService != null) {
                return bluetoothGattService.getCharacteristic(uuid);
            }
        }
        return null;
    }

    /**
     * Shows the success text. One second later, changeBondDev clears the previous owner of addr
     * when isChanged is set, bondDev saves the binding for posion on the executor, the dialog is
     * dismissed and the activity finishes. The executor tasks keep running after finish.
     */
    public void bindSuccess() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (scanDialog2 != null) {
                    scanDialog2.setTv_value(R.string.bindSuccess);
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isChanged){
                            changeBondDev(addr);
                        }
                        bondDev(posion);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (scanDialog2 != null) {
                                    scanDialog2.dismiss();
                                }
                                 finish();
                            }
                        });
                    }
                }, 1000);

            }
        });

    }

    /**
     * Re-arms connecting so another tap can connect. The failure text stays up for 1 s before
     * the disconnect and the dialog dismiss.
     */
    @Override
    public void bindfail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connecting.set(false);
                if (scanDialog2 != null) {
                    scanDialog2.setTv_value(R.string.bind_fail);
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // disconnect also clears isChanged, and through close it drops every
                        // pending handler task, so an abandoned bind leaves nothing queued.
                        disconnect();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (scanDialog2 != null) {
                                    scanDialog2.dismiss();
                                }

                            }
                        });
                    }
                }, 1000);
            }
        });

    }

    /**
     * Each read or notified value goes to getType, which handles the framing.
     */
    private void onreadValue(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] buf = characteristic.getValue();
        if (getType(buf)) {
            return;
        }
    }

    /**
     * Indications are turned on only for a device bonded at system level that exposes the Generic
     * Attribute service and the Service Changed characteristic; if any of these is missing, it
     * returns false without writing. True means the CCCD write has started, and its completion
     * arrives in onDescriptorWrite.
     */
    private boolean ensureServiceChangedEnabled(final BluetoothGatt gatt) {
        if (gatt == null)
            return false;

        final BluetoothDevice device = gatt.getDevice();
        if (device.getBondState() != BluetoothDevice.BOND_BONDED)
            return false;

        final BluetoothGattService gaService = gatt.getService(GENERIC_ATTRIBUTE_SERVICE);
        if (gaService == null)
            return false;

        final BluetoothGattCharacteristic scCharacteristic = gaService.getCharacteristic(SERVICE_CHANGED_CHARACTERISTIC);
        if (scCharacteristic == null)
            return false;

        return enableIndications(scCharacteristic);
    }

    /**
     * Requires the INDICATE property bit. It enables local delivery, then writes
     * ENABLE_INDICATION_VALUE to the CCCD and returns whether that write started. A characteristic
     * without the CCCD returns false even though local delivery was already turned on.
     */
    protected final boolean enableIndications(final BluetoothGattCharacteristic characteristic) {
        final BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null || characteristic == null)
            return false;

        final int rxProperties = characteristic.getProperties();
        if ((rxProperties & BluetoothGattCharacteristic.PROPERTY_INDICATE) == 0)
            return false;

        gatt.setCharacteristicNotification(characteristic, true);

        final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            return gatt.writeDescriptor(descriptor);
        }
        return false;
    }

    // The expected device exposes exactly 12 characteristics in total
    public boolean isFoundService() {
        if (mBluetoothGatt != null) {
            List<BluetoothGattService> mlist = mBluetoothGatt.getServices();
            int count = 0;
            for (BluetoothGattService service : mlist) {
                List<BluetoothGattCharacteristic> mgltlist = service.getCharacteristics();
                for (BluetoothGattCharacteristic characteristic : mgltlist) {
                    count++;
                }
            }
            // Example: services with 4, 5 and 3 characteristics total 12 and pass, while one more
            // characteristic anywhere gives 13 and fails. No GATT client fails as well.
            if (count == 12) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Same steps as enableIndications, but with the NOTIFY bit and ENABLE_NOTIFICATION_VALUE.
     * onServicesDiscovered and onDescriptorWrite use it on TX_CHAR_UUID before sendLogin.
     */
    protected final boolean enableNotifications(final BluetoothGattCharacteristic characteristic) {
        final BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null || characteristic == null)
            return false;

        final int rxProperties = characteristic.getProperties();
        if ((rxProperties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0)
            return false;

        gatt.setCharacteristicNotification(characteristic, true);

        final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            return gatt.writeDescriptor(descriptor);
        }
        return false;
    }

    @Override
    public BluetoothGattCallback getBluetoothGattCallback() {
        return bluetoothGattCallback;
    }

    /**
     * Connection and discovery steps are posted to handler. Packet handling, including the
     * acknowledgement writes, runs directly on the callback thread.
     */
    private BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {


        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            // After connecting, service discovery starts 600 ms later, and only if close has not
            // nulled mBluetoothGatt in the meantime. Any other new state goes to bindfail,
            // including the disconnect that follows a finished bind.
            if (newState == BluetoothProfile.STATE_CONNECTED) {

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mBluetoothGatt!=null){
                            mBluetoothGatt.discoverServices();
                        }
                    }
                },600);


            } else {
                Log.e(TAG,"onConnectionStateChange"+GattError.parse(status)+"    "+GattError.parseConnectionError(status));
                bindfail();

            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            // Order matters here. Service Changed indications come first, then notifications on
            // TX_CHAR_UUID, and only then the login, so the device's reply has a path back. A
            // failure in ensureServiceChangedEnabled does not stop binding; once its write has
            // started, the notifications wait for it in onDescriptorWrite, as a second descriptor
            // write is refused while one is pending.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "onServicesDiscovered fail");
                bindfail();
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isFoundService()){
                        if (ensureServiceChangedEnabled(gatt)) {
                            return;
                        }
                        BluetoothGattCharacteristic rxCharacteristic = getCharacteristic(RX_SERVICE_UUID, TX_CHAR_UUID);

                        if (rxCharacteristic != null && enableNotifications(rxCharacteristic)) {
                            sendLogin();
                        } else {
                            Log.e(TAG, "isFoundService fail");
                            bindfail();
                        }
                    }else {
                        Log.e(TAG, "isFoundService fail");
                        bindfail();
                    }
                }
            });
        }


        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, int status) {
            // The Service Changed write is done: the notifications on TX_CHAR_UUID and the login follow.
            if (SERVICE_CHANGED_CHARACTERISTIC.equals(descriptor.getCharacteristic().getUuid())) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BluetoothGattCharacteristic rxCharacteristic = getCharacteristic(RX_SERVICE_UUID, TX_CHAR_UUID);
                        if (rxCharacteristic != null && enableNotifications(rxCharacteristic)) {
                            sendLogin();
                        } else {
                            Log.e(TAG, "isFoundService fail");
                            bindfail();
                        }
                    }
                });
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            // A failed read ends the bind through bindfail. A successful read takes the same
            // framing path as notifications.
            if (status == BluetoothGatt.GATT_SUCCESS) {

                onreadValue(gatt, characteristic);
            } else {

                bindfail();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onreadValue(gatt, characteristic);
        }

    };

    /**
     * value must be non-null. A missing GATT client, RX service or RX characteristic ends in
     * bindfail. A value of 20 bytes or less is written once after polling the clock for 800 ms,
     * and the result of that write is not checked; longer values are sent piece by piece. Every
     * wait blocks the calling thread.
     */
    public void writeRXCharacteristic(byte[] value) throws NullPointerException {
        if (mBluetoothGatt == null) {
            bindfail();
            return;
        }

        BluetoothGattService RxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
        if (RxService == null) {
            bindfail();
            return;
        }

        BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(RX_CHAR_UUID);
        if (RxChar == null) {
            bindfail();
            return;
        }
        if (value.length > 20) {
            // Payloads over 20 bytes are sent in 20-byte chunks
            List<String> list = subdata(value);
            for (String s : list) {
                RxChar.setValue(StrBinaryTurn.hex2Bytes1(s));
                // Each piece waits 500 ms before its write. A refused write waits until 800 ms
                // from the piece's start and is tried once more, and a second refusal ends in
                // bindfail. Three pieces therefore take at least 1.5 s.
                long time = System.currentTimeMillis();
                while (System.currentTimeMillis() - time < 500) {

                }
                if (mBluetoothGatt != null) {
                    if (mBluetoothGatt.writeCharacteristic(RxChar)) {
                        Log.w(TAG, "已发送数据" + s);
                    } else {
                        while (System.currentTimeMillis() - time < 800) {

                        }

                        if (!mBluetoothGatt.writeCharacteristic(RxChar)) {
                            bindfail();
                        }
                    }
                }
            }
        } else {
            RxChar.setValue(value);
            long time = System.currentTimeMillis();
            while (System.currentTimeMillis() - time < 800) {

            }
            if (mBluetoothGatt != null) {

                mBluetoothGatt.writeCharacteristic(RxChar);
            }
            Log.w(TAG, "已发送数据" + StrBinaryTurn.bytestoHexString(value));
        }
    }

    /**
     * Turns value into a string with getStringfrombytearr and cuts it into 40-character pieces,
     * with the last one shorter; hex2Bytes1 turns each piece back into bytes for writing. Example:
     * 90 characters give pieces of 40, 40 and 10. A null string gives an empty list, and an empty
     * string gives one empty piece.
     */
    private ArrayList<String> subdata(byte[] value) {
        ArrayList<String> strings = new ArrayList<>();
        int length = 0;
        String temp = StrBinaryTurn.getStringfrombytearr(value);
        while (temp != null) {
            if (temp.length() >= 40) {
                length = 40;
                strings.add(temp.substring(0, length));
            } else {
                length = temp.length();
                strings.add(temp.substring(0, temp.length()));

            }
            temp = temp.substring(length);
            if (temp.equals("")) {
                break;
            }
        }
        return strings;
    }


    /**
     * length counts the bytes already in data, and l1packetLength is the total expected for the
     * current packet; waitL2packet compares the two to tell when the packet is complete.
     */
    private int length = 0;
    private int l1packetLength = 0;

    /**
     * Starts a packet from its header. The total is the header's length field plus the 8 header
     * bytes, so a length of 12 gives a 20-byte buffer with bytes 0 to 7 filled. A total under 8,
     * which comes from a negative length field, drops any packet in progress. Only the first 8
     * bytes of the starting chunk are copied.
     */
    public void setL1packet(L1_header l1_header) {
        l1packetLength = l1_header.getLength() + 8;
        if (l1packetLength < 8) {
            data = null;
            length = 0;
            return;
        }
        data = new byte[l1packetLength];
        byte[] l1 = l1_header.getl1_header();
        length = 8;
        System.arraycopy(l1, 0, data, 0, 8);
    }

    /**
     * Appends one chunk after the bytes already held. Nothing happens when no packet has been
     * started, and a chunk longer than the space left drops the whole packet. When the count
     * reaches the total, the packet is CRC-checked and, if it passes, decoded. Example: with a
     * total of 20 and 8 bytes held, a 12-byte chunk completes the packet, while a 13-byte chunk
     * discards it.
     */
    public void waitL2packet(byte[] l2) {
        if (data == null || l2 == null) {
            return;
        }
        if (l2.length > l1packetLength - length) {
            data = null;
            length = 0;
            return;
        }
        System.arraycopy(l2, 0, data, length, l2.length);
        length += l2.length;
        if (length == l1packetLength) {
            if (CrcCheck(data)) {
                Analyze_Data(data);
            }
        }
    }

    /**
     * Only command 3 is handled. Keys are read from l1_packet's L2 packet. For
     * key 2, a first byte of 0 means success. For key 4, "00" means success and "01" means login
     * failed, which sends the bind command instead. Any other value is ignored.
     */
    public void Analyze_Data(byte[] data_for_ble) {
        L1_packet l1_packet = L1_packet.setl1packet(data_for_ble);

        Log.e(TAG, StrBinaryTurn.bytestoHexString(data_for_ble));

        switch (l1_packet.getL2_packet().getL2_header().getCmd()) {
            case 3:
                // Keys are handled in order, so a packet with several keys of type 2 or 4 can
                // reach bindSuccess or bindfail more than once.
                for (Key key : l1_packet.getL2_packet().keyArray) {
                    switch (key.getKey()) {
                        case 2:
                            if (key.getKey_value()[0] == 0x00) {
                                bindSuccess();
                            } else {
                                bindfail();
                            }
                            break;
                        case 4:
                            if (StrBinaryTurn.toHexString1(key.getKey_value()).equals("00")) {
                                bindSuccess();
                            } else if (StrBinaryTurn.toHexString1(key.getKey_value()).equals("01")) {
                                Log.e(TAG, getResources().getString(R.string.login_fail));
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A failed login switches to the bind command, key 1 with
                                        // petid's hex bytes, which is written from handler rather
                                        // than from the callback thread.
                                        Ble_Protocol ble_protocol = new Ble_Protocol();
                                        ble_protocol.setKey((byte) 1,
                                                StrBinaryTurn.hex2Bytes1(petid),
                                                162);
                                        ble_protocol.setpacket((short) 12, (byte) 3);
                                        Log.w(TAG, "正在发送绑定命令");
                                        writeRXCharacteristic(ble_protocol.getL1_packet().getL1packet());
                                    }
                                });

                            }
                            break;
                    }
                }
                break;
        }
    }

    /**
     * A chunk that starts with 0xAB is a header. If its ack field is 0 it starts a new packet; an
     * ack frame with a non-zero CRC field ends the bind in bindfail, and one with a zero CRC field
     * is passed over. Any other chunk is body data for the current packet. Null or empty input is
     * ignored, and the method returns false on every path.
     */
    public boolean getType(byte[] value) {
        if (value == null || value.length == 0) {
            return false;
        }
        if (value[0] == (byte) 0xAB) {
            L1_header l1_header = L1_header.setl1_header(value);
            if (l1_header.getAck() == 0) {
                setL1packet(l1_header);
            } else {
                if (l1_header.getCrc16() == 0) {

                } else {
                    bindfail();
                }
            }
            return false;
        } else {
            waitL2packet(value);
            return false;
        }
    }

    /**
     * Parses the assembled packet and checks the L2 bytes against the header's CRC, masked to 16
     * bits. An ACK carrying the packet's sequence ID is written back in both cases, after a
     * protocol reset when the check fails. Only a passing packet returns true and goes on to
     * Analyze_Data.
     */
    public boolean CrcCheck(byte[] data) {
        Ble_Protocol ble_protocol = new Ble_Protocol();
        bl_crc16 crc16 = new bl_crc16();
        L1_packet l1packet = L1_packet.setl1packet(data);
        Log.w(TAG, "正在进行数据处理" + l1packet.toString());
        boolean iscrc16 = crc16.L1_crc_check((l1packet.getL1_header().getCrc16()) & 0xffff, l1packet.getL2_packet().getL2_packet());
        if (!iscrc16) {
            ble_protocol.reset();
            writeRXCharacteristic(ble_protocol.setAck(l1packet.getL1_header().getSeq_id()));
            return false;
        } else {
            writeRXCharacteristic(ble_protocol.setAck(l1packet.getL1_header().getSeq_id()));
            return true;
        }

    }


}
