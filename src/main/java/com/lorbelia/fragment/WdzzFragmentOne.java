/*
 * Pet home tab. It fetches the user's pet list from the server, settles which pet is current, and
 * shows that pet's image. It also shows either the data diagram or the bind layout, depending on
 * whether the pet's local record holds a device address. When the fragment resumes with
 * FragmengTag 0, setImageView either refetches the list (app.isLoad) or reuses mPetList. getData
 * stores the list, and selectCurrentPet picks the pet id through getPetId and getTestPetId.
 * Database work runs on app.mExecutorService and posts LoadOver and DATA_SUCCESS to mHandler.
 * petid and shownPetId are written from both that executor and the UI thread.
 */
package com.lorbelia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorbelia.R;
import com.lorbelia.activity.MainActivity;
import com.lorbelia.activity.PetListActivity;
import com.lorbelia.activity.UartService;
import com.lorbelia.app.Constant;
import com.lorbelia.databean.DataBaseManager;
import com.lorbelia.databean.ObjectPetInfo;
import com.lorbelia.databean.PetList;
import com.lorbelia.databean.PetListBean;
import com.lorbelia.sortlist.MyDiaLog;
import com.lorbelia.tools.Utils.PetImageLoader;
import com.lorbelia.tools.Utils.SpUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WdzzFragmentOne extends WdzzFragment {
    /**
     * Stays null until initData's response arrives; while it is null, selectCurrentPet does
     * nothing.
     */
    public List<PetList> mPetList;
    /**
     * Id of the pet being shown. It is set to -1 when the database has no record for it.
     */
    public int petid;
    /**
     * True until the first animated display. While true, selectCurrentPet takes the pet id from
     * the database's current pet rather than from the stored pet_id.
     */
    private boolean isOne = true;
    private MyDiaLog myDiaLog;
    /**
     * Set when the stored pet_id differs from petid. It makes showLayoutView replay the animation
     * on later displays, and is cleared after that.
     */
    private boolean isPetIdChanged;
    private static final int LoadOver = 1;
    private static final int DATA_SUCCESS = 2;
    /**
     * Pet id last read from the database by getPetId; it may be null.
     */
    private String mPetid;
    /**
     * Created on the main thread. Executor tasks post here so that loadUIShow and showLayoutView
     * always run on the UI thread. DATA_SUCCESS carries an ObjectPetInfo in msg.obj.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LoadOver:
                    loadUIShow();
                    break;
                case DATA_SUCCESS:
                    ObjectPetInfo info = (ObjectPetInfo) msg.obj;
                    showLayoutView(info);
                    break;
            }
        }
    };

    /**
     * With app.isLoad set, the list is fetched again, and initData ends in selectCurrentPet
     * through getData. Otherwise the list already held is used.
     */
    @Override
    public void setImageView() {
        if (app.isLoad) {
            initData();
        } else {
            selectCurrentPet();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only FragmengTag 0 triggers the refresh, and the image and pet selection are started
        // before startInitService.
        if (((MainActivity) getActivity()).FragmengTag == 0) {
            setImageView();
            startInitService();
        }
    }

    /**
     * Example: stored pet_id "7" while petid is 5 sets isPetIdChanged. getTestPetId leaves the
     * isOne field unchanged, so exactly one of the two branches below runs. Before the first
     * display the database is asked on the executor; after it, the stored id is used on the
     * calling thread.
     */
    private void selectCurrentPet() {
        if (mPetList != null) {
            if (SpUtils.getString(getActivity(), "pet_id") != null
                    && !SpUtils.getString(getActivity(), "pet_id").equals("" + petid)) {
                isPetIdChanged = true;
            }
            if (!isOne) {
                getTestPetId(SpUtils.getString(getActivity(), "pet_id"), false);
            }
            if (isOne) {
                getPetId();
            }
        }
    }

    /**
     * An empty list shows the add-pet image, hides the diagram, resets shownPetId to 0 and prompts
     * to add a pet. Otherwise the image is reloaded only when the pet changed or isLoad is set,
     * and isLoad is then cleared. The switch arrow shows only when there are two or more pets.
     */
    private void loadUIShow() {
        if (mPetList.size() == 0) {
            imgAddPetOne.setImageResource(R.mipmap.pic_add_pet);
            hideDiagram();
            isClick = true;
            shownPetId = 0;
            CreateAddPetDialog();
        } else {
            // shownPetId holds the pet whose image was last loaded, so the image is fetched again
            // only for a different pet or a forced reload.
            if (petid != shownPetId || app.isLoad) {
                getImageFromPetId(petid, imgAddPetOne);
                SpUtils.setData(getActivity(), "pet_id", "" + petid);
                app.isLoad = false;
            }
            if (mPetList.size() == 1 || mPetList.size() == 0) {
                switchImage.setVisibility(View.GONE);
            } else {
                switchImage.setVisibility(View.VISIBLE);
            }
            shownPetId = petid;
        }
    }

    /**
     * A null info skips the diagram switch, but the animation logic below still runs.
     */
    public void showLayoutView(ObjectPetInfo info) {

        if (info != null) {
            shownPetId = petid;
            petDevAddress = info.getPetDevAddress();
            // The address counts as missing when it is empty or the literal IsNull, and an empty
            // list also hides the diagram.
            if (!TextUtils.isEmpty(petDevAddress) && mPetList.size() != 0 && !petDevAddress.equals("IsNull")) {
                if (!TextUtils.isEmpty(petDevAddress)) {
                    showDiagram();
                }
            } else {
                hideDiagram();
            }
        }
        // 首次显示时播放动画，需要时先显示加载框
        if (isOne && viewLayout.getVisibility() == View.VISIBLE) {
            // The dialog covers a 4000 ms wait before the animation. The Timer fires off the main
            // thread, so dismissing it is posted back to the UI thread, unless the page has been
            // left meanwhile. Clearing isLoadingDate means only the first display waits.
            if (app.isLoadingDate) {
                myDiaLog = new MyDiaLog(getActivity(), null, true);
                myDiaLog.show();
                Timer time = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        Activity activity = getActivity();
                        if (activity == null)
                            return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                myDiaLog.dismiss();
                                startMyAnimation();
                            }
                        });
                    }
                };
                time.schedule(task, 4000);
                app.isLoadingDate = false;
            } else {
                startMyAnimation();

            }
            // From now on selectCurrentPet uses the stored pet_id. The change flag is cleared
            // because this display has already played the animation.
            isOne = false;
            isPetIdChanged = false;
        } else if (!isOne && isPetIdChanged && viewLayout.getVisibility() == View.VISIBLE) {
            startMyAnimation();
            isPetIdChanged = false;
        }
    }


    /**
     * Shows the diagram and the more button and hides the bind layout; hideDiagram below does the
     * exact reverse.
     */
    public void showDiagram() {
        bindLayout.setVisibility(View.GONE);
        viewLayout.setVisibility(View.VISIBLE);
        imgMoreActivity.setVisibility(View.VISIBLE);
    }

    public void hideDiagram() {
        bindLayout.setVisibility(View.VISIBLE);
        viewLayout.setVisibility(View.GONE);
        imgMoreActivity.setVisibility(View.GONE);
    }

    /**
     * The service is disconnected only when it exists and its state for petDevAddress is not
     * STATE_DISCONNECTED.
     */
    public void disConnect() {
        if (mService != null && mService.getState(petDevAddress) != UartService.STATE_DISCONNECTED) {
            mService.disconnect();
        }
    }

    /**
     * Runs on the app executor. A found record stores the pet id and name and posts DATA_SUCCESS.
     * A missing record sets the stored pet_id, shownPetId and petid to -1.
     */
    private void loadBluetoothAddress() {
        app.mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The record is looked up by the PetID column with petid converted to a
                    // string.
                    ObjectPetInfo objectNode = (ObjectPetInfo) DataBaseManager.getInstance(getActivity()).getObjectNode("PetID", "" + petid);
                    if (objectNode != null) {
                        SpUtils.setData(getActivity(), "pet_id", "" + petid);
                        SpUtils.setData(getActivity(), "pet_name", objectNode.getPetName());
                        Message.obtain(mHandler, DATA_SUCCESS, objectNode).sendToTarget();
                    } else {
                        // No message is posted in this branch, so the layout keeps its previous
                        // state for a missing record.
                        SpUtils.setData(getActivity(), "pet_id", "-1");
                        shownPetId = -1;
                        petid = -1;
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the database's current pet id on the executor, then runs getTestPetId on that same
     * worker thread with isOne true. Its UI updates still reach the UI thread through mHandler.
     */
    public void getPetId() {
        app.mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mPetid = DataBaseManager.getInstance(getActivity()).getCurrentPetId();
                    getTestPetId(mPetid, true);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * A null id or a single pet selects the first pet and marks it in the database. Otherwise the
     * id is parsed, and parseInt throws on a non-numeric value. An empty list leaves petid
     * unchanged. LoadOver is posted and the address lookup starts in every case, after the
     * background lookup where there is one.
     */
    public void getTestPetId(final String mPetid, boolean isOne) {
        if (mPetList.size() > 0) {
            if (mPetid == null || mPetList.size() == 1) {
                petid = mPetList.get(0).getId();
                addPetid(petid);
            } else if (app.isLoad) {
                if (!isOne) {
                    if (!mPetid.equals("" + petid)) {
                        app.mExecutorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The lookup uses the current petid, not mPetid. Example: with
                                    // petid 5 and mPetid "7", a record for 5 moves petid to 7,
                                    // while no record for 5 falls back to the first pet.
                                    ObjectPetInfo objectNode = (ObjectPetInfo) DataBaseManager.getInstance(getActivity()).getObjectNode("PetID", "" + petid);
                                    if (objectNode == null) {
                                        petid = mPetList.get(0).getId();
                                        addPetid(petid);
                                    } else {
                                        petid = Integer.parseInt(mPetid);
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                // Only now is petid the pet to show.
                                Message.obtain(mHandler, LoadOver, null).sendToTarget();
                                loadBluetoothAddress();
                            }
                        });
                        // Returning here stops the LoadOver post and the address lookup below from
                        // running a second time, since the task has already done both.
                        return;
                    }
                } else {
                    petid = Integer.parseInt(mPetid);
                }
            } else {
                petid = Integer.parseInt(mPetid);
            }
        }

        // These run on the caller's thread: LoadOver reaches loadUIShow through the handler, and
        // the address lookup is queued on the executor.
        Message.obtain(mHandler, LoadOver, null).sendToTarget();
        loadBluetoothAddress();
    }

    /**
     * Queues two tasks, clearing the current pet before setting the new one. An id of 0 makes both
     * tasks do nothing.
     */
    public void addPetid(final int mpetid) {
        app.mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mpetid != 0)
                        DataBaseManager.getInstance(getActivity()).clearCurrentPet();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
        app.mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mpetid != 0)
                        DataBaseManager.getInstance(getActivity()).setCurrentPet("" + mpetid);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * 通过网络做出bitmap对象
     */
    public void getImageFromPetId(final int Petid, final ImageView Image) {
        // The stored pet_image_url is reused unless it is null or isLoad forces a reload; in
        // either of those cases the image is requested from the server instead.
        String string = SpUtils.getString(getActivity(), "pet_image_url");
        if (string != null && !app.isLoad) {
            PetImageLoader.getInstance(getActivity(), null, true)
                    .getBitmap(string, Image);
            // isClick is cleared once an image load starts, while loadUIShow sets it when it shows
            // the add-pet image.
            isClick = false;
        } else {
            getImageFromPetId2(Petid, Image);
        }
    }

    /**
     * Sends userId, the token stored under the key tocket, the numeric petId and FuncPetList. Gson
     * parses the response into a PetListBean, and loadHeadImage uses its first entry.
     */
    private void getImageFromPetId2(int Petid, final ImageView Image) {
        String UserId = SpUtils.getString(getActivity(), "userid");
        String token = SpUtils.getString(getActivity(), "tocket");
        // 1：编写arry
        JSONObject json = new JSONObject();
        try {
            json.put("userId", UserId);
            json.put("token", token);
            json.put("petId", Petid);
            json.put("FuncTag", Constant.FuncPetList);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        mHttp.getSystemContext(json,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        JSONObject mJsonObject = (JSONObject) response;
                        PetListBean mPetListBean = gson.fromJson(String.valueOf(mJsonObject), PetListBean.class);
                        loadHeadImage(mPetListBean.petList, Image);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network failure shows the same error dialog, and the image view is
                        // left unchanged.
                        SweetAlertDialog error1 = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                        error1.setTitleText(getActivity().getResources().getString(R.string.error_network_title));
                        error1.setContentText(getActivity().getResources().getString(R.string.error_network_value));
                        error1.show();
                    }
                });
    }

    /**
     * 获得一个petlist里的从大头像
     */
    private void loadHeadImage(List<PetList> petList, ImageView imageView) {
        // A null or empty list does nothing. Otherwise the first entry's head image is loaded, and
        // its URL is stored so getImageFromPetId can reuse it.
        if (petList != null && petList.size() != 0) {
            String image = petList.get(0).getHeadImg();
            PetImageLoader.getInstance(getActivity(), null, true
            ).getBitmap(image, imageView);
            isClick = false;
            SpUtils.setData(getActivity(), "pet_image_url", image);
        }
    }

    /**
     * 跳转界面
     */
    @Override
    public void Switch(View view) {
        // Opens PetListActivity, where the user picks another pet.
        startActivity(new Intent(getActivity(), PetListActivity.class));
    }

    /**
     * 程序一进来就加载一次initData
     */
    public void initData() {
        // 1:取到数据
        String UserId = SpUtils.getString(getActivity(), "userid");
        // The token is read from the key tocket, the same key getImageFromPetId2 uses.
        String token = SpUtils.getString(getActivity(), "tocket");
        // 1：编写arry
        JSONObject json = new JSONObject();
        try {
            json.put("userId", UserId);
            json.put("token", token);
            // petId is sent as the string "0", whereas getImageFromPetId2 sends the pet's numeric
            // id.
            json.put("petId", "0");
            json.put("FuncTag", Constant.FuncPetList);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        mHttp.getSystemContext(json,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        JSONObject mJsonObject = (JSONObject) response;
                        PetListBean mPetListBean = gson.fromJson(String.valueOf(mJsonObject), PetListBean.class);
                        getData(mPetListBean);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SweetAlertDialog error1 = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                        error1.setTitleText(getActivity().getResources().getString(R.string.error_network_title));
                        error1.setContentText(getActivity().getResources().getString(R.string.error_network_value));
                        error1.show();
                    }
                });
    }

    /**
     * 获得一个list集合
     */
    private void getData(PetListBean mPetListBean) {
        // A response without petList leaves mPetList null, and selectCurrentPet then does nothing.
        mPetList = mPetListBean.petList;


        selectCurrentPet();
    }
}
