/*
 * Profile tab. onCreateView inflates the layout, shows the stored login name and connects three
 * rows to the person info, pet and settings activities. onResume runs only while MainActivity's
 * FragmengTag is 2. It shows the cached user picture, or fetches it over HTTP when there is none,
 * and shows the stored nickname or a prompt string instead. Each picture it shows is also placed
 * on the App object as userPicBitmap, so other screens can read it from there.
 */
package com.lorbelia.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorbelia.R;
import com.lorbelia.activity.MainActivity;
import com.lorbelia.activity.MainsetActivity;
import com.lorbelia.activity.MyPetAddActivity;
import com.lorbelia.activity.PersonInfoActivity;
import com.lorbelia.app.App;
import com.lorbelia.tools.Utils.HttpUtils;
import com.lorbelia.tools.Utils.ImageUtils;
import com.lorbelia.tools.Utils.SpUtils;

/**
 * 我的页面
 */
public class WdsettingFragment extends BaseFragment implements View.OnClickListener
{

    private View view;
    private ImageView personPic;
    private RelativeLayout relaPersonInfo, relaMypet, relaSetting;
    private TextView userId, textPersonNickName;
    //图像携带的全局变量
    private App app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The App object is kept in a field so the HTTP helper and userPicBitmap can use it later.
        app = (App) getActivity().getApplication();
        view = inflater.inflate(R.layout.wdsetting_fragment, container, false);
        relaPersonInfo = (RelativeLayout) view.findViewById(R.id.relaPersonInfo);
        relaPersonInfo.setOnClickListener(this);
        relaMypet = (RelativeLayout) view.findViewById(R.id.relaMypet);
        relaMypet.setOnClickListener(this);
        relaSetting = (RelativeLayout) view.findViewById(R.id.relaSetting);
        relaSetting.setOnClickListener(this);
        userId = (TextView) view.findViewById(R.id.userId);
        // The user id text is the value stored under the key username_login.
        userId.setText(SpUtils.getString(getActivity(), "username_login"));
        textPersonNickName = (TextView) view.findViewById(R.id.textPersonNickName);
        personPic = (ImageView) view.findViewById(R.id.personPic);
        return view;
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // The page is refreshed only when MainActivity's FragmengTag is 2; for any other tag the
        // views keep what they last showed.
        if (((MainActivity) getActivity()).FragmengTag == 2)
        {
            // The cached bitmap is tried first, and the network is used only when ImageUtils
            // returns null.
            Bitmap infoBitmap = ImageUtils.getInfoBitmap();
            if (infoBitmap == null)
            {
                getUserPic();
            } else
            {
                personPic.setImageBitmap(infoBitmap);
                app.userPicBitmap = infoBitmap;
            }
            // The key nickNAme must be spelled as it was stored. An empty stored value shows the
            // setNickName string resource instead.
            if (!"".equals(SpUtils.getString(getActivity(), "nickNAme")))
            {
                textPersonNickName.setText(SpUtils.getString(getActivity(), "nickNAme"));
            } else
            {
                textPersonNickName.setText(R.string.setNickName);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.relaPersonInfo:
            Intent intentPerson = new Intent(getActivity(), PersonInfoActivity.class);
            startActivity(intentPerson);
            break;
        case R.id.relaMypet:
            Intent mypetAddActivity = new Intent(getActivity(), MyPetAddActivity.class);
            //进行跳转声明
            ((App) getActivity().getApplication()).isChang = false;
            startActivity(mypetAddActivity);
            break;
        case R.id.relaSetting:
            Intent mainsetIntent = new Intent(getActivity(), MainsetActivity.class);
            startActivity(mainsetIntent);
            break;
        }
    }

    /**
     * 获取网络图片连接
     */
    private void getUserPic()
    {
        // No request is made when the stored URL is empty or is the literal string None.
        String userPic = SpUtils.getString(getActivity(), "userPic");
        if (TextUtils.isEmpty(userPic) || userPic.equals("None"))
        {
            return;
        }
        // On success the bitmap is saved to the cache, shown and placed on the App object. The
        // error listener does nothing, so the picture view keeps whatever it showed before.
        HttpUtils.getHttpUtils(getActivity(),app).setContext(getActivity()).
                getHttpImg(userPic, new Response.Listener<Bitmap>()
                {
                    @Override
                    public void onResponse(Bitmap response)
                    {
                        ImageUtils.saveBitmapToCache(response);
                        personPic.setImageBitmap(response);
                        app.userPicBitmap = response;
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {

                    }
                });
    }
}
