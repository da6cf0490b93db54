package com.lorbelia.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbelia.R;
import com.lorbelia.databean.MessageListBean;

import java.util.List;

/**
 * The customer-service chat, oldest first. The user's own messages (userFlag 1) sit on the right
 * in orange bubbles, the service's replies on the left in grey ones, each under its time.
 */
public class MessageAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<MessageListBean> mList;

    public MessageAdapter(Context context, List<MessageListBean> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    /**
     * Only swaps the reference; the caller calls notifyDataSetChanged.
     */
    public void setList(List<MessageListBean> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public MessageListBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_service_msg, parent, false);
        }
        MessageListBean bean = mList.get(position);
        boolean mine = bean.getUserFlag() == 1;
        ((LinearLayout) convertView).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
        ((TextView) convertView.findViewById(R.id.msg_time)).setText(bean.getContextTime().trim());
        TextView text = (TextView) convertView.findViewById(R.id.msg_text);
        text.setText(bean.getContext());
        text.setTextColor(mine ? 0xffffffff : 0xff333333);
        text.setBackgroundColor(mine ? 0xfff1662f : 0xffe9e9e9);
        return convertView;
    }
}
