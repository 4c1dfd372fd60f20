/*
 * Lets the user pick one of two fixed modes (tile values 1 and 2) and a start hour and minute,
 * then sends them to the connected device as one 8-byte frame. The wheels and the selected tile
 * are loaded from MyApplication's sunrise_hour_temp, sunrise_minute_temp and fixmode_sel in
 * onCreate and again in onResume. Wheel selections and tile taps change only the fields
 * my_on_hour, my_on_minute and nModeSel. The set button copies these fields back into
 * MyApplication and, when connected, writes the frame to send_characteristic_2A6C through the
 * shared BluetoothLeService. A broadcast receiver updates the connection icon, reloads the wheels
 * when data arrives and shows a toast when a save reply comes in.
 */
package com.elrabex.trispecii;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elrabex.application.MyApplication;
import com.elrabex.service.BluetoothLeService;
import com.elrabex.utils.ExToast;
import com.elrabex.wheel.NumericWheelAdapter1;
import com.elrabex.wheel.ScreenInfo;
import com.elrabex.wheel.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class FixmodeActivity extends Activity implements View.OnClickListener { 
	private static final String TAG = "SetTimerActivity";
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points to this activity, so an
	 * older instance's teardown cannot wipe a newer one; the save-reply toast uses it as its
	 * context.
	 */
	public static FixmodeActivity instance = null;
	/**
	 * Hour and minute last picked on the wheels; the set button stores and sends these fields, not
	 * the wheel positions.
	 */
	private int my_on_hour, my_on_minute;
	private WheelView wv_on_hour, wv_on_minute; 
	private Button btn_set, btn_time_back;
	private RelativeLayout rl_amazon, rl_african;
	private ImageView iv_interpet;
	private ExToast toastView;  
	/**
	 * Selected mode tile: 1 and 2 highlight the matching tile, and any other value leaves both
	 * grey. It starts from MyApplication.fixmode_sel and is written back only on save.
	 */
	private int nModeSel = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
		setContentView(R.layout.activity_fixmode);
		Log.e("SetTimerActivity", "SetTimerActivity  onCreate");
		// Order matters: init binds the views and registers the receiver, and the wheels must
		// exist before setTimerDataSynchronization moves them.
		instance = this;
		init();
		initWheelView();
		setTimerDataSynchronization();
	}

	private void init() {
		btn_set = (Button) findViewById(R.id.btn_set);
		btn_set.setOnClickListener(this);
		btn_time_back = (Button) findViewById(R.id.btn_time_back);
		btn_time_back.setOnClickListener(this);
		findViewById(R.id.iv_hint_1).setOnClickListener(this);
		findViewById(R.id.iv_hint_2).setOnClickListener(this);
		findViewById(R.id.iv_fixmode_on_hint).setOnClickListener(this);
		findViewById(R.id.iv_set_hint).setOnClickListener(this);
		rl_amazon = (RelativeLayout) findViewById(R.id.iv_fixmode_amazon);
		rl_african = (RelativeLayout) findViewById(R.id.iv_fixmode_african);
		rl_amazon.setOnClickListener(this);
		rl_african.setOnClickListener(this);
		iv_interpet = (ImageView) findViewById(R.id.iv_interpet);
		// The connection icon is set from the global flag at start; later changes arrive through
		// mBroadcastReceiver.
		if (MyApplication.isConnBluetooth) {
			iv_interpet.setImageResource(R.drawable.interpet);
		} else {
			iv_interpet.setImageResource(R.drawable.interpet_off);
		} 
		nModeSel = MyApplication.fixmode_sel;
		// Only the selected tile gets its highlighted drawable here, and the other keeps the
		// layout's background; onResume later sets both tiles explicitly.
		if (nModeSel == 1)
		{
			rl_amazon.setBackgroundResource(R.drawable.amazon_a);
		}
		if (nModeSel == 2)
		{
			rl_african.setBackgroundResource(R.drawable.africa_a);
		}
		
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
		mIntentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
		mIntentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
		mIntentFilter.addAction(BluetoothLeService.ACTION_DATA_SAVE); 
		// Registered here and unregistered in onDestroy, so the receiver stays active for the
		// whole life of the activity, including while it is in the background.
		registerReceiver(mBroadcastReceiver, mIntentFilter);

	}

	private void initWheelView() {
		wv_on_hour = (WheelView) findViewById(R.id.wv_fixmode_hour);
		// The adapter ranges are 0..23 and 0..59, so a wheel index equals the hour or minute value
		// and can be stored and passed to setCurrentItem unchanged.
		wv_on_hour.setAdapter(new NumericWheelAdapter1(0, 23));
		wv_on_hour.setCyclic(true);
		wv_on_hour.setCurrentItem(MyApplication.sunrise_hour_temp);
		wv_on_hour.setVisibleItems(5); // 奇数
		wv_on_minute = (WheelView) findViewById(R.id.wv_fixmode_minute);
		wv_on_minute.setAdapter(new NumericWheelAdapter1(0, 59));
		wv_on_minute.setCyclic(true);
		wv_on_minute.setCurrentItem(MyApplication.sunrise_minute_temp);
		wv_on_minute.setVisibleItems(5); // 奇数
		 

		// 设置字体大小
		ScreenInfo screenInfo = new ScreenInfo(this); 
		// Text size is 2.3% of the screen height; for a 1920-pixel-high screen, 0.01 * 1920 * 2.3
		// = 44.16, truncated to 44.
		int textsize = (int)(0.01 * screenInfo.getHeight() * 2.3);
		wv_on_hour.TEXT_SIZE = textsize;
		wv_on_minute.TEXT_SIZE = textsize; 

		wv_on_hour.setOnSelectListener(new WheelView.onSelectListener() {
			@Override
			public void onSelect(int id) {  
				// The selected id is used directly as the hour, which relies on the adapter
				// starting at 0.
				my_on_hour = id;
			}
		});
		wv_on_minute.setOnSelectListener(new WheelView.onSelectListener() {
			@Override
			public void onSelect(int id) {  
				my_on_minute = id;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.set_timer, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from MyApplication so wheel moves and a tile that were never saved are dropped
		// when the screen returns.
		wv_on_hour.setCurrentItem(MyApplication.sunrise_hour_temp);
		wv_on_minute.setCurrentItem(MyApplication.sunrise_minute_temp);
		// The fields are reset together with the wheels because the set button sends my_on_hour
		// and my_on_minute rather than reading the wheels.
		my_on_hour = MyApplication.sunrise_hour_temp;
		my_on_minute = MyApplication.sunrise_minute_temp; 
		nModeSel = MyApplication.fixmode_sel;
		rl_amazon.setBackgroundResource(nModeSel == 1 ? R.drawable.amazon_a : R.drawable.amazon_g);
		rl_african.setBackgroundResource(nModeSel == 2 ? R.drawable.africa_a : R.drawable.africa_g);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in init; without it the receiver would stay
		// registered after the activity is gone.
		unregisterReceiver(mBroadcastReceiver);
		if (instance == this)
			instance = null;
		if (toastView != null) {
			toastView = null;
		} 
		
	}

	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();  
			if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {// 链接成功 和 断开蓝牙
				iv_interpet.setImageResource(R.drawable.interpet);
			} else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
				iv_interpet.setImageResource(R.drawable.interpet_off);
			} else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
				// Posted to the UI thread because it moves the wheels; it replaces any unsaved
				// wheel choice with the values held in MyApplication.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setTimerDataSynchronization();
					}
				});
				 
			}else if(BluetoothLeService.ACTION_DATA_SAVE.equals(action)){
				// A save reply carries its result in byte 3, so the array needs at least four
				// bytes; 0x01 selects standard_toast_hint_2 and any other value selects
				// standard_toast_hint_1.
				byte[] rec = intent.getByteArrayExtra("data");
				if(rec[3] == 0x01){
					toastView = ExToast.makeText(FixmodeActivity.instance,getResources().getString(R.string.standard_toast_hint_2), Toast.LENGTH_LONG);
	                toastView.show();
				}else{
					toastView = ExToast.makeText(FixmodeActivity.instance,getResources().getString(R.string.standard_toast_hint_1), Toast.LENGTH_LONG);
	                toastView.show();
				} 
			}

		}

	};
	 
	/**
	 * Parses two "HH:mm" strings and returns true when the first is at least 1800 seconds later
	 * than the second. For "08:30" and "08:00" the difference is 1800, so the result is true;
	 * "08:29" gives 1740 and false. A Date whose parse did not complete keeps the current time
	 * from new Date().
	 */
	private boolean isDateCompare(String date1, String date2) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		Date beginTime = new Date();
		Date endTime = new Date();
		try {
			beginTime = sdf.parse(date1);
			endTime = sdf.parse(date2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Long time = (beginTime.getTime() - endTime.getTime()) / 1000;
		Log.e("info", "time=" + time + "s");
		if (time >= 1800)// 时间差大于30分钟
			return true;
		else
			return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_set: 
			// Built for logging only and has no zero padding, so 7 and 5 give "7:5".
			String on = my_on_hour+":"+my_on_minute;
			Log.e(TAG, "BLUEMOON时间="+on);
			// The background flips between the cancel and save drawables depending on whether the
			// button text equals the btn_set string; the text itself is not changed here.
			if(btn_set.getText().toString()
					.equals(getResources().getString(R.string.btn_set)))
			{
				btn_set.setBackgroundResource(R.drawable.btn_cancel);
			}else{
				btn_set.setBackgroundResource(R.drawable.btn_save);
			}
			// MyApplication is updated before the connection check, so the choice is kept for
			// onResume even when nothing can be sent.
			MyApplication.sunrise_hour_temp = my_on_hour;
			MyApplication.sunrise_minute_temp = my_on_minute;
			MyApplication.fixmode_sel = nModeSel;
			if (MyApplication.isConnBluetooth) {
				// Frame layout: 0xF1 header, 0x07, 0x03, mode, hour, minute, checksum, then a 0x55
				// trailer.
				byte[] value = new byte[8];
				value[0] = (byte) 0xF1;
				value[1] = 0x07;
				value[2] = 0x03;
				value[3] = (byte)nModeSel;
				value[4] = (byte)my_on_hour;
				value[5] = (byte)my_on_minute;
				value[6] = 0x00;
				// checksum over bytes 1..5
				for (int i = 1; i < 6; i++) {
					// Byte addition wraps to 8 bits; mode 1 at 7:30 gives 0x07 + 0x03 + 0x01 +
					// 0x07 + 0x1E = 48, which is 0x30.
					value[6] += value[i];
				}
				value[7] = 0x55;
				// If the characteristic is not set, the values are still saved locally, but
				// nothing is sent and no message is shown.
				if (MyApplication.send_characteristic_2A6C != null) {
					Log.e(TAG, "设置日出日落时间");
					MyApplication.send_characteristic_2A6C
							.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
					MyApplication.send_characteristic_2A6C.setValue(value);
					MyApplication.mBluetoothLeService
							.writeCharacteristic(MyApplication.send_characteristic_2A6C);
				}
				
			} else {
				// Shown only when disconnected; the chosen values have already been stored in
				// MyApplication above.
				toastView = ExToast.makeText(this,getResources().getString(R.string.timer_toast_hint_3), Toast.LENGTH_LONG);                
                toastView.show();
			}
		
			break;
		case R.id.btn_time_back:
			finish();
			break; 
		case R.id.iv_fixmode_amazon:
			// Tapping the already selected tile does nothing; choosing the other tile highlights
			// it, greys its partner and changes only nModeSel until the set button saves it.
			if(nModeSel != 1)
			{
				rl_amazon.setBackgroundResource(R.drawable.amazon_a);
				rl_african.setBackgroundResource(R.drawable.africa_g);
				nModeSel = 1; 
			}
			break; 
		case R.id.iv_fixmode_african:
			if (nModeSel != 2) {
				rl_amazon.setBackgroundResource(R.drawable.amazon_g);
				rl_african.setBackgroundResource(R.drawable.africa_a);
				nModeSel = 2;
			} 
			break; 
		case R.id.iv_hint_1:
			// Each hint icon opens the shared hint dialog with its own image.
			MyApplication.messageHint(FixmodeActivity.this, R.drawable.dialog_img_home_amazon);
			break;
		case R.id.iv_hint_2:
			MyApplication.messageHint(FixmodeActivity.this, R.drawable.dialog_img_home_african);
			break; 
		case R.id.iv_fixmode_on_hint:
			MyApplication.messageHint(FixmodeActivity.this, R.drawable.dialog_img_timer_sunrise);
			break; 
		case R.id.iv_set_hint:
			MyApplication.messageHint(FixmodeActivity.this, R.drawable.dialog_img_timer_save);
			break; 

		}
	}
	public void setTimerDataSynchronization() {
		// Sets both the fields and the wheels from MyApplication, discarding any unsaved wheel
		// choice; called at creation and on each ACTION_DATA_AVAILABLE broadcast.
		my_on_hour = MyApplication.sunrise_hour_temp;
		my_on_minute = MyApplication.sunrise_minute_temp;
		wv_on_hour.setCurrentItem(MyApplication.sunrise_hour_temp);
		wv_on_minute.setCurrentItem(MyApplication.sunrise_minute_temp); 
	}
	@Override
    public boolean onTouchEvent(MotionEvent event) {
  
        return super.onTouchEvent(event);
    }

}
