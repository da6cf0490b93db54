/*
 * Yes/no screen for adding a pet: yes opens AddPetNewActivity and closes this screen, and no just
 * closes it.
 */
package com.lorbelia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorbelia.R;

public class DialogActivity extends BaseActivity implements View.OnClickListener {

	private TextView btnNo;
	private TextView btnYes;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_add_pet);
		initUI();

	}

	public void initUI() {
		btnYes = (TextView) findViewById(R.id.btn_yes);
		btnYes.setOnClickListener(this);
		btnNo = (TextView) findViewById(R.id.btn_no);
		btnNo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_yes:

			Intent intentAddPet = new Intent(this, AddPetNewActivity.class);
			Bundle bundle = new Bundle();
			// Passes "islist" as the string "0" in the extras bundle.
			bundle.putString("islist", "0");
			intentAddPet.putExtras(bundle);
			startActivity(intentAddPet);
			finish();

			break;
		case R.id.btn_no:
			finish();
			break;
		default:
			break;
		}

	}

}
