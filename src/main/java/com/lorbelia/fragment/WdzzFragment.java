/*
 * Shows one day's activity, sleep and consumption summaries for the pet in shownPetId, and drives
 * syncing with that pet's Bluetooth device through a bound UartService. onCreateView wires the
 * views, binds the service and registers a local broadcast receiver. A sync tap posts NOTSERVICE
 * to a handler on the "login" background thread, whose callback moves the connection on according
 * to the service state, and a NOTCONNECT sent ten seconds later checks the outcome. Service
 * broadcasts update the status text, close the progress dialog and may restart the anti-loss scan,
 * while date taps are debounced by a Timer before the summaries reload. mService, petDevAddress,
 * isChanged and myDiaLog are shared by the UI, handler and timer threads.
 */
package com.lorbelia.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.lorbelia.R;
import com.lorbelia.SetProGress;
import com.lorbelia.activity.ActActvity;
import com.lorbelia.activity.ConsumeActivity;
import com.lorbelia.activity.MainsetActivity;
import com.lorbelia.activity.PetMoreActivity;
import com.lorbelia.activity.ScanActivity;
import com.lorbelia.activity.SleepActivity;
import com.lorbelia.activity.UartService;
import com.lorbelia.app.App;
import com.lorbelia.databean.DataBaseManager;
import com.lorbelia.databean.ObjectPetInfo;
import com.lorbelia.service.MyLossService;
import com.lorbelia.showToast;
import com.lorbelia.sortlist.AddpetDialog;
import com.lorbelia.sortlist.Dialog_Loss;
import com.lorbelia.sortlist.MyDiaLog;
import com.lorbelia.tools.ActivityPandectUI;
import com.lorbelia.tools.ConsumePandectUI;
import com.lorbelia.tools.SleepPandectUI;
import com.lorbelia.tools.Utils.AccordingDateGetData;
import com.lorbelia.tools.Utils.DateUtils;
import com.lorbelia.tools.Utils.HttpUtils;
import com.lorbelia.tools.Utils.SpUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses supply Switch and setImageView; as SetProGress, this fragment receives sync progress
 * from the service once the sync button has registered it.
 */
public abstract class WdzzFragment extends BaseFragment implements
		View.OnClickListener, SetProGress
{
	/**
	 * Null until onServiceConnected runs, and set back to null by onServiceDisconnected and
	 * onDestroy, so most paths test it before use.
	 */
	public UartService mService = null;
	/**
	 * One progress dialog shared by every path: a sync tap replaces it, a date change creates it
	 * only if absent, and many callbacks dismiss it.
	 */
	private MyDiaLog myDiaLog;// 对话框
	/**
	 * Filled as a side effect of isBlueTooth from the pet's database record; it stays null or
	 * empty while the pet has no device.
	 */
	public String petDevAddress;
	public String date;// 日期
	public DataBaseManager dataBaseManager;
	public static final String PETID = "petID";
	public int shownPetId;// 宠物ID
	private LinearLayout lineNext;// 下一天
	private LinearLayout linePre;// 上一天
	public TextView textDate;
	public ImageView switchImage;
	public ImageView imgMoreActivity;// 更多活动
	private ImageView imgTongBu;// 同步
	public ImageView imgAddPetOne;// 添加宠物
	private Button btnBind;// 连接设备
	private ActivityPandectUI actPandect;// 活动
	private ConsumePandectUI consumePandectUI;// 消耗
	private SleepPandectUI sleepPandect;// 睡眠
	public boolean isStop = false;
	public Gson gson;
	public App app;
	public HttpUtils mHttp;
	/**
	 * These values are both Message.what codes for mLogincallback and results of connectDev;
	 * CONNECTSUCCESS is only ever returned, never sent as a message.
	 */
	public static final int NOTSERVICE = 0x1;// 服务未启动
	public static final int NOTCONNECT = 0x2;// 设备未连接
	public static final int CONNECTSUCCESS = 0x4;// 连接成功
	/**
	 * Started once in onCreateView; its looper runs mLogincallback and every runnable posted to
	 * handler, so the Thread.sleep calls below block this thread and not the UI.
	 */
	HandlerThread handlerThread = new HandlerThread("login");
	Handler handler;
	/**
	 * Set when the service reports STATE_CHANGEDDEV and cleared after connect() accepts an address
	 * or when checkBind reports it; while set, the devChanged text is shown instead of the timeout
	 * text.
	 */
	private boolean isChanged = false;// 检测设备是否被更改绑定状态

	/**
	 * Given to the service on a sync tap; the service may call it from its own threads, so each
	 * message is moved to the UI thread and closes the dialog, and ShowDialogReceive reloads the
	 * summaries.
	 */
	public showToast toast = new showToast()
	{
		@Override
		public void ShowToastFromServer(final String s)
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					showText(s);
					if (myDiaLog != null)
					{
						myDiaLog.dismiss();
					}
				}
			});
		}

		@Override
		public void ShowDialogReceive()
		{
			startMyAnimation();
		}

		@Override
		public void ShowToastFromServer(final int int1)
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					showText(int1);
					if (myDiaLog != null)
					{
						myDiaLog.dismiss();
					}
				}
			});
		};
	};

	/**
	 * Runs on the "login" thread. Without a service or a device address it closes the dialog, lets
	 * isBlueTooth reload petDevAddress from the database for the next tap, and stops.
	 */
	Handler.Callback mLogincallback = new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			if (mService == null || petDevAddress == null)
			{
				if (myDiaLog != null)
				{
					myDiaLog.dismiss();
				}
				isBlueTooth(shownPetId);
				return false;
			}
			switch (msg.what)
			{
				case NOTSERVICE:// 服务未启动
					// The action depends on the service's connection state for this address; the
					// checks against STATE_CONNECTED treat lower state values as less connected.
					switch (mService.getState(petDevAddress))
					{
						case UartService.STATE_DISCONNECTING:
						case UartService.STATE_DISCONNECTED:
							// The state is read again after the one-second pause because it may
							// have moved on meanwhile; connecting happens only if it is still
							// below STATE_CONNECTED.
							try
							{
								Thread.sleep(1000);
								if (!TextUtils.isEmpty(petDevAddress)
										&& mService.getState(petDevAddress) < UartService.STATE_CONNECTED)
								{
									connectDev(petDevAddress);
								}

							} catch (InterruptedException e)
							{
								e.printStackTrace();
							}

							break;
						case UartService.STATE_CONNECTING:
							if (!TextUtils.isEmpty(petDevAddress)
									&& mService.getState(petDevAddress) < UartService.STATE_CONNECTED)
							{
								connectDev(petDevAddress);
							}
							break;
						// Reading the battery characteristic is the first link of the device-info
						// chain that startTongbu continues (battery, name, version, login).
						case UartService.STATE_CONNECTED:
							if (!TextUtils.isEmpty(petDevAddress))
							{
								BluetoothGattCharacteristic characteristic = mService
										.getBatteryCharacteristic();
								if (characteristic != null)
								{
									mService.readDevInfo(characteristic);
								} else
								{
									showError();
								}

							} else
							{
								showText(R.string.petWithoutDevText);
							}
							break;

						// Stops the anti-loss scan before sending the sync command; the finally
						// block refreshes today's summaries even if the pause is interrupted.
						case UartService.STATE_SENDTONGBU:
							broadcastUpdate("com.linksprite.lorbelia.STOP_SCAN");
							mService.sendTongbu(true);
							try
							{
								Thread.sleep(1000);
							} catch (InterruptedException e)
							{
								e.printStackTrace();
							} finally
							{
								startMyAnimation1();
							}
							break;
						// The service is disconnected and given the address again; the NOTCONNECT
						// check ten seconds later then sees STATE_CHANGEDDEV and reconnects
						// through checkBind.
						case UartService.STATE_CHANGEDDEV:// 设备被修改
							isChanged = true;// 设备被修改
							showText(R.string.devChanging);
							mService.disconnect();
							mService.setPetAddress(petDevAddress);
							break;
						default:
							break;
					}
					break;

				case NOTCONNECT:// 服务启动，未连接
					checkBind();
					break;
			}
			return false;
		}
	};
	List<Object> list = null;
	private AccordingDateGetData mAccordingDateGetData;
	private int sportAllTime;
	private int sleepAllTime;
	private View view;
	public ScrollView viewLayout;
	public RelativeLayout bindLayout;
	private TextView tv_status;
	Timer timer;
	TimerTask task;
	/**
	 * Posted 20 seconds after connect() accepts an address and removed when services are
	 * discovered; if it runs, showError disconnects and shows the error dialog.
	 */
	private Runnable timeoutForConnect = new Runnable()
	{

		@Override
		public void run()
		{
			showError();
		}
	};
	private String usrid;
	public boolean isClick = false;

	/**
	 * Runs from the NOTCONNECT message ten seconds after a sync tap. With no address it only
	 * closes the dialog; at or below STATE_DISCONNECTED the attempt is treated as failed, the
	 * device is disconnected only while a dialog exists, and on STATE_CHANGEDDEV a new connect
	 * starts. Any other state leaves the dialog open for the running sync.
	 */
	public void checkBind()
	{
		if (TextUtils.isEmpty(this.petDevAddress))
		{
			if (myDiaLog != null)
			{
				myDiaLog.dismiss();
			}
		} else
		{
			int type = this.mService.getState(petDevAddress);
			if (type <= UartService.STATE_DISCONNECTED)
			{
				if (this.isChanged)
				{
					this.isChanged = false;
					this.showText(R.string.devChanged);
				} else
				{
					this.showText(R.string.timeout);
				}
				if (myDiaLog != null)
				{
					this.mService.disconnect();
					myDiaLog.dismiss();
				}
			} else if (type == UartService.STATE_CHANGEDDEV)
			{
				isChanged = true;
				connectDev(petDevAddress);
				if (myDiaLog != null)
				{
					myDiaLog.dismiss();
				}

			}
		}
	}

	@Override
	@Nullable
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.wdzz_fragment, container, false);
		// A Thread can be started only once, so a view created again (the fragment back from the
		// back stack) keeps the thread of the first one.
		if (handlerThread.getState() == Thread.State.NEW)
			handlerThread.start();// 启动一个线程
		// A new Handler is made for each created view, but all of them share the one looper of
		// handlerThread.
		handler = new Handler(handlerThread.getLooper(), mLogincallback);
		lineNext = (LinearLayout) view.findViewById(R.id.lineNext);
		lineNext.setOnClickListener(this);
		linePre = (LinearLayout) view.findViewById(R.id.linePre);
		linePre.setOnClickListener(this);
		mAccordingDateGetData = new AccordingDateGetData(getActivity());
		imgAddPetOne = (ImageView) view.findViewById(R.id.imgAddPetOne);// 添加宠物
		imgAddPetOne.setOnClickListener(this);
		switchImage = (ImageView) view.findViewById(R.id.Switch);
		switchImage.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Switch(v);
			}
		});
		imgMoreActivity = (ImageView) view.findViewById(R.id.imgMoreActivity);// 更多
		imgMoreActivity.setOnClickListener(this);
		btnBind = (Button) view.findViewById(R.id.btnBind);// 连接
		btnBind.setOnClickListener(this);
		imgTongBu = (ImageView) view.findViewById(R.id.imgTongBu);
		imgTongBu.setOnClickListener(this);
		tv_status = (TextView) view.findViewById(R.id.tv_Status);
		bindLayout = (RelativeLayout) view.findViewById(R.id.bindLayout);
		viewLayout = (ScrollView) view.findViewById(R.id.viewLayout);
		actPandect = (ActivityPandectUI) view.findViewById(R.id.actPandectUI);
		actPandect.setOnClickListener(this);
		sleepPandect = (SleepPandectUI) view
				.findViewById(R.id.sleepPandectUI);
		sleepPandect.setOnClickListener(this);

		// W and H are static, so every instance shares the last screen size measured here.
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		W = mDisplayMetrics.widthPixels;
		H = mDisplayMetrics.heightPixels;
		consumePandectUI = (ConsumePandectUI) view.findViewById(R.id.consumePandectUI);
		consumePandectUI.setOnClickListener(this);
		gson = new Gson();
		app = (App) getActivity().getApplication();
		mHttp = HttpUtils.getHttpUtils(getActivity(), app)
				.setContext(getActivity());
		date = DateUtils.getCurrentDate();
		textDate = (TextView) view.findViewById(R.id.textDate);
		textDate.setText(date);
		// Today is the newest day that can be shown, and date was just set to today, so the
		// next-day control starts disabled.
		if (DateUtils.getCurrentDate().equals(date))
		{
			lineNext.setEnabled(false);
		}
		// The user ID keys the anti-loss preference "isAntiloss" + usrid read by the receiver
		// below.
		usrid = SpUtils.getString(getActivity(), "userid");
		// Binding completes asynchronously, so mService is still null when this method returns;
		// the tap handlers must cope with that.
		service_init();
		return view;
	}

	/**
	 * Cancels any pending reload first, so quick date taps trigger only the last one, 600 ms after
	 * it. The task runs on the Timer thread, so the dialog work is moved to the UI thread, unless
	 * the page has been left meanwhile.
	 */
	public void DateChangerstartTimer()
	{

		if (task != null && timer != null)
		{
			task.cancel();
			timer.cancel();
			timer = null;
			task = null;
		}

		timer = new Timer();
		task = new TimerTask()
		{
			@Override
			public void run()
			{
				Activity activity = getActivity();
				if (activity == null)
					return;
				activity.runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						// The summaries live in viewLayout; while bindLayout is shown instead, a
						// date change loads nothing.
						if (viewLayout.getVisibility() == View.VISIBLE)
						{
							if (myDiaLog == null)
							{
								myDiaLog = new MyDiaLog(getActivity(), null,
										true);
							}
							myDiaLog.show();// 显示
							myDiaLog.setTextView();
							startMyAnimation();
						}
					}
				});
			}
		};
		timer.schedule(task, 600);
	}

	/**
	 * Same 600 ms debounce as DateChangerstartTimer, but without the dialog: startMyAnimation is
	 * called straight on the Timer thread, so its AccordingDateGetData queries start there.
	 */
	public void DateChangerstartTimer2()
	{
		if (task != null && timer != null)
		{
			task.cancel();
			timer.cancel();
			timer = null;
			task = null;
		}

		timer = new Timer();
		task = new TimerTask()
		{
			@Override
			public void run()
			{
				// Nothing to reload once the page has been left.
				if (getActivity() != null && viewLayout.getVisibility() == View.VISIBLE)
				{
					startMyAnimation();
				}
			}
		};
		timer.schedule(task, 600);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// When date already equals DateUtils.getBefferSevenDayDate() it does not move and the
			// control is disabled; otherwise it steps back one day, so the control turns off only
			// on the tap made at that limit.
			case R.id.linePre:// 上一天
				if (!DateUtils.getBefferSevenDayDate().equals(date))
				{
					date = DateUtils.getBefferDayDate(date);
					linePre.setEnabled(true);
				} else
				{
					linePre.setEnabled(false);
				}
				lineNext.setEnabled(true);
				textDate.setText(date);
				DateChangerstartTimer();
				break;
			case R.id.imgAddPetOne:// 添加宠物
				CreateAddPetDialog();
				break;
			case R.id.imgMoreActivity:// 更多活动
				Intent intentMoreActivity = new Intent();
				// The totals come from the summary views as loaded for the shown date and are
				// passed on with that date, which falls back to today if empty.
				sleepAllTime = 0;
				sportAllTime = 0;
				sleepAllTime = sleepPandect.getSleepAllTime();
				sportAllTime = actPandect.getSportAllTime();
				intentMoreActivity.putExtra("sportAllTime", sportAllTime);
				intentMoreActivity.putExtra("sleepAllTime", sleepAllTime);
				if (TextUtils.isEmpty(date))
				{
					date = DateUtils.getCurrentDate();
				}
				intentMoreActivity.putExtra("date", date);
				intentMoreActivity.setClass(getActivity(),
						PetMoreActivity.class);
				startActivity(intentMoreActivity);
				break;
			// Steps forward one day until today; the second check disables the control as soon as
			// today is reached, e.g. showing yesterday, one tap shows today and turns the control
			// off at once.
			case R.id.lineNext:// 下一天
				if (!DateUtils.getCurrentDate().equals(date))
				{
					date = DateUtils.getNextDayDate(date);
					lineNext.setEnabled(true);
				} else
				{
					lineNext.setEnabled(false);
				}
				if (DateUtils.getCurrentDate().equals(date))
					lineNext.setEnabled(false);
				linePre.setEnabled(true);
				textDate.setText(date);
				DateChangerstartTimer();
				break;
			case R.id.btnBind:
				// A pet that exists but has no device address opens the scan screen with its ID as
				// a string; a pet with a device, or ID -1, gets the add-pet dialog, which shows
				// only while isClick is true.
				if (shownPetId != -1 && !isBlueTooth(shownPetId))
				{
					Intent intentAddPet = new Intent(getActivity(),
							ScanActivity.class);
					intentAddPet.putExtra(PETID, "" + shownPetId);
					startActivity(intentAddPet);
				} else
				{
					CreateAddPetDialog();
				}
				break;
			case R.id.actPandectUI:
				Intent actActivity = new Intent(getActivity(),
						ActActvity.class);
				actActivity.putExtra("date", date);
				actActivity.putExtra("petid", "" + shownPetId);
				actActivity.putExtra("sportTime", actPandect.getAllActiviTime());
				startActivity(actActivity);
				break;
			case R.id.sleepPandectUI:
				Intent sleepActivity = new Intent(getActivity(),
						SleepActivity.class);
				sleepActivity.putExtra("date", date);
				sleepActivity.putExtra("petid", "" + shownPetId);
				startActivity(sleepActivity);
				break;
			case R.id.consumePandectUI:
				Intent consumeActivity = new Intent(getActivity(),
						ConsumeActivity.class);
				consumeActivity.putExtra("date", date);
				consumeActivity.putExtra("petid", "" + shownPetId);
				startActivity(consumeActivity);
				break;
			case R.id.imgTongBu:
				myDiaLog = new MyDiaLog(getActivity(), getActivity()
						.getResources().getString(R.string.bind_wait), false);
				myDiaLog.show();
				if (mService != null)
				{
					// The toast and progress callbacks are set before NOTSERVICE is sent so that
					// messages from this sync reach this fragment.
					mService.setTost(toast);// 数据同步进度弹窗
					mService.setMyProgress(this);
					handler.obtainMessage(NOTSERVICE).sendToTarget();
				} else
				{
					if (myDiaLog != null)
					{
						myDiaLog.dismiss();
					}
				}
				// The follow-up is posted even when there is no service; it sends NOTCONNECT only
				// if a service and an address exist ten seconds later.
				handler.postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						if (mService != null && petDevAddress != null)
						{
							handler.obtainMessage(NOTCONNECT).sendToTarget();
						}
					}
				}, 10000);
				break;

		}

	}

	/**
	 * Moves the device-info chain on by one step per call, chosen by the current state: connected
	 * reads the battery, READBATTER reads the name, NAME reads the version, REVISON sends login,
	 * and SENDTONGBU sends the sync. A state not listed closes the dialog, and with no service the
	 * binding is started again.
	 */
	private void startTongbu()
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mService != null)
				{
					final int state = mService.getState(petDevAddress);
					switch (state)
					{
						case UartService.STATE_CONNECTED:
							BluetoothGattCharacteristic characteristic = mService.getBatteryCharacteristic();
							if (characteristic != null)
							{
								mService.readDevInfo(characteristic);
							}
							break;
						case UartService.STATE_READBATTER:
							// 获取设备名称
							if (mService.getSoftNameCharacteristic() != null)
							{
								mService.readDevInfo(mService
										.getSoftNameCharacteristic());
							}
							break;
						case UartService.STATE_READBLEDEVSOFT_REVISON:
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									mService.sendLogin();
								}
							});

							break;
						case UartService.STATE_READBLEDEVSOFT_NAME:

							if (mService.getSoftVesisonCharacteristic() != null)
							{
								mService.readDevInfo(mService
										.getSoftVesisonCharacteristic());
							}
							break;
						case UartService.STATE_CHANGEDDEV:
							handler.obtainMessage(NOTSERVICE).sendToTarget();
							break;
						case UartService.STATE_SENDTONGBU:
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									mService.sendTongbu(true);
								}
							});
							break;
						default:
							if (myDiaLog != null)
							{
								myDiaLog.dismiss();
							}
							break;
					}
				} else
				{
					service_init();
				}
			}
		});
	}

	/**
	 * Runs on the "login" handler thread and blocks it while waiting. The lock on the fragment
	 * keeps two connect attempts from overlapping. The result is NOTSERVICE when there is no
	 * service, CONNECTSUCCESS when connect() accepts the address, and NOTCONNECT on refusal or on
	 * any exception.
	 */
	private int connectDev(String petDevAddress)
	{
		int type = NOTSERVICE;
		synchronized (this)
		{
			try
			{
				if (mService != null)
				{
					// While the anti-loss service runs, it is told to stop scanning and given two
					// seconds before this connect.
					if (MainsetActivity.isLossServiceRunning(getActivity()))
					{
						broadcastUpdate("com.linksprite.lorbelia.STOP_SCAN");
						Thread.sleep(2000);
						if (mService.connect(petDevAddress))
						{
							type = CONNECTSUCCESS;
							// Guards against a connect that never reaches service discovery; the
							// receiver removes it on ACTION_GATT_SERVICES_DISCOVERED.
							handler.postDelayed(timeoutForConnect, 20000);
							isChanged = false;
						} else
						{
							type = NOTCONNECT;
						}
					} else
					{
						if (mService.connect(petDevAddress))
						{
							type = CONNECTSUCCESS;
							handler.postDelayed(timeoutForConnect, 20000);
							isChanged = false;
						} else
						{
							type = NOTCONNECT;
							// Only this branch, without the anti-loss service, shows the error
							// dialog when connect() refuses the address.
							showError();
						}
					}

				}
			} catch (Exception e)
			{
				type = NOTCONNECT;
			}
		}
		return type;
	}

	/**
	 * Callable from the login thread or the timeout runnable; the work runs on the UI thread,
	 * disconnects the device, closes the dialog and shows an error alert.
	 */
	private void showError()
	{
		getActivity().runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				mService.disconnect();
				if (myDiaLog != null)
				{
					myDiaLog.dismiss();
				}
				SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(),
						SweetAlertDialog.ERROR_TYPE);
				pDialog.setTitleText(getActivity().getResources().getString(
						R.string.error_ble));
				pDialog.show();
			}
		});
	}

	/**
	 * Sent through LocalBroadcastManager, so only receivers inside this app process get it.
	 */
	private void broadcastUpdate(final String action)
	{
		final Intent intent = new Intent();
		intent.setAction(action);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	/**
	 * First stores true in preferences under the device address, the flag that the disconnect
	 * branch and onDestroy set back to false, then sends the broadcast.
	 */
	private void broadcastUpdate(final String action, String address)
	{
		SpUtils.setData(getActivity(), address, true);
		final Intent intent = new Intent();
		intent.setAction(action);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	// 创建一个添加宠物的Dialog
	public void CreateAddPetDialog()
	{
		if(isClick){
			new AddpetDialog(getActivity()).show();
		}
	}

	/**
	 * 判断当前宠物id是否有设备地址
	 */
	public boolean isBlueTooth(int petid)
	{
		// Returns true only for a stored pet with a non-empty device address; any exception
		// returns false, keeping whatever petDevAddress held by then.
		boolean type = false;
		try
		{
			ObjectPetInfo node = (ObjectPetInfo) DataBaseManager.getInstance(getActivity())
					.getObjectNode("PetID", petid + "");
			if (node != null)
			{
				petDevAddress = node.getPetDevAddress();
				if (!TextUtils.isEmpty(petDevAddress))
				{
					type = true;
				}
			}
		} catch (Exception e)
		{
		}
		return type;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	public void startInitService()
	{
		isStop = false;
		init_service();// 启动蓝牙服务
	}

	/**
	 * With no service yet, the binding is tried once more after ten seconds if still absent; with
	 * a service and a pet ID other than 0, the device-info chain moves on one step.
	 */
	public void init_service()
	{
		if (mService == null)
		{
			handler.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					if (mService == null)
					{
						service_init();
					}
				}
			}, 10000);
		} else
		{
			if (shownPetId != 0)
			{
				startTongbu();
			}
		}
	}

	public void startMyAnimation()
	{
		// shownPetId + "" is never empty, so the three queries always run.
		if (!TextUtils.isEmpty(shownPetId + ""))
		{
			mAccordingDateGetData.setDate(date)
					.getCalory(shownPetId + "", consumePandectUI)//获取消耗信息
					.getSleepDate(shownPetId + "", sleepPandect)//获取睡眠信息
					.getSportDate(shownPetId + "", actPandect);//获取活动信息
		}
		// The dialog is closed by an executor task that hops back to the UI thread, so this method
		// can be called from the timer, handler or UI thread.
		app.mExecutorService.execute(new Runnable()
		{
			@Override
			public void run()
			{
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (myDiaLog != null)
							myDiaLog.dismiss();
						if (timer == null)
						{
							timer = new Timer();
						}
						TimerTask task = new TimerTask()
						{
							@Override
							public void run()
							{

							}
						};
						timer.schedule(task, 2000);
					}
				});
			}
		});
	}

	/**
	 * Runs only while today is shown, since a sync brings current data; on any other date it does
	 * nothing, and the dialog stays open.
	 */
	public void startMyAnimation1()
	{
		if (DateUtils.getCurrentDate().equals(date))
		{
			if (!TextUtils.isEmpty(shownPetId + ""))
			{
				mAccordingDateGetData.setDate(DateUtils.getCurrentDate())
						.getCalory(shownPetId + "", consumePandectUI)
						.getSleepDate(shownPetId + "", sleepPandect)
						.getSportDate(shownPetId + "", actPandect);
			}
			app.mExecutorService.execute(new Runnable()
			{
				@Override
				public void run()
				{
					getActivity().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (myDiaLog != null)
								myDiaLog.dismiss();
						}
					});
				}
			});
		}
	}

	/**
	 * Called by the click listener of switchImage with the tapped view.
	 */
	abstract protected void Switch(View view);

		/**
		 * The cast to LocalBinder means the service runs in this process; initialize() is called
		 * before any other use. When the service goes away, mService is cleared and the link
		 * failure is shown.
		 */
		private ServiceConnection mServiceConnection = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName className,
					IBinder rawBinder)
			{
				mService = ((UartService.LocalBinder) rawBinder).getService();
				mService.initialize();
			}

			public void onServiceDisconnected(ComponentName classname)
			{
				mService = null;
				fail_bind(getActivity().getResources().getString(
						R.string.linkFail));
			}
		};

		/**
		 * Each call binds again and registers the receiver for the actions of
		 * makeGattUpdateIntentFilter; it runs from onCreateView, startTongbu and the retry in
		 * init_service.
		 */
		private void service_init()
		{
			Intent bindIntent = new Intent(getActivity(), UartService.class);
			getActivity().bindService(bindIntent, mServiceConnection,
							Context.BIND_AUTO_CREATE);
			LocalBroadcastManager.getInstance(getActivity())
					.registerReceiver(UARTStatusChangeReceiver,
							makeGattUpdateIntentFilter());
		}

		/**
		 * LocalBroadcastManager delivers on the main thread. Each action is tested by its own if,
		 * so every matching branch runs.
		 */
		private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver()
		{
			public void onReceive(Context context, Intent intent)
			{
				String action = intent.getAction();
				if (action.equals("com.linksprite.lorbelia.ACTION_GATT_CONNECTED"))
				{
					imgTongBu.setEnabled(true);
				}

				if (action.equals("com.linksprite.lorbelia.ACTION_GATT_DISCONNECTED"))
				{
					/* 表示连接 已经断开*/
					final boolean isdisconnect = intent
							.getBooleanExtra("states", false);
					if (myDiaLog != null)
					{
						myDiaLog.dismiss();
					}
					if (isChanged)
					{
						showText(R.string.devChanged);
					}
					tv_status.setText(R.string.disconnected);
					if (mService != null)
					{
						mService.removeHandler();
					}
					// Drops every pending message and runnable on the login handler, including the
					// ten-second NOTCONNECT check and the connect timeout.
					handler.removeCallbacksAndMessages(null);
					if (!isdisconnect)
					{
						boolean is = SpUtils.getBoolean(getActivity(),
								"isAntiloss" + usrid);// 获取是否开启防丢
						if (is)
						{
							SpUtils.setData(getActivity(), petDevAddress, false);
							LocalBroadcastManager.getInstance(getActivity())
									.sendBroadcast(
											new Intent("com.linksprite.lorbelia.START_SCAN"));
						}
					}
				}

				if (action.equals("com.linksprite.lorbelia.ACTION_GATT_SERVICES_DISCOVERED"))
				{
					// Discovery ends the connect phase, so the 20-second timeout is removed before
					// notifications are enabled.
					handler.removeCallbacks(timeoutForConnect);
					if (mService != null)
					{
						mService.enableAllNotification();
					}
				}

				if (action.equals("com.linksprite.lorbelia.DEVICE_DOES_NOT_SUPPORT_UART"))
				{
					getActivity().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							imgTongBu.setEnabled(true);
							imgTongBu.clearAnimation();
							if (myDiaLog != null)
							{
								myDiaLog.dismiss();
							}

							if (mService != null)
							{
								mService.disconnect();
							}
						}
					});
				}

				if (action.equals("com.linksprite.lorbelia.BIND_OVER"))
				{
					// After one second on the login thread, the anti-loss scan starts only if both
					// the preference and the loss service are on; the handler is then cleared,
					// which also removes the pending NOTCONNECT check.
					handler.postDelayed(new Runnable()
					{

						@Override
						public void run()
						{
							boolean isloss = SpUtils.getBoolean(getActivity(),
									"isAntiloss" + usrid);// 获取是否开启防丢
							boolean islossStart = MainsetActivity
									.isLossServiceRunning(getActivity());
							if (islossStart && isloss)
							{
								broadcastUpdate("com.linksprite.lorbelia.START_SCAN",
										petDevAddress);
							}
							handler.removeCallbacksAndMessages(null);
						}
					}, 1000);
					getActivity().runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							// On the UI thread the status becomes connected, today's summaries
							// reload and the dialog closes.
							tv_status.setText(R.string.connected);
							startMyAnimation1();
							imgTongBu.setEnabled(true);
							imgTongBu.clearAnimation();
							if (myDiaLog != null)
							{
								myDiaLog.dismiss();
							}
						}
					});
				}

				if (action.equals("com.linksprite.lorbelia.DEVICE_DOES_NOT_SUPPORT_BLE"))
				{
					showText(R.string.ble_not_supported);

				}
				if (action.equals("com.linksprite.lorbelia.IS_LOSS"))
				{
					// A loss report disconnects the device, closes the dialog and, with anti-loss
					// on, opens the loss dialog.
					if (mService != null)
					{
						mService.disconnect();
					}
					if (myDiaLog != null)
					{
						myDiaLog.dismiss();
					}
					showText(R.string.PetLoss);
					boolean is = SpUtils.getBoolean(getActivity(),
							"isAntiloss" + usrid);// 获取是否开启防丢

					if (is)
					{
						lossCheck();
					}
				}
				if (action.equals("com.linksprite.lorbelia.LOW_BATTERY"))
				{
					if (myDiaLog != null)
					{
						myDiaLog.dismiss();
					}
					showText(R.string.dfu_enrty);
					mService.disconnect();
				}
				if (action.equals("com.linksprite.lorbelia.TIMEROUT"))
				{
					if (myDiaLog != null)
					{
						myDiaLog.dismiss();
					}
					showText(R.string.timeout);
					mService.disconnect();
				}
				if (action.equals("com.linksprite.lorbelia.BLE_FAIL"))
				{
					if (myDiaLog != null)
					{
						myDiaLog.dismiss();
					}
					showText(R.string.linkFail);
					mService.disconnect();
				}
				if (action.equals("com.linksprite.lorbelia.NOT_PROMISS"))
				{
					showText(R.string.limit_title);
				}
			}
		};

		/**
		 * The receiver above handles each action listed here except CAN_SEND_PACKET, which has no
		 * branch.
		 */
		private static IntentFilter makeGattUpdateIntentFilter()
		{
			final IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.linksprite.lorbelia.ACTION_GATT_CONNECTED");
			intentFilter.addAction("com.linksprite.lorbelia.ACTION_GATT_DISCONNECTED");
			intentFilter.addAction("com.linksprite.lorbelia.ACTION_GATT_SERVICES_DISCOVERED");
			intentFilter.addAction("com.linksprite.lorbelia.DEVICE_DOES_NOT_SUPPORT_UART");
			intentFilter.addAction("com.linksprite.lorbelia.CAN_SEND_PACKET");// 开始发包
			intentFilter.addAction("com.linksprite.lorbelia.BIND_OVER");// 绑定成功
			intentFilter.addAction("com.linksprite.lorbelia.DEVICE_DOES_NOT_SUPPORT_BLE");
			intentFilter
					.addAction("com.linksprite.lorbelia.IS_LOSS");
			intentFilter.addAction("com.linksprite.lorbelia.LOW_BATTERY");
			intentFilter.addAction("com.linksprite.lorbelia.TIMEROUT");
			intentFilter.addAction("com.linksprite.lorbelia.BLE_FAIL");
			intentFilter.addAction("com.linksprite.lorbelia.NOT_PROMISS");
			return intentFilter;
		}

		/**
		 * Called by the service, possibly off the UI thread, after a sync tap has registered this
		 * fragment; the value is shown in the dialog on the UI thread.
		 */
		@Override
		public void setProgress(final int progress)
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (myDiaLog != null)
					{
						myDiaLog.setTextView(progress);
					}
				}
			});
		}

		public static int W, H;

		/**
		 * Shows the message and stops the sync button's animation, called when the service
		 * connection drops.
		 */
		private void fail_bind(String s)
		{
			showText(s);
			imgTongBu.clearAnimation();
		}

		private void lossCheck()
		{
			Dialog_Loss dialog_loss = new Dialog_Loss(getActivity());
			dialog_loss.show();
		}
		@Override
		public void onDestroy()
		{
			// Teardown order: unregister the receiver with failures ignored, clear the login
			// handler, reset the address flag, unbind, then stop the UART and loss services and
			// clear mService.
			super.onDestroy();
			try
			{
				LocalBroadcastManager.getInstance(getActivity())
						.unregisterReceiver(UARTStatusChangeReceiver);
			} catch (Exception ignore)
			{
			}
			handler.removeCallbacksAndMessages(null);
			SpUtils.setData(getActivity(), petDevAddress, false);
			getActivity().unbindService(mServiceConnection);
			if (mService != null)
			{
				mService.stopSelf();
			}
			Intent lossServiceIntent = new Intent(getActivity(), MyLossService.class);
			getActivity().stopService(lossServiceIntent);
			mService = null;
		}

		@Override
		public void onStop()
		{
			super.onStop();
			// If the fragment stops while a sync is running, sendTongbu(false) is sent to the
			// device.
			if(mService!=null&&mService.getState(petDevAddress)==UartService.STATE_SENDTONGBU){
				mService.sendTongbu(false);
			}
		}

	// 将隐式Intent转换为显式Intent，无法唯一匹配服务时返回null
	public static Intent getExplicitIntent(final Context context,
			final Intent implicitIntent)
	{  
	    final PackageManager pm = context.getPackageManager();  
	    final List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);  
	    final Intent explicitIntent;  
	  
	    if (resolveInfo == null || resolveInfo.size() != 1)  
	        explicitIntent = null;  
	    else  
	    {  
	        final ResolveInfo serviceInfo = resolveInfo.get(0);  
	        final String packageName = serviceInfo.serviceInfo.packageName;  
	        final String className = serviceInfo.serviceInfo.name;  
	        final ComponentName component = new ComponentName(packageName, className);  
	        explicitIntent = new Intent(implicitIntent);  
	        explicitIntent.setComponent(component);  
	    }  
	  
	    return explicitIntent;  
	}

	/**
	 * Declared for subclasses.
	 */
	public abstract void setImageView();

}
