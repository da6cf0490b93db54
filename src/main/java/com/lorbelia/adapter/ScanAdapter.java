/*
 * Shows scanned devices in a ListView, one row per ScanDev_Msg with its name, ID and bond state.
 * Rows are recycled: the first inflate stores a ViewHolder in the row's tag, and later calls read
 * it back. Because of that, each call must reset every state-dependent view.
 */
package com.lorbelia.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbelia.R;

import java.util.List;

public class ScanAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Must be non-null; getCount reads its size without a check.
     */
    private List<ScanDev_Msg> mScanList;

    public ScanAdapter(Context mContext, List<ScanDev_Msg> mScanList) {
        this.mContext = mContext;
        this.mScanList = mScanList;
        mInflater = LayoutInflater.from(mContext);

    }

    @Override
    public int getCount() { // 决定ListView有多少行
        return mScanList.size();
    }

    @Override //某行的信息
    public Object getItem(int position) {
        return mScanList.get(position);
    }

    @Override //某行的ID
    public long getItemId(int position) {
        // The row's position doubles as its ID.
        return position;
    }


    @Override //返回某行的视图对象
    public View getView(int position, View convertView, ViewGroup parent) {
        ScanDev_Msg msg = mScanList.get(position);

        ViewHolder holder;
        // No recycled row yet, so one is inflated and its child views are cached in a holder kept
        // as the row's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_scandev, null);
            holder.tvDevName = (TextView) convertView.findViewById(R.id.tv_dev_name);
            holder.tvDevID = (TextView) convertView.findViewById(R.id.tv_dev_no);
            holder.tvIsBond = (TextView) convertView.findViewById(R.id.tv_dev_isbind);
            holder.imgBond=(ImageView) convertView.findViewById(R.id.img_bond);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvDevName.setText(msg.getName());
        holder.tvDevID.setText(msg.getId());
        // Both branches set text colour, text and icon visibility, so a recycled row never keeps
        // the previous device's bond state. A bonded device shows the binding label, then the pet
        // name, and the tips icon, decoded from resources on each call. An unbonded device shows
        // the link-device label with the icon hidden.
        if(msg.isbond()){
            holder.tvIsBond.setTextColor(mContext.getResources().getColor(R.color.bond_color));
            holder.tvIsBond.setText(mContext.getApplicationContext().getResources().getString(R.string.binding)+msg.getPetName());
            holder.imgBond.setVisibility( View.VISIBLE);
            holder.imgBond.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.tips_001_3x));

        }else{
            holder.imgBond.setVisibility( View.GONE);
            holder.tvIsBond.setTextColor(mContext.getResources().getColor(R.color.textColor));
            holder.tvIsBond.setText(mContext.getApplicationContext().getResources().getString(R.string.linkDevice));
        }
        return convertView;
    }


    class ViewHolder { // 自定义控件集合
        private TextView tvDevName;
        private TextView tvDevID;
        private TextView tvIsBond;
        private ImageView imgBond;

    }


}
