/*
 * Shows the installed version name after the version label and closes on the back row.
 */
package com.lorbelia.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorbelia.R;

/**
 * 关于: the app's version, shown as the login screen shows it.
 */
public class SettingAboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_about);
		findViewById(R.id.linePre).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String versionName;
		try {
			// Reads the version name of this app's own package; flag 0 asks for no extra package
			// details.
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// NameNotFoundException is a checked exception, so this branch gives "1.0" to show if
			// it is ever thrown.
			versionName = "1.0";
		}
		((TextView) findViewById(R.id.version)).setText(getResources().getString(R.string.version)
				+ " " + versionName);
	}
}
