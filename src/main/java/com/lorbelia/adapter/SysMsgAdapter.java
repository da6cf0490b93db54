/*
 * Lists system messages in a ListView, one recycled row per SystemMsg with an icon, title, text
 * and time. The first inflate of a row caches its views in a ViewHolder held as the row's tag.
 * Later calls reuse that holder and overwrite every field, so no state carries over between
 * messages.
 */
package com.lorbelia.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbelia.R;

import java.util.List;

public class SysMsgAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<SystemMsg> myList;
    private Context context;
    /**
     * Key names and message-kind codes exposed as constants; getView here builds the same layout
     * for every message.
     */
    public final static String KEY = "key";
    public final static String VALUE = "value";
    public final static int VALUE_TIME_TIP = 0;
    public final static int VALUE_LEFT_TEXT = 1;
    public final static int VALUE_LEFT_IMAGE = 2;
    public final static int VALUE_LEFT_AUDIO = 3;
    public final static int VALUE_RIGHT_TEXT = 4;
    public final static int VALUE_RIGHT_IMAGE = 5;
    public final static int VALUE_RIGHT_AUDIO = 6;

    public SysMsgAdapter(Context context, List<SystemMsg> myList) {
        this.context = context;
        this.myList = myList;
        mInflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() { // 决定ListView有多少行
        // myList must be non-null; its size is read without a check.
        return myList.size();
    }

    @Override //某行的信息
    public Object getItem(int position) {
        return myList.get(position);
    }

    @Override //某行的ID
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every row is enabled, so each message can be tapped or selected.
     */
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        SystemMsg msg = myList.get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_msg, null);
            holder.tvCenterText = (TextView) convertView.findViewById(R.id.tv_sysmsg_value);
            holder.tvCenterTitle = (TextView) convertView.findViewById(R.id.tv_sysmsg_title);
            holder.ivLeftImage = (ImageView) convertView.findViewById(R.id.img_msg);
            holder.tvTimeTip = (TextView) convertView.findViewById(R.id.tv_sysmsg_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // An unread message gets icon_xiaoxi_yidu_3x and a read one gets icon_xiaoxi_3x; both
        // branches set it, so a recycled row always shows the current message's state.
        if (!msg.isSysMsg_isRead()) {
            holder.ivLeftImage.setBackground(context.getResources().getDrawable(R.mipmap.icon_xiaoxi_yidu_3x));
        } else {
            holder.ivLeftImage.setBackground(context.getResources().getDrawable(R.mipmap.icon_xiaoxi_3x));
        }

        holder.tvTimeTip.setText(msg.getSysMsg_time());
        holder.tvCenterTitle.setText(msg.getSysMsg_title());
        holder.tvCenterText.setText(msg.getSysMsg_value());

        return convertView;
    }


    class ViewHolder { // 自定义控件集合
        private TextView tvCenterText;
        private TextView tvTimeTip;
        private TextView tvCenterTitle;
        private ImageView ivLeftImage;

    }

}
