/*
 * Lets the user pick one of three preset lighting schedules for a Bluetooth LE light and save the
 * choice to the device. Checking a radio button writes a one-byte preset code to a shared GATT
 * characteristic and copies that preset into static fields on MyApplication: all channels at 255,
 * with sunrise and sunset on the hour. A broadcast receiver, registered in init and unregistered
 * in onDestroy, keeps the connection icon current. When device data arrives, it works out from
 * those same fields which preset to check, and it answers a save reply with a toast. The save
 * button sends a fixed six-byte frame.
 */
package com.elrabex.trispecii;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.elrabex.application.MyApplication;
import com.elrabex.service.BluetoothLeService;
import com.elrabex.utils.ExToast;

public class StandardActivity extends Activity implements OnClickListener, OnCheckedChangeListener{
	
	private Button btn_standard_back, btn_standard_save;
	private ImageView iv_interpet;
	private RadioButton btn_standard_a, btn_standard_b, btn_standard_c;
	private ExToast toastView;
	private RadioGroup rg_standard;
	
	/**
	 * Set in onCreate and used as the toast context inside toast's Runnable, so it points at the
	 * most recently created instance.
	 */
	public static StandardActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_standard);
		instance = this;
		init();
	}

	private void init() {

		//连接手机显示
		iv_interpet = (ImageView) findViewById(R.id.iv_interpet);
		
		// Shows the connection state at creation time only; later changes arrive through the
		// receiver's connect and disconnect actions.
		if (MyApplication.isConnBluetooth) {
			iv_interpet.setImageResource(R.drawable.interpet);
		} else {
			iv_interpet.setImageResource(R.drawable.interpet_off);
		}
		
		btn_standard_a = (RadioButton) findViewById(R.id.btn_standard_a);
		btn_standard_b = (RadioButton) findViewById(R.id.btn_standard_b);
		btn_standard_c = (RadioButton) findViewById(R.id.btn_standard_c);
		rg_standard = (RadioGroup) findViewById(R.id.rg_standard);
		btn_standard_back = (Button) findViewById(R.id.btn_standard_back);
		btn_standard_save = (Button) findViewById(R.id.btn_standard_save);
		
		rg_standard.setOnCheckedChangeListener(this);
		btn_standard_back.setOnClickListener(this);
		btn_standard_save.setOnClickListener(this);

		final IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
		filter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
		filter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        filter.addAction(BluetoothLeService.ACTION_DATA_SAVE);
		// Registered once per creation and matched by the unregister in onDestroy.
		registerReceiver(mBroadcastReceiver, filter);
	}

	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
				iv_interpet.setImageResource(R.drawable.interpet);
			} else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
				iv_interpet.setImageResource(R.drawable.interpet_off);
				
			} else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
				
				// A preset is recognised only when red, blue and white are all 255 and both
				// minutes are 0. For example, sunrise 11 and sunset 21 checks B, while any other
				// hour pair clears the group. Checking a button also fires onCheckedChanged, which
				// sends that preset's code again.
				if (MyApplication.count_red == 255 && MyApplication.count_blue == 255 
						&& MyApplication.count_white == 255 && MyApplication.sunrise_minute_temp == 0
						&& MyApplication.sunset_minute_temp == 0) {
					
					if (MyApplication.sunrise_hour_temp == 9 && MyApplication.sunset_hour_temp == 19) {
						btn_standard_a.setChecked(true);
					} else if (MyApplication.sunrise_hour_temp == 11 && MyApplication.sunset_hour_temp == 21) {
						btn_standard_b.setChecked(true);
					} else if (MyApplication.sunrise_hour_temp == 9 && MyApplication.sunset_hour_temp == 21) {
						btn_standard_c.setChecked(true);
					} else {
						// clearCheck reports checkedId -1 to onCheckedChanged, which lands in its
						// default branch, so nothing is written.
						rg_standard.clearCheck();
						
					}
					
				} else {
					rg_standard.clearCheck();
				}
				
			} else if (BluetoothLeService.ACTION_DATA_SAVE.equals(action)) {
				// Byte 3 of the reply picks the toast: 1 shows the second hint and closes the
				// screen, 0 shows the first hint, and any other value does nothing. The array must
				// hold at least four bytes.
				final byte[] data = intent.getByteArrayExtra("data");
				toast(data[3]);
				
			}
			
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.standard, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_standard_back:
			finish();
			break;
		case R.id.btn_standard_save:
			// Without a connection, saving only warns; sendSaveCommand would silently skip the
			// write anyway.
			if (!MyApplication.isConnBluetooth) {
				
				toastView = ExToast.makeText(this, getResources().getString(R.string.timer_toast_hint_3), Toast.LENGTH_LONG);
				toastView.show();
				return;
			}
			
			sendSaveCommand();
			
			break;
			
		}
		
	}
	//设置RGB与时间参数
	public static void setLightAndTimeState(int sunrise_hour, int sunset_hour) {
		//RGB
		MyApplication.count_red = 255;
		MyApplication.count_blue = 255;
		MyApplication.count_white = 255;
		
		//日出日落控制
		MyApplication.isOpenSunset = 1;
		// Minutes are always 0, which is what lets the receiver's DATA_AVAILABLE check match these
		// values back to a radio button.
		MyApplication.sunrise_hour_temp = sunrise_hour;
		MyApplication.sunrise_minute_temp = 0;
		MyApplication.sunset_hour_temp = sunset_hour;
		MyApplication.sunset_minute_temp = 0;
		
	}
	
	//发送指令 A 0x0A B 0x0B C 0x0C
	public void  sendStandardCommand(int light) {
		// If the service or characteristic is missing or the link is down, the method returns
		// without writing or touching isOnLight.
		if (MyApplication.mBluetoothLeService != null && MyApplication.send_characteristic_2A6B != null
				&& MyApplication.isConnBluetooth) {
			byte[] b = new byte[1];
			// The code is cast to a single byte; 0x0A, 0x0B and 0x0C all fit unchanged.
			b[0] = (byte) light;
			
			MyApplication.isOnLight = true;
			MyApplication.send_characteristic_2A6B.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			MyApplication.send_characteristic_2A6B.setValue(b);
			MyApplication.mBluetoothLeService
					.writeCharacteristic(MyApplication.send_characteristic_2A6B);
		}
	}
	
	//发送保存指令
	public void sendSaveCommand() {
		if (MyApplication.mBluetoothLeService != null && MyApplication.send_characteristic_2A6B != null
				&& MyApplication.isConnBluetooth) {
			// The frame contents are constant, so each save sends identical bytes regardless of
			// the checked preset.
			byte[] b = new byte[6];
			b[0] = (byte) 0xf1;
			b[1] = 5;
			b[2] = 1;
			b[3] = 0;
			b[4] = 6;
			b[5] = 0b01010101;
			
			MyApplication.isOnLight = true;
			MyApplication.send_characteristic_2A6B.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			MyApplication.send_characteristic_2A6B.setValue(b);
			MyApplication.mBluetoothLeService
					.writeCharacteristic(MyApplication.send_characteristic_2A6B);
		}
	}

	public void toast(final int index) {
		// Posting to the UI thread lets toast be called from any thread before it touches views or
		// finishes the activity.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (index == 1) {
					toastView = ExToast.makeText(instance, getResources().getString(R.string.standard_toast_hint_2), Toast.LENGTH_LONG);
					toastView.show();
					finish();
					
				} else if (index == 0) {
					toastView = ExToast.makeText(instance, getResources().getString(R.string.standard_toast_hint_1), Toast.LENGTH_LONG);
					toastView.show();
				}
			}
		});
	}

	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// When offline, the warning is shown but the newly checked button stays checked and no
		// command goes out.
		if (!MyApplication.isConnBluetooth) {
			
			toastView = ExToast.makeText(this, getResources().getString(R.string.timer_toast_hint_3), Toast.LENGTH_LONG);
			toastView.show();
			return;
		}
		
		switch (checkedId) {
		case R.id.btn_standard_a:
			// Each case sends the preset code, then records its hours: A is 0x0A with 9 to 19, B
			// is 0x0B with 11 to 21, and C is 0x0C with 9 to 21. These are the same pairs the
			// receiver tests.
			sendStandardCommand(0x0A);
			setLightAndTimeState(9, 19);
			break;
		case R.id.btn_standard_b:
			sendStandardCommand(0x0B);
			setLightAndTimeState(11, 21);
			break;
		case R.id.btn_standard_c:
			sendStandardCommand(0x0C);
			setLightAndTimeState(9, 21);
			break;
		default:
			break;
		}
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here pairs with the registration in init.
		unregisterReceiver(mBroadcastReceiver);
		if (toastView != null) {
			toastView = null;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Adds no handling of its own; every touch goes to the default behaviour.
		return super.onTouchEvent(event);
	}
}
