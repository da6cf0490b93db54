/*
 * Base activity for finding and connecting to Bluetooth LE devices. onCreate starts a background
 * HandlerThread, asks for coarse location on API 23+, then gets the adapter and, on API 21+, a
 * BluetoothLeScanner with its callback. scanLeDevice starts or stops scanning with the newer or
 * the legacy API and posts mScanTimeout to stop it later. Found devices go to addDevice, and
 * connectDev stops the scan and, one second later, opens a GATT connection. Empty hooks such as
 * setWave, addDevice, bindfail, getHandlerCallBack and getBluetoothGattCallback are there for
 * subclasses to fill.
 */
package com.lorbelia.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lorbelia.R;
import com.lorbelia.sortlist.AddpetDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BaseScanActivity extends BaseActivity  {

	private static final int FPS = 25;
	private static final int REQUEST_ENABLE_BT = 1;
	private static  final String DEVNAME= "Foliatum";
	// Stops scanning after 10 seconds.
	private static final long SCAN_PERIOD = 10000;
	public BluetoothAdapter mBluetoothAdapter;
	public Handler handler;
	/**
	 * Runnables posted to handler, such as the scan timeout and the connect delay, run on this
	 * thread and not on the UI thread.
	 */
	private HandlerThread handlerThread = new HandlerThread("ScanActivity");
	private boolean mScanning;
	public static final String TAG = "BaseScanActivity";
    public BluetoothGatt mBluetoothGatt;
	private AtomicBoolean isConnect = new AtomicBoolean(false);
	private BluetoothLeScanner scanner = null;
	private MyScanCallBack myScanCallBack = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handlerThread.start();
		// getHandlerCallBack returns null by default, so the Handler then has no extra callback.
		handler = new Handler(handlerThread.getLooper(),getHandlerCallBack());
		// On API 23+ without location permission, init_ble and scanner setup wait for the grant,
		// which runs them and then android_23_init.
		if (Build.VERSION.SDK_INT >= 23) {
			if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("This app needs location access");
				builder.setMessage("Please grant location access so this app can detect beacons.");
				builder.setPositiveButton(android.R.string.ok, null);
				builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
								PERMISSION_REQUEST_COARSE_LOCATION);
					}

				});
				builder.show();
			} else {
				init_ble();
				// scanner is set only when an adapter exists; below API 21 it stays null and the
				// legacy scan methods are used.
				if (Build.VERSION.SDK_INT >= 21 && mBluetoothAdapter != null) {
					scanner = mBluetoothAdapter.getBluetoothLeScanner();
					myScanCallBack = new MyScanCallBack();
				}
				android_23_init();
			}
		} else {
			init_ble();
			if (Build.VERSION.SDK_INT >= 21 && mBluetoothAdapter != null) {
				scanner = mBluetoothAdapter.getBluetoothLeScanner();
				myScanCallBack = new MyScanCallBack();
			}
		}

	}
	/**
	 * Same value as REQUEST_ENABLE_BT, but permission results and activity results reach separate
	 * callbacks, so the two do not collide.
	 */
	private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_REQUEST_COARSE_LOCATION: {
				// On denial only a notice is shown and the adapter stays null; a later
				// scanLeDevice call runs init_ble itself.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					init_ble();
					if (Build.VERSION.SDK_INT >= 21 && mBluetoothAdapter != null) {
						scanner = mBluetoothAdapter.getBluetoothLeScanner();
						myScanCallBack = new MyScanCallBack();
					}
					android_23_init();
				} else {
					final AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Functionality limited");
					builder.setMessage("Since location access has not been granted, this app will not be able to discover beacons when in the background.");
					builder.setPositiveButton(android.R.string.ok, null);
					builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
						}

					});
					builder.show();
				}
				return;
			}
		}
	}

	@TargetApi(21)
    private class MyScanCallBack extends ScanCallback{
		@Override
		public void onScanFailed(int errorCode) {
			Log.e(TAG,""+errorCode);
		}

		@Override
		public void onBatchScanResults(List<ScanResult> results) {
			// Batch results are only logged and never reach addDevice.
			for(ScanResult result : results){
				Log.e(TAG,result.getDevice()+ "  " +result.getRssi());
			}
		}

		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			Log.e(TAG,"callbacktype = "+ callbackType +"   "
					+result.getDevice().getName() + result.getDevice().getAddress()+ "  " + result.getRssi());
			addDevice(result.getDevice(),result.getRssi());
		}
	}

	public void android_23_init(){

	}

	public Handler.Callback getHandlerCallBack(){
		return null;
	}

	/**
	 * finish() does not return from this method, so the adapter lookup still runs after the BLE
	 * feature check fails.
	 */
	public void init_ble(){
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
			finish();
		}

		// Initializes Bluetooth adapter.
		final BluetoothManager bluetoothManager =
				(BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		// Checks if Bluetooth is supported on the device.
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	/**
	 * The legacy callback posts each device to the UI thread before calling addDevice.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback =
			new BluetoothAdapter.LeScanCallback() {

				@Override
				public void onLeScan(final BluetoothDevice device, final int rssi,
									 byte[] scanRecord) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							addDevice(device, rssi);
						}
					});
				}
			};


	/**
	 * Runs on the handler thread when the scan period ends; it reports the stopped state and stops
	 * the scan with the same API that started it.
	 */
	Runnable mScanTimeout = new Runnable() {
		@Override
		public void run() {
			mScanning = false;
			setWave(mScanning);
			// Stop the scan with the same API that started it
			if (Build.VERSION.SDK_INT >= 21 && scanner != null) {
				scanner.stopScan(myScanCallBack);
			} else {
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			}
		}
	};

	/**
	 * 此方法用来给扫描个状态设置样式
	 * @param isscan True为正在扫描，false为停止扫描
	 */
	public void setWave(boolean isscan){
	}

	/**
	 * Starts or stops a scan. With no adapter yet, init_ble runs and the call is retried if it finds one.
	 */
	public void scanLeDevice(final boolean enable) {
		// Stopping does not remove a pending mScanTimeout, so that runnable still calls
		// setWave(false) and stops the scan again later.
		if(mBluetoothAdapter != null){
			if (Build.VERSION.SDK_INT >= 21){
				// The API 21+ timeout is SCAN_PERIOD*2, that is 20000 ms, while the legacy branch
				// below waits 10000 ms.
				if (enable) {
					// Stops scanning after a pre-defined scan period.
					handler.postDelayed(mScanTimeout, SCAN_PERIOD*2);

					mScanning = true;
					setWave(mScanning);
					scanner.startScan(myScanCallBack);

				} else {
					mScanning = false;
					setWave(mScanning);
					scanner.stopScan(myScanCallBack);

				}
			} else {
				if (enable) {
					// Stops scanning after a pre-defined scan period.
					handler.postDelayed(mScanTimeout, SCAN_PERIOD);

					mScanning = true;
					setWave(mScanning);
					mBluetoothAdapter.startLeScan(mLeScanCallback);

				} else {
					mScanning = false;
					setWave(mScanning);
					mBluetoothAdapter.stopLeScan(mLeScanCallback);

				}
			}

		} else {
			// Retries only if init_ble found an adapter, so the recursion goes at most one level
			// deep.
			init_ble();
			if (mBluetoothAdapter != null) {
				scanLeDevice(enable);
			}
		}

	}
	/**
	 * 此方法用来添加搜索后的蓝牙设备到屏幕上
	 */
	public void addDevice(BluetoothDevice device, int rssi) {

	}
	protected void onResume() {
		super.onResume();

	}
	public boolean isOpenBluetooth(AddpetDialog.IsClicked isClicked, boolean state){
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case (REQUEST_ENABLE_BT): {
				// A refused Bluetooth enable request closes the activity.
				if (resultCode == Activity.RESULT_OK) {
					Toast.makeText(this, "Bluetooth has turned on ", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "Problem in BT Turning ON ", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			break;

			default:
				break;
		}
	}

	protected void onPause() {
		super.onPause();
	}

	public void setScanState(boolean state){
		scanLeDevice(state);
	}

	/**
	 * With an adapter and a non-empty address, this stops scanning and waits 1000 ms on the
	 * handler thread, then connects on the UI thread with autoConnect false. A null adapter, an
	 * empty address or a null BluetoothGatt leads to bindfail.
	 */
	public void connectDev(final Context context, final String addr) {
		if (mBluetoothAdapter != null && !TextUtils.isEmpty(addr)) {
			/*通过指定的地址来获取蓝牙设备*/
			scanLeDevice(false);

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(addr);

							// The callback comes from getBluetoothGattCallback, which returns null
							// unless a subclass supplies one.
							mBluetoothGatt = device.connectGatt(context, false, getBluetoothGattCallback());
							if(mBluetoothGatt == null){
								bindfail();
							}else {
								Log.e(TAG, "connecting" + mBluetoothGatt);
							}
						}
					});

				}
			},1000);
		} else {
			bindfail();
		}
	}

	public BluetoothGattCallback getBluetoothGattCallback(){
		return null;
	}

	public void bindfail(){

	}

}
