/*
 * A two-button confirmation dialog built on the dialog style and the dialog_add_pet layout.
 * Constructors only store the message and the two button captions, either as strings or as text
 * looked up from resource ids. initUI applies them in onCreate, and any caption left empty keeps
 * the layout's own text. Without an IsClicked listener, "yes" opens AddPetNewActivity with extra
 * "islist" set to "0" and closes the dialog, and "no" just closes it. With a listener, both
 * buttons pass the dialog to it and leave closing to the listener.
 */
package com.lorbelia.sortlist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbelia.R;
import com.lorbelia.activity.AddPetNewActivity;

public class AddpetDialog extends Dialog implements android.view.View.OnClickListener {

	public TextView btnYes;
	public TextView btnNo;
	private TextView tv_value;
	private String value;
	private String no;
	private String yes;
	private Context mContext;
	private IsClicked isClicked =null;

	public AddpetDialog(Context context) {
		// Every constructor applies R.style.dialog, whatever theme id is passed.
		this(context,0);
		this.mContext=context;
	}

	public AddpetDialog(Context context, String value) {
		super(context, R.style.dialog);
		this.mContext=context;
		this.value = value;
	}

	public AddpetDialog(Context context, int themeResId) {
		super(context, R.style.dialog);
		this.mContext=context;
	}
    
	public AddpetDialog(Context context, String value, String no, String yes, IsClicked listener) {
		super(context, R.style.dialog);
		this.mContext=context;
		this.no = no;
		this.yes = yes;
		this.value = value;
		this.isClicked = listener;
	}
	public AddpetDialog(Context context, int value, int no, int yes, IsClicked listener) {
		super(context, R.style.dialog);
		this.mContext=context;
		// The resource ids are looked up here at construction, so an unknown id throws before the
		// dialog is ever shown.
		this.no = context.getResources().getString(no);
		this.yes = context.getResources().getString(yes);
		this.value = context.getResources().getString(value);
		this.isClicked = listener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_add_pet);
		initUI();
	}

	private void initUI() {
		this.btnYes = (TextView) this.findViewById(R.id.btn_yes);
		this.btnYes.setOnClickListener( this);
		this.btnNo = (TextView) this.findViewById(R.id.btn_no);
		this.btnNo.setOnClickListener( this);
		this.tv_value = (TextView) this.findViewById(R.id.tv_value);
		if (!TextUtils.isEmpty(this.no)) {
			this.btnNo.setText(this.no);
		}
		if (!TextUtils.isEmpty(this.yes)) {
			this.btnYes.setText(this.yes);
		}
		if (!TextUtils.isEmpty(this.value)) {
			this.tv_value.setText(this.value);
		}
	}

	/**
	 * Finds the message view itself if initUI has not cached it yet, then sets the text from the
	 * given string resource.
	 */
	public void setMessageTextView(int resid){
	   if(tv_value==null){
		   tv_value=(TextView) findViewById(R.id.tv_value);
	   }
	   tv_value.setText(mContext.getResources().getString(resid));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_yes:
			if(isClicked==null){
				Intent intentAddPet=new Intent(mContext,AddPetNewActivity.class);
		        Bundle bundle=new Bundle();
		        bundle.putString("islist", "0");
		        intentAddPet.putExtras(bundle);
		        mContext.startActivity(intentAddPet);
		        this.dismiss();
			}
			else isClicked.ClickedYes(AddpetDialog.this);
			break;
		case R.id.btn_no:
			if(isClicked==null) {
			  this.dismiss();
			}
			else  isClicked.ClickedNO(AddpetDialog.this);
			break;
		}
	}

	public void showText(int id) {
		Toast.makeText(mContext, mContext.getResources().getString(id), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Callback for the two buttons. Each method receives the dialog, so the implementer can
	 * dismiss it or call showText on it.
	 */
	public interface IsClicked{
		public void ClickedYes(AddpetDialog addpetDialog);
		public void ClickedNO(AddpetDialog addpetDialog);
	}
	
}
