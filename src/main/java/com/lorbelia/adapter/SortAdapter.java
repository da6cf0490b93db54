/*
 * Fills a list with pet categories, one row per entry in the bean's cateList, each showing the
 * category name and its picture. Rows are recycled through a ViewHolder stored as the row's tag.
 * Pictures load through ImageLoaderUtils from each entry's categoryImg URL, and a null cateList
 * yields zero rows.
 */
package com.lorbelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lorbelia.R;
import com.lorbelia.databean.PetTypeBean;
import com.lorbelia.tools.Utils.BitmapCache;
import com.lorbelia.tools.Utils.HttpUtils;
import com.lorbelia.tools.Utils.ImageLoaderUtils;

public class SortAdapter extends BaseAdapter {

    /**
     * Built in the constructor over the shared request queue and a BitmapCache.
     */
    private ImageLoader mImageLoader;
    private Context context;
    private PetTypeBean   mPetypeBean;

    public SortAdapter(Context context,PetTypeBean   mPetypeBean ) {
        this.context = context;
        this.mPetypeBean=mPetypeBean;
         // The app's one request queue, which HttpUtils makes on first use.
         new HttpUtils(context);
         mImageLoader=new ImageLoader(HttpUtils.mRequestQueue,new BitmapCache());
    }

    public int getCount() {
        return  mPetypeBean.cateList ==null?0:mPetypeBean.cateList.size();
    }

    /**
     * Returns the whole bean for every position, not the entry at that position; callers index
     * cateList themselves.
     */
    public PetTypeBean getItem(int position) {
        return mPetypeBean;
    }

    /**
     * Every row reports ID 0.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        PetTypeBean.CateList list= mPetypeBean.cateList.get(position);
        final ViewHolder viewHolder;
        // First use of this row: it is inflated and its views are kept in the holder tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item, null);
            viewHolder.tvTitle = (TextView) convertView
                    .findViewById(R.id.title);
            viewHolder.mPetImage=(ImageView)convertView.findViewById(R.id.image_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The tag is set and read back immediately, so the check passes whenever categoryImg is
        // non-null. A null URL skips the image load and clears the picture a recycled row had.
        viewHolder.mPetImage.setTag(mPetypeBean.cateList.get(position).categoryImg);

        String   tag= (String) viewHolder.mPetImage.getTag();
        if (tag!=null&&tag.equals(mPetypeBean.cateList.get(position).categoryImg)){
            ImageLoaderUtils.getImageLoaderUtils(context).getImage(viewHolder.mPetImage, mPetypeBean.cateList.get(position).categoryImg);
        } else {
            viewHolder.mPetImage.setImageDrawable(null);
        }

        // The title is set on every call, so a recycled row shows this entry's name and not the
        // previous one's.
        viewHolder.tvTitle.setText(mPetypeBean.cateList.get(position).categoryName);
        return convertView;
    }

    class ViewHolder {
        TextView tvTitle;
        ImageView mPetImage;
    }

}
