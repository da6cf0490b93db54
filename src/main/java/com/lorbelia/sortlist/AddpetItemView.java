/*
 * A RelativeLayout row that inflates addpet_itemview into itself and shows an icon beside a text.
 * The three-argument constructor first reads itemIcon, itemText and itemTextColor from the XML
 * attributes. It then calls initView, which inflates the layout and colours the text, and
 * initData, which fills in the text and icon. The attributes must be read before both calls,
 * because those calls use the stored values. Afterwards setTextContext replaces the text and hides
 * the icon, and the setImage methods change the icon's visibility.
 */
package com.lorbelia.sortlist;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbelia.R;

public class AddpetItemView extends RelativeLayout{
	
	private String mText;
	private Bitmap mIconBitmap;
	private Context mContext;
	private View  view;
	private TextView text;
	private ImageView image;
	private int mColor=Color.BLACK;
	private int textSize;
	
	public AddpetItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AddpetItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;
		// Converts 23sp to pixels for the display: at a scaled density of 3.0 this gives 69 px.
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 
				23f, context.getResources().getDisplayMetrics());
		TypedArray ta=context.obtainStyledAttributes(attrs, R.styleable.AddpetItemView);
		// Only attributes actually set in XML are visited, so mColor stays Color.BLACK and mText
		// stays null when theirs are absent.
		int n=ta.getIndexCount();
		for(int i=0;i<n;i++){
			int attr=ta.getIndex(i);
			   // attribute indices within R.styleable.AddpetItemView
			   switch(attr){
			     case R.styleable.AddpetItemView_itemIcon:
			    	 // The itemIcon drawable must be a BitmapDrawable, or this cast throws.
			    	 BitmapDrawable drawable=(BitmapDrawable)ta.getDrawable(attr);
			    	 mIconBitmap=drawable.getBitmap();
			    	 break;
			     case R.styleable.AddpetItemView_itemText:
			    	 mText=ta.getString(attr);
			    	 break;
			     case R.styleable.AddpetItemView_itemTextColor:
			    	 mColor=ta.getColor(attr, Color.BLACK);
			    	 break;
			   }
		}
		// Called once every value has been copied out of the TypedArray.
		ta.recycle();
		initView();
		initData();
	}

	public AddpetItemView(Context context) {
		this(context, null);
	}

	private void initData() {
		text.setText(mText);
	    if(mIconBitmap!=null)
		image.setImageBitmap(mIconBitmap);
	}

	private void initView() {
		// Passing this as the root attaches the inflated layout to this view and returns this
		// view, so the lookups below search the row itself.
		view=View.inflate(mContext, R.layout.addpet_itemview, this);
		text=(TextView)view.findViewById(R.id.addpet_text);
		text.setTextColor(mColor);
		image=(ImageView) view.findViewById(R.id.addpet_image);
	}

	public void setImageGone(){
		if(image!=null){
			image.setVisibility(View.GONE);
		}
	}
	public void setImageVisible(){
		if(image!=null){
			image.setVisibility(View.VISIBLE);
		}
	}
	public void setImageVisibility(int type){
		if(image!=null){
			image.setVisibility(type);
		}
	}
	/**
	 * Setting new text this way always hides the icon.
	 */
	public void setTextContext(String content){
		setImageGone();
		text.setText(content);
	}
	public String getTextContext(){
		// Returns the shown text with leading and trailing whitespace removed.
		return text.getText().toString().trim();
	}
}
