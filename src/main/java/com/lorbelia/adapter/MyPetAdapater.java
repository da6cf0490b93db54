/*
 * Shows pets in two sections, bound pets and then unbound pets, each under a text header, and
 * sends row taps to device control or scanning. getCount and getView share the same position
 * arithmetic over the two lists, so the two must change together. For each pet row,
 * getImageFromPetId posts a pet-list request built from stored user values, and the response's
 * first head image URL is passed to PetImageLoader with that row's image view. Network failures
 * open an error dialog, and isShow keeps it to one dialog at a time.
 */
package com.lorbelia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorbelia.R;
import com.lorbelia.activity.DevCtrlActivity;
import com.lorbelia.activity.ScanActivity;
import com.lorbelia.app.App;
import com.lorbelia.app.Constant;
import com.lorbelia.databean.ObjectPetInfo;
import com.lorbelia.databean.PetListBean;
import com.lorbelia.tools.Utils.HttpUtils;
import com.lorbelia.tools.Utils.PetImageLoader;
import com.lorbelia.tools.Utils.SpUtils;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPetAdapater extends BaseAdapter  {
    private LayoutInflater mInflater;
    private List<ObjectPetInfo> mBindList;
    private List<ObjectPetInfo> mUnBindList;
    private Context mContext;
    public HttpUtils mHttp;
    private Gson gson;
    private App app;
    private byte[] mByte;
    /**
     * True while a network error dialog is on screen. compareAndSet in the error listener lets
     * only one dialog open, and the dialog's cancel button sets it back to false.
     */
    private AtomicBoolean isShow = new AtomicBoolean(
            false);
    PetImageLoader mPetImageLoader;
    /**
     * Both lists are kept by reference, so changes the caller makes show up once
     * notifyDataSetChanged is called. The list view goes to PetImageLoader along with the context.
     */
    public MyPetAdapater(Context context,List<ObjectPetInfo> mBindPet,List<ObjectPetInfo> mUnBindPet,App app,HttpUtils http,ListView listview){
        this.mBindList=mBindPet;
        this.mUnBindList=mUnBindPet;
        this.mContext=context;
        this.mHttp=http;
        this.app=app;
        gson=new Gson();
        mInflater=LayoutInflater.from(context);
        mPetImageLoader=new PetImageLoader(context,listview,true);
    }
    @Override
    public int getCount() {
        // One header row is added for each non-empty list. For example, 2 bound and 3 unbound pets
        // give 2+3+2 = 7 rows: a header, two bound pets, a header and three unbound pets. 0 bound
        // and 3 unbound give 4, and both empty give 0.
        return mUnBindList.size() == 0 && mBindList.size() == 0 ? 0 : (mBindList.size() == 0 ? mUnBindList.size() + 1 : (mUnBindList.size() == 0 ? mBindList.size() + 1 : mBindList.size() + mUnBindList.size() + 2));
    }

    @Override
    public View getItem(int position) {
        // Rows are built straight from the two lists in getView, and this returns null for every
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates or creates a new view and ignores convertView. Position 0 is the
        // bound header only when there are bound pets; otherwise it falls through to the unbound
        // header test.
        if(position==0&&mBindList.size()>0){
            TextView headTextView = new TextView(mContext);
            headTextView.setText(mContext.getResources().getString(R.string.bindedBlueTooth));
            return headTextView;
        }else if(position>0&&position<=mBindList.size()){
            // 已绑定项
            holder = new ViewHolder();
            View view = mInflater.inflate(R.layout.item_bound_pet, null);
            holder.tvPetName = (TextView) view.findViewById(R.id.tv_pet_name);
            holder.imgPet = (ImageView) view.findViewById(R.id.img_pet);
            holder.bindState = (TextView) view.findViewById(R.id.bindState);
            holder.rela = (RelativeLayout) view.findViewById(R.id.item_rela);
            view.setTag(holder);
            // Bound rows sit at positions 1 up to the bound count, so position 3 maps to mBindList
            // index 2.
            final ObjectPetInfo objectPetInfo=mBindList.get(position-1);
            String name=objectPetInfo.getPetName();
            holder.tvPetName.setText(name);
            // The image view is tagged with the pet's head image before the request for its
            // picture is sent.
            holder.imgPet.setTag(objectPetInfo.getPetHeadImg());
            getImageFromPetId(objectPetInfo.getPetID(),holder.imgPet);
            holder.bindState.setText(mContext.getResources().getString(R.string.Binded));
            // Tapping a bound row opens DevCtrlActivity with the whole pet passed as a Parcelable
            // under "object".
            holder.rela.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(mContext, DevCtrlActivity.class);
                    Bundle mBundle=new Bundle();
                    mBundle.putParcelable("object",objectPetInfo);
                    intent.putExtras(mBundle);
                    mContext.startActivity(intent);
                }
            });
            return view;
        }else if(position==(mBindList.size()==0?0:mBindList.size()+1)&&mUnBindList.size()>0){
            TextView headTextView = new TextView(mContext);
            headTextView.setText(mContext.getResources().getString(R.string.NobindedBlueTooth));
            return headTextView;
        }else{
            // 未绑定项
            holder = new ViewHolder();
            View view = mInflater.inflate(R.layout.item_bound_pet, null);
            holder.tvPetName = (TextView) view.findViewById(R.id.tv_pet_name);
            holder.imgPet = (ImageView) view.findViewById(R.id.img_pet);
            holder.bindState = (TextView) view.findViewById(R.id.bindState);
            holder.rela = (RelativeLayout) view.findViewById(R.id.item_rela);
            // Subtracts the headers and bound rows that come before this row. With 2 bound pets,
            // position 4 gives 4-2-2 = 0. With none bound, position 1 gives 1-1-0 = 0.
            final ObjectPetInfo objectPetInfo=mUnBindList.get(position-(mBindList.size()==0?1:2)-mBindList.size());
            String name=objectPetInfo.getPetName();
            holder.imgPet.setTag(objectPetInfo.getPetHeadImg());
            holder.tvPetName.setText(name);
            getImageFromPetId(objectPetInfo.getPetID(),holder.imgPet);
            holder.bindState.setText(mContext.getResources().getString(R.string.Nobinded));
            // Tapping an unbound row opens ScanActivity with only the pet id, under "petID".
            holder.rela.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(mContext,ScanActivity.class);
                    intent.putExtra("petID",objectPetInfo.getPetID());
                    mContext.startActivity(intent);
                }
            });
            return view;
        }
    }
    /**
     * Reassigned every time a row is built, and only bound rows store it as their view tag.
     */
    private ViewHolder holder;


    class ViewHolder {
        private TextView tvPetName, bindState;
        private ImageView imgPet;
        private RelativeLayout rela;
    }


    /**
     * Sends one request per row. Its JSON body holds userId and the token read from stored
     * preferences, with the token under the key "tocket", plus the pet id and Constant.FuncPetList
     * as FuncTag. Gson parses the response into PetListBean, which goes with the target image view
     * to loadHeadImage.
     */
    public void getImageFromPetId(String petid, final ImageView Image) {
        JSONObject json = new JSONObject();
        try {
            String token = SpUtils.getString(mContext, "tocket");
            String Userid = SpUtils.getString(mContext, "userid");
            json.put("userId", Userid);
            json.put("token", token);
            json.put("petId",petid);
            json.put("FuncTag", Constant.FuncPetList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                JSONObject mJsonObject = (JSONObject) response;
                    PetListBean mPetListBean = gson.fromJson(String.valueOf(mJsonObject), PetListBean.class);
                loadHeadImage(mPetListBean, Image);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the caller that changes isShow from false to true shows a dialog, so
                // several failing row requests at once produce a single dialog.
                if (isShow.compareAndSet(false, true)) {
                    SweetAlertDialog errorDialog = new SweetAlertDialog(mContext, SweetAlertDialog.ERROR_TYPE);
                    errorDialog.setTitleText(mContext.getResources().getString(R.string.error_network_title));
                    errorDialog.setContentText(mContext.getResources().getString(R.string.error_network_value));
                    errorDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            isShow.set(false);
                        }
                    });
                    errorDialog.show();
                }
            }
        };
        mHttp.getSystemContext(json, listener, errorListener);
    }


    private void loadHeadImage(PetListBean mPetListBean, ImageView image) {

        // Nothing loads when the response parsed to null or its pet list is null or empty.
        // Otherwise only the first entry's head image URL is used.
        if (mPetListBean != null&&image!=null) {
            if(mPetListBean.petList!=null&&mPetListBean.petList.size()>0){
              String imageurl=mPetListBean.petList.get(0).getHeadImg();
                mPetImageLoader.getBitmap(imageurl, image);
            }
        }
    }


    /**
     * 写一个当前图片转成字节码的方法
     *
     * @param image
     * @return
     */
    public byte[] getByteImage(ImageView image) {
        // The drawing cache is turned on so the view's current rendering can be read as a Bitmap,
        // and it is turned off again after encoding. The PNG bytes are kept in mByte as well as
        // returned.
        image.setDrawingCacheEnabled(true);
        Bitmap bitmap = image.getDrawingCache();
        ByteArrayOutputStream baops = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baops);
        mByte = baops.toByteArray();
        image.setDrawingCacheEnabled(false);
        return mByte;
    }

}
