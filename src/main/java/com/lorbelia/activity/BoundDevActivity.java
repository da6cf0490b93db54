/*
 * Lists the pets stored in the local database, split into bound and unbound by whether each
 * record's device address is a valid Bluetooth address. initData reads the records on the app's
 * shared executor and posts SUCCESS to a main-thread Handler, which builds the list adapter and
 * switches to the empty layout when both groups are empty. The first resume after onCreate skips
 * reloading; later resumes reload only when App.isBlueToohChang is set, and then clear it. The add
 * button opens AddPetNewActivity while the record count is unknown or at most two.
 */
package com.lorbelia.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lorbelia.R;
import com.lorbelia.adapter.MyPetAdapater;
import com.lorbelia.adapter.MyPet_Msg;
import com.lorbelia.app.App;
import com.lorbelia.databean.DataBaseManager;
import com.lorbelia.databean.ObjectPetInfo;
import com.lorbelia.tools.Utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public class BoundDevActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_add_dev;
    private ListView listView;
    private List<MyPet_Msg> mList = new ArrayList<MyPet_Msg>();
    private int count = 0;
    private MyPetAdapater mAdapater;
    private LinearLayout linePre;
    private RelativeLayout noDataRela,DataRela;
    private App app;
    /**
     * Raw records from the last load; toAdd uses its size as the pet count, and it stays null
     * until a load succeeds.
     */
    private List<Object> allData;
    private List<ObjectPetInfo> mBindPet ;
    private List<ObjectPetInfo> mUnBindPet ;
    private boolean isOne = true; // 判断是不是在第一次oncreate中调用的标志位
    private static final int SUCCESS = 0 ;
    private static  int DEVCTRL_RESULT = 1 ;
    private HttpUtils mHttp ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bound_dev_);
        app = (App) this.getApplication();
        mHttp = HttpUtils.getHttpUtils(this,app).setContext(this) ;
        initview();
        initData();

        if (savedInstanceState != null) {
            mList = (List) savedInstanceState.getParcelableArrayList("list");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isOne) {
            if (app.isBlueToohChang) {
                initData();
                app.isBlueToohChang = false;
            }
        }
        isOne = false;
    }

    private void initData() {
        app.mExecutorService.execute(new Runnable() {

            @Override
            public void run() {

                try {
                    // Runs off the main thread; both lists are rebuilt from scratch on each load,
                    // so a reload never duplicates pets. If the query throws, the stack trace is
                    // printed, no SUCCESS message is posted and the screen keeps its previous
                    // state.
                    allData = DataBaseManager.getInstance(BoundDevActivity.this).getAllData(3);
                    mBindPet = new  ArrayList<ObjectPetInfo>() ;
                    mUnBindPet = new ArrayList<ObjectPetInfo>() ;
                    int size = allData.size() ;
                    if(allData.size() != 0){
                        for (int i = 0; i < size; i++) {
                            ObjectPetInfo pet = (ObjectPetInfo) allData.get(i);
                            String petDevAddress = pet.getPetDevAddress() ;
                            // checkBluetoothAddress expects six colon-separated uppercase hex
                            // pairs: "00:11:22:AA:BB:CC" counts as bound, while
                            // "00:11:22:aa:bb:cc" or an empty address lands in the unbound list.
                            if(BluetoothAdapter.checkBluetoothAddress(petDevAddress)){//验证蓝牙地址是否合法
                                mBindPet.add(pet);
                            }else{
                                mUnBindPet.add(pet) ;
                            }
                        }
                    }
                    Message.obtain(handler, SUCCESS).sendToTarget() ;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void setListViewData() {
        mAdapater = new MyPetAdapater(this, mBindPet,mUnBindPet,app,mHttp,listView);
        listView.setAdapter(mAdapater);

        /**
         * 判断布局如何显示
         */
        if (mBindPet == null && mUnBindPet == null ||
                mBindPet.size() == 0 && mUnBindPet.size() ==0 ) {
            noDataRela.setVisibility(View.VISIBLE) ;
            DataRela.setVisibility(View.GONE) ;
        }

    }

    /**
     * Built in a field initializer on the main thread, so handleMessage runs there, where
     * setListViewData may touch the views.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case SUCCESS :
                    setListViewData() ;
                    break ;
            }

        }
    } ;
    View.OnClickListener mOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MyPet_Msg pet_msg = new MyPet_Msg();
            // count is post-incremented, so the names run "pet0", "pet1" and so on.
            pet_msg.setPet_name("pet" + count++);
            pet_msg.setPet_portrait(BitmapFactory.decodeResource(getResources(), R.mipmap.pic_004_3x));
            mList.add(pet_msg);
            mAdapater.notifyDataSetChanged();
            listView.setSelection(listView.getCount() - 1);
        }
    };

    public void initview() {
        btn_add_dev = (Button) findViewById(R.id.btn_add_dev);
        listView = (ListView) findViewById(R.id.lv_nobound_pet);
        btn_add_dev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toAdd(v);
            }
        });
        noDataRela = (RelativeLayout) findViewById(R.id.null_relative);
        DataRela = (RelativeLayout) findViewById(R.id.data) ;
        linePre = (LinearLayout) findViewById(R.id.linePre);
        linePre.setOnClickListener(this);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        finish();

    }

    /**
     * 去添加宠物
     */

    public void toAdd(View view) {
        // Adding is allowed while records are not loaded (allData null) or while there are at most
        // two; with two pets loaded the form opens, with three the tap does nothing.
        if (allData != null) {
            if (allData.size() <= 2) {
                Intent toAdd = new Intent(this,AddPetNewActivity.class);
                Bundle bundle = new Bundle() ;
                // Both branches send the same extras: "islist" set to "3", a null image and a null
                // update value.
                bundle.putString("islist", "3") ;
                bundle.putByteArray("img", null) ;
                bundle.putString("update", null) ;
                toAdd.putExtras(bundle) ;
                startActivity(toAdd);
            }
        }else {
            Intent toAdd = new Intent(this,AddPetNewActivity.class);
            Bundle bundle = new Bundle() ;
            bundle.putString("islist", "3") ;
            bundle.putByteArray("img", null) ;
            bundle.putString("update", null) ;
            toAdd.putExtras(bundle) ;
            startActivity(toAdd);
        }
    }

}
