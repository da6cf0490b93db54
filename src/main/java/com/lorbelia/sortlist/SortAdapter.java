package com.lorbelia.sortlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbelia.R;
import com.lorbelia.tools.Utils.PetImageLoader;

import java.util.List;

/**
 * The breeds of one category, one row per list entry in list order: the breed's picture and name.
 * A breed without a picture shows the dog or cat picture of the category type.
 */
public class SortAdapter extends BaseAdapter {
	public static final int Dog = 0;
	public static final int Cat = 1;
	private LayoutInflater mInflater;
	private List<SortModel> mList;
	private PetImageLoader mImageLoader;
	private int mType;

	public SortAdapter(Context context, List<SortModel> list, ListView listView, int type) {
		mInflater = LayoutInflater.from(context);
		mList = list;
		mImageLoader = new PetImageLoader(context, listView, true);
		mType = type;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public SortModel getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item, parent, false);
		}
		SortModel model = mList.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(model.getName());
		ImageView image = (ImageView) convertView.findViewById(R.id.image_title);
		image.setImageResource(mType == Cat ? R.mipmap.pic_cat : R.mipmap.pic_dog);
		// The loader finds the row for a finished download by this tag.
		image.setTag(model.getCategoryImg());
		mImageLoader.getBitmap(model.getCategoryImg(), image);
		return convertView;
	}

	/**
	 * The first row whose sort letter is the given letter, or -1 when no row has it.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < mList.size(); i++) {
			String letters = mList.get(i).getSortLetters();
			if (letters.length() > 0 && letters.charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
