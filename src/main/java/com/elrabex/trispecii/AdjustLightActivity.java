/*
 * Lets the user set three LED channel levels (white, red, blue, each 0–255) with percent sliders
 * and sends them over Bluetooth LE to characteristic 2A6B. The levels are shared through static
 * fields on MyApplication. setLEDDataSynchronization copies them into this screen's fields and
 * onto the sliders. While a slider is held, a self-reposting handler runnable writes the fields
 * back to MyApplication and sends them every 200 ms. Releasing the slider stops that loop and
 * sends once more. A receiver keeps the connection icon current and resyncs the sliders when data
 * arrives.
 */
package com.elrabex.trispecii;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrabex.application.MyApplication;
import com.elrabex.service.BluetoothLeService;
import com.elrabex.view.NumberSeekBar;

public class AdjustLightActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{

	private ImageView iv_interpet, iv_white_hint, iv_red_hint, iv_blue_hint;
	private Button btn_led_next, btn_led_back;
	private NumberSeekBar seekBar_white, seekBar_red, seekBar_blue;
	private TextView tv_white_value, tv_red_value, tv_blue_value; //当前光的百分比Text
	
	/**
	 * Levels on the 0–255 scale, sent as one byte each; setLEDDataSynchronization replaces them
	 * from MyApplication before any send can happen.
	 */
	private int count_white = 255; // 白色光的初始化数值
	private int count_red = 255; // 红色光的初始化数值
	private int count_blue = 255; // 蓝色光的初始化数值
	/**
	 * Period in milliseconds of the send loop that runs while a slider is held.
	 */
	private static final int SENDLIGHTTIME = 200;
	/**
	 * Handler created on the UI thread in init; its runnable is posted in onStartTrackingTouch and
	 * removed in onStopTrackingTouch and onDestroy.
	 */
	private Handler mSendLightHandler;
	private Runnable mSendLightRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_adjust_light);
		Log.e("AdjustLightActivity", "AdjustLightActivity  onCreate");
		init();
		setOnClickListener();
	}


	/**
	 * setLEDDataSynchronization writes to the seek bars and value labels, so it must run only
	 * after all of them have been found here.
	 */
	private void init() {
		iv_interpet = (ImageView) findViewById(R.id.iv_interpet);
		// Sets the icon from the connection state at creation; after that the receiver switches it
		// on GATT connect and disconnect broadcasts.
		if(MyApplication.isConnBluetooth){
			iv_interpet.setImageResource(R.drawable.interpet);
		}else{
			iv_interpet.setImageResource(R.drawable.interpet_off);
		}
		
		iv_white_hint = (ImageView) findViewById(R.id.iv_white_hint);
		iv_red_hint = (ImageView) findViewById(R.id.iv_red_hint);
		iv_blue_hint = (ImageView) findViewById(R.id.iv_blue_hint);

		
		btn_led_next = (Button) findViewById(R.id.btn_led_next);
		btn_led_back = (Button) findViewById(R.id.btn_led_back);

		seekBar_white = (NumberSeekBar) findViewById(R.id.seekBar_white);
		seekBar_red = (NumberSeekBar) findViewById(R.id.seekBar_red);
		seekBar_blue = (NumberSeekBar) findViewById(R.id.seekBar_blue);
		seekBar_white.setOnSeekBarChangeListener(this);
		seekBar_red.setOnSeekBarChangeListener(this);
		seekBar_blue.setOnSeekBarChangeListener(this);
		// The decoded bitmap is used only for its pixel height; each slider gets full width and
		// that height.
		Bitmap mOriginBmp = BitmapFactory.decodeResource(getResources(), R.drawable.popwindow_bg1);
		int height = mOriginBmp.getHeight();
		
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
		seekBar_white.setLayoutParams(params1);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
		seekBar_red.setLayoutParams(params2);
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
		seekBar_blue.setLayoutParams(params3);
		
		tv_white_value = (TextView) findViewById(R.id.tv_white_value);
		tv_red_value = (TextView) findViewById(R.id.tv_red_value);
		tv_blue_value = (TextView) findViewById(R.id.tv_blue_value);
		
		setLEDDataSynchronization();

		mSendLightHandler = new Handler();
		// Copies the levels to MyApplication first so the shared values follow the slider, then
		// sends, then re-posts itself, so it repeats every SENDLIGHTTIME until removed.
		mSendLightRunnable = new Runnable() {
			
			@Override
			public void run() {
				MyApplication.count_red = count_red;
				MyApplication.count_blue = count_blue;
				MyApplication.count_white= count_white;
				
				sendAdjustLightingCommand(count_red, count_blue, count_white);
				mSendLightHandler.postDelayed(mSendLightRunnable, SENDLIGHTTIME);
			}
		};
		
		// ACTION_DATA_AVAILABLE triggers a resync of the sliders from the shared levels; the
		// receiver is unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the shared static levels so the sliders show any change made while this screen
		// was not in front.
		setLEDDataSynchronization();
		Handler handler = new Handler();
		// After 50 ms, writes a fixed six-byte command to characteristic 2A6C without waiting for
		// a response, but only when the service, that characteristic and the connection flag are
		// all present; otherwise nothing is sent.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(MyApplication.mBluetoothLeService != null && MyApplication.send_characteristic_2A6C != null
						&& MyApplication.isConnBluetooth){
					MyApplication.send_characteristic_2A6C.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
					byte []send_value = {(byte)0xf1, 3, 1, 1, 5, 0x55};
					MyApplication.send_characteristic_2A6C.setValue(send_value);
					MyApplication.mBluetoothLeService.writeCharacteristic(MyApplication.send_characteristic_2A6C);
				}
			}
		}, 50);
		

		
	}


	private void setOnClickListener() {
		iv_white_hint.setOnClickListener(this);
		iv_red_hint.setOnClickListener(this);
		iv_blue_hint.setOnClickListener(this);
		btn_led_next.setOnClickListener(this);
		btn_led_back.setOnClickListener(this);
	}

	BroadcastReceiver mBroadcastReceiver = 	new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)){
				iv_interpet.setImageResource(R.drawable.interpet);
				
			}else if(BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)){
				iv_interpet.setImageResource(R.drawable.interpet_off);
			}else if(BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)){
				setLEDDataSynchronization();
			}
		}
	};
	
	
	/**
	 * The bytes go in the order red, blue, white. The cast keeps the low 8 bits, so 255 goes out
	 * as 0xFF. When the service, characteristic or connection is missing, the call does nothing,
	 * and setLightColor is not called either.
	 */
	public void sendAdjustLightingCommand(int red,int blue,int white){
		if ((MyApplication.mBluetoothLeService != null) && (MyApplication.send_characteristic_2A6B != null) && MyApplication.isConnBluetooth) {
			byte[] count = { (byte) red, (byte) blue,(byte) white };
			MyApplication.send_characteristic_2A6B.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			MyApplication.send_characteristic_2A6B.setValue(count);
			MyApplication.mBluetoothLeService.writeCharacteristic(MyApplication.send_characteristic_2A6B);
			// Passes the same three-byte array that was just written.
			MyApplication.setLightColor(count);
		}
	}
	
	/**
	 * Sets isOnLight false only when all three levels are zero. Each level is shown as a truncated
	 * whole percent: 128 gives 128/255*100 = 50.19, shown as 50%.
	 */
	public void setLEDDataSynchronization(){
		count_red = MyApplication.count_red;
		count_blue = MyApplication.count_blue;
		count_white = MyApplication.count_white;
		
		if(count_white == 0 && count_red == 0 && count_blue == 0){
			MyApplication.isOnLight = false;
		}else{
			MyApplication.isOnLight = true;
		}

		
		int percent = 0;
		percent = (int) (count_red * 1.0 / 255 * 1.0 * 100);
		seekBar_red.setProgress(percent);
		tv_red_value.setText(percent+"%");
		
		percent = (int) (count_blue * 1.0 / 255 * 1.0 * 100);
		seekBar_blue.setProgress(percent);
		tv_blue_value.setText(percent+"%");
		
		percent = (int) (count_white * 1.0 / 255 * 1.0 * 100);
		seekBar_white.setProgress(percent);
		tv_white_value.setText(percent+"%");
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_white_hint:
			MyApplication.messageHint(this, R.drawable.dialog_img_lighting_white);
			break;
		case R.id.iv_red_hint:
			MyApplication.messageHint(this, R.drawable.dialog_img_lighting_red);
			break;
		case R.id.iv_blue_hint:
			MyApplication.messageHint(this, R.drawable.dialog_img_lighting_blue);
			break;
		case  R.id.btn_led_back:
			this.finish();
			break;
		// Opens the timer screen and leaves this one on the back stack; back finishes this screen
		// instead.
		case  R.id.btn_led_next:
			Intent intent = new Intent(this, SetTimerActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Updates only the field and label; nothing is sent here, because the running send loop or
	 * onStopTrackingTouch carries the new level to the device.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only the user's moves set a level, so a level read in and shown (200 as 78%) keeps its
		// value.
		if (!fromUser)
			return;
		switch (seekBar.getId()) {
		case R.id.seekBar_white:
			// Percent back to level with integer division: 78% gives 198 and 100% gives 255.
			count_white = (progress * 255) / 100;
			tv_white_value.setText(progress+"%");
			break;
		case R.id.seekBar_red:
			count_red = (progress * 255) / 100;
			tv_red_value.setText(progress+"%");
			break;
		case R.id.seekBar_blue:
			count_blue = (progress * 255) / 100;
			tv_blue_value.setText(progress+"%");
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Starts the send loop; the first send happens 200 ms after the touch begins.
		if (mSendLightHandler != null) {
			mSendLightHandler.postDelayed(mSendLightRunnable, SENDLIGHTTIME);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (mSendLightHandler != null) {
			// Stops the loop, then stores and sends the final levels once, so a move made after
			// the loop's last tick still reaches the device.
			mSendLightHandler.removeCallbacks(mSendLightRunnable);
		}
		MyApplication.count_red = count_red;
		MyApplication.count_blue = count_blue;
		MyApplication.count_white= count_white;
		sendAdjustLightingCommand(count_red, count_blue, count_white);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any pending send so the runnable does not fire after the activity is gone.
		if (mSendLightHandler != null) {
			mSendLightHandler.removeCallbacks(mSendLightRunnable);
		}
		unregisterReceiver(mBroadcastReceiver);
	}

}//public class AdjustLightActivity
