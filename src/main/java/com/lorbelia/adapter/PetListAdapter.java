/*
 * Turns a list of pet records into ListView rows showing name, sex icon, age in years, birthday
 * text, head picture and a selected marker. getView builds every row from a fresh inflate. When a
 * record has no head-image URL, it posts a pet-list request through the shared HttpUtils. When the
 * reply arrives, it loads the first returned pet's picture into that row's image view through
 * PetImageLoader. Age comes from getAge, the request's language field comes from isZh, and the
 * list can be swapped with setList.
 */
package com.lorbelia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorbelia.R;
import com.lorbelia.app.App;
import com.lorbelia.app.Constant;
import com.lorbelia.databean.ObjectPetInfo;
import com.lorbelia.databean.PetListBean;
import com.lorbelia.tools.Utils.HttpUtils;
import com.lorbelia.tools.Utils.PetImageLoader;
import com.lorbelia.tools.Utils.SpUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PetListAdapter extends BaseAdapter {
    /**
     * Application object; its diaLog is dismissed when a head-image request finishes, whether it
     * succeeds or fails.
     */
    private App app;
    private Context context;
    private LayoutInflater mInflater;
    private List<ObjectPetInfo> msgList;
    private Gson gson;
    private HttpUtils mHttp;
    /**
     * Loads head pictures into rows of the ListView passed to the constructor.
     */
    PetImageLoader mPetImageLoader;

    public PetListAdapter(Context context, List<ObjectPetInfo> msgList,ListView listview) {
        this.msgList = msgList;
        this.context = context;
        app = (App) context.getApplicationContext();
        HttpUtils.getHttpUtils(context, app).setContext(context);
        mInflater = LayoutInflater.from(context);
        gson=new Gson();
        mHttp = HttpUtils.getHttpUtils(context, app).setContext(context);
        mPetImageLoader = new PetImageLoader(context, listview, true);

    }

    /**
     * Only swaps the reference; rows change once the caller calls notifyDataSetChanged, and a null
     * list makes getCount report zero rows.
     */
    public void setList(List<ObjectPetInfo> list) {
        this.msgList = list;
    }

    @Override
    public int getCount() { // 决定ListView有多少行
        return msgList == null ? 0 : msgList.size();
    }

    @Override //某行的信息


    public ObjectPetInfo getItem(int position) {
        return msgList.get(position);
    }

    @Override //某行的ID
    public long getItemId(int position) {
        return position;
    }


    @Override //返回某行的视图对象
    public View getView(int position, View convertView, ViewGroup parent) {
        ObjectPetInfo msg = msgList.get(position);
        // convertView is never reused, so each call inflates a new row and every view starts from
        // the layout's own state; that is why the selected marker is only ever made visible here.
        ViewHolder holder = new ViewHolder();
        View view = mInflater.inflate(R.layout.item_petdata2, null);
        holder.itemRela = (RelativeLayout) view
                .findViewById(R.id.rela_petdate_item);
        holder.tvPetName = ((TextView) view.findViewById(R.id.tv_pet_name));
        holder.imgPet = (ImageView) view.findViewById(R.id.img_pet_touxiang);
        holder.tvPetAge = (TextView) view.findViewById(R.id.tv_pet_age);
        holder.tvPetType = (TextView) view.findViewById(R.id.tv_pet_type);
        holder.imgPetSex = (ImageView) view.findViewById(R.id.img_pet_sex);
        holder.imgSelected = (ImageView) view.findViewById(R.id.tv_pet_image);
        // The tag is set to the URL and read back below, so the later check passes whenever the
        // URL is non-null.
        holder.imgPet.setTag(msg.getPetHeadImg());

        // petSex must parse as an integer or NumberFormatException is thrown; 1 picks icon_man_3x
        // and any other number picks icon_woman_3x.
        if(Integer.parseInt(msg.getPetSex())==1){
            holder.imgPetSex.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_man_3x));
        }else{
            holder.imgPetSex.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_woman_3x));
        }
        holder.tvPetName.setText(msg.getPetName());
        holder.tvPetAge.setText(getAge(msg.getPetBirthday())+context.getResources().getString(R.string.yearold));
        holder.tvPetType.setText(msg.getPetBirthday());
        String tag = (String) holder.imgPet.getTag();
        // A null or empty URL means the head image is fetched from the server by pet ID; the reply
        // fills this holder's image view later, asynchronously.
        if(TextUtils.isEmpty(msg.getPetHeadImg())){
            loadPetHeadportraitFrompetid(msg.getPetID(),holder);//从服务器，加载宠物头像图片。
        }else {//如果不为空的话
            if(tag!=null&&tag.equals(msg.getPetHeadImg())){
                mPetImageLoader.getBitmap(msg.getPetHeadImg(), holder.imgPet);
            }
        }
        if ("1".equals(msg.getPetState())) {
            holder.imgSelected.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Returns whole years as the current year minus the birthday's first '-' field, ignoring month
     * and day. A birthday year 3 below the current year gives 3 even if the birthday has not yet
     * come this year, and a future year is clamped to 0. A birthday without a numeric leading
     * field throws NumberFormatException.
     */
    public int getAge(String birthday){
        int age=0;
        long time=System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String timeStr=format.format(time);
        if(timeStr!=null&&timeStr.contains("-")){
            String[] newsp=timeStr.split("-");
            String[] msp=birthday.split("-");

            age=Integer.parseInt(newsp[0])-Integer.parseInt(msp[0]);
            if(age<=0){
                age=0;
            }
        }


        return age;
    }

    /**
     * 从服务其宠物信息去 加载宠物头像。
     * @param petid
     * @param holder
     */
    private void loadPetHeadportraitFrompetid(String petid,final ViewHolder holder) {
        // Request body: userId and token read from SharedPreferences under the keys "userid" and
        // "tocket", the pet ID, the pet-list function tag, and languageType 1 for Chinese or 2
        // otherwise.
        JSONObject json = new JSONObject();
        try {
            String token = SpUtils.getString(context, "tocket");
            String Userid = SpUtils.getString(context, "userid");
            json.put("userId", Userid);
            json.put("token", token);
            json.put("petId",petid);
            json.put("FuncTag", Constant.FuncPetList);
            json.put("languageType", isZh() ? 1 : 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mHttp.getHttpData(json,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        // Both the success and error paths close the app-wide dialog, so it does
                        // not stay open after the request ends.
                        app.diaLog.dismiss();
                        JSONObject mJsonObject= (JSONObject) response;
                        // The reply JSONObject is turned back into text and parsed by Gson into
                        // PetListBean.
                        PetListBean mPetListBean = gson.fromJson(String.valueOf(mJsonObject), PetListBean.class);
                        loadHeadImage(mPetListBean,holder);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        app.diaLog.dismiss();

                    }
                });

    }

    /**
     * 根据宠物数据集合，加载头像。
     * @param mPetListBean
     * @param holder
     */
    private void loadHeadImage(PetListBean mPetListBean,ViewHolder holder) {
        // Uses only the first pet of the reply; a null bean or an empty list leaves the image as
        // inflated.
        if(mPetListBean!=null&&mPetListBean.petList.size()>0){
            mPetImageLoader.getBitmap(mPetListBean.petList.get(0).headImg, holder.imgPet);
        }
    }
    class ViewHolder { // 自定义控件集合
        private TextView tvPetName;
        private TextView tvPetAge;
        private TextView tvPetType;
        private ImageView imgPet;
        private ImageView imgPetSex;
        private ImageView imgSelected;
        private RelativeLayout itemRela;

    }
    /**
     * True when the locale's language code ends with "zh", as with "zh" itself; any other language
     * gives false.
     */
    public boolean isZh() {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }

}
