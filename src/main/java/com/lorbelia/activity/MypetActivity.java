/*
 * Shows one pet passed in through the "img" extra, and from there lets the user go back, edit the
 * pet, or delete it. The head image comes from its URL when one is set; otherwise it is decoded
 * from the "imageByte" bytes, and isChange records which case applies. Deletion goes from
 * CleanDialog's delete button to a server request. When the reply's TagCode is 0, the pet's local
 * "petData" row is removed on a worker thread, any connection in the static mlist for this pet is
 * disconnected, and the app returns to MyPetAddActivity. Each route that leaves the activity sets
 * the isChang/isLoad flags on the shared App before starting the next screen.
 */
package com.lorbelia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorbelia.R;
import com.lorbelia.adapter.PetConnect;
import com.lorbelia.app.App;
import com.lorbelia.app.Constant;
import com.lorbelia.databean.DataBaseManager;
import com.lorbelia.databean.PetList;
import com.lorbelia.sortlist.CleanDialog;
import com.lorbelia.sortlist.MyDiaLog;
import com.lorbelia.tools.Utils.HttpUtils;
import com.lorbelia.tools.Utils.ImageLoaderUtils;
import com.lorbelia.tools.Utils.PetImageLoader;
import com.lorbelia.tools.Utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MypetActivity extends BaseActivity implements View.OnClickListener {

	private ImageView imgAddpet;
	private TextView mNick, mType, mWeight, mBrith, update;
	private Button btnDelPet;
	private LinearLayout linePre,linePetSexMan,linePetSexWoman;
	private ImageView imgPetSexMan,imgPetSexWoman;

	private Intent intent;
	private boolean isChange;
	private byte[] imagebyte;
	private PetList mPetList;
	private MyDiaLog dia;
	private HttpUtils mHttpUtils;
	/**
	 * Static, so it is shared across instances of this activity; on a successful delete it is
	 * searched for connections that belong to the deleted pet.
	 */
	public static List<PetConnect> mlist = new ArrayList<PetConnect>();
	private App app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypet);
		intent = getIntent();
		// The extras and the parcelable are required here; every later step reads mPetList.
		mPetList = intent.getExtras().getParcelable("img");
		mHttpUtils = HttpUtils.getHttpUtils(this, getApp()).setContext(this);
		// The shared dialog from the App object; every request callback and onDestroy dismiss it
		// if it is still set.
		dia = getApp().diaLog;
		app = (App) getApplication();
		initView();
		initData();
	}

	private void initData() {
		mNick.setText(mPetList.getNickName());
		mType.setText(mPetList.getCategoryName());
		mWeight.setText(mPetList.getWeight() + " KG");
		mBrith.setText(mPetList.getBirthday());
		// With a URL the pet's image can be reloaded, so isChange stays false; without one, the
		// only copy is the byte array passed in.
		if (mPetList.getHeadImg() != null) {
			ImageLoaderUtils.getImageLoaderUtils(this).getImage(imgAddpet, mPetList.getHeadImg());
			PetImageLoader.getInstance(this, null, true).getBitmap(mPetList.getHeadImg(),
					imgAddpet);
			isChange = false;
		} else {
			isChange = true;
			imagebyte = intent.getExtras().getByteArray("imageByte");
			Bitmap b = getImageFrombyteArray(imagebyte);
			imgAddpet.setImageBitmap(b);
		}
		// Sex 1 highlights the male option; every other value highlights the female one.
		if(mPetList.getSex()==1){
			setPetSexMan();
		}else{
			setPetSexWoman();
		}
	}

	private Bitmap getImageFrombyteArray(byte[] imagebyte) {
		// An empty array decodes to null, so the ImageView is left with no bitmap.
		if (imagebyte.length != 0) {
			return BitmapFactory.decodeByteArray(imagebyte, 0, imagebyte.length);
		} else {
			return null;
		}
	}

	private void initView() {
		linePre = (LinearLayout) findViewById(R.id.linePre);
		btnDelPet = (Button) findViewById(R.id.btnDelPet);
		imgAddpet = (ImageView) findViewById(R.id.imgAddPet);
		mNick = (TextView) findViewById(R.id.mypet_nick);
		mType = (TextView) findViewById(R.id.mypet_type);
		mWeight = (TextView) findViewById(R.id.mypet_weight);
		mBrith = (TextView) findViewById(R.id.mypet_PetBrith);
		update = (TextView) findViewById(R.id.activity_mypet_update);
		linePetSexMan = (LinearLayout) findViewById(R.id.activity_mypet_gon);
		linePetSexWoman = (LinearLayout) findViewById(R.id.activity_mypet_Woman);
		imgPetSexMan = (ImageView)findViewById(R.id.activity_mypet_men);
		imgPetSexWoman = (ImageView)findViewById(R.id.activity_mypet_image_Woman);
		btnDelPet.setOnClickListener(this);
		linePre.setOnClickListener(this);
		update.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linePre:
			// isChange true also sets isLoad, while the false branch leaves isLoad as it was.
			if (isChange) {
				Intent mIntent = new Intent(this, MyPetAddActivity.class);
				app.isChang = true;
				app.isLoad = true;
				startActivity(mIntent);
			} else {
				Intent mIntent = new Intent(this, MyPetAddActivity.class);
				app.isChang = false;
				startActivity(mIntent);
			}
			finish();
			break;
		case R.id.activity_mypet_update:
			Intent mIntent = new Intent(this, AddPetNewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("islist", "1");
			bundle.putParcelable("update", mPetList);
			// The byte array is passed on only when the pet has no image URL, because otherwise
			// the editor can load the image from the URL.
			if (mPetList.getHeadImg() == null) {
				bundle.putByteArray("img", imagebyte);
			} else {
				bundle.putByteArray("img", null);
			}
			mIntent.putExtras(bundle);
			startActivity(mIntent);
			finish();
			break;
		case R.id.btnDelPet:
			showDeleteDialog();
			break;
		default:
			break;
		}
	}
	private void deletePetContext() {
		String Userid = SpUtils.getString(this, "userid");
		// Both values are read from SpUtils under these exact keys, "userid" and "tocket", and
		// sent with the pet id and the FuncDelPet tag.
		String token = SpUtils.getString(this, "tocket");

		JSONObject json = new JSONObject();
		try {
			json.put("petId", mPetList.getId());
			json.put("token", token);
			json.put("userId", Userid);
			json.put("FuncTag", Constant.FuncDelPet);
			// The listener is raw, so the response arrives as Object and is cast to JSONObject.
			mHttpUtils.getHttpData(json, new Response.Listener() {
				@Override
				public void onResponse(Object o) {
					if (dia != null) {
						dia.dismiss();
					}
					// The local petData row is removed only when the server deleted the pet (TagCode 0).
					if (((JSONObject) o).optInt("TagCode", -1) == 0) {
						new Thread(new MyRunnable(mPetList.getId())).start();
					}
					try {
						// A reply with no TagCode throws JSONException here, which is only
						// printed, so the activity stays open.
						String code = ((JSONObject) o).getString("TagCode");
						testReponseCode(code);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					if (dia != null) {
						dia.dismiss();
					}
					showText(R.string.deleteFailure);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void testReponseCode(String code) {
		// Code 0 means the server deleted the pet: its device connections are dropped and the pet
		// list screen is reopened with both App flags set.
		if (Integer.parseInt(code) == 0) {
			// 删除与其相连接的设备
			if (!mlist.isEmpty()) {
				for (PetConnect petConnect : mlist) {
					if (!TextUtils.isEmpty(petConnect.getPetid())
							&& petConnect.getPetid().equals(mPetList.getId() + "")) {
						petConnect.getService().disconnect();
					}
				}
			}

			Intent mIntent = new Intent(this, MyPetAddActivity.class);
			app.isChang = true;
			app.isLoad = true;
			startActivity(mIntent);
			finish();
		} else if (Constant.CodePetNotExist == Integer.parseInt(code)) {
			showText(R.string.codePetNotExist);
		} else {
			showText(R.string.codePetNotExist);
		}
	}
	/**
	 * Gives the female row and icon their selected drawables and the male ones their unselected
	 * drawables; setPetSexMan does the reverse.
	 */
	public void setPetSexWoman(){
		linePetSexMan.setBackground(getResources().getDrawable(R.mipmap.icon_manbg_n));
		imgPetSexMan.setBackground(getResources().getDrawable(R.mipmap.icon_pet_man_n));
		linePetSexWoman.setBackground(getResources().getDrawable(R.mipmap.icon_womenbg_s));
		imgPetSexWoman.setBackground(getResources().getDrawable(R.mipmap.icon_pet_women_s));
	}
	public void setPetSexMan(){
		linePetSexWoman.setBackground(getResources().getDrawable(R.mipmap.icon_womenbg_n));
		imgPetSexWoman.setBackground(getResources().getDrawable(R.mipmap.icon_pet_women_n));
		linePetSexMan.setBackground(getResources().getDrawable(R.mipmap.icon_manbg_s));
		imgPetSexMan.setBackground(getResources().getDrawable(R.mipmap.icon_pet_man_s));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the reference makes later request callbacks skip the dismiss through their null
		// check.
		if (dia != null) {
			dia.dismiss();
			dia = null;
		}
	}
	/**
	 * Deletes the pet's row from the "petData" table off the main thread; any exception is printed
	 * and the row may remain.
	 */
	public class MyRunnable implements Runnable {
		private String mPetid;

		public MyRunnable(int petid) {
			this.mPetid = petid + "";
		}

		@Override
		public void run() {
			try {
				DataBaseManager.getInstance(MypetActivity.this).deleteALine("petData", mPetid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void showDeleteDialog() {
		// Only the delete button does anything; value changes are ignored.
		CleanDialog cleanDialog = new CleanDialog(this, true);
		cleanDialog.show();
		cleanDialog.setOnValuesChangerListener(new CleanDialog.onValuesChangeListener() {
			@Override
			public void onDeleteButtonListener() {
				deletePetContext();
			}
			@Override
			public void onValueChanger() {}
		});
	}
}
