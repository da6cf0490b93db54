/*
 * Shows the pet categories of one type as a list sorted by the pinyin of each name, with a letter
 * side bar for jumping, and hands the chosen category to AddPetNewActivity. onCreate reads the
 * type id and pet kind from the intent, and initDate requests the categories. On success,
 * initViews wires the views and starts a worker thread: notiffyView builds SourceDateList through
 * filledData, sorts it, and posts message 1, and handler then creates the adapter on the main
 * thread. The side bar and item clicks both rely on that shared list and adapter, so they act only
 * once the message has been handled.
 */
package com.lorbelia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorbelia.R;
import com.lorbelia.databean.PetTypeBean;
import com.lorbelia.sortlist.CharacterParser;
import com.lorbelia.sortlist.PinyinComparator;
import com.lorbelia.sortlist.SideBar;
import com.lorbelia.sortlist.SortAdapter;
import com.lorbelia.sortlist.SortModel;
import com.lorbelia.tools.Utils.HttpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MySortListActivity extends BaseActivity implements View.OnClickListener {

	private ListView sortListView;
	private SideBar sideBar;
	private CharacterParser characterParser;
	private List<SortModel> SourceDateList;
	private PinyinComparator pinyinComparator;
	private SortAdapter adapter;
	private String id;
	private PetTypeBean mPetTypeBean;
	private LinearLayout linePre, lineSure;
	private Gson gson = new Gson();

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sortlist);
		Intent intent = getIntent();
		id = intent.getStringExtra("type");
		// Falls back to SortAdapter.Dog when the caller sent no "petSort" extra; this replaces the
		// field initializer's value, which has already run by now.
		Type = intent.getIntExtra("petSort", SortAdapter.Dog);
		initDate();
		linePre = (LinearLayout) findViewById(R.id.linePre);
		linePre.setOnClickListener(this);
	}

	private void initDate() {
		HttpUtils http = new HttpUtils(this);
		http.getPetTypeData(id, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				// Volley calls back on the main thread, so initViews runs there and may touch
				// views.
				mPetTypeBean = gson.fromJson(String.valueOf(jsonobject), PetTypeBean.class);
				initViews();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// On a network error the list is never built, and cancelling the dialog closes the
				// activity.
				SweetAlertDialog error = new SweetAlertDialog(MySortListActivity.this,
						SweetAlertDialog.ERROR_TYPE);
				error.setTitleText(getResources().getString(R.string.error_network_title));
				error.setContentText(getResources().getString(R.string.error_network_value));
				error.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						finish();
					}
				});
				error.show();
			}
		});
	}

	private void initViews() {
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// Only the first character of the touched letter is looked up; -1 means no entry
				// has that section, so the current scroll position is kept.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});

		sortListView = (ListView) findViewById(R.id.country_lvcountry);

		// Building and sorting the list runs off the main thread, and the result goes back through
		// handler because the adapter and ListView must be set on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				notiffyView();
			}
		}).start();

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent mIntent = new Intent();
				// REORDER_TO_FRONT brings an existing AddPetNewActivity in this task forward
				// instead of stacking a new one.
				mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				mIntent.setClass(MySortListActivity.this, AddPetNewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("islist", "0");
				mIntent.putExtras(bundle);
				// The adapter is built over SourceDateList itself, so the clicked position indexes
				// the same entry.
				mIntent.putExtra("PetSort", SourceDateList.get(position).getName());
				mIntent.putExtra("cateId", SourceDateList.get(position).getId());
				startActivity(mIntent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	/**
	 * 信息加载放在子线程里
	 */
	public void notiffyView() {
		// SourceDateList is assigned before the message is sent, so handleMessage always sees the
		// finished, sorted list.
		SourceDateList = filledData();
		Collections.sort(SourceDateList, pinyinComparator);
		handler.obtainMessage(1).sendToTarget();
	}

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter = new SortAdapter(MySortListActivity.this, SourceDateList, sortListView, Type);
				sortListView.setAdapter(adapter);
				break;

			default:
				break;
			}
		};
	};

	private int Type = SortAdapter.Dog;//Dog代表狗

	/**
	 * Chooses a charset name from the first two or three bytes, with "GB2312" as the fallback when
	 * none of the checks match; head needs at least three bytes or arraycopy throws
	 * IndexOutOfBoundsException.
	 */
	private String codetype(byte[] head) {
		byte[] codehead = new byte[3];
		System.arraycopy(head, 0, codehead, 0, 3);
		String type = null;
		if (codehead[0] == -1 && codehead[1] == -2)
			type = "UTF-16";
		else if (codehead[0] == -2 && codehead[1] == -1)
			type = "UNICODE";
		else if (codehead[0] == -17 && codehead[1] == -69 && codehead[2] == -65)
			type = "UTF-8";
		else
			type = "GB2312";
		return type;
	}

	/**
	 * 根据宠物类别生成带首字母的排序数据
	 */
	private List<SortModel> filledData() {
		List<SortModel> mSortList = new ArrayList<SortModel>();
		for (PetTypeBean.CateList cateList : mPetTypeBean.cateList) {
			SortModel sortModel = new SortModel();
			sortModel.setName(cateList.getSortLetters());
			sortModel.setId(cateList.getId());
			sortModel.setCategoryImg(cateList.categoryImg);
			// Categories whose pinyin is null or empty are skipped and never reach the list.
			String pinyin = characterParser.getSelling(cateList.getSortLetters());
			if ((pinyin == null) || pinyin.equals(""))
				continue;
			// The section letter is the upper-cased first pinyin character, for example "jinmao"
			// gives "J"; a leading digit such as "1" fails [A-Z] and gets an empty letter.
			String sortString = pinyin.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("");
			}
			mSortList.add(sortModel);
		}
		return mSortList;
	}

	@SuppressLint("DefaultLocale")
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		// An empty filter reuses SourceDateList itself, so the sort below reorders the source list
		// in place.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				// An entry matches when its name contains the text or its pinyin starts with it.
				if ((name.indexOf(filterStr.toString()) != -1)
						|| characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		Collections.sort(filterDateList, pinyinComparator);
	}

}
