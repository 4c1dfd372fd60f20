/*
 * Shows the support layout with a link icon that reflects MyApplication.isConnBluetooth at
 * creation, and closes on the back button.
 */
package com.elrabex.trispecii;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.elrabex.application.MyApplication;

/**
 * 支持界面: the support text and a back button.
 */
public class SupportActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
		setContentView(R.layout.activity_support);
		ImageView iv_interpet = (ImageView) findViewById(R.id.iv_interpet);
		if (MyApplication.isConnBluetooth) {
			iv_interpet.setImageResource(R.drawable.interpet);
		} else {
			iv_interpet.setImageResource(R.drawable.interpet_off);
		}
		findViewById(R.id.btn_support_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is wired to this listener, so any click finishes.
		finish();
	}
}
