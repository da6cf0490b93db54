/*
 * Lets the user choose dog or cat and opens MySortListActivity for the chosen kind. onCreate
 * starts a request for the pet type list with an empty id, and the parsed result is kept in
 * mPetTypeBean. The dog icon sends the first entry's id with SortAdapter.Dog, and the cat icon
 * sends the second entry's id with SortAdapter.Cat. Taps before the reply arrives, or when the
 * list is too short, do nothing. A network error shows a toast and closes the activity.
 */
package com.lorbelia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorbelia.R;
import com.lorbelia.app.App;
import com.lorbelia.databean.PetTypeBean;
import com.lorbelia.sortlist.SortAdapter;
import com.lorbelia.tools.Utils.HttpUtils;

import org.json.JSONObject;

public class MyselectpatActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout linePre;
	private ImageView img_dog, img_cat;
	private App app;
	private PetTypeBean mPetTypeBean;
	public static final String TAG = "MyselectpatActivity";
	Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myselectpat);
		app=(App)getApplication();
		// The request runs asynchronously and Volley replies on the main thread after onCreate
		// returns, so starting it before the listeners are set loses nothing.
		initData();
		initView();
	}

	private void initView() {
		img_dog = (ImageView) findViewById(R.id.img_dog);
		img_cat = (ImageView) findViewById(R.id.img_cat);
		linePre = (LinearLayout) findViewById(R.id.linePre);
		linePre.setOnClickListener(this);
		img_dog.setOnClickListener(this);
		img_cat.setOnClickListener(this);
	}

	private void initData() {
		HttpUtils http = new HttpUtils(this);
		http.getPetTypeData("", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				// Until this runs, mPetTypeBean stays null and the dog and cat taps are ignored.
				mPetTypeBean = gson.fromJson(String.valueOf(jsonobject), PetTypeBean.class);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Toast.makeText(MyselectpatActivity.this, R.string.loginFail, Toast.LENGTH_SHORT)
						.show();
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the dog and cat branches use this intent; it is created on every click, back
		// included.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.linePre:
			finish();
			break;
		case R.id.img_dog:
			if(mPetTypeBean!=null){
				if(mPetTypeBean.cateList!=null){
					// At least one entry is needed for get(0); the cat branch needs two for
					// get(1).
					if(mPetTypeBean.cateList .size()>0){
						intent.setClass(this, MySortListActivity.class);
						intent.putExtra("type", mPetTypeBean.cateList.get(0).id);
						intent.putExtra("petSort", SortAdapter.Dog);
						startActivity(intent);
						// The selector closes after a kind is chosen.
						finish();
					}
				}
			}
			break;
		case R.id.img_cat:
			if(mPetTypeBean!=null){
				if(mPetTypeBean.cateList!=null){
					if(mPetTypeBean.cateList .size()>1){
						intent.setClass(this, MySortListActivity.class);
						intent.putExtra("type", mPetTypeBean.cateList.get(1).id);
						intent.putExtra("petSort", SortAdapter.Cat);
						startActivity(intent);
						finish();
					}
				}
			}
			break;
		default:
			break;
		}
	}

}
