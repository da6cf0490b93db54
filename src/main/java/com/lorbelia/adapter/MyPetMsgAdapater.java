/*
 * Binds pet records to rows that show a name, age, category, sex icon and head image, and loads
 * head images only for the rows in view. onScroll records the visible range. Images for that range
 * are requested on the first layout that has visible rows and again whenever scrolling comes to
 * rest, and any scroll movement stops loading. Image URLs come from the static URLS snapshot,
 * which is indexed by list position.
 */
package com.lorbelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbelia.R;
import com.lorbelia.app.App;
import com.lorbelia.databean.PetList;
import com.lorbelia.tools.Utils.PetImageLoader;

import java.util.List;

public class MyPetMsgAdapater extends BaseAdapter implements AbsListView.OnScrollListener {
    private LayoutInflater mInflater;
    private List<PetList> msgList;
    private Context mContext;
    private ListView mListView;
    PetImageLoader mPetImageLoader;
    private App app;
    /**
     * Static, so every new adapter replaces it for all instances. It is a snapshot of the head
     * image URLs taken here and in setList, by list index.
     */
    public static String[] URLS;
    /**
     * mStart and mEnd hold the first visible position and one past the last visible position,
     * updated on every scroll callback.
     */
    private int mStart = 0;
    private int mEnd = 0;
    /**
     * Stays true until onScroll first reports visible rows, which starts the first image load.
     */
    private boolean isFirst = true;
    private boolean isSame;
    private boolean isLoad;
    /**
     * A null list gives an empty URLS array and zero rows. Registering this adapter as the list's
     * scroll listener replaces any listener set on the list before.
     */
    public MyPetMsgAdapater(Context _context, List<PetList> _msgList, ListView listView) {
        this.msgList = _msgList;
        this.mContext = _context;
        app = (App) _context.getApplicationContext();
        mInflater = LayoutInflater.from(_context);
        mListView = listView;
        mPetImageLoader = new PetImageLoader(mContext, listView, true);
        URLS = new String[msgList == null ? 0 : msgList.size()];
        for (int i = 0; i < URLS.length; i++) {
            URLS[i] = msgList.get(i).getHeadImg();
        }
        if (msgList != null && msgList.size() > 1) {
            isSame = msgList.get(0).getHeadImg().equals(msgList.get(1).getHeadImg());
        }
        mListView.setOnScrollListener(this);
        isLoad = true;
    }

    //更新列表数据
    public void setList(List<PetList> _msgList) {
        // The head image URLs are taken again from the new list.
        this.msgList = _msgList;
        // notifyDataSetChanged is not called here, so the rows change only after the caller
        // notifies.
        URLS = new String[msgList == null ? 0 : msgList.size()];
        for (int i = 0; i < URLS.length; i++) {
            URLS[i] = msgList.get(i).getHeadImg();
        }
    }

    @Override
    public int getCount() {
        return msgList == null ? 0 : msgList.size();
    }

    @Override
    public PetList getItem(int position) {
        return msgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PetList msg = msgList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_petdata, null);
            holder.tvPetName = (TextView) convertView.findViewById(R.id.tv_pet_name);
            holder.imgPet = (ImageView) convertView.findViewById(R.id.img_pet_touxiang);
            holder.tvPetAge = (TextView) convertView.findViewById(R.id.tv_pet_age);
            holder.tvPetType = (TextView) convertView.findViewById(R.id.tv_pet_type);
            holder.imgPetSex = (ImageView) convertView.findViewById(R.id.img_pet_sex);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.imgPet.setTag(msg.getHeadImg());
        // Sex 1 shows the male icon, and any other value shows the female icon.
        if (msg.getSex() == 1) {
            holder.imgPetSex.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_man_3x));
        } else {
            holder.imgPetSex.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_woman_3x));
        }
        holder.tvPetName.setText(msg.getNickName());
        String year = mContext.getResources().getString(R.string.yearold);
        // The age number is followed by the yearold string.
        holder.tvPetAge.setText(msg.getAge() + year);
        holder.tvPetType.setText(msg.categoryName);
        return convertView;
    }

    /**
     * Copies URLS from start up to end, not including end. Start 3 and end 7 give four entries,
     * URLS[3] to URLS[6]. end must not exceed the length of URLS, and start must not exceed end.
     */
    public String[] getUriFromStartandEnd(int start, int end) {
        String[] Url = new String[end - start];
        for (int i = start; i < end; i++) {
            Url[i - start] = URLS[i];
        }
        return Url;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 仅当ListView静止时才去下载图片，ListView滑动时取消所有正在下载的任务
        if (scrollState == SCROLL_STATE_IDLE) {
            mPetImageLoader.loadImage(mStart, mEnd, getUriFromStartandEnd(mStart, mEnd));
        } else {
            mPetImageLoader.stopLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mStart = firstVisibleItem;
        // mEnd is exclusive: a first visible position of 5 with 4 visible rows gives the range 5
        // to 9.
        mEnd = firstVisibleItem + visibleItemCount;
        // 第一次显示
        if (isFirst && visibleItemCount > 0) {
            isFirst = false;
            // The constructor sets isLoad to true. The other branch sets it, redraws the rows and
            // resets isFirst to true, so the next callback with visible rows runs the load.
            if (isLoad) {
                mPetImageLoader.loadImage(mStart, mEnd, getUriFromStartandEnd(mStart, mEnd));
            }else{
               isLoad=true;
               notifyDataSetChanged();
                isFirst=true;
            }
        }
    }
    class ViewHolder {
        private TextView tvPetName, tvPetAge, tvPetType;
        private ImageView imgPet;
        private ImageView imgPetSex;
    }
}
