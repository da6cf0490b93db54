/*
 * Loads a pet's sport and sleep records for one day or a run of days and hands each result to the
 * screen that asked for it. Each public fetch method stores its target screen in a field and
 * queues a task on the application's shared executor. That task queries DataBaseManager and posts
 * the result to handler under a what code. handleMessage then casts msg.obj and calls that screen
 * on the thread that built this object. The date must be set, through the second constructor or
 * setDate, before a fetch, because each task reads it only when it runs. Some results travel in
 * shared fields such as sportData rather than in the message, so the handler reads whatever was
 * last written there.
 */
package com.lorbelia.tools.Utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lorbelia.activity.PetMoreActivity;
import com.lorbelia.app.App;
import com.lorbelia.databean.DataBaseManager;
import com.lorbelia.tools.ActivityBrokenLineTrendUI;
import com.lorbelia.tools.ActivityCompareUI;
import com.lorbelia.tools.ActivityPandectUI;
import com.lorbelia.tools.ActivityUI;
import com.lorbelia.tools.ConsumeBrokenLineTrendUI;
import com.lorbelia.tools.ConsumePandectUI;
import com.lorbelia.tools.ConsumeUI;
import com.lorbelia.tools.SleepBrokenLineTrendUI;
import com.lorbelia.tools.SleepCompareUI;
import com.lorbelia.tools.SleepPandectUI;
import com.lorbelia.tools.SleepUI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * 根据时间获取运动和睡眠数据
 */
public class AccordingDateGetData {
	/**
	 * Taken from the App instance, so every fetch in this class queues work on the same executor
	 * the rest of the application uses.
	 */
	private ExecutorService mExecutorService;

	private Context mContext;

	/**
	 * Every query here goes through this singleton; nothing is cached in this class between calls.
	 */
	private DataBaseManager mManager;

	private ConsumeUI mConsumeUI;

	private SleepUI mSleepUI;

	private SleepPandectUI mSleepPandectUI;

	private ActivityUI mActivityUi;

	private ConsumePandectUI mConsumePandectUI;

	private ActivityPandectUI mActivityPandectUI;

	private SleepCompareUI mSleepCompareUI;

	private ActivityCompareUI mActivityCompareUI;

	private ConsumeBrokenLineTrendUI mConsumeBrokenLineTrendUI;

	private ActivityBrokenLineTrendUI mActivityBrokenLineTrendUI;

	private SleepBrokenLineTrendUI mSleepBrokenLineTrendUI;
	
	/**
	 * Set by both the sport and the sleep overload for the pet-more screen, so the last caller of
	 * either receives both All_sleepData and All_sportData results.
	 */
	private PetMoreActivity mPetMoreActivity;

	/**
	 * A yyyy-MM-dd day string. It is read inside each queued task when that task runs, so calling
	 * setDate after a fetch but before its task starts changes the day that fetch queries.
	 */
	private String mDate;

	/**
	 * These values are Message.what codes. Each pairs one fetch method's task with one branch of
	 * handleMessage, so a new fetch needs a new distinct code and a matching case.
	 */
	private static final int Calory_One_Day_date = 0;

	private static final int Calory_Day_date = 1;

	private static final int Calory_Seven_Day_date = 2;

	private static final int sport_one_Day_date = 3;

	private static final int Sport_Day_Date = 4;

	private static final int SportTwo_Day_Date = 5;

	private static final int Sport_Seven_Day_date = 6;

	private static final int Sleep_One_DAY_Data = 7;

	private static final int Sleep_DAY_Data = 8;

	private static final int SleepTwo_Day_Date = 9;

	private static final int Sleep_Seven_Day_Date = 10;
	
	private static final int All_sleepData = 11;
	
	private static final int All_sportData = 12;
	
	/**
	 * Used both to turn day strings into Date values and back, which drops the time of day so that
	 * day stepping starts at midnight.
	 */
	SimpleDateFormat sim;

	/**
	 * Written by the getSportDate tasks and read by the sport_one_Day_date and All_sportData
	 * branches, which pass it to the screen next to the sport rows.
	 */
	private List<HashMap<String, String>> foreDaySleepData;

	/**
	 * Optional; only the three seven-day trend branches call it, after the matching trend screen
	 * has been updated.
	 */
	private OnArrayDateListener mListener;

	public interface OnArrayDateListener {
		public void OnSportListener(ArrayList<HashMap<String, String>> mList);

		public void OnConsumeListener(ArrayList<HashMap<String, String>> mList);

		public void OnSleepListener(
				ArrayList<ArrayList<HashMap<String, String>>> mList);
	}

	/**
	 * Leaves mDate null, so setDate must be called before any fetch. The cast requires the
	 * application object to be App.
	 */
	public AccordingDateGetData(Context context) {
		mContext = context;
		mManager = DataBaseManager.getInstance(context);
		sim = new SimpleDateFormat("yyyy-MM-dd");
		if (mExecutorService == null) {
			mExecutorService = ((App) context.getApplicationContext()).mExecutorService;
		}
	}

	/**
	 * Same setup as the first constructor, with the day to query given up front.
	 */
	public AccordingDateGetData(Context context, String date) {
		mDate = date;
		mContext = context;
		mManager = DataBaseManager.getInstance(context);
		sim = new SimpleDateFormat("yyyy-MM-dd");
		if (mExecutorService == null) {
			mExecutorService = ((App) context.getApplicationContext()).mExecutorService;
		}
	}

	/**
	 * Returns this so a caller can chain, for example setDate(day).getCalory(petid, ui).
	 */
	public AccordingDateGetData setDate(String date) {
		mDate = date;
		return this;
	}

	/**
	 *获取运动量 用于消耗界面(总量)
	 * 
	 * @param ul
	 *            总界面fragment
	 */
	public AccordingDateGetData getCalory(final String petid, ConsumePandectUI ul) {
		// The screen is stored before the task is queued, so the handler branch finds it set when
		// the result arrives.
		mConsumePandectUI = ul;
		mExecutorService.execute(new Runnable() {

			@Override
			public void run() {
				try {
					List<HashMap<String, String>> sportData = mManager
							.getSportData(petid, mDate, false);

					// Posts the rows to handler, whose Calory_One_Day_date branch passes them on
					// to mConsumePandectUI; an exception in the query is only printed, so no
					// message is sent and the screen gets nothing.
					Message.obtain(handler, Calory_One_Day_date, sportData)
							.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return this;
	}

	/**
	 * 获取运动量进行消耗分析
	 * 
	 * @param ul
	 *            消耗界面fragment
	 */
	public AccordingDateGetData getCalory(final String petid, ConsumeUI ul) {
		// Same query as the pandect overload; only the what code, and so the screen that receives
		// the rows, differs.
		mConsumeUI = ul;
		mExecutorService.execute(new Runnable() {

			@Override
			public void run() {
				try {

					List<HashMap<String, String>> sportData = mManager
							.getSportData(petid, mDate, false);

					Message.obtain(handler, Calory_Day_date, sportData)
							.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		return this;
	}

	/**
	 * 获取运动量进行消耗趋势分析
	 * 
	 * @param ul
	 *            趋势界面fragment
	 */
	public AccordingDateGetData getCalory(final String petid, ConsumeBrokenLineTrendUI ul) {
		mConsumeBrokenLineTrendUI = ul;
		mExecutorService.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// Both bounds are derived from mDate; fromDateGetSevenData then covers the
					// days after startDate up to and including endDate.
					String endDate = DateUtils.getSevenDaysBeforeTime(mDate,
							true, false);
					String startDate = DateUtils.getSevenDaysBeforeTime(mDate,
							false, false);
					// The false flag makes each day's entry a "calory" total.
					ArrayList<HashMap<String, String>> arrayLists = fromDateGetSevenData(petid,
							startDate, endDate, false);
					Message.obtain(handler, Calory_Seven_Day_date, arrayLists)
							.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return this;
	}
	
	/**
	 * 获取七天或三天的运动量或时间
	 * @param petid
	 * @param startDate 开始时间
	 * @param endDate 结束时间
	 * @param isStepCount 是否是获取时间
	 */
	private ArrayList<HashMap<String, String>> fromDateGetSevenData(
			final String petid, final String startDate, final String endDate,boolean isStepCount) {
		// One map per day of the range, in date order, each holding a single total keyed "calory"
		// or "stepCount".
		ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
		try {
			// Adding one day's milliseconds and reformatting moves the first day to the day after
			// startDate, so startDate itself is excluded.
			Date starttime = sim.parse(startDate);
			String time1 = sim.format(starttime.getTime()
					+ 24 * 60 * 60 * 1000);
			starttime = sim.parse(time1);

			// endDate is also moved one day later, and the loop stops before that day, so endDate
			// itself is included.
			Date endTime = sim.parse(endDate);
			String time = sim
					.format(endTime.getTime() + 24 * 60 * 60 * 1000);
			endTime = sim.parse(time);

			Calendar dd = Calendar.getInstance();// 定义日期实例
			dd.setTime(starttime);// 设置日期起始时间
			// With startDate day D and endDate day D+7, the loop visits D+1 through D+7 and adds
			// seven maps; if endDate is not after startDate, the list stays empty.
			while (dd.getTime().before(endTime))
			// 判断是否到结束日期
			{
				String str = sim.format(dd.getTime());
				List<HashMap<String, String>> sportData = mManager
						.getSportData(petid, str, isStepCount);
				Map<String, String> mMap = new HashMap<String, String>();
				// Null or empty rows fall to the else branch, which writes a zero total so that
				// every day still has an entry.
				if (sportData != null && sportData.size() != 0) {
					int size = sportData.size();
					// isStepCount selects the summed key: false sums "calory", true sums "stepCount". It
					// is also passed through to getSportData, so the rows fetched match the key
					// summed.
					if(!isStepCount){
						int calory = 0;
						// Each row holds its value as a string. For example, rows with "120" and
						// "30" give "150". A value that is not an integer throws, and the outer
						// catch returns the days gathered so far.
						for (int i = 0; i < size; i++) {
							calory += Integer.parseInt(sportData.get(i).get(
									"calory"));
						}
						mMap.put("calory", calory + "");
					}else{
						int stepCount = 0;
						for (int i = 0; i < size; i++) {
							stepCount += Integer.parseInt(sportData.get(i).get(
									"stepCount"));
						}
						mMap.put("stepCount", stepCount + "");
					}


				} else {
					if(!isStepCount){
						mMap.put("calory", 0 + "");
					}else{
						mMap.put("stepCount", 0 + "");
					}

				
				}
				// The map is built as a HashMap, so this cast always holds.
				mList.add((HashMap<String, String>) mMap);
				dd.add(Calendar.DATE, 1);// 进行当前日期加1操作
			}
		} catch (Exception e) {
			// On a parse failure of either date or a row value, the list is returned as far as it
			// got, possibly empty.
			e.printStackTrace();
		}
		return mList;
	}

	/**
	 * 获取七天或三天的睡眠状态数据
	 * @param petid
	 * @param startDate
	 * @param endDate
	 */
	private ArrayList<ArrayList<HashMap<String, String>>> fromDateGetSevenSleepData(
			final String petid, final String startDate, final String endDate
			) {

		ArrayList<ArrayList<HashMap<String, String>>> mArrayList = new ArrayList<ArrayList<HashMap<String, String>>>();

		try {
			// The start is only normalized to midnight here, not shifted, so startDate is the
			// first day queried.
			Date starttime = sim.parse(startDate);
			String time1 = sim
					.format(starttime.getTime());
			starttime = sim.parse(time1);

			Date endTime = sim.parse(endDate);
			// The end is moved two days later and the loop stops before it, so the day after
			// endDate is also queried. For example, start D and end D+6 give eight lists, D
			// through D+7.
			String time = sim.format(endTime.getTime() + 2 * 24 * 60 * 60 * 1000);
			endTime = sim.parse(time);

			Calendar dd = Calendar.getInstance();// 定义日期实例
			dd.setTime(starttime);// 设置日期起始时间
			while (dd.getTime().before(endTime))
			// 判断是否到结束日期
			{
				String str = sim.format(dd.getTime());
				List<HashMap<String, String>> sleepDate = mManager
						.getSleepData(petid,str);
				ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();

				// Days are kept in order with exactly one list per day, so a list's index matches
				// its offset from startDate.
				if (sleepDate != null && sleepDate.size() != 0) {
					mArrayList.add((ArrayList<HashMap<String, String>>) sleepDate);
				} else {
					// A day without sleep rows gets an empty list, which the trend reads as a day without data.
					mArrayList.add(mList);
				}
				dd.add(Calendar.DATE, 1);// 进行当前日期加1操作
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mArrayList;
	}

	
	
	/**
	 * 获取运动时间(主界面)
	 * 
	 * @param pandectUi
	 */
	public AccordingDateGetData getSportDate(final String petid, ActivityPandectUI pandectUi) {
		// Fetches the day's sport rows and the same day's sleep rows. Both are stored in fields,
		// and only the sport rows go in the message.
		mActivityPandectUI = pandectUi;
		mExecutorService.execute(new Runnable() {

			@Override
			public void run() {
				try {
					sportData = mManager.getSportData(petid, mDate, true);

					foreDaySleepData = mManager.getSleepData(petid,mDate);
					Message.obtain(handler, sport_one_Day_date, sportData)
							.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return this;
	}
	
	/**
	 * Same two queries as the pandect overload, but the result goes to the pet-more screen under
	 * All_sportData.
	 */
	public AccordingDateGetData getSportDate(final String petid, PetMoreActivity petMoreActivity) {
		mPetMoreActivity = petMoreActivity;
		mExecutorService.execute(new Runnable() {

			@Override
			public void run() {
				try {
					sportData = mManager.getSportData(petid, mDate, true);

					foreDaySleepData = mManager.getSleepData(petid,mDate);
					Message.obtain(handler, All_sportData, sportData)
							.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return this;
	}

	/**
	 * 获取运动时间(活动界面)
	 * 
	 * @param pandectUi
	 */
	public AccordingDateGetData getSportDate(final String petid, ActivityUI pandectUi) {
		mActivityUi = pandectUi;
		mExecutorService.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// Only the day's sport rows are loaded; this screen gets no sleep data.
					sportData = mManager.getSportData(petid, mDate, true);
					Message.obtain(handler, Sport_Day_Date, sportData)
							.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return this;
	}

	/**
	 * 获取七天的运动时间(曲线界面)
	 * 
	 * @param pandectUi
	 */
	public AccordingDateGetData getSevenDaySportDate(final String petid, ActivityBrokenLineTrendUI pandectUi) {
		mActivityBrokenLineTrendUI = pandectUi;
		mExecutorService.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// The same bounds as the calorie trend, but passing true makes each day's
					// entry a "stepCount" total.
					String endDate = DateUtils.getSevenDaysBeforeTime(mDate,
							true, false);
					String startDate = DateUtils.getSevenDaysBeforeTime(mDate,
							false, false);
					ArrayList<HashMap<String, String>> arrayLists = fromDateGetSevenData(petid,
							startDate, endDate, true);
					Message.obtain(handler, Sport_Seven_Day_date, arrayLists)
							.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return this;
	}

	/**
	 * 获取某两天的运动时间(除七天分析)
	 * 
	 * @param pandectUi
	 */
	public AccordingDateGetData getTwoDaySportDate(final String petid, ActivityCompareUI pandectUi) {
		mActivityCompareUI = pandectUi;
		mExecutorService.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// Loads mDate and the day returned by DateUtils.getBefferDayDate into two
					// fields. The message carries null, and the handler reads both fields instead.
					sportData = mManager.getSportData(petid, mDate, true);
					mBeforeSportData = mManager.getSportData(petid,
							DateUtils.getBefferDayDate(mDate), true);
					Message.obtain(handler, SportTwo_Day_Date, null)
							.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return this;
	}
	
	

	/**
	 * 获取睡眠状态(主界面)
	 * 
	 * @param pandectUi
	 */
	public AccordingDateGetData getSleepDate(final String petid, SleepPandectUI pandectUi) {
		mSleepPandectUI = pandectUi;

		mExecutorService.execute(new Runnable() {

			@Override
			public void run() {
				try {

					// The handler reads indexes 0 to 2 of this result, so it must hold at least
					// three lists.
					List<List<HashMap<String, String>>> sleepData = mManager
							.getThreeDaySleepData(petid,mDate);

					// Also stores the same day's sport rows in sportData, which the handler passes
					// to the screen with the sleep lists.
					sportData = mManager.getSportData(petid, mDate, true);
					Message.obtain(handler, Sleep_One_DAY_Data, sleepData)
							.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return this;
	}
	
	/**
	 * 获取睡眠状态(活动主界面)
	 * 
	 * @param pandectUi
	 */
	public AccordingDateGetData getSleepDate(final String petid, SleepUI pandectUi) {
		mSleepUI = pandectUi;

		mExecutorService.execute(new Runnable() {

			@Override
			public void run() {
				try {

					// Same queries as the SleepPandectUI overload. The Sleep_DAY_Data branch waits
					// 100 ms before it shows the result.
					List<List<HashMap<String, String>>> sleepData = mManager
							.getThreeDaySleepData(petid,mDate);

					sportData = mManager.getSportData(petid, mDate, true);
					Message.obtain(handler, Sleep_DAY_Data, sleepData)
							.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return this;
	}
	
	/**
	 * 获取睡眠状态(宠物更多的界面)
	 * 
	 * @param mPetMoreActivity
	 */
	public AccordingDateGetData getSleepDate(final String petid, PetMoreActivity mPetMoreActivity) {
		this.mPetMoreActivity = mPetMoreActivity;

		mExecutorService.execute(new Runnable() {

			@Override
			public void run() {
				try {
					
					// Only sleep data is loaded here. The All_sleepData branch reads three lists
					// from the result.
					List<List<HashMap<String, String>>> sleepData = mManager
							.getThreeDaySleepData(petid,mDate);

					Message.obtain(handler, All_sleepData, sleepData)
							.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return this;
	}
	
	/**
	 * 获取某两天的睡眠状态(除三天数据分析)
	 * 
	 * @param pandectUi
	 */
	public AccordingDateGetData getSleepTwoDate(final String petid, SleepCompareUI pandectUi) {
		mSleepCompareUI = pandectUi;

		mExecutorService.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// This local shadows the foreDaySleepData field, so the field keeps whatever a
					// getSportDate task last wrote. The handler reads indexes 0 to 3 of this
					// result, so it must hold at least four lists.
					List<List<HashMap<String, String>>> foreDaySleepData = mManager
							.getForeDaySleepData(petid,mDate);

					sportData = mManager.getSportData(petid, mDate, true);

					// Stores the previous day's sport rows in yesterdaySportData, which the
					// handler passes next to today's sportData.
					yesterdaySportData = mManager.getSportData(petid,
							DateUtils.getBefferDayDate(mDate), true);

					Message.obtain(handler, SleepTwo_Day_Date,
							foreDaySleepData).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return this;
	}

	/**
	 * 获取睡七天的状态数据(曲线分析)
	 * 
	 * @param pandectUi
	 */
	public AccordingDateGetData getSevenSleepDate(final String petid, SleepBrokenLineTrendUI pandectUi) {
		mSleepBrokenLineTrendUI = pandectUi;

		mExecutorService.execute(new Runnable() {

			@Override
			public void run() {

				try {
					String endDate = DateUtils.getSevenDaysBeforeTime(mDate,
							true, false);
					String startDate = DateUtils.getSevenDaysBeforeTime(mDate,
							false, false);

					// Each element is one day's sleep rows, or an empty list for a day without
					// rows.
					ArrayList<ArrayList<HashMap<String, String>>> arrayLists = fromDateGetSevenSleepData(petid,
							startDate, endDate);
					Message.obtain(handler, Sleep_Seven_Day_Date, arrayLists)
							.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return this;
	}

	/**
	 * Replaces any earlier listener; passing null stops the trend callbacks.
	 */
	public void setOnArrayDateListener(OnArrayDateListener listener) {
		mListener = listener;
	}

	/**
	 * Written by several fetch tasks and read by several handler branches. If two fetches overlap,
	 * a branch sees whichever write came last.
	 */
	List<HashMap<String, String>> sportData;// 今天运动数据

	/**
	 * Filled only by getTwoDaySportDate and read only by the SportTwo_Day_Date branch.
	 */
	List<HashMap<String, String>> mBeforeSportData;// 昨天运动数据

	/**
	 * Filled only by getSleepTwoDate and read only by the SleepTwo_Day_Date branch.
	 */
	List<HashMap<String, String>> yesterdaySportData;// 昨天运动数据

	ArrayList<ArrayList<HashMap<String, String>>> sleepData;

	/**
	 * 消息处理(根据类型显示不同界面)
	 */
	Handler handler = new Handler() {

		// This Handler is built with no Looper, so it uses the Looper of the thread that
		// constructs this object, and every screen call below runs on that thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case All_sleepData:
				ArrayList<ArrayList<HashMap<String, String>>> mPetMoreArr = (ArrayList<ArrayList<HashMap<String, String>>>) msg.obj;
				// The three lists are passed in index order 0, 1, 2. A result with fewer than
				// three lists throws here.
				mPetMoreActivity.setSleepdataAndShow(mPetMoreArr.get(0), mPetMoreArr.get(1),mPetMoreArr.get(2));
				
				break;
			case Calory_One_Day_date:
				ArrayList<HashMap<String, String>> mArr = (ArrayList<HashMap<String, String>>) msg.obj;
				mConsumePandectUI.setCaloriesAndShow(mArr);
				break;

			case Calory_Day_date:
				ArrayList<HashMap<String, String>> mconsumeUiArray = (ArrayList<HashMap<String, String>>) msg.obj;
				mConsumeUI.setCaloriesAndShow(mconsumeUiArray);
				break;

			case Calory_Seven_Day_date:
				ArrayList<HashMap<String, String>> mCaloryArrayList = (ArrayList<HashMap<String, String>>) msg.obj;
				// The date is given to the trend screen before the data, so it is already set when
				// the screen draws.
				mConsumeBrokenLineTrendUI.setTime(mDate);
				mConsumeBrokenLineTrendUI
						.setConsumeBrokenLineAndShow(mCaloryArrayList);
				if (mListener != null) {
					mListener.OnConsumeListener(mCaloryArrayList);
				}
				break;

			case sport_one_Day_date:
				ArrayList<HashMap<String, String>> msportArr = (ArrayList<HashMap<String, String>>) msg.obj;
				// foreDaySleepData comes from the field written by the same task just before this
				// message was posted.
				mActivityPandectUI.setSportdataAndShow(msportArr,
						foreDaySleepData);
				break;

			case Sport_Day_Date:
				ArrayList<HashMap<String, String>> mDaysportArr = (ArrayList<HashMap<String, String>>) msg.obj;
				mActivityUi.setSportdataAndShow(mDaysportArr);
				break;

			case SportTwo_Day_Date:

				try {
					// The pause blocks the handler's thread for 100 ms, holding up any other
					// messages queued behind this one.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// msg.obj is null for this code, so both lists come from fields the task wrote
				// before posting.
				mActivityCompareUI.setSportdataAndShow(
						(ArrayList<HashMap<String, String>>) sportData,
						(ArrayList<HashMap<String, String>>) mBeforeSportData);
				break;

			case Sport_Seven_Day_date:
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ArrayList<HashMap<String, String>> mSportArrayList = (ArrayList<HashMap<String, String>>) msg.obj;
				mActivityBrokenLineTrendUI.setTime(mDate);
				mActivityBrokenLineTrendUI
						.setActivityBrokenLineAndShow(mSportArrayList);

				if (mListener != null) {
					mListener.OnSportListener(mSportArrayList);
				}
				break;

			case Sleep_One_DAY_Data:
				ArrayList<ArrayList<HashMap<String, String>>> mSleepArr = (ArrayList<ArrayList<HashMap<String, String>>>) msg.obj;
				// sportData is read from the shared field, not from the message, and comes from
				// the same task's second query.
				mSleepPandectUI.setSleepdataAndShow(mSleepArr.get(0),
						mSleepArr.get(1), mSleepArr.get(2), sportData);
				break;
				
			case Sleep_DAY_Data:
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ArrayList<ArrayList<HashMap<String, String>>> mSleepUiArr = (ArrayList<ArrayList<HashMap<String, String>>>) msg.obj;
				// As in the pandect branch, but after the 100 ms pause above.
				mSleepUI.setSleepdataAndShow(mSleepUiArr.get(0),
						mSleepUiArr.get(1), mSleepUiArr.get(2), sportData);
				break;

			case SleepTwo_Day_Date:
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ArrayList<ArrayList<HashMap<String, String>>> mSleepList = (ArrayList<ArrayList<HashMap<String, String>>>) msg.obj;
				// Four sleep lists from getForeDaySleepData are passed with today's and
				// yesterday's sport rows. Before that, a 200 ms pause blocks this thread.
				mSleepCompareUI.setSleepdataAndShow(mSleepList.get(0),
						mSleepList.get(1), mSleepList.get(2), mSleepList.get(3),
						sportData, yesterdaySportData);

				break;

			case Sleep_Seven_Day_Date:
				ArrayList<ArrayList<HashMap<String, String>>> mSleepSevenDate = (ArrayList<ArrayList<HashMap<String, String>>>) msg.obj;
				mSleepBrokenLineTrendUI.setTime(mDate);
				mSleepBrokenLineTrendUI.setSleepBrokenLineAndShow(mSleepSevenDate);

				// The listener receives the same list object the trend screen was just given.
				if (mListener != null) {
					mListener.OnSleepListener(mSleepSevenDate);
				}
				break;
				
			case All_sportData:
				ArrayList<HashMap<String, String>> allsportdata = (ArrayList<HashMap<String, String>>) msg.obj;
				// Mirrors sport_one_Day_date, but for the pet-more screen.
				mPetMoreActivity.setSportdataAndShow(allsportdata,
						foreDaySleepData);
				break;
			default:
				break;
			}

		}
	};
}
