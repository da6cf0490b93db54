/*
 * Connects to one Bluetooth LE device by address, reads its battery and device-information
 * characteristics, and exchanges framed packets with it over a UART-style RX/TX characteristic
 * pair to start a DFU command. A client binds (which starts the handler thread), calls initialize
 * and connect, and the LE scan callback then posts message 3 to open the GATT connection; the GATT
 * callback schedules service discovery and reports each stage through LocalBroadcastManager
 * actions. Bytes arriving on TX go to the handler thread as message 1, where getType, setL1packet
 * and waitL2packet rebuild a whole L1 packet in the shared data/length/l1packetLength fields. A
 * complete packet is CRC-checked and acknowledged, then Analyze_Data turns it into DFU_FAIL or
 * DFU_COMPLITE broadcasts. mBluetoothGatt, state and the scan flags are shared by the callbacks,
 * the handler thread and the public methods.
 */
package com.lorbelia.service;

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
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.lorbelia.tools.Protocol.Ble_Protocol;
import com.lorbelia.tools.Protocol.Key;
import com.lorbelia.tools.Protocol.L1_header;
import com.lorbelia.tools.Protocol.L1_packet;
import com.lorbelia.tools.Protocol.StrBinaryTurn;
import com.lorbelia.tools.Protocol.bl_crc16;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * It is the service to support dfu mode, process dfu packets and ota
 *
 */
public class MyDfuService extends Service {
    private final static String TAG = MyDfuService.class.getSimpleName();

    /**
     * Holds the same action string as DEVICE_DOES_NOT_SUPPORT_UART, so a receiver registered for
     * either action gets both.
     */
    public final static String DEVICE_DOES_NOT_SUPPORT_BLE = "com.linksprite.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART";
    /**
     * Values kept in state. This class assigns DISCONNECTED, CONNECTING, CONNECTED, DISCOVER,
     * DISCONNECTING and SCAN; connect reads the field.
     */
    public final static int STATE_DISCONNECTING = 0;
    public final static int STATE_DISCONNECTED = 1;
    public final static int STATE_CONNECTING = 2;
    public final static int STATE_CONNECTED = 3;
    public final static int STATE_DISCOVER = 4;
    public final static int STATE_CHANGEDDEV = 8;
    public final static int STATE_SCAN = 13;

    /**
     * Actions sent with LocalBroadcastManager. ACTION_GATT_DISCONNECTED carries the boolean extra
     * "states" (the isDestroy flag). BLE_INFO carries a "Data" string whose first character is 1
     * for battery level, 2 for firmware name or 3 for software revision.
     */
    public final static String ACTION_GATT_CONNECTED = "com.linksprite.nrfUART.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.linksprite.nrfUART.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.linksprite.nrfUART.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String DEVICE_DOES_NOT_SUPPORT_UART = "com.linksprite.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART";
    public final static String LOW_BATTERY = "com.linksprite.nrfUART.LOW_BATTERY";
    public final static String BLE_FAIL = "com.linksprite.nrfUART.BLE_FAIL";
    public static final String BLE_INFO = "com.linksprite.nrfUART.BLE_INFO";
    public static final String IS_LOSS = "com.linksprite.nrfUART.IS_LOSS";
    public final static String DFU_FAIL = "com.linksprite.nrfUART.DFU_FAIL";
    public final static String DFU_COMPLITE = "com.linksprite.nrfUART.DFU_COMPLITE";

    /**
     * Looked up only by ensureServiceChangedEnabled, which enables indications on this
     * characteristic for bonded devices.
     */
    private static final UUID GENERIC_ATTRIBUTE_SERVICE = UUID
            .fromString("00001801-0000-1000-8000-00805f9b34fb");
    private static final UUID SERVICE_CHANGED_CHARACTERISTIC = UUID
            .fromString("00002A05-0000-1000-8000-00805f9b34fb");

    /** Client Characteristic Configuration Descriptor UUID. */
    public final static UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** BATTERY UUID. */
    private static final UUID BATTERY_SERVICE = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_LEVEL_CHARACTERISTIC = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");

    /** DIS **/
    public final static UUID BLEDEVSOFT_REVISON_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public final static UUID BLEDEVFIRMWARE_NAME_UUID = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    public final static UUID DIS_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");

    /**
     * writeRXCharacteristic writes to RX_CHAR_UUID. Values read or notified from TX_CHAR_UUID are
     * routed to getType.
     */
    public final static UUID RX_SERVICE_UUID = UUID
            .fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");// service
    public final static UUID RX_CHAR_UUID = UUID
            .fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");// send
    public final static UUID TX_CHAR_UUID = UUID
            .fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");// receiver

    /**
     * All four message codes and every posted Runnable run on this thread. handler stays null
     * until onBind, so each path that posts to it expects the service to be bound first.
     */
    HandlerThread handlerThread = new HandlerThread("test");
    /**
     * SEND is the bundle key for bytes to write in message 2. BUNDLENAME is the key for received
     * bytes in message 1.
     */
    public final static String SEND = "DATA";
    public final static String BUNDLENAME = "Data";
    Handler handler;
    /**
     * Set by onDestroy and disconnect and cleared when message 3 opens a new connection. Its value
     * is reported in the "states" extra of the disconnect broadcast.
     */
    private boolean isDestroy = false;
    /**
     * Sequence id written into the DFU command built by SendDFU. This class never changes it.
     */
    private short seqid = 23;

    /**
     * Cleared only when the scan finds the requested address. If the scan times out while it is
     * still set, IS_LOSS is broadcast.
     */
    private boolean isLoss = true;// 判断是否丢失

    private BluetoothAdapter mBluetoothAdapter;// 定义一个蓝牙对象
    private BluetoothGatt mBluetoothGatt;// 定义一个支持低功耗蓝牙的放法
    /**
     * The characteristic on which readDevInfo last turned notifications on. It is switched off
     * before another one is chosen.
     */
    private BluetoothGattCharacteristic mNotifyCharacteristic = null;
    private int state = STATE_DISCONNECTED;
    /**
     * Number of bytes collected so far into data. Reassembly ends when it reaches l1packetLength.
     */
    private int length = 0;
    /**
     * Expected size of the whole L1 packet: the header's payload length plus the 8-byte header.
     */
    private int l1packetLength = 0;

    private String mBluetoothDeviceAddress;// 蓝牙匹配地址
    private BluetoothManager mBluetoothManager;// 蓝牙管理器

    /**
     * Reassembly buffer of size l1packetLength. It is null when no valid header has started a
     * packet or after a fragment is rejected.
     */
    private byte[] data; // for l1packet to copy l2header

    /**
     * Set when the scan finds the device, so the 10-second scan timeout neither stops the scan nor
     * reports loss. Cleared on disconnect.
     */
    private boolean isConnectting = false;

    private final IBinder mBinder = new DFUBinder();

    /**
     * Only the disconnect action gets the "states" extra. Every other action is sent with no
     * extras.
     */
    private void broadcastUpdate(final String action) {
        Intent intent = new Intent(action);
        if (action.equals(ACTION_GATT_DISCONNECTED)) {
            intent.putExtra("states", isDestroy);
        }
        LocalBroadcastManager.getInstance(MyDfuService.this).sendBroadcast(intent);
    }

    /**
     * Puts type under the "Data" extra. BLE_INFO uses it to send a one-digit kind prefix followed
     * by the value.
     */
    private void broadcastUpdate(final String action, String type) {
        Intent intent = new Intent(action);
        intent.putExtra("Data", type);
        LocalBroadcastManager.getInstance(MyDfuService.this).sendBroadcast(intent);
    }

    /**
     * MyDfuService interacts with the BluetoothGatt through a series of callbacks that report events
     * such as connection status or remote device info.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        // Called on a Binder thread. Connection work that touches the GATT is pushed onto the
        // handler thread.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String intentAction;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                intentAction = ACTION_GATT_CONNECTED;
                state = STATE_CONNECTED;
                broadcastUpdate(intentAction);
                Log.e(TAG, "Connected to GATT server.");

                // Attempts to discover services after successful connection.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mBluetoothGatt != null)
                            mBluetoothGatt.discoverServices();
                    }
                }, 600);

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Resets the scan flags so the next connect starts from a clean scan, and drops
                // the GATT so later calls see no connection.
                intentAction = ACTION_GATT_DISCONNECTED;
                state = STATE_DISCONNECTED;
                isConnectting = false;
                isLoss = true;
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                }
                Log.e(TAG, "Disconnected from GATT server.");
                broadcastUpdate(intentAction);
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                state = STATE_DISCOVER;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the handler thread so the count and the descriptor write happen
                        // off the Binder callback thread.
                        if (isFoundService()) {
                            ensureServiceChangedEnabled(gatt);
                            broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
                        }
                    }
                });

            } else {
                Log.e(TAG, "onServicesDiscovered received: " + status);
                broadcastUpdate(BLE_FAIL);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.e(TAG, characteristic.getUuid() + "");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // 收到的数据是BATTERY
                if (characteristic.getUuid().equals(BATTERY_LEVEL_CHARACTERISTIC)) {
                    if (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) >= 60) {
                        if (getSoftNameCharacteristic() != null)
                            readDevInfo(getSoftNameCharacteristic());
                        broadcastUpdate(BLE_INFO, "1" + characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
                    } else {
                        broadcastUpdate(LOW_BATTERY);
                    }
                }
                // 收到的数据是HARDWARE
                if (characteristic.getUuid().equals(BLEDEVFIRMWARE_NAME_UUID)) {
                    broadcastUpdate(BLE_INFO, "2" + new String(characteristic.getValue()));
                    if (getSoftVesisonCharacteristic() != null)
                        readDevInfo(getSoftVesisonCharacteristic());
                }
                // 收到的数据是SOFTWARE
                if (characteristic.getUuid().equals(BLEDEVSOFT_REVISON_UUID)) {
                    broadcastUpdate(BLE_INFO, "3" + new String(characteristic.getValue()));
                }
                // 收到的数据是TX_CHARACTERISTIC
                if (characteristic.getUuid().equals(TX_CHAR_UUID)) {
                    // Read values from TX take the same path as notifications: message 1 to the
                    // handler thread, then getType.
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putByteArray(BUNDLENAME, characteristic.getValue());
                    msg.setData(bundle);
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            } else
                broadcastUpdate(BLE_FAIL);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.e(TAG, characteristic.getUuid() + "");
            // A notification from any characteristic other than TX produces BLE_FAIL.
            if (characteristic.getUuid().equals(TX_CHAR_UUID)) {
                if (characteristic.getUuid().equals(BATTERY_LEVEL_CHARACTERISTIC)) {
                    if (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) >= 60) {
                        broadcastUpdate(BLE_INFO, "1" + characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
                        if (getSoftNameCharacteristic() != null)
                            readDevInfo(getSoftNameCharacteristic());
                    } else {
                        broadcastUpdate(LOW_BATTERY);
                    }
                }
                if (characteristic.getUuid().equals(BLEDEVFIRMWARE_NAME_UUID)) {
                    broadcastUpdate(BLE_INFO, "2" + new String(characteristic.getValue()));
                    if (getSoftVesisonCharacteristic() != null)
                        readDevInfo(getSoftVesisonCharacteristic());
                }
                // 收到的数据是SOFTWARE
                if (characteristic.getUuid().equals(BLEDEVSOFT_REVISON_UUID)) {
                    broadcastUpdate(BLE_INFO, "3" + new String(characteristic.getValue()));
                }
                // Forwarding each TX notification as message 1 keeps reassembly on a single thread
                // and in arrival order, which the shared data/length fields rely on.
                if (characteristic.getUuid().equals(TX_CHAR_UUID)) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putByteArray(BUNDLENAME, characteristic.getValue());
                    msg.setData(bundle);
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            } else
                broadcastUpdate(BLE_FAIL);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

    };

    /**
     * Calls the hidden BluetoothDevice.removeBond method through reflection and returns its
     * result. It returns false if the method cannot be found or the call throws; each exception is
     * only printed. Message 3 calls it before connecting to a bonded device.
     */
    private boolean removeBond(BluetoothDevice device) {

        Boolean mBoolean = false;
        Log.d(TAG, "removeBond");
        try {
            // remove bond
            Method m = BluetoothDevice.class.getMethod("removeBond");
            mBoolean = (Boolean) m.invoke(device);
            Log.d(TAG, "removeBond ret:" + mBoolean);
            return mBoolean;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Calls the hidden BluetoothGatt.refresh method through reflection to drop the cached service
     * table, so the next connection discovers services again. It returns false in the same failure
     * cases as removeBond.
     */
    private boolean refreshGatt(BluetoothGatt gatt) {
        Boolean mBoolean = false;
        Log.d(TAG, "refreshGatt");
        try {
            // refresh the gatt cache
            Method m = BluetoothGatt.class.getMethod("refresh");
            mBoolean = (Boolean) m.invoke(gatt);
            Log.d(TAG, "refresh ret:" + mBoolean);
            return mBoolean;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true only when the device is bonded, the Generic Attribute service and its Service
     * Changed characteristic exist, and enableIndications queued the descriptor write.
     */
    private boolean ensureServiceChangedEnabled(final BluetoothGatt gatt) {
        if (gatt == null)
            return false;

        final BluetoothDevice device = gatt.getDevice();
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            final BluetoothGattService gaService = gatt.getService(GENERIC_ATTRIBUTE_SERVICE);
            if (gaService != null) {
                final BluetoothGattCharacteristic scCharacteristic = gaService.getCharacteristic(SERVICE_CHANGED_CHARACTERISTIC);
                if (scCharacteristic != null) {
                    if (enableIndications(scCharacteristic))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Turns indications on in the local stack, then writes ENABLE_INDICATION_VALUE to the CCCD so
     * the remote side starts sending them. Returns false without doing anything if the
     * characteristic cannot indicate. Returns false after setting the local flag if there is no
     * CCCD. The returned value only says whether the write was queued, not whether it succeeded.
     */
    protected final boolean enableIndications(BluetoothGattCharacteristic characteristic) {
        final BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null || characteristic == null)
            return false;

        // Check characteristic property
        final int properties = characteristic.getProperties();
        if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) == 0)
            return false;

        gatt.setCharacteristicNotification(characteristic, true);
        final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            return gatt.writeDescriptor(descriptor);
        }
        return false;
    }

    /**
     * Counts characteristics across every discovered service, with no regard to which services
     * they belong to.
     */
    public boolean isFoundService() {
        if (mBluetoothGatt == null) {
            return false;
        } else {
            // the device is expected to expose exactly 12 characteristics
            int num = 0;
            List<BluetoothGattService> mlist = mBluetoothGatt.getServices();
            for (BluetoothGattService bluetoothGattService : mlist) {
                List<BluetoothGattCharacteristic> mcharlist = bluetoothGattService.getCharacteristics();
                for (BluetoothGattCharacteristic bluetoothGattCharacteristic : mcharlist) {
                    num++;
                }
            }
            // For example, a device with 11 or 13 characteristics in total is rejected, so the
            // discovered broadcast never goes out.
            if (num != 12) {
                return false;
            }
            return true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        isDestroy = true;
    }

    /**
     * Class used for the client Binder. Because we know this service always runs in the same process
     * as its clients, we don't need to deal with IPC.
     */
    public class DFUBinder extends Binder {
        public MyDfuService getService() {
            return MyDfuService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), callback);
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // After using a given device, you should make sure that
        // BluetoothGatt.close() is called
        // such that resources are cleaned up properly. In this particular example,
        // close() is
        // invoked when the UI is disconnected from the Service.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Initializes a reference to the local Bluetooth adapter.
     *
     * @return Return true if the initialization is successful.
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);// 获取蓝牙管理器
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
                return false;
            }
        }
        // 获取BluetoothAdapter
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return false;
        }

        return true;
    }

    /**
     * Starts scanning for the Bluetooth LE device and connects to it once found.
     *
     * @param address The device address of the destination device.
     * @return Return false if the adapter is not initialized or the address is empty. The connection
     * result is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public boolean connect(final String address) throws Exception {
        if (state <= STATE_DISCONNECTED || state != STATE_CHANGEDDEV) {
            if (mBluetoothAdapter == null || TextUtils.isEmpty(address)) {
                Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
                return false;
            }
            mBluetoothDeviceAddress = address;
            scanDev(address);
        }
        return true;
    }

    /**
     * Schedules a 10-second timeout and then starts the LE scan. When the timeout fires and no
     * match has set isConnectting, the scan is stopped and IS_LOSS is broadcast if isLoss is still
     * true.
     */
    private void scanDev(String address) {
        if (mBluetoothAdapter != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isConnectting) {
                        mBluetoothAdapter.stopLeScan(leScanCallback);
                        if (isLoss)
                            broadcastUpdate(IS_LOSS);
                    }
                }
            }, 10 * 1000);
            isLoss = true;
            mBluetoothDeviceAddress = address;
            mBluetoothAdapter.startLeScan(leScanCallback);
            state = STATE_SCAN;
        } else {
            initialize();
            try {
                connect(address);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares addresses with String.equals, so the stored address must match the device's address
     * string exactly, including letter case.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            if (device == null)
                return;
            if (device.getAddress().equals(mBluetoothDeviceAddress)) {
                Log.d(TAG, "address=" + mBluetoothDeviceAddress);
                isLoss = false;
                // Stops the scan at the first match and waits 1 second before message 3 opens the
                // GATT connection on the handler thread.
                isConnectting = true;
                mBluetoothAdapter.stopLeScan(leScanCallback);
                Message msg = new Message();
                msg.what = 3;

                Bundle bundle = new Bundle();
                bundle.putInt("rssi", rssi);
                bundle.putString("dev", device.getAddress());
                msg.setData(bundle);

                handler.sendMessageDelayed(msg, 1000);
            }
        }
    };

    public void stopScan() {
        mBluetoothAdapter.stopLeScan(leScanCallback);
    }

    /**
     * Message codes: 1 passes received TX bytes to getType. 2 writes the bytes under SEND, used as
     * a retry path. 3 connects to the scanned device. 4 waits for the adapter to be enabled,
     * checking once a second, then scans for "ADDRESS". Always returns false.
     */
    Handler.Callback callback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "what = " + msg.what);
            switch (msg.what) {
                case 1:
                    byte[] values = msg.getData().getByteArray(BUNDLENAME);
                    getType(values);
                    break;
                case 2:
                    try {
                        writeRXCharacteristic(msg.getData().getByteArray(SEND));
                    } catch (Exception e1) {
                        Log.d(TAG, e1.toString());
                    }
                    break;
                case 3:
                    String addr = msg.getData().getString("dev");

                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(addr);

                    if (device != null) {
                        // Any existing bond is removed before every new connection attempt.
                        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                            removeBond(device);
                        }

                        // autoConnect is false, so this is a single direct connection attempt, not
                        // a background reconnect.
                        mBluetoothGatt = device.connectGatt(MyDfuService.this, false, mGattCallback);

                        Log.d(TAG, "Trying to create a new connection.");

                        state = STATE_CONNECTING;
                        // Clears the flag so an unexpected later disconnect reports "states" as
                        // false.
                        isDestroy = false;
                    }
                    break;
                case 4:
                    String value = msg.getData().getString("ADDRESS");
                    if (mBluetoothAdapter.isEnabled()) {
                        scanDev(value);
                    } else {
                        // Message.obtain(msg) makes a copy because the Looper recycles the
                        // original once this call returns.
                        handler.sendMessageDelayed(Message.obtain(msg), 1000);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result is
     * reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public void disconnect() {
        Log.d(TAG, "disconnect");
        if (mBluetoothAdapter == null)
            initialize();
        if (mBluetoothGatt == null) {
            state = STATE_DISCONNECTED;
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.disconnect();
        state = STATE_DISCONNECTING;
        isDestroy = true;
        long start = System.currentTimeMillis();
        while (true) {
            long now = System.currentTimeMillis();
            if (now - start >= 500)
                break;
        }
        close();
    }

    /**
     * After using a given BLE device, the app must call this method to ensure resources are released
     * properly.
     */
    public void close() {
        if (mBluetoothGatt != null) {
            Log.w(TAG, "mBluetoothGatt closed");
            mBluetoothDeviceAddress = null;
            refreshGatt(mBluetoothGatt);
            mBluetoothGatt.close();
            long start = System.currentTimeMillis();
            while (true) {
                long now = System.currentTimeMillis();
                if (now - start >= 500)
                    break;
            }
            mBluetoothGatt = null;
        }

    }

    /**
     * Enables or disables notification on a give characteristic.
     *
     * @param characteristic Characteristic to act on.
     * @param enabled        If true, enable notification. False otherwise.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.e(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
    }

    /**
     * Returns false without sending a request when there is no connection or the characteristic is
     * not readable. The value arrives through onCharacteristicRead.
     */
    protected final boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        final BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null || characteristic == null)
            return false;

        // Check characteristic property
        final int properties = characteristic.getProperties();
        if ((properties & BluetoothGattCharacteristic.PROPERTY_READ) == 0)
            return false;

        return gatt.readCharacteristic(characteristic);
    }

    /**
     * battery
     *
     * @return the battery level characteristic, or null if it is not available
     */
    public BluetoothGattCharacteristic getBatteryCharacteristic() {
        BluetoothGattService bluetoothGattService = null;
        BluetoothGattCharacteristic readCharacteristic = null;
        if (mBluetoothGatt != null) {
            bluetoothGattService = mBluetoothGatt.getService(BATTERY_SERVICE);
            if (bluetoothGattService != null) {
                readCharacteristic = bluetoothGattService.getCharacteristic(BATTERY_LEVEL_CHARACTERISTIC);
            }
        }
        return readCharacteristic;
    }

    /**
     * Returns the firmware name characteristic from the Device Information service, or null when
     * not connected or when the service or characteristic is missing.
     */
    public BluetoothGattCharacteristic getSoftNameCharacteristic() {
        BluetoothGattService bluetoothGattService = null;
        BluetoothGattCharacteristic readCharacteristic = null;
        if (mBluetoothGatt != null) {
            bluetoothGattService = mBluetoothGatt.getService(DIS_UUID);
            if (bluetoothGattService != null) {
                readCharacteristic = bluetoothGattService.getCharacteristic(BLEDEVFIRMWARE_NAME_UUID);
            }
        }
        return readCharacteristic;
    }

    /**
     * Returns the software revision characteristic from the Device Information service, or null
     * when not connected or when the service or characteristic is missing.
     */
    public BluetoothGattCharacteristic getSoftVesisonCharacteristic() {
        BluetoothGattService bluetoothGattService = null;
        BluetoothGattCharacteristic readCharacteristic = null;
        if (mBluetoothGatt != null) {
            bluetoothGattService = mBluetoothGatt.getService(DIS_UUID);
            if (bluetoothGattService != null) {
                readCharacteristic = bluetoothGattService.getCharacteristic(BLEDEVSOFT_REVISON_UUID);
            }
        }
        return readCharacteristic;
    }

    /**
     * Requests a read of the characteristic through readCharacteristic and makes it the tracked
     * notification characteristic, first switching off notifications on the one tracked before.
     * Returns true whenever a GATT connection exists, whatever the read request does.
     */
    public boolean readDevInfo(BluetoothGattCharacteristic characteristic) {
        Log.e(TAG, "readDevInfo");

        final BluetoothGatt gatt = mBluetoothGatt;
        if (gatt != null) {
            final int charaProp = characteristic.getProperties();
            if ((charaProp | BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                Log.e(TAG, "READ");
                // If there is an active notification on a
                // characteristic, clear
                // it first so it doesn't update the data field on the
                // user interface.
                if (mNotifyCharacteristic != null) {
                    Log.e(TAG, "READ NOTI");
                    setCharacteristicNotification(mNotifyCharacteristic, false);
                    mNotifyCharacteristic = null;
                }
                readCharacteristic(characteristic);
            }
            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                if (mNotifyCharacteristic != null) {
                    setCharacteristicNotification(mNotifyCharacteristic, false);
                    mNotifyCharacteristic = null;
                }
            }

            if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                Log.e(TAG, "SDSD");
                mNotifyCharacteristic = characteristic;
                setCharacteristicNotification(characteristic, true);
            }
            return true;
        }
        return false;
    }

    /**
     * Write to the ble module. Values longer than 20 bytes are sent in chunks of 20 bytes.
     *
     * @param value Value to send.
     * @return Return false if the Rx service or characteristic is missing or a write fails twice.
     */
    public boolean writeRXCharacteristic(byte[] value) throws java.lang.NullPointerException {
        if (mBluetoothGatt == null) {
            return false;
        }
        BluetoothGattService RxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
        if (RxService == null) {
            showMessage("Rx service not found!");
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return false;
        }
        BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(RX_CHAR_UUID);
        if (RxChar == null) {
            showMessage("Rx charateristic not found!");
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return false;
        } else {
            long start;
            // Longer values go through subdata. For example, 45 bytes become chunks of 20, 20 and
            // 5, sent one after another with at least 500 ms before each.
            if (value.length > 20) {
                ArrayList<String> list = subdata(value);
                for (String string : list) {
                    RxChar.setValue(StrBinaryTurn.hex2Bytes1(string));
                    start = System.currentTimeMillis();
                    while (true) {
                        long now = System.currentTimeMillis();
                        if (now - start >= 500)
                            break;
                    }
                    if (mBluetoothGatt != null) {
                        if (!mBluetoothGatt.writeCharacteristic(RxChar)) {
                            // The wait counts from the same start, so the retry comes about 500 ms
                            // after the refused write, 1000 ms after the chunk was set.
                            while (true) {
                                long now = System.currentTimeMillis();
                                if (now - start >= 1000)
                                    break;
                            }
                            if (!mBluetoothGatt.writeCharacteristic(RxChar)) {
                                Log.e(TAG, "发送数据失败");
                                return false;
                            }
                        } else {
                            Log.w(TAG, "已发送数据" + string);
                        }
                    }
                }
            } else {
                RxChar.setValue(value);
                start = System.currentTimeMillis();
                while (true) {
                    long now = System.currentTimeMillis();
                    if (now - start >= 500)
                        break;
                }
                if (mBluetoothGatt != null) {
                    if (!mBluetoothGatt.writeCharacteristic(RxChar)) {
                        while (true) {
                            long now = System.currentTimeMillis();
                            if (now - start >= 1000)
                                break;
                        }
                        if (!mBluetoothGatt.writeCharacteristic(RxChar)) {
                            Log.e(TAG, "发送数据失败");
                            return false;
                        }
                    } else {
                        Log.w(TAG, "已发送数据" + StrBinaryTurn.bytestoHexString(value));
                    }
                }

            }
        }
        return true;
    }

    // Splits the hex string of the value into pieces of 40 hex characters (20 bytes).
    private ArrayList<String> subdata(byte[] value) {
        ArrayList<String> strings = new ArrayList<>();
        String find = StrBinaryTurn.getStringfrombytearr(value);
        while (true) {
            int cut = 0;
            String temp;
            if (find.length() >= 40) {
                temp = find.substring(0, 40);
                cut = 40;
                strings.add(temp);
            } else {
                temp = find.substring(0, find.length());
                strings.add(temp);
                cut = find.length();
            }
            find = find.substring(cut);
            if (find.equals("")) {
                break;
            }
        }
        return strings;
    }

    private void showMessage(String msg) {
        Log.w(TAG, msg);
    }

    /**
     * Starts a new reassembly and drops any partial packet. For example, a header with payload
     * length 12 gives a 20-byte buffer with the 8 header bytes copied and length 8, so 12 more
     * bytes are expected. A short or negative header clears all three fields instead.
     */
    public void setL1packet(L1_header l1_header) {
        byte[] l1 = l1_header.getl1_header();
        int packetLength = l1_header.getLength() + 8;
        if (l1 == null || l1.length < 8 || packetLength < 8) {
            data = null;
            length = 0;
            l1packetLength = 0;
            return;
        }
        l1packetLength = packetLength;
        data = new byte[l1packetLength];
        length = 8;
        System.arraycopy(l1, 0, data, 0, 8);
    }

    /**
     * Appends one fragment. A fragment that arrives with no started packet, or that would go past
     * l1packetLength, discards everything collected. For example, with 20 expected and 8 held,
     * fragments of 10 and 2 complete the packet, but a 13-byte fragment clears it. Only a packet
     * that reaches the exact length is CRC-checked and analyzed.
     */
    public void waitL2packet(byte[] l2) {
        if (data == null || l2 == null || l2.length > l1packetLength - length) {
            data = null;
            length = 0;
            return;
        }
        System.arraycopy(l2, 0, data, length, l2.length);
        length += l2.length;
        if (length == l1packetLength) {
            if (CrcCheck(data))
                Analyze_Data(data);
        }
    }

    /**
     * A value whose first byte is the header marker starts a packet when its ack field is 0. An
     * ack header with a non-zero CRC field instead sends ACTION_GATT_DISCONNECTED. Any other value
     * is treated as a continuation fragment. Always returns false.
     */
    public boolean getType(final byte[] value) {
        if (value == null || value.length == 0) {
            return false;
        }

        // 0xAB marks the start of an L1 header
        if (value[0] == -85) {
            L1_header header = L1_header.setl1_header(value);
            if (header.getAck() == 0) {
                setL1packet(header);
            } else {
                if (header.getCrc16() != 0) {
                    broadcastUpdate(ACTION_GATT_DISCONNECTED);
                }
            }
        } else {
            waitL2packet(value);
        }
        return false;
    }

    /**
     * The header CRC is masked with 0xFFFF so a negative short compares as unsigned; for example,
     * -1 becomes 65535. An ack with the packet's sequence id is written whether or not the CRC
     * matches. The return value tells Analyze_Data's caller whether the L2 payload passed.
     */
    public boolean CrcCheck(byte[] data) {
        Ble_Protocol ble_protocol = new Ble_Protocol();
        bl_crc16 crc16 = new bl_crc16();
        L1_packet packet = L1_packet.setl1packet(data);
        Log.w(TAG, "正在进行数据处理" + packet.toString());
        boolean iscrc16 = crc16.L1_crc_check(packet.getL1_header().getCrc16() & 0xFFFF, packet.getL2_packet().getL2_packet());
        if (!iscrc16) {
            ble_protocol.reset();
            try {
                writeRXCharacteristic(ble_protocol.setAck(packet.getL1_header().getSeq_id()));
            } catch (Exception e1) {
                // If the write throws, the packet held by ble_protocol is queued as message 2, so
                // the handler thread tries once more.
                Message msg = handler.obtainMessage(2);
                Bundle bundle = new Bundle();
                byte[] l1packet = ble_protocol.getL1_packet().getL1packet();
                bundle.putByteArray(SEND, l1packet);

                msg.setData(bundle);
                msg.sendToTarget();
            }
            return false;
        } else {
            try {
                writeRXCharacteristic(ble_protocol.setAck(packet.getL1_header().getSeq_id()));
            } catch (Exception e1) {
                Message msg = handler.obtainMessage(2);
                Bundle bundle = new Bundle();
                byte[] l1packet = ble_protocol.getL1_packet().getL1packet();
                bundle.putByteArray(SEND, l1packet);

                msg.setData(bundle);
                msg.sendToTarget();
            }
        }
        return true;
    }

    /**
     * Only command 0x01 is handled. One broadcast goes out per key of the packet's L2 packet:
     * DFU_FAIL when the key's first byte is non-zero, otherwise DFU_COMPLITE.
     */
    public void Analyze_Data(byte[] data_for_ble) {
        L1_packet packet = L1_packet.setl1packet(data_for_ble);
        Log.e(TAG, StrBinaryTurn.bytestoHexString(data_for_ble));
        switch (packet.getL2_packet().getL2_header().getCmd()) {
            case 0x01:

                // Several keys in one packet produce several broadcasts, possibly a mix of
                // DFU_FAIL and DFU_COMPLITE.
                for (Key key : packet.getL2_packet().keyArray) {
                    if (key.getKey_value()[0] != 0x00) {
                        broadcastUpdate(DFU_FAIL);
                    } else {
                        broadcastUpdate(DFU_COMPLITE);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Works like enableIndications but needs PROPERTY_NOTIFY and writes ENABLE_NOTIFICATION_VALUE.
     * SendDFU uses it on TX so that replies reach onCharacteristicChanged.
     */
    protected final boolean enableNotifications(BluetoothGattCharacteristic characteristic) {
        final BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null || characteristic == null)
            return false;

        // Check characteristic property
        final int properties = characteristic.getProperties();
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0)
            return false;

        gatt.setCharacteristicNotification(characteristic, true);
        final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            return gatt.writeDescriptor(descriptor);
        }
        return false;
    }

    /**
     * Returns null when not connected or when the service is missing. Otherwise it returns
     * whatever the service's lookup gives.
     */
    public BluetoothGattCharacteristic getCharacteristic(UUID service, UUID characteristic) {
        BluetoothGattService RxService;
        if (mBluetoothGatt != null) {
            RxService = mBluetoothGatt.getService(service);
            if (RxService != null) {
                return RxService.getCharacteristic(characteristic);
            }
        }
        return null;
    }

    /**
     * Enables TX notifications first, then sends command 0x01 with seqid one second later on the
     * handler thread. The delay gives the CCCD write time to finish before the command write. If
     * the write returns false or throws, the same packet is queued as message 2 for one more
     * attempt.
     */
    public void SendDFU() {
        BluetoothGattCharacteristic characteristic = getCharacteristic(RX_SERVICE_UUID, TX_CHAR_UUID);
        if (characteristic == null) {
            broadcastUpdate(BLE_FAIL);
        }
        enableNotifications(characteristic);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Ble_Protocol ble_protocol = new Ble_Protocol();
                ble_protocol.reset();
                ble_protocol.setKey((byte) 1, null, 163);
                ble_protocol.setpacket(seqid, (byte) 0x01);

                try {
                    if (!writeRXCharacteristic(ble_protocol.getL1_packet().getL1packet())) {
                        Message msg = handler.obtainMessage(2);
                        Bundle bundle = new Bundle();
                        byte[] l1packet = ble_protocol.getL1_packet().getL1packet();
                        bundle.putByteArray(SEND, l1packet);

                        msg.setData(bundle);
                        msg.sendToTarget();
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    Message msg = handler.obtainMessage(2);
                    Bundle bundle = new Bundle();
                    byte[] l1packet = ble_protocol.getL1_packet().getL1packet();
                    bundle.putByteArray(SEND, l1packet);

                    msg.setData(bundle);
                    msg.sendToTarget();
                }
            }
        }, 1000);
    }
}
