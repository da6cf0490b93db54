/*
 * Builds a bottom-anchored, full-width date picker dialog from year, month and day wheels and
 * reports the chosen date as a yyyy-MM-dd string. onCreate sizes the window, sets the preselected
 * year to five years before the current one and inserts the wheels built by getDataPick. Scrolling
 * the year or month wheel rebuilds the day wheel's range through getDay. The confirm button
 * assembles the date, replaces a future date, and hands the result to the listener set by
 * setOnValueChanger.
 */
package com.lorbelia.sortlist;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lorbelia.R;
import com.lorbelia.tools.Utils.DateUtils;
import com.lorbelia.tools.wheelview.OnWheelScrollListener;
import com.lorbelia.tools.wheelview.WheelView;
import com.lorbelia.tools.wheelview.adapter.NumericWheelAdapter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class showBirthtodayView extends Dialog implements View.OnClickListener {
	private OnValueChangerListener mOnValueChanger;
	private LayoutInflater inflater = null;
	private LinearLayout ll;
	private Button confirm, cancel;
	private View view;
	private Context mContext;
	/**
	 * Defaults for the initial wheel positions. mMonth is zero-based, and mYear is replaced in
	 * onCreate before the wheels are built.
	 */
	private int mYear = 1996;
	private int mMonth = 0;
	private int mDay =1;
	private WheelView year, month, day;

	public showBirthtodayView(Context context, int theme) {
		super(context, R.style.birthtoday);
		this.mContext = context;

	}

	public showBirthtodayView(Context context) {
		this(context, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dialog);
		Window window = getWindow();
		WindowManager m = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = d.getWidth(); // 宽度为屏幕宽度
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		setCanceledOnTouchOutside(false);

		// Must come before getDataPick, which reads mYear to place the year wheel.
		mYear = Integer.parseInt(getNewTime(false)) - 5;
		ll = (LinearLayout) findViewById(R.id.ll);
		confirm = (Button) findViewById(R.id.qd);
		cancel = (Button) findViewById(R.id.qx);
		ll.addView(getDataPick());

		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	private View getDataPick() {
		Calendar c = Calendar.getInstance();
		int norYear = c.get(Calendar.YEAR);
		int curYear = mYear;
		int curMonth = mMonth + 1;
		int curDate = mDay ;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.wheel_date_picker, null);
		year = (WheelView) view.findViewById(R.id.year);
		// The year range runs from the current year minus 100 up to the current year, so item
		// index i stands for current year - 100 + i. With current year Y, the default Y - 5 lands
		// at index 95.
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(
				mContext, Integer.parseInt(getNewTime(false)) - 100, norYear);
		numericWheelAdapter1.setLabel(" " + getString(R.string.Year));
		year.setViewAdapter(numericWheelAdapter1);
		year.setCyclic(true);
		year.addScrollingListener(scrollListener1);

		month = (WheelView) view.findViewById(R.id.month);
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(
				mContext, 1, 12, "%02d");
		numericWheelAdapter2.setLabel(" " + getString(R.string.April));
		month.setViewAdapter(numericWheelAdapter2);
		month.setCyclic(true);
		month.addScrollingListener(scrollListener1);

		day = (WheelView) view.findViewById(R.id.day);
		// Sized from the preselected year and the one-based month before the day index is set
		// below.
		initDay(curYear, curMonth);
		day.setCyclic(true);
		day.addScrollingListener(scrollListener);

		year.setVisibleItems(5);
		month.setVisibleItems(5);
		day.setVisibleItems(5);
		// the year wheel starts 100 years before the current year
		year.setCurrentItem(curYear - (Integer.parseInt(getNewTime(false))
				- 100));
		month.setCurrentItem(curMonth - 1);
		day.setCurrentItem(curDate - 1);
		return view;
	}

	/**
	 * Returns the length of a one-based month: 31 for the listed months and 30 for the rest.
	 * February gets 29 when year % 4 is 0, else 28. For example, getDay(y, 4) gives 30.
	 */
	private int getDay(int year, int month) {
		int day = 30;
		boolean flag = false;
		switch (year % 4) {
		case 0:
			flag = true;
			break;
		}
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = flag ? 29 : 28;
			break;
		}
		return day;
	}

	private void initDay(int year, int month) {
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(
				mContext, 1, getDay(year, month), "%02d");
		numericWheelAdapter.setLabel(" " + getString(R.string.Day));
		day.setViewAdapter(numericWheelAdapter);
	}

	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {
		}
	};

	OnWheelScrollListener scrollListener1 = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Converts the wheel indices back to a calendar year and a one-based month with the
			// same offset used in getDataPick, so the day range follows whichever wheel moved.
			int yeardate = (year.getCurrentItem() + Integer
					.parseInt(getNewTime(false))) - 100;
			int monthdate = month.getCurrentItem() + 1;
			NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(
					mContext, 1, getDay(yeardate, monthdate), "%02d");
			numericWheelAdapter.setLabel(" " + getString(R.string.Day));
			day.setViewAdapter(numericWheelAdapter);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qd:
			// Zero-pads month and day to two digits so the string fits the yyyy-MM-dd pattern
			// parsed below. For example, month index 2 and day index 14 give "-03-15".
			String birthday = (year.getCurrentItem() + Integer
					.parseInt(getNewTime(false))) - 100
					+ "-"
					+ ((month.getCurrentItem() + 1 < 10) ? "0"
							+ (month.getCurrentItem() + 1) : +(month
							.getCurrentItem() + 1))
					+ "-"
					+ ((day.getCurrentItem() + 1 < 10) ? "0"
							+ (day.getCurrentItem() + 1) : (day
							.getCurrentItem() + 1));

			String newTime = getNewTime(true);
			DateFormat date = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date newtime = date.parse(newTime);
				Date parse = date.parse(birthday);
				// A date later than today is replaced by DateUtils.getCurrentDate(). On a parse
				// failure the trace is printed and the assembled string is sent unchanged.
				if (newtime.getTime() < parse.getTime()) {
					birthday = DateUtils.getCurrentDate();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (mOnValueChanger != null) {
				mOnValueChanger.onValue(birthday);
			}
			dismiss();
			break;
		case R.id.qx:
			dismiss();
			break;

		}

	}

	public static interface OnValueChangerListener {
		public void onValue(String string);
	};

	public void setOnValueChanger(OnValueChangerListener listener) {
		mOnValueChanger = listener;
	}

	public String getString(int stringid) {
		return mContext.getResources().getString(stringid);
	}

	/**
	 * Formats today as yyyy-MM-dd. With fullDate false only the first four characters, the year,
	 * are kept, and callers parse them as an int.
	 */
	public String getNewTime(boolean fullDate) {
		SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
		String format = sim.format(new Date().getTime());
		if (!fullDate) {
			format = format.substring(0, 4);
		}
		return format;
	}
}
