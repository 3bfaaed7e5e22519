/*
 * Shows a contact screen whose call button opens the phone dialer, prefilled with the number
 * displayed in cu_phone.
 */
package com.torretro.dazhongwl.slidingmenu.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.BaseActivity;

//联系我们
public class ContactUsActivity extends BaseActivity {

	private TextView cu_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Here the action bar is set up before super.onCreate.
		initActionBar(R.drawable.left_arrow, 0, "联系我们");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_us_activity);
		init();
		initEvent();
	}

	private void init() {
		cu_phone = (TextView) findViewById(R.id.cu_phone);
	}

	private void initEvent() {
		findViewById(R.id.cu_tallphone).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(Intent.ACTION_DIAL);
						// The number is read when the button is tapped, and ACTION_DIAL only fills
						// in the dialer without placing the call.
						intent.setData(Uri.parse("tel:" + cu_phone.getText()));
						startActivity(intent);
					}

				});
	}
}
