/*
 * Lists the pets stored in the local database and lets the user choose the current one. initData
 * runs the query on the app's executor and posts the result to handler on the main thread, where
 * getDate copies the entries into mInfoList and setListAdapter shows them in reverse of query
 * order. Tapping a row marks it, saves the pet's id, name and image URL to SpUtils, queues the
 * database update of the current pet and closes the activity.
 */
package com.lorbelia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorbelia.R;
import com.lorbelia.adapter.PetListAdapter;
import com.lorbelia.app.App;
import com.lorbelia.databean.DataBaseManager;
import com.lorbelia.databean.ObjectPetInfo;
import com.lorbelia.tools.Utils.SpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PetListActivity extends BaseActivity implements View.OnClickListener {
	private ImageView imgAdd;
	private ListView listView;
	List<ObjectPetInfo> mInfoList = new ArrayList<ObjectPetInfo>();
	private PetListAdapter mAdapater;
	private List<Object> allData;
	private static final int SUCCESS = 0;

	private App app;
	private LinearLayout linePre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 绑定布局
		setContentView(R.layout.activity_my_pet);
		app = (App) getApplication();
		initData();
		// 组件初始化
		initview();

	}

	private void initData() {
		// Empties both lists before a reload, so entries from an earlier load are not added twice.
		if (allData != null && allData.size() > 0) {
			allData.clear();
			mInfoList.clear();
		}
        app.mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The query runs off the main thread and its list goes to handler as msg.obj;
                    // if it throws, no message is sent and the list stays empty.
                    allData = DataBaseManager.getInstance(PetListActivity.this).getAllData(3);
                    Message.obtain(handler, SUCCESS, allData).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

	}

	/**
	 * Created while the activity is constructed, so handleMessage runs on the main thread, where
	 * the ListView can be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case SUCCESS:
					List<Object> mList = (List<Object>) msg.obj;
					getDate(mList);
					break;
			}
		}
	};

	/**
	 * @Desc 将查询到的宠物加入列表并设置适配器
	 */

	public void getDate(List<Object> allData) {
		int size = allData.size();
		// An empty result sets no adapter, leaving the list blank.
		if (allData.size() != 0) {
			for (int i = 0; i < size; i++) {
				ObjectPetInfo petinfo = (ObjectPetInfo) allData.get(i);
				mInfoList.add(petinfo);
			}
			setListAdapter();
		}
	}

	/**
	 * @Desc 设置listview数据
	 */
	private void setListAdapter() {
		// Reverses mInfoList in place, so the adapter shows the entries last to first and
		// positions map to the reversed list.
		Collections.reverse(mInfoList);
		mAdapater = new PetListAdapter(PetListActivity.this, mInfoList,listView);
		listView.setAdapter(mAdapater);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageView imageView = (ImageView)view.findViewById(R.id.tv_pet_image);
				imageView.setVisibility(View.VISIBLE);
				// Shows the check mark on the tapped row and hides it on every other child view;
				// indexes with no child view return null and are skipped.
				for (int i = 0; i < mInfoList.size(); i++) {
					if (i==position){
							continue;
					}else {
						//获取其余所有元素，并设置对号不可见
						View childView = listView.getChildAt(i);
						if (childView!=null){
						    ImageView imageViewChild = (ImageView)childView.findViewById(R.id.tv_pet_image);
							imageViewChild.setVisibility(View.GONE);
						}
					}
				}
				// The pet is read from the adapter at the tapped position, which matches the
				// reversed mInfoList.
				ObjectPetInfo info =  mAdapater.getItem(position);
				SpUtils.setData(PetListActivity.this,"pet_id",info.getPetID());
				SpUtils.setData(PetListActivity.this,"pet_name",info.getPetName());
				SpUtils.setData(PetListActivity.this,"pet_image_url",info.getPetHeadImg());
				try {
					saveimgFromPetid(info.getPetID());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// finish() sits in finally, so the activity closes even if queuing the
					// database update throws.
					finish();
				}
			}
		});
	}

	// 更新数据库的选中状态
	private void saveimgFromPetid(final String petID) {

		// Two separate tasks go to the executor: clearCurrentPet is submitted before
		// setCurrentPet, and failures in either are only printed.
		app.mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					DataBaseManager.getInstance(PetListActivity.this).clearCurrentPet();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		app.mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					DataBaseManager.getInstance(PetListActivity.this).setCurrentPet(petID);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * @Desc 初始化
	 */

	public void initview() {
		imgAdd = (ImageView) findViewById(R.id.imgAdd);
		listView = (ListView) findViewById(R.id.list_item);
		// The add button is hidden, so this screen only lets the user choose a pet.
		imgAdd.setVisibility(View.GONE);
		linePre = (LinearLayout) findViewById(R.id.linePre);
		linePre.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.linePre:
				finish();
				break;

		}

	}

}
